/*
 * Handles pull-to-refresh on an entries list. Offline, it reports a network failure at once
 * without trying to sync. Online, it syncs the group's ExpenseEntry objects and passes the result
 * through ModelErrorForwarder. Both paths end in the same EntriesRefreshTimeoutRequest.
 */
package syritra.telvitor.com.syritra;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvitor.groupmodel.ModelException;

import lib.shared.common.util.Callback;

class GroupRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BaseEntriesFragment fragment;

    GroupRefreshListener(BaseEntriesFragment baseEntriesFragment) {
        this.fragment = baseEntriesFragment;
    }

    @Override
    public void onRefresh() {
        Callback entriesRefreshTimeoutRequest = new EntriesRefreshTimeoutRequest(this);
        if (!ReachabilityChecker.isOnline()) {
            entriesRefreshTimeoutRequest.call(ModelException.networkFailure());
            return;
        }
        // The forwarder hands the sync's error, or null on success, to the same request used by
        // the offline path.
        this.fragment.group.syncClass(ExpenseEntry.class, new ModelErrorForwarder(this, entriesRefreshTimeoutRequest));
    }

    /**
     * Shown only while resumed is set and the swipe layout still exists.
     */
    final void showError(AppException appException) {
        if (this.fragment.resumed && this.fragment.refreshLayout != null) {
            appException.show(this.fragment.getActivity(), this.fragment.refreshLayout);
        }
    }
}
