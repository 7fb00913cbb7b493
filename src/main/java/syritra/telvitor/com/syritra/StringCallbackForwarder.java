/*
 * Passes the text entered in the dialog, as given, to addCategory on the AddCategoryItem's owner.
 */
package syritra.telvitor.com.syritra;

class StringCallbackForwarder implements Dialogs.InputCallback {
    final AddCategoryItem owner;

    StringCallbackForwarder(AddCategoryItem owner) {
        this.owner = owner;
    }

    @Override
    public void onInput(String arg) {
        this.owner.owner.addCategory(arg);
    }
}
