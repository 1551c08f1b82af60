/*
 * Shows one place looked up in the default Realm by the id passed in the arguments: its name, like
 * count, like state and a looping photo pager that advances on a timer. onCreate builds the
 * presenter and a main-looper handler. onViewCreated attaches the presenter, loads the place and,
 * only if one is found, binds the call button and fills the views through updatePlace. A like tap
 * hands the new state to the presenter, which answers through changeLikeStatus, updatePlace or
 * showError. Bar, menu, hookah, contacts and book-table taps open child fragments through the
 * listener given to setSwitchFragmentListener, and onResume and onPause start and stop the banner
 * timer.
 */
package hubble.bubble.place_details;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.RxPermissions;

import hubble.bubble.R;
import hubble.bubble.SwitchFragmentListener;
import hubble.bubble.SwitchableFragment;
import hubble.bubble.models.ImageGallery;
import hubble.bubble.models.Place;
import hubble.bubble.models.PlaceType;
import hubble.bubble.order_table.OrderTableFragment;
import hubble.bubble.place_details.categories.CategoriesFragment;
import hubble.bubble.place_details.contacts.ContactsFragment;
import hubble.bubble.widgets.ErrorNotification;
import hubble.bubble.widgets.RippleEffectFrameLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetailsFragment extends Fragment implements SwitchableFragment, PlaceDetailsContract.View {

    /**
     * The what-code of the handler message that moves the photo pager one page forward;
     * DELAY_DURATION is the wait in milliseconds before that message arrives.
     */
    private static final int MESSAGE_CHANGE_BANNER = 101;
    private static final int DELAY_DURATION = 4000;
    /**
     * Category types the bar, menu and hookah listeners pass to CategoriesFragment.
     */
    public static final int TYPE_DRINK = 0;
    public static final int TYPE_KITCHEN = 1;
    public static final int TYPE_HOOKAH = 2;

    private TextView tvTitle;
    private TextView tvToolbarTitle;
    private TextView tvLikeCount;
    private ImageButton imbPhone;
    private ImageButton imbLike;
    private RelativeLayout rlErrorContainer;
    private ViewPager viewPager;

    /**
     * The id is stored under the "place" key, and onViewCreated reads it back to query Realm, so
     * the fragment loads the place itself rather than receiving it.
     */
    public static PlaceDetailsFragment newInstance(int placeId) {
        PlaceDetailsFragment fragment = new PlaceDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("place", placeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each banner message moves the pager one page on, with animation, once a place is loaded. The
     * callback does not schedule the next message; that happens in onPageScrollStateChanged when
     * the scroll settles, so the timer keeps running only while pages keep settling.
     */
    private Handler.Callback handleMessage = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            if (msg.what == MESSAGE_CHANGE_BANNER && place != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                result = true;
            }
            return result;
        }
    };

    /**
     * Passed on to every child fragment this screen opens, so those fragments can open further
     * screens themselves.
     */
    SwitchFragmentListener switchFragmentListener;
    private PlaceDetailsContract.Presenter presenter;

    /**
     * Stays null until onViewCreated finds a matching row, and every tap listener returns early
     * while it is null. updatePlace replaces it with the Realm copy the presenter returns after a
     * like.
     */
    Place place;
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PlaceDetailsPresenterImpl();
        // The main looper makes the banner callback run on the UI thread, where it is allowed to
        // touch the ViewPager.
        handler = new Handler(Looper.getMainLooper(), handleMessage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_place_details, container, false);

        ImageButton imbBack = view.findViewById(R.id.fragment_place_details_imb_back);
        imbPhone = view.findViewById(R.id.fragment_place_details_imb_phone);
        RippleEffectFrameLayout reBookTable = view.findViewById(R.id.fragment_place_details_re_book_table);

        LinearLayout llBar = view.findViewById(R.id.fragment_place_details_ll_bar);
        LinearLayout llMenu = view.findViewById(R.id.fragment_place_details_ll_menu);
        LinearLayout llHookah = view.findViewById(R.id.fragment_place_details_ll_hookah);
        LinearLayout llContacts = view.findViewById(R.id.fragment_place_details_ll_contacts);
        tvTitle = view.findViewById(R.id.fragment_place_details_tv_title2);
        tvToolbarTitle = view.findViewById(R.id.fragment_place_details_tv_title);
        tvLikeCount = view.findViewById(R.id.fragment_place_details_tv_like_count);
        imbLike = view.findViewById(R.id.fragment_place_details_imb_like);

        rlErrorContainer = view.findViewById(R.id.fragment_place_details_error_container);

        viewPager = view.findViewById(R.id.fragment_place_details_vp_cover);

        // The listener fields are set when the fragment is constructed, so they already exist here
        // even though they are declared further down.
        imbLike.setOnClickListener(onLikeClickListener);
        imbBack.setOnClickListener(onBackClickListener);
        reBookTable.setOnClickListener(onBookTableClickListener);
        llBar.setOnClickListener(onBarClickListener);
        llMenu.setOnClickListener(onMenuClickListener);
        llHookah.setOnClickListener(onHookahClickListener);
        llContacts.setOnClickListener(onContactsClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached before updatePlace so like and error callbacks have a view to
        // reach. If no place matches the id, nothing is filled in, no call handler is bound and
        // the other buttons do nothing.
        presenter.onCreate(new PlaceDetailsModelImpl(), this, getActivity());
        place = getPlaceById(getArguments().getInt("place"));
        if (place != null) {
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            // Each tap asks for CALL_PHONE through RxPermissions and emits whether it was granted.
            // ACTION_CALL dials at once and needs that permission, and isAdded is checked because
            // the answer can arrive after the fragment has left its activity.
            RxView.clicks(imbPhone)
                    .compose(rxPermissions.ensure(Manifest.permission.CALL_PHONE))
                    .subscribe(granted -> {
                        if (isAdded() && granted) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
                            startActivity(intent);
                        }
                    });
            updatePlace(place);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending banner message so the pager does not advance while the screen is not
        // in the foreground.
        handler.removeMessages(MESSAGE_CHANGE_BANNER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first leaves at most one message waiting, so a repeated onResume does not make
        // the pager skip several pages at once.
        handler.removeMessages(MESSAGE_CHANGE_BANNER);
        handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the presenter cancel pending like requests and drop its view reference, so no
        // answer reaches views that no longer exist.
        presenter.onDestroy();
    }

    @Override
    public void setSwitchFragmentListener(SwitchFragmentListener switchFragmentListener) {
        this.switchFragmentListener = switchFragmentListener;
    }

    private Place getPlaceById(int placeId) {
        // findFirst gives the first Place whose id field equals placeId, or null when there is
        // none.
        return Realm.getDefaultInstance().where(Place.class).equalTo("id", placeId).findFirst();
    }

    private View.OnClickListener onBackClickListener = v -> getFragmentManager().popBackStack();

    private View.OnClickListener onBookTableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (place == null) return;
            // Table booking opens only for places whose stored type matches the PRO ordinal; any
            // other type gets a dialog that just closes on OK.
            if (place.getType() == PlaceType.PRO.ordinal()) {
                OrderTableFragment orderTableFragment = OrderTableFragment.newInstance(place);
                orderTableFragment.setSwitchFragmentListener(switchFragmentListener);
                switchFragmentListener.addFragment(orderTableFragment, OrderTableFragment.class.getName());
            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.error_enable_order_table)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.cancel();
                        })
                        .create()
                        .show();
            }
        }
    };

    private View.OnClickListener onBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (place == null) return;
            // Bar, menu and hookah open the same CategoriesFragment and differ only in the type
            // constant and the title string they pass.
            CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(place.getId(), TYPE_DRINK,
                    getString(R.string.place_details_text_bar_map));
            categoriesFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(categoriesFragment, CategoriesFragment.class.getName());
        }
    };

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (place == null) return;
            CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(place.getId(), TYPE_KITCHEN,
                    getString(R.string.place_details_text_menu));
            categoriesFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(categoriesFragment, CategoriesFragment.class.getName());
        }
    };

    private View.OnClickListener onHookahClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (place == null) return;
            CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(place.getId(), TYPE_HOOKAH,
                    getString(R.string.place_details_text_hookah));
            categoriesFragment.setSwitchFragmentListener(switchFragmentListener);
            switchFragmentListener.addFragment(categoriesFragment, CategoriesFragment.class.getName());
        }
    };

    private View.OnClickListener onContactsClickListener = (View v) -> {
        if (place == null) return;
        // Only the place id is passed, so the contacts screen loads its own data.
        ContactsFragment contactsFragment = ContactsFragment.getInstance(place.getId());
        contactsFragment.setSwitchFragmentListener(switchFragmentListener);
        switchFragmentListener.addFragment(contactsFragment, ContactsFragment.class.getName());
    };

    private View.OnClickListener onLikeClickListener = (View v) -> {
        if (place == null) return;
        // The button is disabled until the presenter answers, so repeated taps cannot send
        // overlapping requests. Its selection flips at once and that new state goes to the
        // presenter; changeLikeStatus then sets the final state and enables the button again.
        v.setEnabled(false);
        v.setSelected(!v.isSelected());
        presenter.setLike(place.getId(), v.isSelected());
    };

    @Override
    public void changeLikeStatus(boolean isLiked) {
        // The presenter answers asynchronously, so the view may already be gone; without isAdded
        // the views would be updated after detachment.
        if (isAdded()) {
            imbLike.setSelected(isLiked);
            imbLike.setEnabled(true);
        }
    }

    @Override
    public void showError(String text) {
        if (isAdded()) {
            // The notification is shown inside rlErrorContainer on this screen.
            ErrorNotification errorNotification = new ErrorNotification(getActivity(), rlErrorContainer, text);
            errorNotification.show();
        }
    }

    @Override
    public void updatePlace(Place place) {
        // Runs from onViewCreated and again after each successful like. Each call rebuilds the
        // pager from the place's gallery.
        if (isAdded()) {
            this.place = place;
            tvToolbarTitle.setText(place.getName());
            tvTitle.setText(place.getName());
            tvLikeCount.setText(String.valueOf(place.getLikeCount()));
            imbLike.setSelected(place.getLiked());
            showPlacePhotos(place.getGallery());
        }
    }

    private void showPlacePhotos(List<ImageGallery> photoUrls) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The list has one copy of the last photo before the first and one copy of the first after
        // the last, so position 1 is the first real photo.
        List<View> views = createPhotoListView(photoUrls, inflater);
        final PhotoPagerAdapter adapter = new PhotoPagerAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll-state changes drive both the wrap-around and the banner timer, so they
                // are handled only once a scroll has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();
                    // For a gallery A, B, C the pages are C, A, B, C, A and the count is 5.
                    // Settling on page 0 jumps without animation to page 3, the real C. Settling
                    // on page 4 jumps to page 1, the real A. Together these make the pager loop
                    // both ways.
                    if (position == 0) {
                        viewPager.setCurrentItem(adapter.getCount() - 2, false);
                    }
                    if (position == adapter.getCount() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    // The timer restarts after every settled scroll, so the next automatic advance
                    // comes a full DELAY_DURATION after the last move, including one made by the
                    // user.
                    handler.removeMessages(MESSAGE_CHANGE_BANNER);
                    handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
                }
            }
        });
        // Schedules the first banner message; later ones come from the scroll listener.
        handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
    }

    private List<View> createPhotoListView(List<ImageGallery> imageGalleries, LayoutInflater inflater) {
        ArrayList<View> viewList = new ArrayList<>();
        // A null or empty gallery gives an empty list, so the pager has no pages.
        if (imageGalleries != null) {
            for (int i = 0; i < imageGalleries.size(); i++) {
                ImageGallery image = imageGalleries.get(i);
                // The first pass also adds a copy of the last photo in front, and the last pass
                // adds a copy of the first at the end. A single photo A therefore gives the pages
                // A, A, A.
                if (i == 0) {
                    viewList.add(createPhotoView(imageGalleries.get(imageGalleries.size() - 1), inflater));
                }
                viewList.add(createPhotoView(image, inflater));
                if (i == imageGalleries.size() - 1) {
                    viewList.add(createPhotoView(imageGalleries.get(0), inflater));
                }
            }
        }
        return viewList;
    }

    private View createPhotoView(ImageGallery image, LayoutInflater inflater) {
        // The parent is null because the pager adapter adds the view later.
        View view = inflater.inflate(R.layout.item_place_photo_pager, null);
        ImageView imageView = view.findViewById(R.id.item_place_photo_pager_iv);
        // Without a URL Glide is not called, and the ImageView keeps whatever the layout gives it.
        // With a URL the placeholder shows while loading and also on failure.
        if (image != null && image.getImageUrl() != null) {
            Glide.with(getActivity())
                    .load(image.getImageUrl())
                    .placeholder(R.drawable.ic_placeholder_place)
                    .error(R.drawable.ic_placeholder_place)
                    .centerCrop()
                    .into(imageView);
        }
        return view;
    }
}
