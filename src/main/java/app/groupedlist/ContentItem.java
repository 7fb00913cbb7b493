/*
 * Abstract row that places subclass content inside a FrameLayout of an inflated row layout and
 * keeps the row's clickability and background in step with two flags. createView stores the
 * context and view that updateBackground uses. Until then the setters only record their flag,
 * which takes effect when createView runs. Clicks reach onContentClicked through
 * ContentClickListener only while clickable is set.
 */
package app.groupedlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

/**
 * A row with a custom content
 *
 */
public abstract class ContentItem extends ListRow {

    private Context context;
    private View view = null;
    
    private boolean rippleEnabled = true;
    /**
     * Package-private so ContentClickListener can check it before forwarding a click.
     */
    boolean clickable = false;

    public ContentItem() {
    }

    private void updateBackground() {
        view.setClickable(clickable);
        // The ripple needs all three conditions: clickable, ripple enabled and Lollipop or later;
        // in any other case the row gets a plain white background.
        if (clickable && rippleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable rippleDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.row_ripple, null);
            view.setBackground(rippleDrawable);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Whether this content is clickable, default: false.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        if (view != null) {
            updateBackground();
        }
    }

    /**
     * Whether to use ripple, default: true.
     * Unaffected if operating system < LOLLIPOP or if clickable is false.
     */
    public void setRippleEnabled(boolean rippleEnabled) {
        this.rippleEnabled = rippleEnabled;
        if (view != null) {
            updateBackground();
        }
    }

    public abstract View createContent(Context context, ViewGroup parent);

    public void onContentClicked() {
    }

    @Override
    public final View createView(Context context, ViewGroup parent) {

        this.context = context;

        View content = LayoutInflater.from(context).inflate(R.layout.view_grouped_list_content_row, parent, false);
        content.setOnClickListener(new ContentClickListener(this));

        // Must be set before updateBackground at the end of createView, which dereferences both
        // view and context.
        view = content;

        FrameLayout root = (FrameLayout)content.findViewById(R.id.grouped_list_content_row_root);
        root.addView(createContent(context, root));
        // The inner frame is made clickable whatever the flag says; only the outer row's
        // clickability follows setClickable.
        root.setClickable(true);

        updateBackground();

        return content;

    }

}
