/*
 * Base for grouped-list rows holding a single text field: createContent inflates the layout and
 * keeps its EditText, bind sets the hint from the subclass's getLabel, and the other methods read
 * or focus that field.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.groupedlist.ContentItem;
import app.util.helpers.KeyboardHelper;

/**
 * Row with one text field whose hint is the row's label.
 */
abstract class EditTextRowItem extends ContentItem {

    private EditText editText;

    public abstract CharSequence getLabel();

    @Override
    public View createContent(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_content_edit_text, parent, false);
        editText = view.findViewById(R.id.edit_text_row_field);
        return view;
    }

    @Override
    public void bind() {
        // bind must follow createContent, since editText is only set there.
        editText.setHint(getLabel());
    }

    /**
     * The typed text; empty before the row has a view.
     */
    public String getText() {
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * Shows the keyboard only when the field exists and actually took focus; before createContent
     * this does nothing.
     */
    public void requestTextFocus() {
        if (editText != null && editText.requestFocus()) {
            KeyboardHelper.showKeyboard(editText.getContext());
        }
    }
}
