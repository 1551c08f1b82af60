/*
 * Shows a stored place's name, address, phone, links and daily working hours, with a looping photo
 * carousel that advances by itself. newInstance puts the place id in the arguments. onCreateView
 * loads the place from the default Realm, or uses an empty Place if none is found, then fills in
 * the text, click listeners and day picker. onViewCreated builds the carousel, which is moved on
 * by delayed messages on a main-looper Handler; onPause cancels them, while onResume and every
 * idle scroll post a fresh one. Calling needs the phone permission: call() dials at once when it
 * is held, otherwise onRequestPermissionsResult dials once it is granted.
 */
package hubble.bubble.place_details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hubble.bubble.R;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.ImageGallery;
import hubble.bubble.models.ListableObject;
import hubble.bubble.models.Place;
import hubble.bubble.models.WorkTime;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.FontTextView;
import hubble.bubble.widgets.RippleEffectLinearLayout;
import hubble.bubble.widgets.listable_dialog.FontTextViewSpinner;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Shows details about a place
 */

public class ExternalPlaceDetails extends Fragment {

    /**
     * The only message code the handler acts on; each re-post is preceded by removeMessages with
     * this code, so earlier pending advances are dropped.
     */
    private static final int MESSAGE_CHANGE_BANNER = 102;
    /**
     * Delay in milliseconds before an automatic advance, so a photo stays for 4 seconds after the
     * pager settles.
     */
    private static final int DELAY_DURATION = 4000;

    private FontTextView tvWorkTime;
    private View mView;
    private ViewPager viewPager;
    /**
     * Either the Realm object or the getFakeData placeholder; the listeners and the handler
     * callback read it, so it is set in onCreateView before any of them can run.
     */
    private Place place;
    private Handler handler;

    // newInstance constructor for creating fragment with arguments
    public static ExternalPlaceDetails newInstance(int id) {
        // The id is stored under "place", the key getPlace reads back.
        ExternalPlaceDetails fragment = new ExternalPlaceDetails();
        Bundle args = new Bundle();
        args.putInt("place", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so the callback runs on the UI thread and may move viewPager;
        // it is created here, before showPlacePhotos and onResume post to it.
        handler = new Handler(Looper.getMainLooper(), handleMessage);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contacts_external, container, false);
        viewPager = mView.findViewById(R.id.map_container);
        // Must come before the listeners and text bindings below, which all dereference place.
        place = getPlace();

        //UI
        RippleEffectLinearLayout llDayPicker = mView.findViewById(R.id.ll_day_picker);
        RippleEffectLinearLayout llCall = mView.findViewById(R.id.re_map_place_call);
        FontTextViewSpinner fetDaySpinner = mView.findViewById(R.id.tv_contacts_date);
        ImageButton imbBack = mView.findViewById(R.id.ib_contacts_back);
        FontTextView tvContactsUrl = mView.findViewById(R.id.tv_contacts_url);
        FontTextView tvPlaceTitle = mView.findViewById(R.id.tv_contacts_name);
        FontTextView tvAddress = mView.findViewById(R.id.tv_contacts_address);
        FontTextView tvPhone = mView.findViewById(R.id.tv_contacts_phone);
        FontTextView tvInstaUrl = mView.findViewById(R.id.tv_contacts_insta);
        TextView tvTitle = mView.findViewById(R.id.contacts_tv_toolbar_title);
        tvWorkTime = mView.findViewById(R.id.tv_work_time);

        //LISTENERS
        imbBack.setOnClickListener(view -> getFragmentManager().popBackStack());
        llCall.setOnRippleCompleteListener(layout -> call());
        tvContactsUrl.setOnClickListener(clickView -> goToUrl(place.getLink()));
        tvInstaUrl.setOnClickListener(onInstagramClickListener);

        //set texts
        tvTitle.setText(place.getName());
        tvPhone.setText(place.getPhone());
        tvAddress.setText(place.getAddress());
        tvPlaceTitle.setText(place.getName());
        tvContactsUrl.setText(place.getLink());
        tvInstaUrl.setText(place.getInstagramUrl());

        //hide insta if empty
        tvInstaUrl.setVisibility(TextUtils.isEmpty(place.getInstagramUrl()) ? View.GONE : View.VISIBLE);

        //init items for time
        initListableDialog(fetDaySpinner, llDayPicker);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because viewPager is only set once onCreateView has inflated the layout.
        showPlacePhotos(this.place.getGallery());
    }

