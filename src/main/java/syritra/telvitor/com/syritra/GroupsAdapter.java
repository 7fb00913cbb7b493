/*
 * Backs the drawer's list of groups and keeps the user's order in private preferences under
 * "group_ids". register loads groups from GroupsCenter, sorts them by the saved ids, saves the
 * order back, and subscribes to each group's GroupInfo hub, to its news tracker and to the center.
 * unregister removes these registrations for the groups listed at that time. moveItem reorders in
 * memory, saves at once and tells RecyclerView, while center and group events either reload the
 * list or only rebind rows.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvitor.groupmodel.ChangeNotification;
import com.telvitor.groupmodel.Group;
import com.telvitor.groupmodel.GroupsCenter;
import com.telvitor.groupmodel.GroupsListener;
import com.telvitor.groupmodel.ResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Drawer list of groups. Every group-center, sync-state or entry-news event only rebinds or
 * reloads rows.
 */
public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupsListener, ResultListener, EntryNewsTracker.EntryListener
{
	/**
	 * Holder for one row_group row; its views are looked up once, and the last bound group is
	 * kept.
	 */
	static class GroupViewHolder extends RecyclerView.ViewHolder
	{
		private Context context;

		private Group group;

		private TextView nameView;

		private View deleteButton;

		private View dragHandle;

		private View newsBadge;

		private TextView newsText;

		GroupViewHolder(Context context, ViewGroup parent)
		{
			super(LayoutInflater.from(context).inflate(R.layout.row_group, parent, false));

			this.context = context;

			// Inflate custom layout and view references
			nameView = (TextView)itemView.findViewById(R.id.group_name);
			deleteButton = itemView.findViewById(R.id.group_delete_button);
			dragHandle = itemView.findViewById(R.id.group_drag_handle);
			newsBadge = itemView.findViewById(R.id.group_news_badge);
			newsText = (TextView)itemView.findViewById(R.id.group_news_text);
		}

		/**
		 * Every view state is set on each call, in both branches, so nothing a recycled holder
		 * showed before survives a rebind.
		 */
		void bind(Group group, boolean isSelected, boolean isEditing)
		{
			this.group = group;

			// While editing, a row ignores taps, so only its delete button and drag handle react.
			itemView.setClickable(!isEditing);

			// 0 is fully transparent, so a recycled holder loses any highlight from its last
			// binding.
			int backgroundColor = 0;
			if (isSelected && !isEditing)
			{
				backgroundColor = ResourcesCompat.getColor(context.getResources(), R.color.tabPillColor, null);
			}
			itemView.setBackgroundColor(backgroundColor);

			GroupInfo currentGroupData = ModelUtilities.getGroupInfo(this.group);

			// A null info or null name shows the unnamed label, but an empty name is shown as is.
			String name = (currentGroupData != null && currentGroupData.getName() != null
			               ? currentGroupData.getName()
			               : context.getString(R.string.unnamed_group));

			nameView = (TextView)itemView.findViewById(R.id.group_name);
			nameView.setText(name);
			deleteButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			dragHandle.setVisibility(isEditing ? View.VISIBLE : View.GONE);

			// No tracker means a count of 0, which hides the badge and clears its text.
			int count = 0;
			EntryNewsTracker tracker = EntryNewsTracker.getTracker(group);
			if (tracker != null)
			{
				// The badge shows how many entry ids the group's tracker holds at bind time.
				count = tracker.getEntryIds().size();
			}

			newsBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			newsText.setText(count > 0 ? Integer.toString(count) : null);
		}
	}

	/**
	 * Rows in display order; loadGroups replaces the whole list and moveItem reorders it in place.
	 */
	List<Group> groups = new ArrayList<>();

	Context context;

	/**
	 * Changed only through setEditing, which rebinds the rows when the value flips.
	 */
	boolean editing = false;

	DrawerItemListener listener;

	public GroupsAdapter(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * Order is kept as comma-joined ids. For example, "a,b," yields [a, b], and a missing key
	 * yields one empty id.
	 */
	private List<String> getGroupIds()
	{
		SharedPreferences prefs = getPrefs();
		String concatenatedGroupIds = prefs.getString("group_ids", "");
		return Arrays.asList(concatenatedGroupIds.split(","));
	}

	private SharedPreferences getPrefs()
	{
		return context.getSharedPreferences("syritra.telvitor.com.syritra.GroupsAdapter", Context.MODE_PRIVATE);
	}

	/**
	 * Rebinds every row without touching the list, for events that change only how rows look.
	 */
	private void refreshAll()
	{
		for (int i = 0; i < groups.size(); i++)
		{
			notifyItemChanged(i);
		}
	}

	/**
	 * Saving right after sorting keeps the stored order in step with the groups the center now
	 * has.
	 */
	private void loadGroups()
	{
		// Groups missing from the saved order sort to the end, and ids no longer in the center
		// drop out when the order is saved. Saved "b,a," with center groups [a, c, b] sorts to [b,
		// a, c] and saves "b,a,c,".
		groups = GroupsCenter.getInstance().getGroups();
		List<String> groupIds = getGroupIds();
		Collections.sort(groups, new GroupOrderComparator(this, groupIds));
		saveGroupIds();
	}

	private void reload()
	{
		loadGroups();
		notifyDataSetChanged();
	}

	/**
	 * Each id is followed by a comma, e.g. "a,b,". On reading, split drops the trailing empty
	 * part.
	 */
	private void saveGroupIds()
	{
		StringBuilder concatenatedGroupIds = new StringBuilder();
		for (Group g : groups)
		{
			concatenatedGroupIds.append(g.getGroupId()).append(",");
		}
		getPrefs().edit().putString("group_ids", concatenatedGroupIds.toString()).apply();
	}


	@Override
	public int getItemCount()
	{
		return groups.size();
	}

	@Override
	public GroupViewHolder onCreateViewHolder(ViewGroup parent, int position)
	{
		GroupViewHolder holder = new GroupViewHolder(context, parent);
		// Listeners are attached once per holder, not once per bind, so they must look up the
		// current position when they fire, as RemoveGroupClickListener does.
		holder.itemView.setOnClickListener(new ItemClickListener(this, holder));
		holder.deleteButton.setOnClickListener(new RemoveGroupClickListener(this, holder));
		holder.dragHandle.setOnTouchListener(new ItemTouchListener(this, holder));
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		Group g = groups.get(position);
		// The highlight depends on identity with the center's current group.
		boolean selected = g == GroupsCenter.getInstance().getCurrentGroup();
		((GroupViewHolder)holder).bind(g, selected, editing);
	}

	@Override
	public void onCurrentGroupChanged(Group g, boolean groupAdded)
	{
		// Only the highlight changes, so rows are rebound rather than reloaded.
		refreshAll();
	}

	@Override
	public void onGroupAdded(Group g, boolean created)
	{
		// Reloading first gives the new group its sorted place before it is subscribed.
		reload();

		subscribe(g);
	}

	/**
	 * Registers this adapter with the group's GroupInfo hub and, when the group has a news
	 * tracker, with that tracker; both handlers, onResult and onEntriesChanged, only rebind rows.
	 */
	private void subscribe(Group g)
	{
		g.getNotificationHub(GroupInfo.class).register(this);

		EntryNewsTracker tracker = EntryNewsTracker.getTracker(g);

		if (tracker != null)
		{
			tracker.addListener(this);
		}
	}

	/**
	 * Must be given the same groups that subscribe was given, or their registrations remain.
	 */
	private void unsubscribe(Group g)
	{
		g.getNotificationHub(GroupInfo.class).unregister(this);

		EntryNewsTracker tracker = EntryNewsTracker.getTracker(g);

		if (tracker != null)
		{
			tracker.removeListener(this);
		}
	}

	@Override
	public void onResult(ChangeNotification result)
	{
		refreshAll();
	}

	@Override
	public void onGroupRemoved()
	{
		// No group is passed, so the list is rebuilt from the center.
		reload();
	}

	/**
	 * Reload first so the subscribed groups are the same list that unregister walks later.
	 */
	public void register()
	{
		reload();

		for (Group g : groups)
		{
			subscribe(g);
		}

		GroupsCenter.getInstance().addListener(this);
	}

	/**
	 * Adjacent swaps shift the items in between by one, which matches notifyItemMoved. For
	 * example, 0 to 2 turns [A,B,C] into [B,C,A].
	 */
	void moveItem(int fromPosition, int toPosition)
	{
		if (fromPosition < toPosition)
		{
			for (int i = fromPosition; i < toPosition; i++)
			{
				Collections.swap(groups, i, i + 1);
			}
		}
		else
		{
			// Moving from 2 to 0 swaps (2,1) and then (1,0), so [A,B,C] becomes [C,A,B].
			for (int i = fromPosition; i > toPosition; i--)
			{
				Collections.swap(groups, i, i - 1);
			}
		}
		// The order is saved on every move, so the stored order always matches the list.
		saveGroupIds();
		notifyItemMoved(fromPosition, toPosition);
	}

	public void setEditing(boolean value)
	{
		// Only a real change rebinds the rows.
		if (value != editing)
		{
			editing = value;
			refreshAll();
		}
	}

	public void setListener(DrawerItemListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Reverses register: it drops the center listener, then each listed group's hub and tracker
	 * registrations.
	 */
	public void unregister()
	{
		GroupsCenter.getInstance().removeListener(this);

		for (Group g : groups)
		{
			unsubscribe(g);
		}
	}

	@Override
	public void onEntriesChanged(Set<String> added, Set<String> removed, EntryNewsTracker source)
	{
		// Badges read the tracker at bind time, so rebinding is enough to update the counts.
		refreshAll();
	}

	public interface DrawerItemListener
	{
		void onGroupSelected(Group g);

		void onStartDrag(RecyclerView.ViewHolder viewHolder);
	}
}
