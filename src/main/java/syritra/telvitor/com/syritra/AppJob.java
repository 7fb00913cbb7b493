package syritra.telvitor.com.syritra;

class AppJob extends lib.shared.common.util.Job
{

   final App application;

   AppJob(App application, String name, long interval)
   {
      super(name, interval);
      this.application = application;
   }

   @Override
   protected void perform(Completion result)
   {
      // Each run of the job refreshes the billing price, and the adapter links that fetch to this
      // job and its result.
      BillingManager.getInstance().purchaseUnlimited(new ModelCallbackAdapter(this, result));
   }


}
