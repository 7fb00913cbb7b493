/*
 * Shows a horizontal RecyclerView strip with one button per person plus a final button that
 * switches the portion type between Fractions and Shares. The host activity must implement
 * DockDelegate, or onAttach throws. Callers push state through setPersons, setSelectedIndices and
 * setPortionsType; each stores the value and, once the view exists, rebinds every cell. Selection
 * is a set of person positions that only picks each button's background. Clicks are handled by
 * listeners created per holder in onCreateViewHolder.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonsDockFragment extends Fragment {

    /**
     * Kept as the caller's list itself; positions in it are the indices used by selectedIndices
     * and the delegate callbacks.
     */
    private List<Person> persons = new ArrayList<>();
    /**
     * Positions into persons; a person cell is drawn selected when its position is in this set.
     */
    Set<Integer> selectedIndices = new HashSet<Integer>();
    ExpenseEntry.PayerPortions.PortionType portionsType = ExpenseEntry.PayerPortions.PortionType.Fractions;
    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    DockDelegate delegate = null;
    RecyclerView dockList;

    @Override
    public void onDetach() {
        delegate = null;
        super.onDetach();
    }

    public Set<Integer> getSelectedIndices() {
        // Returns a copy, so changes a caller makes to it do not reach the dock.
        return new HashSet<>(selectedIndices);
    }

    public void setSelectedIndices(Set<Integer> selectedIndices) {
        // A null set means nothing is selected; a non-null set is stored as given, not copied.
        this.selectedIndices = selectedIndices == null ? new HashSet<Integer>() : selectedIndices;
        if (dockList != null) {
            // Selection can affect any cell, so every cell is rebound.
            dockList.getAdapter().notifyDataSetChanged();
        }
    }

    public void setPortionsType(ExpenseEntry.PayerPortions.PortionType portionsType) {
        this.portionsType = portionsType;

        if (dockList != null) {
            // Only the toggle cell shows the type, but the whole list is rebound.
            dockList.getAdapter().notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_persons_dock, container, false);
        dockList = result.findViewById(R.id.persons_dock);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        dockList.setLayoutManager(manager);
        RecyclerView.Adapter adapter = new DockAdapter();
        dockList.setAdapter(adapter);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DockDelegate) {
            delegate = (DockDelegate) context;
        } else {
            // Failing at attach time surfaces a missing DockDelegate before any click can reach a
            // null delegate.
            throw new IllegalStateException("PersonsDockFragment requires a delegate");
        }
    }

    public void setPersons(List<Person> persons, Set<Integer> selectedIndices) {
        this.persons = persons;
        this.selectedIndices = selectedIndices == null ? new HashSet<Integer>() : selectedIndices;
        if (dockList != null) {
            dockList.getAdapter().notifyDataSetChanged();
        }
    }

    public interface DockDelegate {
        void onPortionsTypeChanged(ExpenseEntry.PayerPortions.PortionType newType);
        void onPersonRemoved(int personIndex);
        void onPersonAdded(int personIndex);
    }

    class DockAdapter extends RecyclerView.Adapter<DockViewHolder> {

        final PersonsDockFragment fragment = PersonsDockFragment.this;

        private DockAdapter() {}

        // The last item is the portions type toggle
        @Override
        public int getItemViewType(int position) {
            // With 3 persons, positions 0 to 2 are type 0 and position 3 is type 1.
            return position == persons.size() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(DockViewHolder holder, int position) {
            // Uses the view type stored with the holder instead of recomputing it from the
            // position.
            if (holder.getItemViewType() == 1) {
                holder.bindPortionsType(portionsType);
            } else {
                boolean selected = selectedIndices.contains(position);
                Person person = persons.get(position);
                holder.bindButton(person.getName(), person.getInitials(), selected);
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for the toggle; an empty persons list still shows the toggle alone.
            return persons.size() + 1;
        }

        @Override
        public DockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the fragment's context, which is also kept for drawable lookups.
            DockViewHolder result = new DockViewHolder(getContext(), parent);
            // Listeners are attached once per holder and read the position at click time, so
            // recycled holders report their current row. The package-level listeners toggle the
            // selection and the portions type themselves before telling the delegate.
            if (viewType == 0) {
                // The fully qualified names resolve to the top-level classes in this package,
                // which take the adapter and holder, not the nested classes declared below.
                result.itemView.setOnClickListener(new syritra.telvitor.com.syritra.PersonRowClickListener(this, result));
            } else if (viewType == 1) {
                result.itemView.setOnClickListener(new syritra.telvitor.com.syritra.ShareModeToggle(this, result));
            }
            return result;
        }
    }

    private class PersonRowClickListener implements Button.OnClickListener, View.OnLongClickListener {

        final DockViewHolder holder;
        PersonRowClickListener(DockViewHolder holder) {
            this.holder = holder;
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            delegate.onPersonRemoved(holder.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            delegate.onPersonAdded(holder.getAdapterPosition());
            return true;
        }
    }

    private class ShareModeToggle implements Button.OnClickListener {

        final DockViewHolder holder;
        ShareModeToggle(DockViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ExpenseEntry.PayerPortions.PortionType newType = ExpenseEntry.PayerPortions.PortionType.Fractions;
            if (portionsType == ExpenseEntry.PayerPortions.PortionType.Fractions) {
                newType = ExpenseEntry.PayerPortions.PortionType.Shares;
            }
            delegate.onPortionsTypeChanged(newType);
        }
    }

    class DockViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private TextView labelView;
        private TextView bodyView;
        DockViewHolder(@NonNull Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.view_persons_dock_button, parent, false));
            this.context = context;
            this.labelView = itemView.findViewById(R.id.persons_dock_button_label);
            this.bodyView = itemView.findViewById(R.id.persons_dock_button_body);
        }

        // The toggle offers the type that is not currently active
        void bindPortionsType(ExpenseEntry.PayerPortions.PortionType type) {
            String topText;
            String bottomText;
            // Shares active shows the fractions title over "%"; otherwise the shares title over
            // "123".
            if (type == ExpenseEntry.PayerPortions.PortionType.Shares) {
                topText = getString(R.string.fractions_title);
                bottomText = "%";
            } else {
                topText = getString(R.string.shares_title);
                bottomText = "123";
            }
            // The toggle never uses the selected background.
            bindButton(topText, bottomText, false);
        }

        void bindButton(String labelText, String bodyText, boolean selected) {
            labelView.setText(labelText);
            bodyView.setText(bodyText);
            // Only the body view's background reflects selection; the label stays unchanged.
            int resourceId = R.drawable.persons_dock_button_default;
            if (selected) {
                resourceId = R.drawable.persons_dock_button_selected;
            }
            Drawable background = ContextCompat.getDrawable(context, resourceId);
            bodyView.setBackground(background);
        }
    }
}
