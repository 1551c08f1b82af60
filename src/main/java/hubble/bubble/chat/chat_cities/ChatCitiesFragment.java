/*
 * Fragment that lists chat cities and opens a city's chat. It creates the presenter in onCreate.
 * Creating the view sends an OPEN action to ChatService, and onViewCreated binds the presenter to
 * a fresh model and asks for cities. The presenter's callbacks go to a PlaceHolderView that wraps
 * the RecyclerView. Picking a city, or a preset room id, sends CITY_CONNECT to ChatService and
 * pushes a ChatFragment through switchFragmentListener, and onDestroy sends CLOSE.
 */
package hubble.bubble.chat.chat_cities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import hubble.bubble.NavigationInterface;
import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.chat.ChatAction;
import hubble.bubble.chat.ChatAdapter;
import hubble.bubble.chat.ChatFragment;
import hubble.bubble.chat.ChatService;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.models.City;
import hubble.bubble.widgets.PlaceHolderView;

import io.realm.Realm;

import java.util.ArrayList;

public class ChatCitiesFragment extends Fragment implements ChatCitiesContract.View, SwitchableFragment {

    private NavigationInterface navigationInterface;
    private SwitchFragmentListener switchFragmentListener;

    private PlaceHolderView placeHolderView;
    private RecyclerView recyclerView;

    private ChatCitiesContract.Presenter presenter;

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    private boolean showBackButton;
    /**
     * -1 means no room to open on arrival; any other value is a city id.
     */
    private int roomId = -1;

    public void setNavigationInterface(NavigationInterface navigationInterface) {
        this.navigationInterface = navigationInterface;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackButton = showBackBtn;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChatCitiesPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_cities, container, false);
        ImageButton imbMenu = (ImageButton) view.findViewById(R.id.fragment_chat_cities_imb_menu);
        placeHolderView = (PlaceHolderView) view.findViewById(R.id.fragment_chat_cities_placeholder);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_cities_rv);
        // The placeholder gets the list as its data container, so progress, error and list states
        // are switched in one place.
        placeHolderView.setDataContainer(recyclerView);

        imbMenu.setOnClickListener(onMenuClickListener);

        // This must follow the menu listener set just above, because the second setOnClickListener
        // replaces it and the button then pops the back stack.
        if (showBackButton) {
            imbMenu.setImageResource(R.drawable.ic_back_black);
            imbMenu.setOnClickListener(v -> getFragmentManager().popBackStack());
        }

        // Runs every time the view is created, so each recreation sends another OPEN action to the
        // service.
        connectToServer();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must be bound before requestChats, which reads the model, view and
        // activity set here.
        presenter.onCreate(new ChatCitiesModelImpl(), this, getActivity());
        presenter.requestChats();

        removeMessages();

        // With a room id, that city's chat opens at once without a pick, the first time only;
        // switchFragmentListener must already be set.
        if (roomId != -1) {
            connectToCity(roomId);
            ChatFragment fragment = ChatFragment.newInstance(roomId);
            fragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(fragment, ChatFragment.class.getName());
            roomId = -1;
        }
    }

    /**
     * Deletes two kinds of stored Message rows in one asynchronous Realm transaction. The first is
     * rows whose direction is USER_MOVEMENT_IN_CHAT. The second is rows with a negative id that
     * are not replies and are neither time dividers nor status notifications.
     */
    private void removeMessages() {
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            realm.where(Message.class)
                    .equalTo("direction", ChatAdapter.USER_MOVEMENT_IN_CHAT)
                    .findAll()
                    .deleteAllFromRealm();

            realm.where(Message.class)
                    .notEqualTo("direction", ChatAdapter.TIME_DIVIDER)
                    .notEqualTo("direction", ChatAdapter.DIRECTION_STATUS_NOTIF)
                    .equalTo("isReply", false)
                    .lessThan("id", 0)
                    .findAll()
                    .deleteAllFromRealm();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter cancel its city request and drop its view reference, so a late result
        // does not touch views that are gone.
        presenter.onDestroy();
    }

    /**
     * Passed to every adapter built in showCities; connects the service to the chosen city first,
     * then pushes that city's ChatFragment.
     */
    private ChatCitiesAdapter.OnChatSelectedListener onChatSelectedListener = city -> {
        connectToCity(city.getId());
        ChatFragment fragment = ChatFragment.newInstance(city.getId());
        fragment.setSwitchFragmentListener(switchFragmentListener);
        switchFragmentListener.addFragment(fragment, ChatFragment.class.getName());
    };

    /**
     * Each service action is an Intent to ChatService whose "serv_action" extra selects the
     * action; CITY_CONNECT also carries the city id as "c_id".
     */
    private void connectToCity(int cityId) {
        Intent cityConnect = new Intent(getActivity(), ChatService.class);
        cityConnect.putExtra("serv_action", ChatAction.CITY_CONNECT);
        cityConnect.putExtra("c_id", cityId);
        getActivity().startService(cityConnect);
    }
    private void connectToServer() {
        Intent openConnection = new Intent(getActivity(), ChatService.class);
        openConnection.putExtra("serv_action", ChatAction.OPEN);
        getActivity().startService(openConnection);
    }

    private void disconnect() {
        Intent closeConnection = new Intent(getActivity(), ChatService.class);
        closeConnection.putExtra("serv_action", ChatAction.CLOSE);
        getActivity().startService(closeConnection);

    }

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            navigationInterface.openNavigationDrawer();
        }
    };

    @Override
    public void showProgress() {
        placeHolderView.showProgress();
    }

    @Override
    public void showError(String error, int imageId) {
        placeHolderView.showError(error, imageId);
    }

    @Override
    public void showInternetError() {
        placeHolderView.showInternetError();
    }

    @Override
    public void hideProgress() {
        placeHolderView.hideProgress();
    }


    /**
     * Builds a new adapter and layout manager on every call, so a second result replaces the whole
     * list.
     */
    @Override
    public void showCities(ArrayList<City> cities) {
        ChatCitiesAdapter adapter = new ChatCitiesAdapter(cities, onChatSelectedListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while getActivity() still returns the host used to start
        // the service.
        disconnect();
        super.onDestroy();
    }
}
