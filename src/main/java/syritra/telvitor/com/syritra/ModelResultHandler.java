package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class ModelResultHandler implements ErrorCallback
{

   final SummaryLoadCallback outer;

   ModelResultHandler(SummaryLoadCallback outer) {this.outer = outer;}


   @Override
   public void onError(ModelException e)
   {
      // The waiting view is hidden while the load is live, even when an error is reported as well.
      if(outer.task.isActive())
         outer.activity.hideWaiting();
      if(e != null)
         outer.activity.showError(ExceptionMapper.toAppException(e));
   }
}
