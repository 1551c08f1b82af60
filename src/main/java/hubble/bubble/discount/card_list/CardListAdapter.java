/*
 * Binds a list of discount cards to rows showing place name, formatted card number, balance and a
 * card type label. Each bound row stores its position as a view tag. One shared click listener
 * reads the tag back and passes the matching card to the listener given to the constructor.
 */
package hubble.bubble.discount.card_list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.models.Card;
import hubble.bubble.models.Place;
import hubble.bubble.utils.Utils;

import io.realm.RealmList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.ViewHolder> {

    /**
     * The list is used in place; a null list shows no rows.
     */
    private RealmList<Card> cards;
    private OnCardSelectedListener onCardSelectedListener;

    public CardListAdapter(RealmList<Card> cards, OnCardSelectedListener onCardSelectedListener) {
        this.cards = cards;
        this.onCardSelectedListener = onCardSelectedListener;
    }

    @Override
    public CardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardListAdapter.ViewHolder holder, int position) {
        Card card = cards.get(position);

        Place place = card.getPlace();
        // A card without a place shows an empty name.
        holder.tvPlaceName.setText(place == null ? "" : place.getName());
        // The raw card number is reformatted for display by Utils before it is shown.
        holder.tvCardNumber.setText(Utils.convertCardNumberForUser(card.getCardNumber()));
        holder.tvBalance.setText(String.valueOf(card.getBalance()));
        holder.tvCardType.setText(getCardTypeById(holder.itemView.getContext(), card.getType()));

        // The tag is rewritten on every bind, so a recycled row always reports the position of the
        // card it currently shows.
        holder.itemView.setTag(R.id.position, position);
        holder.itemView.setOnClickListener(onCardClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return cards == null ? 0 : cards.size();
    }

    /**
     * Maps type codes 0, 1 and 2 to the guest, premium and VIP strings; any other code gives an
     * empty label.
     */
    private String getCardTypeById(Context context, int type) {
        switch (type) {
            case 0:
                return context.getString(R.string.text_type_guest);
            case 1:
                return context.getString(R.string.text_type_premium);
            case 2:
                return context.getString(R.string.text_type_vip);
            default:
                return "";
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPlaceName;
        private TextView tvCardNumber;
        private TextView tvBalance;
        private TextView tvCardType;

        public ViewHolder(android.view.View itemView) {
            super(itemView);

            tvPlaceName = (TextView) itemView.findViewById(R.id.item_card_tv_place_name);
            tvCardNumber = (TextView) itemView.findViewById(R.id.item_card_tv_card_number);
            tvBalance = (TextView) itemView.findViewById(R.id.item_card_tv_price_value);
            tvCardType = (TextView) itemView.findViewById(R.id.item_card_tv_card_type);
        }
    }

    /**
     * One listener instance serves every row, telling rows apart only by their position tag.
     */
    private View.OnClickListener onCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without the position tag is ignored, so no card is selected.
            Integer position = (Integer) v.getTag(R.id.position);
            if (position != null) {
                onCardSelectedListener.onCardSelected(cards.get(position));
            }
        }
    };

    public interface OnCardSelectedListener {
        void onCardSelected(Card card);
    }
}
