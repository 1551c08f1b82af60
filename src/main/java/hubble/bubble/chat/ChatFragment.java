/*
 * Shows one city's chat room. onCreate takes the city id from the arguments and opens a Realm
 * instance. onCreateView builds a fresh ChatAdapter, which onDestroyView detaches again, while
 * onDestroy tells ChatService to leave the room. A chosen reply target lives in replyMessage and
 * travels as a replyId (-1 for none) with the next text or image, and it is cleared after each
 * send. Message taps open ChatActionsDialog, whose reply, copy, delete and resend actions work on
 * the tapped message; pending copies are dropped and sent again.
 */
package hubble.bubble.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.chat.chat_models.parsers.MessagePacker;
import hubble.bubble.db.ChatWrapper;
import hubble.bubble.image_picker.GalleryActivity;
import hubble.bubble.models.City;
import hubble.bubble.models.Place;
import hubble.bubble.utils.Prefs;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The chat room of one city. Messages come from Realm through ChatAdapter; everything sent goes
 * through ChatService intents.
 */
public class ChatFragment extends Fragment implements SwitchableFragment {
    /**
     * Key shared by newInstance, which writes the city id, and onCreate, which reads it back.
     */
    private static final String ARG_CITY_ID = "cityId";
    /**
     * Request code for the GalleryActivity launch; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_IMAGE = 105;
    /**
     * type_status sent with a place status: the user is at that place.
     */
    private static final int STATUS_IN_PLACE = 0;

    private SwitchFragmentListener switchFragmentListener;
    /**
     * Read once in onCreate; it titles the screen, filters the places in the status dialog and
     * names the room left in onDestroy.
     */
    private int cityId;
    private Realm realm;
    private ChatAdapter adapter;
    private RecyclerView recyclerView;
    private EditText etMessage;
    private LinearLayout llReply;
    private TextView tvReplyName;
    private TextView tvReplyText;
    /**
     * The message being answered, or null.
     */
    private Message replyMessage;
    /**
     * Path of the last image sent, kept so a pending image can be sent again.
     */
    private String lastImagePath;

