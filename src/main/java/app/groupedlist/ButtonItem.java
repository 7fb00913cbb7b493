/*
 * Abstract row that inflates a layout holding one button and routes its clicks through
 * ButtonClickListener to the subclass's onClicked. createView must run before bind, because bind
 * writes the subclass label into the button that createView stores.
 */
package app.groupedlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A row showing a single button.
 *
 */
public abstract class ButtonItem extends ListRow {

    /**
     * Null until createView runs; refresh checks it so it never binds without a view.
     */
    private Button button;

    private boolean highlighted = false;

    public ButtonItem() {
    }

    public ButtonItem(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public abstract String getLabel();

    public abstract void onClicked();

    @Override
    public final View createView(Context context, ViewGroup parent) {
        View content = LayoutInflater.from(context).inflate(R.layout.view_grouped_list_button, parent, false);
        button = (Button)content.findViewById(R.id.grouped_list_button);
        // Only the text colour changes, to a fixed opaque colour; unhighlighted rows keep the
        // layout's own colour.
        if(highlighted) {
            button.setTextColor(Color.argb(255, 230, 20, 23));
        }
        button.setOnClickListener(new ButtonClickListener(this));
        return content;
    }

    @Override
    public final void bind() {
        button.setText(getLabel());
    }


    /**
     * Notifies that the state of this row has changed.
     */
    public void refresh() {
        // Before createView there is no button, so a refresh at that point does nothing.
        if(button != null) {
            bind();
        }
    }

}
