/*
 * Lays out a row as a title label beside a content area that the subclass fills. createContent
 * inflates the layout, finds both views by IdRes, has fillContent populate the content side, and
 * stops both views from taking focus or clicks; it then sizes them. setExpanded chooses which side
 * takes the remaining width and re-applies it once the views exist. bind sets the title and
 * background, so it needs createContent to have run first.
 */
package app.groupedlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class TitleDetailRow extends ContentItem {

    private boolean expanded = false;
    private TextView titleView;
    private ViewGroup contentView;

    // The focused view takes the remaining width, the other one wraps its content.
    private void applyWeight(boolean focus, View view) {
        float weight    = focus ? 1f : 0f,
            dimension   = focus ? 0f : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new LinearLayout.LayoutParams((int) dimension, ViewGroup.LayoutParams.MATCH_PARENT, weight));
    }

    private void refreshLayout() {
        // Worked case: when expanded is true, the title gets width 0 with weight 1 and the content
        // gets WRAP_CONTENT with weight 0, so the title stretches. When expanded is false, the two
        // swap roles.
        applyWeight(expanded, titleView);
        applyWeight(!expanded, contentView);
        // The new LayoutParams only take effect after a layout pass, so the shared parent is asked
        // to lay out again.
        titleView.getParent().requestLayout();
    }

	@Override
	public View createContent(Context context, ViewGroup parent) {

        final View titleDetailLayout = LayoutInflater.from(context).inflate(R.layout.view_grouped_list_title_detail_row, parent, false);
        this.titleView = (TextView) titleDetailLayout.findViewById(IdRes.grouped_list_row_label);
        this.contentView = (ViewGroup) titleDetailLayout.findViewById(IdRes.grouped_list_row_content);

        fillContent(context, this.contentView);
        // Making both children non-focusable and non-clickable leaves clicks and focus to the
        // enclosing row instead of letting the children consume them.
        this.contentView.setFocusable(false);
        this.contentView.setClickable(false);
        this.titleView.setFocusable(false);
        this.titleView.setClickable(false);

        refreshLayout();

		return titleDetailLayout;
	}

	abstract public CharSequence getTitle();
	abstract public void updateBackground();
	abstract public void fillContent(Context context, ViewGroup parent);

    public void setExpanded(boolean expanded) {

        this.expanded = expanded;
        // Before createContent runs there are no views, so only the flag is stored;
        // createContent's own refreshLayout applies it later.
        if (this.titleView != null) {
            refreshLayout();
        }
    }

	@Override
    public final void bind() {
        titleView.setText(getTitle());
        updateBackground();
    }


}
