/*
 * Fragment shown for an empty group that inflates its layout and hands its toolbar to the host.
 * onAttach runs before onCreateView, so the host saved there is ready when the view is built. If
 * the host does not implement ToolbarHost, a warning is logged and sent to analytics, and the
 * toolbar is left unconfigured.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class EmptyGroupFragment extends Fragment {

    /**
     * Stays null when the attached context is not a ToolbarHost.
     */
    private ToolbarHost toolbarConfig = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty_group, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.empty_group_toolbar);

        // Null here means the host lacked ToolbarHost, so the toolbar is shown without any host
        // setup.
        if (toolbarConfig != null) {
            toolbarConfig.setToolbar(toolbar);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ToolbarHost) {
            toolbarConfig = (ToolbarHost)context;
        } else {
            Log.w("EmptyGroupFragment", "No toolbar configuration found");
            Analytics.log("EmptyGroupFragment", "No toolbar configuration found");
        }
    }
}
