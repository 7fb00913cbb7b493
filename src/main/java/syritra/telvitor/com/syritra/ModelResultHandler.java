package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.ModelException;

class ModelResultHandler implements ErrorCallback
{

   final SummaryLoadCallback outer;

   ModelResultHandler(SummaryLoadCallback outer) {this.outer = outer;}


   @Override
   public void onComplete(ModelException e)
   {
      // Views are refreshed whenever the group is loaded, even when an error is reported as well.
      if(outer.group.isLoaded())
         outer.activity.updateViews();
      if(e != null)
         outer.activity.showError(ExceptionMapper.toAppException(e));
   }
}
