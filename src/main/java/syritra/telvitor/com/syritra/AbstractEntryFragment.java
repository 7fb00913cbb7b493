/*
 * Base fragment for entry screens, bound to an EditingContext looked up by the name stored in its
 * arguments; it redraws through the subclass's rebuild whenever editing state changes. onCreate
 * resolves the context, onStart registers as its listener and rebuilds once, onStop unregisters,
 * and setEditing callbacks go straight to rebuild.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.view.View;

import app.groupedlist.GroupedListFragment;

public abstract class AbstractEntryFragment extends GroupedListFragment implements EditingListener
{
    private EditingContext editingContext;

    /**
     * onCreate and getEditingContextName read this same key, so the arguments must carry it before
     * onCreate.
     */
    protected static void putEditingContext(Bundle args, String name)
    {
        args.putString("AbstractEntryFragment.editing_context", name);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        editingContext.addListener(this);
        // Rebuilds at once with the current dirty flag, because any change made while the fragment
        // was stopped produced no callback.
        rebuild(editingContext.isDirty());
    }

    @Override
    public void onStop()
    {
        // Unregisters before super.onStop, so no setEditing callback reaches a stopping fragment.
        editingContext.removeListener(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        editingContext = EditingContext.get(getArguments().getString("AbstractEntryFragment.editing_context"));
        setHasOptionsMenu(true);
    }

    protected abstract void rebuild(boolean editing);

    @Override
    protected void onExpanded()
    {
        super.onExpanded();
        Analytics.trackEntryType(getEditingModel().isPayment());
        lib.ui.kit.util.helper.ActivityHelper.update(this.getActivity());
    }

    public String getEditingContextName()
    {
        return getArguments().getString("AbstractEntryFragment.editing_context");
    }

    public EditingContext getEditingContext()
    {
        return editingContext;
    }

    protected ExpenseEntry getEditingModel()
    {
        // Casts without a check, so any other object type in the context throws
        // ClassCastException.
        return (ExpenseEntry) editingContext.getObject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getRecyclerView() != null)
        {
            // Turns off nested scrolling so the list does not scroll on its own inside a scrolling
            // parent.
            getRecyclerView().setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void setEditing(boolean editing)
    {
        rebuild(editing);
    }
}
