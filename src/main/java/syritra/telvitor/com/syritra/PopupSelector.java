package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupSelector<O> extends TextRowItem
{

   private O selected = null;
   private PopupMenu popup = null;
   private Activity activity;

   public PopupSelector(Activity activity)
   {
      this.activity = activity;
   }

   /**
    * Set the item, that is selected
    *
    * @param item the newly selected item
    */
   public void setSelected(O item)
   {
      // Null is accepted and clears the label.
      selected = item;
      // Refreshed immediately so the row shows the new selection.
      refresh();
   }

   /**
    * Callback, that is triggered after an item was selected
    *
    * @param item the selected item
    */
   public abstract void onPick(O item);

   /**
    * Generate all the selectable list items
    *
    * @return a list of all possible items for the selector
    */
   public abstract List<O> getOptions();

   /**
    * Convert an item into a label
    *
    * @param item the input item
    * @return the item's label
    */
   public abstract String toLabel(O item);

   @Override
   public void onContentClicked()
   {
      super.onContentClicked();

      // load options
      List<O> items = getOptions();
      // super.onContentClicked() has already run, but a null or empty list opens no dialog.
      if(items == null || items.size() == 0)
         return;

      // convert items to labels
      List<String> labels = new ArrayList<>();
      // Labels keep the order of items, so a picked index maps back into the same list.
      for(O item : items)
         labels.add(toLabel(item));

      // create dialog
      OptionsDialogFragment dialog = OptionsDialogFragment.newInstance(labels);
      dialog.setListener(new ListItemPicker(this, items));
      // Uses the platform fragment manager, with no tag.
      dialog.show(activity.getFragmentManager(), null);
   }

   @Override
   public CharSequence getText()
   {
      // An empty label is shown until something is selected.
      if(selected != null)
         return toLabel(selected);
      else
         return "";
   }

   public O getSelected()
   {
      return selected;
   }

}
