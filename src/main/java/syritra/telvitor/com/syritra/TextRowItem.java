package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.groupedlist.TitleDetailRow;

/**
 * Row showing a single text supplied by getText, optionally in medium weight.
 */
public abstract class TextRowItem extends TitleDetailRow {
    private boolean bold = false;
    private TextView textView;

    public TextRowItem() {
        this(false);
    }

    public TextRowItem(boolean boldText) {
        bold = boldText;
    }

    private void refreshText() {
        textView.setText(getText());
    }

    /**
     * Provides the text shown in the TextView
     * @return CharSequence to fill TextView
     */
    public abstract CharSequence getText();

    @Override
    public void fillContent(Context context, ViewGroup parent) {
        // Attached directly to parent, so the lookup below searches parent.
        final View view = LayoutInflater.from(context).inflate(
                R.layout.row_content_text, parent, true);
        textView = view.findViewById(R.id.text_row_text_view);

        if (bold) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }

    @Override
    public void updateBackground() {
        refreshText();
    }

    public void refresh() {
        // Only refresh the text if the TextView exists already. (Not always the case.)
        if (textView != null) {
            refreshText();
        }
    }
}
