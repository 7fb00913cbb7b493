package syritra.telvitor.com.syritra;

class StringCallbackForwarder implements TextInputDialog.Listener {
    final AddCategoryItem owner;

    StringCallbackForwarder(AddCategoryItem owner) {
        this.owner = owner;
    }

    @Override
    public void onTextEntered(String arg) {
        this.owner.owner.addCategory(arg);
    }
}
