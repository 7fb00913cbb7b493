/*
 * Inflates the no-groups layout and wires the create button to NewGroupClickListener and the join
 * button to NoGroupsJoinClickListener, each holding this fragment.
 */
package syritra.telvitor.com.syritra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class NoGroupsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_no_groups, viewGroup, false);
        ((Button) inflate.findViewById(R.id.no_groups_create)).setOnClickListener(new NewGroupClickListener(this));
        ((Button) inflate.findViewById(R.id.no_groups_join)).setOnClickListener(new NoGroupsJoinClickListener(this));
        return inflate;
    }
}
