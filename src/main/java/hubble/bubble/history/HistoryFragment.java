/*
 * Shows the user's history screen: a menu button that opens the navigation drawer, a placeholder
 * tied to the history list that shows an empty-history message, and a HookahProgress ring filled
 * to the profile's hookah count. Setup runs in onActivityCreated, after onCreateView has stored
 * the inflated view in mView, because both init methods look up views through it. initUi runs
 * before initTmpUi, so the menu button keeps the listener set last. Both listeners open the drawer
 * through navigationInterface, which the host must supply via setNavigationInterface before the
 * button is tapped.
 */
package hubble.bubble.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.models.HistoryItem;
import hubble.bubble.models.User;
import hubble.bubble.widgets.HookahProgress;
import hubble.bubble.widgets.PlaceHolderView;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements SwitchableFragment {

    private final String TAG = getClass().getCanonicalName();

    /**
     * Set in onCreateView and read by both init methods; it is null before that.
     */
    private View mView;
    private NavigationInterface navigationInterface;
    private SwitchFragmentListener switchFragmentListener;
    private PlaceHolderView placeHolderView;
    private HistoryAdapter mHistoryAdapter;
    private RecyclerView rvHistory;

    public static HistoryFragment getInstance() {
        return new HistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_history, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
        initTmpUi();
    }

    private void initUi() {
        ImageButton imbMenu = (ImageButton) mView.findViewById(R.id.history_imb_menu);
        imbMenu.setOnClickListener(view -> navigationInterface.openNavigationDrawer());

        rvHistory = (RecyclerView) mView.findViewById(R.id.rv_history_list);

        placeHolderView = (PlaceHolderView) mView.findViewById(R.id.fragment_history_placeholder);
        placeHolderView.setDataContainer(rvHistory);
        // The placeholder is given the list as its data container and is shown at once with the
        // empty-history message and icon.
        placeHolderView.showError(getString(R.string.error_history_is_empty), R.drawable.ic_placeholder_hookah);
    }

    private void initTmpUi() {
        ImageButton imbMenu = (ImageButton) mView.findViewById(R.id.history_imb_menu);
        imbMenu.setOnClickListener(v -> navigationInterface.openNavigationDrawer());

        HookahProgress hookahProgress = (HookahProgress) mView.findViewById(R.id.csb_hookah_progress);
        ImageView ivAvatar = (ImageView) mView.findViewById(R.id.iv_history_avatar);
        hookahProgress.setCircleColor(getActivity().getResources().getColor(R.color.dark_grey_opac));
        hookahProgress.setCircleProgressColor(getActivity().getResources().getColor(R.color.gold));
        hookahProgress.setPointerHaloColor(getActivity().getResources().getColor(R.color.gold));
        hookahProgress.setPointerColor(getActivity().getResources().getColor(R.color.black));
        hookahProgress.setPointerAlphaOnTouch(1);
        hookahProgress.setPointerAlpha(1);
        hookahProgress.setIsTouchEnabled(false);

        User user = ProfileWrapper.getMyProfile(getActivity());
        // As in the adapter's header, the ring's maximum is multiplied by ten when the count
        // exceeds it. For example, a count of 150 against a max of 100 yields a max of 1000.
        if (user.getHookasCount() > hookahProgress.getMax()) {
            hookahProgress.setMax(hookahProgress.getMax() * 10);
        }

        // Start the progress animation once the view has been laid out
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on the first layout pass only. The listener removes itself after starting
                // the animation, so later relayouts leave the progress alone.
                hookahProgress.setSmoothProgress(user.getHookasCount(), null);
                mView.removeOnLayoutChangeListener(this);
            }
        });
    }


    /**
     * Builds 567 sample entries with ids 0 to 566, price id+100 and date (14789529+id)*100000. For
     * example, id 1 gives price 101 and date 1478953000000. Ids divisible by ten, such as 0, 10
     * and 560, are marked unpaid.
     */
    private ArrayList<HistoryItem> getFakeData() {
        ArrayList<HistoryItem> histories = new ArrayList<>();
        for (int i = 0; i < 567; i++) {
            HistoryItem item = new HistoryItem();
            item.setId(i);
            item.setDescription(i + " qwertqwtqw qwefasdf d sdg sdg sdg sdg s " + i);
            item.setName("Name " + i);
            item.setPrice(i + 100);
            item.setDate((14789529L + i) * 100000L);

            item.setPaid(true);
            if (i % 10 == 0){
                item.setPaid(false);
            }

            histories.add(item);
        }

        return histories;
    }

    /**
     * Interface is needed to open navigation drawer.
     *
     * @param interfaceNav An implementation of NavigationInterface to use.
     */
    public void setNavigationInterface(NavigationInterface interfaceNav) {
        this.navigationInterface = interfaceNav;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener listener) {
        this.switchFragmentListener = listener;
    }
}