    /**
     * Setup view pager for place photos
     * append a copy of the last photo at the begin and of the first photo at the end to make circular viewpager
     */
    private void showPlacePhotos(List<ImageGallery> photoUrls) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<View> views = createPhotoListView(photoUrls, inflater);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // Index 0 is the copy of the last photo, so the first real photo is at 1; with photos A,
        // B, C the pages are C, A, B, C, A.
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
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();
                    // Landing on the leading copy jumps without animation to the real last photo
                    // at count minus 2; with 5 pages, 0 becomes 3.
                    if (position == 0) {
                        viewPager.setCurrentItem(adapter.getCount() - 2, false);
                    }
                    // Landing on the trailing copy jumps to the real first photo; with 5 pages, 4
                    // becomes 1.
                    if (position == adapter.getCount() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    // Restarts the countdown after every settled scroll, manual or automatic, so
                    // the next automatic advance comes a full delay later.
                    handler.removeMessages(MESSAGE_CHANGE_BANNER);
                    handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
                }
            }
        });
        // Schedules the first automatic advance.
        handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
    }

    /**
     * Create a full photo list for images
     * append 2 extra views because the circular pager needs them
     */
    private List<View> createPhotoListView(List<ImageGallery> images, LayoutInflater inflater) {
        // For n images this returns n plus 2 views; a null list gives an empty one, and a single
        // image A gives A, A, A.
        ArrayList<View> viewList = new ArrayList<>();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageGallery image = images.get(i);
                if (i == 0) {
                    // On the first pass, a copy of the last image goes in front.
                    viewList.add(createPhotoView(images.get(images.size() - 1), inflater));
                }
                viewList.add(createPhotoView(image, inflater));

                if (i == images.size() - 1) {
                    // On the last pass, a copy of the first image goes at the end; with one image
                    // both this and the front copy happen when i is 0.
                    viewList.add(createPhotoView(images.get(0), inflater));
                }
            }
        }
        return viewList;
    }

    /**
     * Create concrete photo item view
     */
    private View createPhotoView(ImageGallery image, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_place_photo_pager, null);
        ImageView imageView = view.findViewById(R.id.item_place_photo_pager_iv);

        // An image with no URL keeps the layout's own ImageView content; otherwise the placeholder
        // shows while loading and if loading fails.
        if (image != null && image.getImageUrl() != null) {
            Glide.with(getActivity())
                    .load(image.getImageUrl())
                    .placeholder(R.drawable.ic_placeholder_place)
                    .error(R.drawable.ic_placeholder_place)
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        }
        return view;
    }


    /**
     * get place, or an empty placeholder if it is not stored
     */
    private Place getPlace() {
        // If the "place" key is missing, Bundle.getInt returns 0 and that id is looked up.
        Place place = getPlaceById(getArguments().getInt("place"));
        // Falling back to a placeholder keeps the bindings from hitting a null place.
        if (place == null) place = getFakeData();
        return place;
    }

    private Place getPlaceById(int id) {
        // Returns the first Place with a matching id, or null when none is stored.
        return Realm.getDefaultInstance().where(Place.class).equalTo("id", id).findFirst();
    }

    private Handler.Callback handleMessage = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean result = false;
            // Moves forward one page with animation; once that scroll goes idle, the page-change
            // listener wraps around and re-posts, which keeps the loop going. Returning false for
            // other codes lets the Handler handle them itself.
            if (message.what == MESSAGE_CHANGE_BANNER && place != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops automatic advances while the fragment is not in the foreground.
        handler.removeMessages(MESSAGE_CHANGE_BANNER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first makes sure only one advance is queued after resuming.
        handler.removeMessages(MESSAGE_CHANGE_BANNER);
        handler.sendEmptyMessageDelayed(MESSAGE_CHANGE_BANNER, DELAY_DURATION);
    }

    /**
     * Go to url
     */
    private void goToUrl(String url) {
        // A place without a link has nothing to open.
        if (TextUtils.isEmpty(url))
            return;
        String fullUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            fullUrl = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
        startActivity(browserIntent);
    }

    /**
     * Call to phone
     */
    private void call() {
        // The request code must match the case in onRequestPermissionsResult, which places the
        // call once the grant arrives.
        boolean hasPermission = Utils.getPermissionInFragment(getActivity(), this, MapFragment.CALL_PERMISSION, new String[]{android.Manifest.permission.CALL_PHONE});
        // Without the permission nothing happens here; the dial is made in
        // onRequestPermissionsResult.
        if (hasPermission) {
            // Create intent to call
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
            startActivity(intent);
        }
    }

    /**
     * show work time for period
     */
    private void initListableDialog(FontTextViewSpinner fetDaySpinner, RippleEffectLinearLayout llDayPicker) {
        // Monday-first labels, index 0 Monday to 6 Sunday, the same order applyWorkTime uses for
        // the place's work times.
        final List<ListableObject> listableObjects = Arrays.asList(
                new ListableObject(getString(R.string.text_monday)),
                new ListableObject(getString(R.string.text_tuesday)),
                new ListableObject(getString(R.string.text_wednesday)),
                new ListableObject(getString(R.string.text_thursday)),
                new ListableObject(getString(R.string.text_friday)),
                new ListableObject(getString(R.string.text_saturday)),
                new ListableObject(getString(R.string.text_sunday))
        );
        fetDaySpinner.setOnItemSelectedListener((item, selectedIndex) -> {
            String text = ((ListableObject) item).getLabel();
            applyWorkTime(selectedIndex);
        });
        fetDaySpinner.setItems(listableObjects, false);
        // Tapping anywhere on the row opens the spinner, not just its text.
        llDayPicker.setOnRippleCompleteListener(layout -> {
            fetDaySpinner.applyClick();
        });

        //set current date
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 2 gives Monday 0 to
        // Saturday 5 and Sunday -1, which is moved to 6; Wednesday (4) gives 2.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (currentDay == -2) currentDay = 6;
        if (currentDay == -1) currentDay = 6;
        // Shows today's label and hours without the dialog being opened.
        fetDaySpinner.setText(listableObjects.get(currentDay).getLabel());
        applyWorkTime(currentDay);
    }


    /**
     * set current work time period
     */
    private void applyWorkTime(int index) {
        RealmList<WorkTime> workTimes = place.getWorkTimes();
        // Work times are in the same Monday-first order as the day list; a day without one, as
        // for the placeholder place, shows no time.
        if (workTimes == null || index >= workTimes.size()) {
            // Clears any time shown for a day picked earlier.
            tvWorkTime.setText("");
            return;
        }
        WorkTime workTime = workTimes.get(index);
        // Shown as start and end joined by a hyphen, such as "09:00" and "18:00" giving
        // "09:00-18:00".
        tvWorkTime.setText(workTime.getStartTime() + "-" + workTime.getEndTime());
    }

    private Place getFakeData() {
        // Only the address is set; the other fields keep the defaults of a new Place.
        Place place = new Place();
        place.setAddress("");
        return place;
    }

    private View.OnClickListener onInstagramClickListener = view -> {
        // The "_u" path is opened first with the Instagram package.
        Uri uri = Uri.parse("http://instagram.com/_u/" + place.getInstagramUrl());
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

        // Limiting the intent to the Instagram app makes startActivity fail with
        // ActivityNotFoundException when the app is not installed.
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the profile's web page, opened by any browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + place.getInstagramUrl())));
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MapFragment.CALL_PERMISSION:
                // A cancelled prompt delivers empty arrays, which grant nothing.
                if (permissions.length == 0)
                    return;
                for (String per : permissions) {
                    // Checks run only on API 23 and above, where permissions are granted at
                    // runtime; on older versions they are granted at install time and the loop
                    // lets the call go ahead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // If any requested permission is still denied, the call is dropped.
                        if (getActivity().checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
                            return;
                    }
                }
                // Create intent to call
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + place.getPhone()));
                startActivity(intent);
                // The default handling still runs after dialing.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                // Other request codes get only the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
