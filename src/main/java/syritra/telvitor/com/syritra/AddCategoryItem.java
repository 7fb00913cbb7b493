/*
 * Button row in a category list that, when clicked, opens a text-entry dialog labelled for adding
 * a category and passes the entered string on through a StringCallbackForwarder built on this
 * item.
 */
package syritra.telvitor.com.syritra;

import app.groupedlist.ButtonItem;

class AddCategoryItem extends ButtonItem {

    final CategoryFragment owner;

    AddCategoryItem(CategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public String getLabel() {
        return owner.getString(R.string.add_category);
    }

    @Override
    public void onClicked() {
        Dialogs.showEditTextDialogWithLabel(
                owner.getActivity(),
                owner.getString(R.string.add_category),
                null,
                owner.getActivity().getString(R.string.add_category_short),
                new StringCallbackForwarder(this));
    }
}
