/*
 * Builds the navigation drawer: a list of groups backed by GroupsAdapter that can be reordered by
 * drag through an ItemTouchHelper, a fixed list of menu entries, a privacy link and a version
 * label. onAttach requires the host to implement DrawerDelegate, and actions such as opening an
 * activity are posted through that delegate instead of being run at once. The groups adapter is
 * registered in onCreateView and unregistered in onDestroyView, so each created view holds one
 * registration. Edit mode swaps the edit and done buttons and passes the flag on to the adapter.
 */
package syritra.telvitor.com.syritra;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class DrawerFragment extends Fragment {
    private GroupsAdapter groupsAdapter;
    private View editButton;
    private View doneButton;

    /**
     * Set in onAttach from the host context. postToDelegate checks it for null, so while it is
     * null any posted work is dropped.
     */
    DrawerDelegate delegate;

    @Override
    public void onDestroyView() {
        // Unregisters the adapter registered in onCreateView before passing on.
        groupsAdapter.unregister();
        super.onDestroyView();
    }

    /**
     * Shows exactly one of the two buttons: editing true hides edit and shows done. Both buttons
     * are assigned in onCreateView, so this needs the view to have been created.
     */
    public void setEditing(boolean editing) {
        editButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (groupsAdapter != null) {
            groupsAdapter.setEditing(editing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_drawer, container, false);

        FloatingActionButton addGroupButton = (FloatingActionButton) layout.findViewById(R.id.drawer_add_button);
        addGroupButton.setOnClickListener(new DrawerAddGroupClickListener(this));

        RecyclerView groupsList = (RecyclerView)layout.findViewById(R.id.drawer_groups_list);
        ViewCompat.setNestedScrollingEnabled(groupsList, false);
        groupsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = groupsList.getItemAnimator();
        // Sets a 300 ms animation when a row changes position, as happens when a drag reorders
        // groups.
        itemAnimator.setMoveDuration(300);
        groupsAdapter = new GroupsAdapter(getActivity());
        // Paired with the unregister call in onDestroyView().
        groupsAdapter.register();
        groupsList.setAdapter(groupsAdapter);

        // The same touch helper is later given to DrawerAdapterListener, so it must be built and
        // attached before the listener is set.
        ItemTouchHelperCallback touchCallback = new ItemTouchHelperCallback(this, groupsAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(groupsList);

        groupsAdapter.setListener(new DrawerAdapterListener(this, touchHelper));

        editButton = layout.findViewById(R.id.drawer_edit);
        doneButton = layout.findViewById(R.id.drawer_done);
        editButton.setOnClickListener(new DrawerEditClickListener(this));
        doneButton.setOnClickListener(new DrawerDoneClickListener(this));

        RecyclerView menuList = (RecyclerView)layout.findViewById(R.id.drawer_menu_items);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(menuList, false);

        MenuAdapter menuAdapter = new MenuAdapter();
        // Menu entries are filled in through the builder before the adapter is set on the list, so
        // the first layout already has every row.
        addMenuItems(new DrawerItemBuilder(this, menuAdapter));
        menuList.setAdapter(menuAdapter);

        layout.findViewById(R.id.drawer_privacy).setOnClickListener(new PrivacyPolicyClickListener(this));

        String versionInfo;
        try {
            PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            versionInfo = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionInfo = "\u00A9 2015";
        }
        ((TextView)layout.findViewById(R.id.drawer_version)).setText(versionInfo);

        return layout;
    }

    /**
     * Adds two entries in this order: feedback, then about. The about title is the button_about
     * string with the app name formatted into it.
     */
    private void addMenuItems(MenuBuilder menuBuilder) {
        // Add menu items
        menuBuilder.add(R.drawable.ic_feedback,
                        "Feedback",
                        new FeedbackClickListener(this));
        menuBuilder.add(R.drawable.ic_about,
                        getString(R.string.button_about,
                                getString(R.string.app_name)),
                        new AboutClickListener(this));
    }

    /**
     * Fails with IllegalStateException when the host does not implement DrawerDelegate, so every
     * attached drawer has a delegate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DrawerDelegate) {
            delegate = (DrawerDelegate) context;
        } else {
            throw new IllegalStateException("Drawer fragment requires a delegate");
        }
    }

    void postToDelegate(Runnable runnable) {
        if (delegate != null) {
            delegate.post(runnable);
        }
    }

    /**
     * Wraps the start of the given activity class in a StartActivityRunnable and hands it to the
     * delegate rather than starting it directly.
     */
    void openActivity(Class<? extends Activity> cls) {
        StartActivityRunnable runnable = new StartActivityRunnable(this, cls);
        postToDelegate(runnable);
    }

    // Adapter for the drawer menu items
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

        /**
         * Holds one drawer row, looking up its icon and title views once when the row is inflated.
         */
        class MenuViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView titleView;

            MenuViewHolder(Context context, ViewGroup parent) {
                super(LayoutInflater
                        .from(context)
                        .inflate(R.layout.row_drawer_item, parent, false));

                iconView = (ImageView)itemView.findViewById(R.id.row_drawer_item_icon);
                titleView = (TextView)itemView.findViewById(R.id.row_drawer_item_title);
            }

            void bind(int iconResource, String title) {
                iconView.setImageResource(iconResource);
                titleView.setText(title);
            }
        }

        class MenuItem {
            final int iconRes;
            final String title;
            final View.OnClickListener listener;

            MenuItem(int iconRes, String title, View.OnClickListener listener) {
                this.iconRes = iconRes;
                this.title = title;
                this.listener = listener;
            }
        }

        /**
         * Insertion order from addItem is display order: position n shows the nth added item.
         */
        List<MenuItem> items;

        private MenuAdapter() {
            items = new ArrayList<>();
        }

        void addItem(int iconRes, String title, View.OnClickListener listener) {
            items.add(new MenuItem(iconRes, title, listener));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public MenuViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // The click listener is set once per holder. It receives the adapter and the holder,
            // not a fixed position, so the holder can be reused for any row.
            final MenuViewHolder holder = new MenuViewHolder(DrawerFragment.this.getActivity(), parent);
            holder.itemView.setOnClickListener(new DrawerItemClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            // Position indexes straight into items, which stay fixed after onCreateView.
            MenuItem item = items.get(position);
            holder.bind(item.iconRes, item.title);
        }
    }

    /**
     * add returns a MenuBuilder, so calls can be chained.
     */
    interface MenuBuilder {
        MenuBuilder add(int iconRes, String title, View.OnClickListener listener);
    }

    /**
     * Implemented by the host activity. The drawer hands it runnables to run instead of acting
     * itself.
     */
    interface DrawerDelegate {
        void post(Runnable runnable);
    }
}
