/*
 * An abstract fragment that shows a floating action button which opens a menu of item buttons over
 * a tinted overlay. Subclasses add items through the ItemPickedListener passed to setItemListener,
 * which leads to addMenuItem. Each item's click carries its index to PositionClickListener.
 * setOpen shows or hides the items, skipping excluded indices when opening, and animates the
 * overlay alpha with two ValueAnimators. Those animators are made at the end of onCreateView, so
 * setOpen only works after that; onViewCreated and onStop both close the menu without animation.
 */
package syritra.telvitor.com.syritra;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class FloatingMenuFragment extends Fragment {
    /**
     * Read from resources in onCreateView. Its alpha is the overlay's full opacity when open.
     */
    private int overlayColor;
    /**
     * True while the menu is shown. Written only by setOpen.
     */
    boolean open = false;
    View rootView;
    ViewGroup itemContainer;
    private List<FloatingMenuItem> items;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;

    private static final int OVERLAY_ANIMATION_DURATION = 200;

    public FloatingMenuFragment() {
        items = new ArrayList<>();
    }

    /**
     * The open animator runs alpha from 0 up to the overlay color's alpha, and the close animator
     * runs it back. Both pass the fixed red, green and blue parts to BackgroundColorAnimator.
     */
    private void createAnimators() {
        final int a = Color.alpha(overlayColor);
        final int r = Color.red(overlayColor);
        final int g = Color.green(overlayColor);
        final int b = Color.blue(overlayColor);

        openAnimator = ValueAnimator.ofInt(0, a);
        openAnimator.setDuration(OVERLAY_ANIMATION_DURATION);
        openAnimator.addUpdateListener(new BackgroundColorAnimator(this, r, g, b));
        closeAnimator = ValueAnimator.ofInt(a, 0);
        closeAnimator.setDuration(OVERLAY_ANIMATION_DURATION);
        closeAnimator.addUpdateListener(new BackgroundColorAnimator(this, r, g, b));
    }

    @Override
    public void onStop() {
        // Closes without animation when the fragment stops, so the menu is closed when it comes
        // back.
        setOpen(false, false);
        super.onStop();
    }

    /**
     * index is the item's position in the order it was added, starting at 0.
     */
    public abstract void onItemChosen(int index);

    /**
     * Item indices to leave hidden when the menu opens. null means none.
     */
    abstract public Set<Integer> getExcludedIndices();

    public abstract void setItemListener(ItemClickListener listener);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        overlayColor = ResourcesCompat.getColor(getResources(),
                R.color.floatingMenuOverlay, null);

        View root = inflater.inflate(R.layout.fragment_floating_menu, container, false);
        rootView = root.findViewById(R.id.floating_root);
        itemContainer = (ViewGroup)root.findViewById(R.id.floating_item_container);
        // The listener adds items into itemContainer, so the container must be looked up before
        // this line.
        setItemListener(new ItemPickedListener(this, inflater));

        FloatingActionButton fab = (FloatingActionButton)root
                .findViewById(R.id.floating_action_button);
        fab.setOnClickListener(new ToggleClickListener(this));

        root.setOnClickListener(new CloseMenuClickListener(this));

        // Must run before any setOpen call, since setOpen uses both animators.
        createAnimators();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts closed without animation, which hides every added item.
        setOpen(false, false);
    }


    /**
     * Adds a new menu item (button)
     * @param inflater LayoutInflater
     * @param container parent view
     * @param title Title string
     * @param subtitle Subtitle string
     * @param iconId Res id for the icon
     */
    void addMenuItem(LayoutInflater inflater,
                             ViewGroup container,
                             String title,
                             String subtitle,
                             int iconId) {
        View root = inflater.inflate(R.layout.view_floating_menu_item,
                container, false);

        FloatingActionButton fab = (FloatingActionButton)root
                .findViewById(R.id.floating_item_button);
        fab.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                iconId, null));

        TextView titleView = (TextView)root.findViewById(R.id.floating_item_title);
        titleView.setText(title);

        TextView subtitleView = (TextView)root.findViewById(R.id.floating_item_subtitle);
        // A null or empty subtitle hides the subtitle view.
        if (subtitle != null && subtitle.length() > 0) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // The count before adding, so the first item gets 0. This matches the item's position in
        // items and the indices in getExcludedIndices.
        int index = items.size();
        View.OnClickListener clickListener = new PositionClickListener(this, index);

        root.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);

        items.add(new FloatingMenuItem(getActivity(), root));
        itemContainer.addView(root);
    }

    /**
     * Ends any running animator first, so the new one starts from its full range. Only the
     * floating root takes clicks while the menu is open.
     */
    void setOpen(boolean open, boolean animated) {
        // Finish any animation in progress
        if (closeAnimator.isRunning()) { closeAnimator.end(); }
        if (openAnimator.isRunning()) { openAnimator.end(); }

        this.open = open;

        rootView.setClickable(open);

        for (FloatingMenuItem item : items) {
            Set<Integer> excludedIndices = getExcludedIndices();
            int index = items.indexOf(item);
            // Excluded items are skipped only when opening. Closing hides every item.
            if (open && excludedIndices != null && excludedIndices.contains(index)) {
                continue;
            }
            item.update(open, animated);
        }

        ValueAnimator animator = open ? openAnimator : closeAnimator;
        // When not animated, starting and then ending the animator jumps straight to the final
        // value, so the update listener still sets the final overlay color.
        animator.start();

        if (!animated) {
            animator.end();
        }
    }

    /**
     * A menu item
     */
    static class FloatingMenuItem {
        /**
         * The item's inflated view. HideAnimationListener also hides it.
         */
        View view;
        private Animation showAnimation;
        private Animation hideAnimation;

        FloatingMenuItem(Context context, View view) {
            this.view = view;
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.floating_item_show);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.floating_item_hide);
            hideAnimation.setAnimationListener(new HideAnimationListener(this));
        }

        /**
         * Shown items are made visible first so the show animation can be seen. An animated hide
         * leaves the view visible until HideAnimationListener sets it to GONE.
         */
        void update(boolean showing, boolean animated) {
            if (showing) { view.setVisibility(View.VISIBLE); }
            if (animated) {
                view.startAnimation(showing ? showAnimation : hideAnimation);
            } else {
                view.setVisibility(showing ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Called when an item is clicked. The first argument is the title
     * of the item, the second is the subtitle and the third is the
     * id of the drawable resource for the icon of the item.
     */
    public interface ItemClickListener {
        void onItemClick(String title, String subtitle, int iconResourceId);
    }
}
