/*
 * Shows one city's chat messages in a RecyclerView, backed by a live Realm query that the
 * constructor runs at once. That query selects non-reply messages for the city id stored in Prefs,
 * sorted by createdDate ascending. Each Realm change goes through addMessage, which compares the
 * new size with the cached mSize and notifies an insert, a removal, or a delayed full refresh,
 * then informs the MessageRenderListener. A message's direction value is its view type: it picks
 * the layout and holder in onCreateViewHolder and the draw method in onBindViewHolder. Click
 * handlers on own messages record the row's adapter position in removedItemPosition, which the
 * next shrink consumes. Image rows share imageContainerWidth, learned once from the first laid-out
 * image view.
 */
package hubble.bubble.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import hubble.bubble.R;
import hubble.bubble.chat.chat_models.Message;
import hubble.bubble.chat.chat_models.parsers.MessagePacker;
import hubble.bubble.chat.view_holders.IncomingImageViewHolder;
import hubble.bubble.chat.view_holders.IncomingReplyViewHolder;
import hubble.bubble.chat.view_holders.IncomingViewHolder;
import hubble.bubble.chat.view_holders.OutgoingImageViewHolder;
import hubble.bubble.chat.view_holders.OutgoingViewHolder;
import hubble.bubble.chat.view_holders.StatusNotifViewHolder;
import hubble.bubble.chat.view_holders.TimeViewHolder;
import hubble.bubble.models.ChatUser;
import hubble.bubble.models.Place;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.glide_utils.CropCircleTransformation;
import hubble.bubble.widgets.roundedimage.RoundedImageView;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative direction values mark non-message rows. Both are built from the time divider layout
     * with a TimeViewHolder and show only the message text.
     */
    public static final int TIME_DIVIDER = -10;
    public static final int USER_MOVEMENT_IN_CHAT = -20;

    /**
     * Direction values come straight from Message.getDirection and serve as RecyclerView view
     * types, so each constant must stay distinct. Any other value reaches the default case of
     * onCreateViewHolder and matches no case in onBindViewHolder.
     */
    public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_INCOMING_IMG = 1;
    public static final int DIRECTION_OUTGOING = 2;
    public static final int DIRECTION_OUTGOING_IMG = 3;
    public static final int DIRECTION_STATUS_NOTIF = 4;

    public static final int DIRECTION_INCOMING_REPLY = 5;
    public static final int DIRECTION_OUTGOING_REPLY = 6;
    /**
     * Stays 0 until an image view has been laid out with a positive width. After that it holds
     * that width for the adapter's lifetime and is the display width for every image row.
     */
    private int imageContainerWidth;

    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Live Realm results. Adapter positions are indices into this list, and getItemCount and
     * binding read it directly.
     */
    private RealmResults<Message> messages;
    /**
     * Null until setPlaces is called. In that case drawStatusNotif leaves the place text
     * untouched.
     */
    private RealmResults<Place> mPlaces;
    private CropCircleTransformation mTransformation;
    private Context mContext;
    private Realm mRealm;
    private OnItemClickListener mClickListener;
    /**
     * Item count last reported to the RecyclerView. addMessage compares each new result size with
     * it to decide between insert, remove and refresh.
     */
    private int mSize;
    private MessageRenderListener mMessageRenderListener;
    /**
     * -1 means no position has been recorded by a click on an own message since the last removal.
     */
    private int removedItemPosition = -1;

    /**
     * Stores the reference used when status rows are bound. Rows already on screen are not rebound
     * by this call.
     */
    public void setPlaces(RealmResults<Place> places) {
        this.mPlaces = places;
    }

    public interface OnItemClickListener {
        /**
         * isIncoming is true when called from the incoming draw methods and false when called from
         * the outgoing ones.
         */
        void onMassageClick(Message message, boolean isIncoming);

        /**
         * Fired only for own messages whose id is negative, which are drawn faded.
         */
        void onAlphaMessageClick(Message message);

        /**
         * Receives either an avatar URL, a message image path, or the image path of a quoted
         * message.
         */
        void onImageClick(String imageUrl);
    }

    /**
     * onLastMessageRendered fires right after an insert is notified. onAllMessagesRendered fires
     * 500 ms after a change that left the size unchanged, following the full refresh.
     */
    public interface MessageRenderListener {
        void onLastMessageRendered();

        void onAllMessagesRendered();
    }


    /**
     * Kept as a field so that removeListListener can detach the same listener instance doQuery
     * registered.
     */
    private RealmChangeListener<RealmResults<Message>> realmResultsRealmChangeListener = this::addMessage;

    /**
     * The query runs here, so the chat city id in Prefs must already be set. The default Realm
     * instance is opened here and held by the adapter. Glide's bitmap pool backs the circle-crop
     * transformation used for all avatars.
     */
    public ChatAdapter(Context ctx, MessageRenderListener messageRenderListener) {
        mContext = ctx;
        mMessageRenderListener = messageRenderListener;
        mRealm = Realm.getDefaultInstance();
        mTransformation = new CropCircleTransformation(Glide.get(ctx).getBitmapPool());
        doQuery();

    }

    /**
     * Reply messages, those with isReply true, are excluded and appear only as quoted headers
     * through getReplyMessage. mSize is seeded with the initial count so that the first change
     * notification has a baseline to compare against.
     */
    private void doQuery() {
        messages = mRealm.where(Message.class)
                .equalTo("cityId", Prefs.getChatCityId(mContext))
                .equalTo("isReply", false)
                .findAllSorted("createdDate", Sort.ASCENDING);
        Log.d("saveHistory", "getChatCityId " + Prefs.getChatCityId(mContext) + "  messages.size " + messages.size());
        mSize = messages.size();
        messages.addChangeListener(realmResultsRealmChangeListener);
    }

    /**
     * A shrink removes either the position recorded by the last click on an own message or, when
     * none was recorded, the old last index. With 10 items shrinking to 9 and no click, this
     * notifies removal at 9. An equal size means contents changed in place, so only a delayed full
     * refresh is posted.
     */
    final void addMessage(RealmResults<Message> newElements) {
        Log.d("ChatAdapter", "newElements size " + newElements.size() + " mSize " + mSize);
        // Growth is treated as an append at the end, since results are sorted oldest first. Going
        // from 10 to 11 items notifies an insert at position 10 and stores 11 as mSize.
        if (newElements.size() > mSize) {
            this.notifyItemInserted(newElements.size() - 1);
            mSize = newElements.size();
            mMessageRenderListener.onLastMessageRendered();
        } else if (newElements.size() < mSize) {
            // With removedItemPosition at 4 and the size going from 10 to 9, removal is notified
            // at 4.
            this.notifyItemRemoved(removedItemPosition == -1 ? newElements.size() : removedItemPosition);
            // Resetting here makes a later shrink without a recorded click fall back to the end of
            // the list.
            removedItemPosition = -1;
            mSize = newElements.size();
        } else {
            // new Handler() uses the Looper of the calling thread. The refresh and the callback
            // therefore run on that thread 500 ms later.
            new Handler().postDelayed(() -> {
                this.notifyDataSetChanged();
                mMessageRenderListener.onAllMessagesRendered();
            }, 500);
        }
    }

    /**
     * After this runs, addMessage is no longer called and the adapter stops following database
     * changes. The Realm instance opened in the constructor is not closed here.
     */
    void removeListListener() {
        if (messages != null && realmResultsRealmChangeListener != null) {
            messages.removeChangeListener(realmResultsRealmChangeListener);
        }
    }

    /**
     * The holder class built for each view type must match the cast onBindViewHolder applies for
     * the same direction. Both reply types build IncomingReplyViewHolder, which is why
     * drawOutgoingReply takes that holder type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;

        switch (viewType) {

            case TIME_DIVIDER:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_time_divider, parent, false);
                holder = new TimeViewHolder(view);

                break;

            case DIRECTION_INCOMING_IMG:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_incoming_image, parent, false);
                holder = new IncomingImageViewHolder(view);

                break;
            case DIRECTION_OUTGOING_IMG:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_outgoing_image, parent, false);
                holder = new OutgoingImageViewHolder(view);

                break;

            case DIRECTION_OUTGOING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_outgoing_message, parent, false);
                holder = new OutgoingViewHolder(view);

                break;

            case DIRECTION_INCOMING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_incoming_message, parent, false);
                holder = new IncomingViewHolder(view);

                break;

            case DIRECTION_STATUS_NOTIF:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_status_notif, parent, false);
                holder = new StatusNotifViewHolder(view);

                break;

            case DIRECTION_INCOMING_REPLY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_incoming_reply, parent, false);
                holder = new IncomingReplyViewHolder(view);

                break;
            case DIRECTION_OUTGOING_REPLY:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_outgoing_reply, parent, false);
                holder = new IncomingReplyViewHolder(view);
                break;
            // drawUserMovement only sets tvTime, so this type reuses the time divider layout and
            // its holder.
            case USER_MOVEMENT_IN_CHAT:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_time_divider, parent, false);
                holder = new TimeViewHolder(view);

                break;

            // Unknown types get a holder that onBindViewHolder never fills, since its switch has
            // no matching case.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_time_divider, parent, false);
                holder = new OutgoingViewHolder(view);

                break;
        }

        return holder;
    }

    /**
     * Dispatches on the same direction that getItemViewType returned, so each cast matches the
     * holder created for that type. Holders are recycled, so a draw method must set every view
     * state it changes elsewhere, such as alpha, visibility and listeners.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messages.get(position);
        switch (message.getDirection()) {
            case TIME_DIVIDER:
                drawTimeDivider((TimeViewHolder) holder, message);
                break;

            case DIRECTION_INCOMING:
                drawIncomingItem((IncomingViewHolder) holder, message);
                break;

            case DIRECTION_OUTGOING:
                drawOutgoingItem((OutgoingViewHolder) holder, message, position);
                break;

            case DIRECTION_STATUS_NOTIF:
                drawStatusNotif((StatusNotifViewHolder) holder, message);
                break;

            case DIRECTION_INCOMING_IMG:
                drawIncomingImage((IncomingImageViewHolder) holder, message);
                break;

            case DIRECTION_OUTGOING_IMG:
                drawOutgoingImage((OutgoingImageViewHolder) holder, message, position);
                break;

            case DIRECTION_INCOMING_REPLY:
                drawIncomingReply((IncomingReplyViewHolder) holder, message);
                break;
            case DIRECTION_OUTGOING_REPLY:
                drawOutgoingReply((IncomingReplyViewHolder) holder, message, position);
                break;
            case USER_MOVEMENT_IN_CHAT:
                drawUserMovement((TimeViewHolder) holder, message);
                break;
        }
    }

    /**
     * Nothing is bound when the message has no user. Clicks on the container report the message as
     * incoming and record no removal position.
     */
    private void drawIncomingReply(IncomingReplyViewHolder holder, Message message) {
        ChatUser chatUser = message.getUser();
        if (chatUser != null) {
            holder.rlMessageContainer.setOnClickListener(view -> mClickListener.onMassageClick(message, true));
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvName.setText(chatUser.getName());
            holder.tvHookahCount.setText(String.valueOf(chatUser.getHookahCount()));
            Glide.with(mContext)
                    .load(message.getUser().getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(mTransformation)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));
            // The text is set even for image messages but stays hidden, because only the view
            // matching the message type is visible.
            boolean isImageMessage = message.getType() == MessagePacker.TYPE_IMAGE;
            holder.tvMessage.setVisibility(isImageMessage ? View.GONE : View.VISIBLE);
            holder.ivMessage.setVisibility(isImageMessage ? View.VISIBLE : View.GONE);
            holder.tvMessage.setText(message.getText());
            if (isImageMessage) {
                // Sizing runs before the load so that the image view has its final height while
                // the bitmap is still loading.
                calculateImageSize(holder.ivMessage, message.getImageHeight(), message.getImageWidth());
                // The custom target sets the bitmap and clears the background color. Only then
                // does it make the image clickable, so the click is wired once the bitmap has
                // arrived.
                Glide.with(mContext)
                        .load(message.getImgPath())
                        .asBitmap()
                        .into(new ViewTarget<RoundedImageView, Bitmap>(holder.ivMessage) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                holder.ivMessage.setImageBitmap(resource);
                                holder.ivMessage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                                holder.ivMessage.setOnClickListener(view -> mClickListener.onImageClick(message.getImgPath()));

                            }
                        });
            }
            // The quoted header shows the replied-to author's name. An image reply shows the photo
            // label string plus a thumbnail, while a text reply hides the thumbnail and shows the
            // quoted text.
            Message replyMessage = message.getReplyMessage();
            if (replyMessage != null) {
                ChatUser replyUser = replyMessage.getUser();
                if (replyUser != null) {
                    boolean isReplyImageMessage = replyMessage.getType() == MessagePacker.TYPE_IMAGE;
                    holder.ivHeader.setVisibility(isReplyImageMessage ? View.VISIBLE : View.GONE);
                    holder.tvHeaderName.setText(replyUser.getName());
                    holder.tvHeaderMessage.setText(isReplyImageMessage ? mContext.getString(R.string.chats_text_photo) : replyMessage.getText());
                    if (isReplyImageMessage) {
                        Glide.with(mContext)
                                .load(replyMessage.getImgPath())
                                .into(holder.ivHeader);
                        holder.ivHeader.setOnClickListener(view -> mClickListener.onImageClick(replyMessage.getImgPath()));
                    }
                }
            }
        }
    }

    /**
     * Binds like drawIncomingReply, except that clicks report isIncoming false and record the
     * row's position for removal tracking. It takes IncomingReplyViewHolder because
     * onCreateViewHolder builds that holder for both reply types.
     */
    private void drawOutgoingReply(IncomingReplyViewHolder holder, Message message, int position) {
        ChatUser chatUser = message.getUser();
        if (chatUser != null) {
            // getAdapterPosition is read at click time rather than using the position at bind
            // time. The recorded index therefore reflects inserts and removals made since binding.
            holder.rlMessageContainer.setOnClickListener(view -> { mClickListener.onMassageClick(message, false); removedItemPosition = holder.getAdapterPosition(); });
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvName.setText(chatUser.getName());
            holder.tvHookahCount.setText(String.valueOf(chatUser.getHookahCount()));
            Glide.with(mContext)
                    .load(message.getUser().getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .bitmapTransform(mTransformation)
                    .into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));
            boolean isImageMessage = message.getType() == MessagePacker.TYPE_IMAGE;
            holder.tvMessage.setVisibility(isImageMessage ? View.GONE : View.VISIBLE);
            holder.ivMessage.setVisibility(isImageMessage ? View.VISIBLE : View.GONE);
            holder.tvMessage.setText(message.getText());
            // A negative id is drawn at 35% opacity. Its click goes to onAlphaMessageClick and
            // records the row's current position, which the next shrink in addMessage uses as the
            // removal position.
            if (message.getId() < 0) {
                holder.itemView.setAlpha(0.35f);
                holder.itemView.setOnClickListener(view -> {
                    mClickListener.onAlphaMessageClick(message);
                    removedItemPosition = holder.getAdapterPosition();
                });
            } else {
                // Full opacity is restored explicitly, because a recycled holder may still carry
                // the faded alpha from an earlier negative-id message.
                holder.itemView.setAlpha(1f);
                holder.itemView.setOnClickListener(view -> { mClickListener.onMassageClick(message, false); removedItemPosition = holder.getAdapterPosition(); });
            }
            if (isImageMessage) {
                calculateImageSize(holder.ivMessage, message.getImageHeight(), message.getImageWidth());
                Glide.with(mContext)
                        .load(message.getImgPath())
                        .asBitmap()
                        .into(new ViewTarget<RoundedImageView, Bitmap>(holder.ivMessage) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                holder.ivMessage.setImageBitmap(resource);
                                holder.ivMessage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                                holder.ivMessage.setOnClickListener(view -> mClickListener.onImageClick(message.getImgPath()));
                            }
                        });
            }
            Message replyMessage = message.getReplyMessage();
            if (replyMessage != null) {
                ChatUser replyUser = replyMessage.getUser();
                if (replyUser != null) {
                    boolean isReplyImageMessage = replyMessage.getType() == MessagePacker.TYPE_IMAGE;
                    holder.ivHeader.setVisibility(isReplyImageMessage ? View.VISIBLE : View.GONE);
                    holder.tvHeaderName.setText(replyUser.getName());
                    holder.tvHeaderMessage.setText(isReplyImageMessage ? mContext.getString(R.string.chats_text_photo) : replyMessage.getText());
                    if (isReplyImageMessage) {
                        Glide.with(mContext)
                                .load(replyMessage.getImgPath())
                                .into(holder.ivHeader);
                        holder.ivHeader.setOnClickListener(view -> mClickListener.onImageClick(replyMessage.getImgPath()));
                    }
                }
            }
        }
    }

    /**
     * Incoming image rows record no removal position. The outgoing background shape is shown in
     * the image view until Glide delivers the bitmap.
     */
    private void drawIncomingImage(IncomingImageViewHolder holder, Message message) {
        ChatUser chatUser = message.getUser();

        if (chatUser != null) {
            holder.itemView.setOnClickListener(view -> mClickListener.onMassageClick(message, true));
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvName.setText(message.getUser().getName());
            holder.tvHookahCount.setText(String.valueOf(message.getUser().getHookahCount()));

            Glide.with(mContext).load(chatUser.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .bitmapTransform(mTransformation).into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));
            holder.rivImage.setImageResource(R.drawable.shape_message_outgoing_bg);
            // Sizing happens before the load so that the row keeps the image's aspect ratio even
            // while the placeholder shape is showing.
            calculateImageSize(holder.rivImage, message.getImageHeight(), message.getImageWidth());
            Glide.with(mContext)
                    .load(message.getImgPath())
                    .asBitmap()
                    .into(new ViewTarget<RoundedImageView, Bitmap>(holder.rivImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            holder.rivImage.setImageBitmap(resource);
                            holder.rivImage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                            holder.rivImage.setOnClickListener(view -> mClickListener.onImageClick(message.getImgPath()));
                        }
                    });
        }
    }

    private void drawOutgoingImage(OutgoingImageViewHolder holder, Message message, int position) {

        ChatUser chatUser = message.getUser();
        if (chatUser != null) {

            // This listener is always replaced below by one of the two branches on the message id.
            holder.itemView.setOnClickListener(view -> mClickListener.onMassageClick(message, false));
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvName.setText(message.getUser().getName());
            holder.tvHookahCount.setText(String.valueOf(message.getUser().getHookahCount()));


            Glide.with(mContext).load(chatUser.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .bitmapTransform(mTransformation).into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));

            // Here only rlRoot is faded, not the whole itemView, while the click handler stays on
            // itemView.
            if (message.getId() < 0) {
                holder.rlRoot.setAlpha(0.35f);
                holder.itemView.setOnClickListener(view -> {
                    mClickListener.onAlphaMessageClick(message);
                    removedItemPosition = holder.getAdapterPosition();
                });
            } else {
                holder.rlRoot.setAlpha(1f);
                holder.itemView.setOnClickListener(view -> { mClickListener.onMassageClick(message, false); removedItemPosition = holder.getAdapterPosition(); });
            }

            // The layout size is set before the placeholder shape is applied and the bitmap is
            // requested.
            calculateImageSize(holder.rivImage, message.getImageHeight(), message.getImageWidth());
            holder.rivImage.setImageResource(R.drawable.shape_message_outgoing_bg);
            Glide.with(mContext)
                    .load(message.getImgPath())
                    .asBitmap()
                    .into(new ViewTarget<RoundedImageView, Bitmap>(holder.rivImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            holder.rivImage.setImageBitmap(resource);
                            holder.rivImage.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
                            holder.rivImage.setOnClickListener(view -> mClickListener.onImageClick(message.getImgPath()));
                        }
                    });
        }
    }


    /**
     * Shows the stored text as is, with no time formatting.
     */
    private void drawTimeDivider(TimeViewHolder holder, Message message) {
        holder.tvTime.setText(message.getText());
    }

    private void drawUserMovement(TimeViewHolder holder, Message message) {
        holder.tvTime.setText(message.getText());
    }

    /**
     * Outgoing text rows take their clicks on tvMessage. A click on a normal message reports
     * isIncoming false and records the adapter position for the next removal.
     */
    private void drawOutgoingItem(OutgoingViewHolder holder, Message message, int position) {
        ChatUser chatUser = message.getUser();
        if (chatUser != null) {
            holder.tvMessage.setOnClickListener(view -> { mClickListener.onMassageClick(message, false); removedItemPosition = holder.getAdapterPosition(); });
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvMessage.setText(message.getText());
            holder.tvName.setText(message.getUser().getName());
            holder.tvHookahCount.setText(String.valueOf(message.getUser().getHookahCount()));
            Glide.with(mContext).load(chatUser.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .bitmapTransform(mTransformation).into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));
            // For negative ids, the tvMessage listener set above is replaced, so the click goes to
            // onAlphaMessageClick instead of onMassageClick.
            if (message.getId() < 0) {
                holder.rlRoot.setAlpha(0.35f);
                holder.tvMessage.setOnClickListener(view -> {
                    mClickListener.onAlphaMessageClick(message);
                    removedItemPosition = holder.getAdapterPosition();
                });
            } else {
                holder.rlRoot.setAlpha(1f);
                holder.rlRoot.setOnClickListener(null);
            }
        }
    }

    /**
     * Incoming text rows take their clicks on tvMessage and record no removal position.
     */
    private void drawIncomingItem(IncomingViewHolder holder, Message message) {
        ChatUser chatUser = message.getUser();
        if (chatUser != null) {
            holder.tvMessage.setOnClickListener(view -> mClickListener.onMassageClick(message, true));
            holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
            holder.tvMessage.setText(message.getText());
            holder.tvName.setText(message.getUser().getName());
            holder.tvHookahCount.setText(String.valueOf(message.getUser().getHookahCount()));
            Glide.with(mContext).load(chatUser.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_placeholder_ava_circle)
                    .bitmapTransform(mTransformation).into(holder.ivAva);
            holder.ivAva.setOnClickListener(view -> mClickListener.onImageClick(chatUser.getImageUrl()));
        }
    }

    /**
     * createdDate is taken as seconds and multiplied by 1000 to get milliseconds. For example,
     * 3600 becomes 3,600,000 ms, one hour after the epoch, which formats as 01:00 when the device
     * zone is UTC. A zero timestamp yields "!".
     */
    private String getFormattedTime(long timeStamp) {

        return timeStamp != 0 ? dateFormat.format(timeStamp * 1000L) : "!";
    }

    /**
     * Unlike the other draw methods, this one does not check for a null user, so message.getUser()
     * must be non-null for status rows.
     */
    private void drawStatusNotif(StatusNotifViewHolder holder, Message message) {
        holder.tvTime.setText(getFormattedTime(message.getCreatedDate()));
        // When no places have been set, the place text keeps whatever the holder showed before.
        if (mPlaces != null) {
            holder.tvPlace.setText(getPlaceName(message.getPlaceId()));
        }
        holder.tvTitle.setText(message.getUser().getName() + " " + mContext.getResources().getString(R.string.chat_user_changed_status));

        Glide.with(mContext).load(message.getUser().getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_placeholder_ava_circle)
                .bitmapTransform(mTransformation).into(holder.ivUserAva);
    }

    /**
     * Scales the view to the container width while keeping the source aspect ratio. For an 800x600
     * image in a 400-wide container, the height is 600 * 400 / 800 = 300. Zero image dimensions
     * leave the layout params unchanged.
     */
    private void calculateImageSize(RoundedImageView img, int imageHeight, int imageWidth) {
        if (imageWidth != 0 && imageHeight != 0) {
            if (imageContainerWidth > 0) {
                Log.e("ImageWidth", img.getLayoutParams().width + " " + img.getWidth());

                // Multiplying before dividing keeps integer precision. The result is truncated
                // toward zero.
                img.getLayoutParams().height = imageHeight * imageContainerWidth / imageWidth;
                img.getLayoutParams().width = imageContainerWidth;

            } else if (imageContainerWidth == 0) {
                // Wait for layout to learn the container width, then size again
                img.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Once the view reports a positive width, the listener removes itself and
                        // stores that width, so the recursive call takes the scaling branch.
                        if (img.getWidth() > 0) {
                            img.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            imageContainerWidth = img.getWidth();
                        }

                        Log.e("ImageWidth2", img.getLayoutParams().width + " " + img.getWidth());

                        calculateImageSize(img, imageHeight, imageWidth);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live result size, so it can already differ from mSize before addMessage runs.
        return messages.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The direction stored on the message is returned unchanged as the view type.
        return (messages.get(position).getDirection());
    }

    /**
     * Scans the places in order and returns the name of the first one with a matching id. If none
     * matches, it returns the fixed fallback name. mPlaces must be non-null, which the caller
     * checks.
     */
    private String getPlaceName(int placeId) {
        String placeName = "Some Hubble Bubble";

        for (Place place : mPlaces) {
            if (place.getId() == placeId) {
                placeName = place.getName();
                break;
            }
        }

        return placeName;
    }

    /**
     * The listener must be set before any row is clicked, since the bound lambdas call
     * mClickListener without a null check. The lambdas read the field at click time, so replacing
     * the listener also affects rows that are already bound.
     */
    public void setClickListener(OnItemClickListener clickListener) {
        this.mClickListener = clickListener;
    }

}
