package syritra.telvitor.com.syritra;

class AppJob extends g.a.a.c.d_2
{

   final App application;

   AppJob(App application, String schemeName, long intervalTime)
   {
      super(schemeName, intervalTime);
      this.application = application;
   }

   @Override
   protected void a(a_2 result)
   {
      // Each run of the job syncs billing, and the adapter links that sync to this job and its
      // result.
      BillingManager.getInstance().sync(new ModelCallbackAdapter(this, result));
   }


}
