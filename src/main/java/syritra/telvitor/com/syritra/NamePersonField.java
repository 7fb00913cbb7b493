/*
 * Edit-text row labelled with the name_person string, which is read through the callback's
 * fragment each time the label is requested.
 */
package syritra.telvitor.com.syritra;

class NamePersonField extends EditTextRowItem {
    @Override
    public CharSequence getLabel() {
        return outer.fragment.getString(R.string.name_person);
    }

    NamePersonField(NameFieldCallback parent) {
        this.outer = parent;
    }

    final NameFieldCallback outer;
}