    /**
     * Putting the id in the arguments bundle lets it survive the fragment being recreated by the
     * system, which plain fields would not.
     */
    public static ChatFragment newInstance(int cityId) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CITY_ID, cityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment made with the bare constructor, so this fragment
        // must be created through newInstance.
        cityId = getArguments().getInt(ARG_CITY_ID);
        realm = Realm.getDefaultInstance();
        // ChatAdapter and the packer read the room from Prefs; set it here so the room shows at
        // once even before the service has handled CITY_CONNECT.
        Prefs.setChatCityId(getActivity(), cityId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ImageButton imbBack = (ImageButton) view.findViewById(R.id.fragment_chat_imb_back);
        ImageButton imbStatus = (ImageButton) view.findViewById(R.id.fragment_chat_imb_status);
        ImageButton imbImage = (ImageButton) view.findViewById(R.id.fragment_chat_imb_image);
        ImageButton imbSend = (ImageButton) view.findViewById(R.id.fragment_chat_imb_send);
        ImageButton imbReplyClose = (ImageButton) view.findViewById(R.id.fragment_chat_imb_reply_close);
        TextView tvTitle = (TextView) view.findViewById(R.id.fragment_chat_tv_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv);
        etMessage = (EditText) view.findViewById(R.id.fragment_chat_et_message);
        llReply = (LinearLayout) view.findViewById(R.id.fragment_chat_ll_reply);
        tvReplyName = (TextView) view.findViewById(R.id.fragment_chat_tv_reply_name);
        tvReplyText = (TextView) view.findViewById(R.id.fragment_chat_tv_reply_text);

        // The city may not be stored yet; then the title keeps whatever text the layout gives it.
        City city = realm.where(City.class).equalTo("id", cityId).findFirst();
        if (city != null) {
            tvTitle.setText(city.getName());
        }

        imbBack.setOnClickListener(v -> getFragmentManager().popBackStack());
        imbSend.setOnClickListener(v -> sendText());
        // The picked image comes back through onActivityResult under REQUEST_IMAGE.
        imbImage.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), GalleryActivity.class), REQUEST_IMAGE));
        imbStatus.setOnClickListener(v -> showStatusDialog());
        imbReplyClose.setOnClickListener(v -> setReplyMessage(null));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Rows fill from the bottom, so a short conversation sits right above the input field.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter(getActivity(), messageRenderListener);
        adapter.setClickListener(onItemClickListener);
        // Every stored Place goes to the adapter, not only the places of this city.
        adapter.setPlaces(realm.where(Place.class).findAll());
        recyclerView.setAdapter(adapter);
        // Messages may not be loaded yet at this point; messageRenderListener scrolls again once
        // rows are rendered.
        scrollToLast();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter belongs to the view, and the next onCreateView builds a new one, so its
        // listener is detached with the view.
        adapter.removeListListener();
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy while the fragment is still attached, so getActivity() can
        // still start the service.
        Intent intent = new Intent(getActivity(), ChatService.class);
        intent.putExtra(ChatService.ACTION, ChatAction.CITY_DISCONNECT);
        intent.putExtra(ChatService.CITY_ID, cityId);
        getActivity().startService(intent);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data sends nothing and leaves the reply target in
        // place.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            if (!TextUtils.isEmpty(imagePath)) {
                // The reply id is read before setReplyMessage(null) clears it, so the image still
                // answers the chosen message.
                sendImage(imagePath, getReplyId());
                setReplyMessage(null);
            }
        }
    }

    /**
     * Trims the input, so "  hi " is sent as "hi"; whitespace-only input sends nothing and keeps
     * both the text and the reply bar.
     */
    private void sendText() {
        String text = etMessage.getText().toString().trim();
        if (!text.isEmpty()) {
            sendText(text, getReplyId());
            etMessage.setText("");
            setReplyMessage(null);
        }
    }

    /**
     * The reply id travels under the literal "replyId" key, with -1 meaning the message answers
     * nothing.
     */
    private void sendText(String text, long replyId) {
        Intent intent = new Intent(getActivity(), ChatService.class);
        intent.putExtra(ChatService.ACTION, ChatAction.SEND_MESSAGE);
        intent.putExtra(ChatService.TEXT, text);
        intent.putExtra("replyId", replyId);
        getActivity().startService(intent);
    }

    private void sendImage(String imagePath, long replyId) {
        // Remembered before sending because resend has no other source for an image path; it
        // reuses this one path for any image it sends again.
        lastImagePath = imagePath;
        Intent intent = new Intent(getActivity(), ChatService.class);
        intent.putExtra(ChatService.ACTION, ChatAction.SEND_IMAGE);
        intent.putExtra(ChatService.IMAGE, imagePath);
        intent.putExtra("replyId", replyId);
        getActivity().startService(intent);
    }

    /**
     * The ACTION_ID is always STATUS_IN_PLACE; the user only picks the place.
     */
    private void sendStatus(int placeId) {
        Intent intent = new Intent(getActivity(), ChatService.class);
        intent.putExtra(ChatService.ACTION, ChatAction.STATUS);
        intent.putExtra(ChatService.PLACE_ID, placeId);
        intent.putExtra(ChatService.ACTION_ID, STATUS_IN_PLACE);
        getActivity().startService(intent);
    }

    /**
     * Lets the user pick a place of this city and posts "I'm here" for it.
     */
    private void showStatusDialog() {
        // Place stores its cityId as a string, so the int id is converted before comparing.
        RealmResults<Place> places = realm.where(Place.class).equalTo("cityId", String.valueOf(cityId)).findAll();
        // With no places for this city only a toast is shown and no dialog opens.
        if (places.size() == 0) {
            Toast.makeText(getActivity(), R.string.error_map_no_any_places, Toast.LENGTH_SHORT).show();
            return;
        }
        // names[i] and ids[i] describe the same place, so the index the dialog reports maps
        // straight to the place id.
        String[] names = new String[places.size()];
        int[] ids = new int[places.size()];
        for (int i = 0; i < places.size(); i++) {
            names[i] = places.get(i).getName();
            ids[i] = places.get(i).getId();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.chat_status_choose_place)
                .setItems(names, (dialog, which) -> sendStatus(ids[which]))
                .show();
    }

    /**
     * -1 is the "no reply" marker that every send intent carries when nothing is selected.
     */
    private long getReplyId() {
        return replyMessage != null ? replyMessage.getId() : -1;
    }

    private void setReplyMessage(Message message) {
        replyMessage = message;
        if (message == null) {
            llReply.setVisibility(View.GONE);
        } else {
            // A message without a user gets a blank name instead of failing.
            tvReplyName.setText(message.getUser() != null ? message.getUser().getName() : "");
            // Image messages show the "photo" label, since their text is not what the user saw.
            tvReplyText.setText(message.getType() == MessagePacker.TYPE_IMAGE ? getString(R.string.chats_text_photo) : message.getText());
            llReply.setVisibility(View.VISIBLE);
            etMessage.requestFocus();
        }
    }

    /**
     * Skips the call on an empty list, which would otherwise target position -1; with 5 messages
     * it scrolls to position 4.
     */
    private void scrollToLast() {
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The three flags go to ChatActionsDialog, and the chosen action comes back to the lambda
     * below with this message captured.
     */
    private void showActions(Message message, boolean isOwner, boolean resend) {
        boolean isImage = message.getType() == MessagePacker.TYPE_IMAGE;
        ChatActionsDialog dialog = ChatActionsDialog.newInstance(isOwner, resend, isImage);
        dialog.setOnActionClickListener(action -> {
            switch (action) {
                case REPLY:
                    setReplyMessage(message);
                    break;
                case COPY:
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the message text as plain text under the label "message".
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getText()));
                    break;
                case DELETE:
                    ChatWrapper.deleteMessage(message.getId());
                    break;
                case RESEND:
                    resend(message, isImage);
                    break;
            }
        });
        dialog.show(getChildFragmentManager(), ChatActionsDialog.class.getName());
    }

    /**
     * Drops the pending copy and sends the message again; the service saves a new pending copy.
     */
    private void resend(Message message, boolean isImage) {
        // Text and reply id are read first, because once deleteMessage removes the Realm object
        // its fields can no longer be read.
        String text = message.getText();
        long replyId = message.getReplyMessage() != null ? message.getReplyMessage().getId() : -1;
        ChatWrapper.deleteMessage(message.getId());
        if (isImage) {
            // If no image was sent while this fragment lived, an image resend only deletes the
            // pending copy.
            if (lastImagePath != null) {
                sendImage(lastImagePath, replyId);
            }
        } else {
            sendText(text, replyId);
        }
    }

    private ChatAdapter.OnItemClickListener onItemClickListener = new ChatAdapter.OnItemClickListener() {
        @Override
        public void onMassageClick(Message message, boolean isIncoming) {
            // The user owns the message only if it is outgoing and its user id equals the id
            // stored in Prefs.
            boolean isOwner = !isIncoming && message.getUser() != null
                    && message.getUser().getId() == Prefs.getMyId(getActivity());
            showActions(message, isOwner, false);
        }

        @Override
        public void onAlphaMessageClick(Message message) {
            // A pending message is always offered as owned and resendable.
            showActions(message, true, true);
        }

        @Override
        public void onImageClick(String imageUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                // The full image opens in a bare dialog that closes when the image is tapped;
                // Glide is bound to this fragment so the load follows its lifecycle.
                Dialog dialog = new Dialog(getActivity());
                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(v -> dialog.dismiss());
                dialog.setContentView(imageView);
                Glide.with(ChatFragment.this).load(imageUrl).fitCenter().into(imageView);
                dialog.show();
            }
        }
    };

    private ChatAdapter.MessageRenderListener messageRenderListener = new ChatAdapter.MessageRenderListener() {
        @Override
        public void onLastMessageRendered() {
            scrollToLast();
        }

        @Override
        public void onAllMessagesRendered() {
            // Render callbacks can arrive after the fragment is detached; the scroll only runs
            // while it is added.
            if (isAdded()) {
                scrollToLast();
            }
        }
    };
}
