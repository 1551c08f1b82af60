/*
 * Shows a place's checks in a vertical list. When one is tapped, it opens ChecksPagerActivity at
 * that check, with the place and the full list passed as extras.
 */
package hubble.bubble.discount.checks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.R;
import hubble.bubble.discount.checks.pager.ChecksPagerActivity;
import hubble.bubble.models.Check;
import hubble.bubble.models.Place;

import java.util.ArrayList;

public class ChecksFragment extends Fragment {
    private RecyclerView rvChecks;

    private ArrayList<Check> checks;
    private Place place;

    /**
     * setChecks and setPlace must be called before the view is created, because onViewCreated
     * hands the values to the adapter only once.
     */
    public void setChecks(ArrayList<Check> checks) {
        this.checks = checks;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checks, container, false);
        rvChecks = (RecyclerView) view.findViewById(R.id.fragment_checks_rv);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list gives an empty list view, since the adapter counts null as zero rows.
        ChecksAdapter adapter = new ChecksAdapter(checks);
        adapter.setPlace(place);
        adapter.setOnCheckClickListener(onCheckClickListener);
        rvChecks.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvChecks.setAdapter(adapter);
    }

    private ChecksAdapter.OnCheckClickListener onCheckClickListener = new ChecksAdapter.OnCheckClickListener() {
        @Override
        public void onCheckClick(int position) {
            Intent intent = new Intent(getActivity(), ChecksPagerActivity.class);
            // These extra keys must match the ones ChecksPagerActivity reads; that activity closes
            // at once if the place, the checks or the position is missing.
            intent.putExtra("place", place);
            intent.putExtra("checks", checks);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };
}
