/*
 * Hosts one fragment container and a navigation drawer for a logged-in user, and sends the user to
 * the login screen otherwise. A drawer tap fades the container out, waits 300 ms, then builds the
 * chosen fragment and hands it to switchFragmentListener, which clears the back stack before
 * replacing the container. Child fragments get navigationInterface and switchFragmentListener so
 * they can open the drawer and swap or stack fragments themselves. The stored profile feeds the
 * drawer header through a Realm change listener. Intents carrying promotionId or roomId open the
 * matching screen.
 */
package hubble.bubble;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import hubble.bubble.chat.chat_cities.ChatCitiesFragment;
import hubble.bubble.db.ProfileWrapper;
import hubble.bubble.discount.card_list.CardListFragment;
import hubble.bubble.feedback.FeedbackFragment;
import hubble.bubble.history.HistoryFragment;
import hubble.bubble.login.StartActivity;
import hubble.bubble.map.MapFragment;
import hubble.bubble.models.User;
import hubble.bubble.navigation_drawer.Navigation;
import hubble.bubble.navigation_drawer.NavigationDrawerAdapter;
import hubble.bubble.navigation_drawer.NavigationItem;
import hubble.bubble.order_hookah.OrderHookahFragment;
import hubble.bubble.profile.EditProfileFragment;
import hubble.bubble.promotion.PromotionFragment;
import hubble.bubble.promotion.single_promotion_details.SinglePromotionDetailsActivity;
import hubble.bubble.settings.SettingsFragment;
import hubble.bubble.shop.ShopFragment;
import hubble.bubble.utils.Consts;
import hubble.bubble.utils.GcmManager;
import hubble.bubble.utils.Prefs;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class MainActivity extends AppCompatActivity implements MainContract.View {

    /**
     * Created in onCreate before the login check, so onDestroy can always call
     * presenter.onDestroy.
     */
    private MainContract.Presenter presenter;
    private FrameLayout flContentContainer;
    private DrawerLayout drawerLayout;
    /**
     * The Realm profile object. Its change listener is attached in setupNavigationDrawer and
     * removed in onDestroy, so updates stop reaching the adapter once the activity is gone.
     */
    private User profile;
    private NavigationDrawerAdapter navigationDrawerAdapter;
    private NavigationDrawerAdapter.OnNavigationItemClickListener onNavigationItemClickListener =
            (navigationId, isChecked) -> {
                // The drawer closes on every tap. The content is swapped only when isChecked is
                // false; a true value just closes the drawer.
                MainActivity.this.navigationInterface.closeNavigationDrawer();
                if (!isChecked) {
                    // The 300 ms fade matches the delay below, so the swap happens once the
                    // container is invisible. switchContentFragment then fades it back to full
                    // alpha over 200 ms.
                    flContentContainer.animate().alpha(0f).setDuration(300).start();
                    // delay emits off the main thread, and observeOn brings the callback back to
                    // the main thread, where fragment transactions and view animations must run.
                    Observable.just(navigationId)
                            .delay(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(selectedId -> {
                                switchContentFragment(selectedId);
                            });
                }
            };

    /**
     * Passed to every child fragment. Both methods use drawerLayout, which stays null until
     * setupNavigationDrawer assigns it.
     */
    private NavigationInterface navigationInterface = new NavigationInterface() {
        @Override
        public void openNavigationDrawer() {
            drawerLayout.openDrawer(Gravity.START);
        }

        @Override
        public void closeNavigationDrawer() {
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    private SwitchFragmentListener switchFragmentListener = new SwitchFragmentListener() {
        @Override
        public void switchInnerFragment(Fragment fragment, String fragmentName, boolean addToBackStack) {
            // Popping inclusively from entry 0 throws away every stacked entry, including those
            // pushed by addFragment, so each switch starts from an empty back stack.
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack(0,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // When requested, the entry is named after the fragment tag, which lets the next
            // switch pop it along with the rest.
            if (addToBackStack)
                transaction.addToBackStack(fragmentName);
            // The custom animation applies only to the entering fragment; the exit animation of 0
            // means none. commitAllowingStateLoss lets delayed callbacks commit even after state
            // is saved, though such a transaction is not restored.
            transaction.setCustomAnimations(R.anim.fade_out_medium, 0)
                    .replace(R.id.activity_main_fl_fragment_container, fragment, fragmentName)
                    .commitAllowingStateLoss();
        }

        // Layers a fragment over the current one and always pushes it onto the back stack, so Back
        // removes it. The next switchInnerFragment clears it too.
        @Override
        public void addFragment(Fragment fragment, String fragmentName) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(fragmentName)
                    .setCustomAnimations(R.anim.fade_out_medium, 0)
                    .add(R.id.activity_main_fl_fragment_container, fragment, fragmentName)
                    .commitAllowingStateLoss();
        }
    };

    private NavigationDrawerAdapter.OnOpenEditProfileListener onOpenEditProfileListener = () -> {
        // The edit screen is looked up by its class-name tag, the same tag it is committed under
        // below. If it is already showing, only the drawer closes.
        Fragment editFragment = getSupportFragmentManager()
                .findFragmentByTag(EditProfileFragment.class.getName());
        if (editFragment != null) {
            navigationInterface.closeNavigationDrawer();
        } else {
            EditProfileFragment fragment = EditProfileFragment.getInstance();
            fragment.setNavigationInterface(navigationInterface);
            navigationInterface.closeNavigationDrawer();
            // The same 300 ms delay lets the drawer finish closing before the swap. Drawer tabs
            // are unchecked because the edit screen is not a drawer item.
            Observable.just(fragment)
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ignored -> {
                        navigationDrawerAdapter.unCheckAllTabs();
                        switchFragmentListener.switchInnerFragment(fragment,
                                EditProfileFragment.class.getName(), false);
                    });
        }
    };

    private View.OnClickListener onLogoutListener = v -> {
        // Clearing the profile and resetting the id to NOT_LOGINED makes the next onCreate go
        // straight to login. The stored FCM token is cleared after GcmManager is asked to remove
        // it.
        ProfileWrapper.removeMyProfile(MainActivity.this);
        Prefs.setMyId(MainActivity.this, Consts.NOT_LOGINED);
        new GcmManager(getApplicationContext()).removeToken();
        Prefs.setFCMToken(MainActivity.this, "");
        startLogin();
    };

    private SettingsFragment.OnSettingChangeListener onSettingChangeListener = new SettingsFragment.OnSettingChangeListener() {
        @Override
        public void onSettingsChange(boolean showNotification, boolean showChatMessageNotification, boolean subscribeToNews) {
            // Booleans become 1 or 0 for the presenter, e.g. (true, false, true) is sent as (1, 0,
            // 1).
            presenter.editProfile(showNotification ? 1 : 0,
                    showChatMessageNotification ? 1 : 0,
                    subscribeToNews ? 1 : 0);
        }
    };

    private RealmChangeListener<User> onProfileChangeListener = new RealmChangeListener<User>() {
        @Override
        public void onChange(User profile) {
            // Realm calls this when the managed profile changes, keeping the drawer header in
            // sync.
            navigationDrawerAdapter.swapProfileData(profile);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies when the layout
        // inflates.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        flContentContainer = (FrameLayout) findViewById(R.id.activity_main_fl_fragment_container);
        presenter = new MainPresenterImpl();
        presenter.onCreate(this, new MainModelImpl(), this);
        // On the not-logged-in path the drawer is never set up, and this activity finishes.
        if (Prefs.getMyId(this) == Consts.NOT_LOGINED) {
            startLogin();
        } else {
            ((Controller) getApplicationContext()).setupRealm(Prefs.getMyId(this));
            // setupNavigationDrawer may itself call startLogin if no profile is stored. The steps
            // below still run in that case.
            setupNavigationDrawer();
            // This must come after setupNavigationDrawer, because it uses drawerLayout, which is
            // assigned there.
            changeStatusBarStyle();
            openDefaultTab();
            // This runs after the default tab, so a roomId intent replaces the promotions screen
            // that was just committed.
            openPromotionDetailsIfRequire(getIntent());
            new GcmManager(this).registrateGcmTokenIfRequire();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance go through the same promotionId and roomId
        // handling as the launch intent.
        openPromotionDetailsIfRequire(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // profile stays null when onCreate took the login path, so the listener is removed only
        // when one was attached.
        if (profile != null) {
            profile.removeChangeListener(onProfileChangeListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the default handling pops the fragment back
        // stack or finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            navigationInterface.closeNavigationDrawer();
        } else {
            super.onBackPressed();
        }
    }

    private void openPromotionDetailsIfRequire(Intent intent) {
        // promotionId wins over roomId when both are present. getIntExtra falls back to -1 when
        // the value is missing or not an int, and -1 is ignored. A promotion opens a separate
        // activity, while a room opens the chat fragment in this container.
        if (intent != null) {
            if (intent.hasExtra("promotionId")) {
                int promotionId = intent.getIntExtra("promotionId", -1);
                if (promotionId != -1) {
                    Intent promotionIntent = new Intent(this, SinglePromotionDetailsActivity.class);
                    promotionIntent.putExtra("promotionId", promotionId);
                    startActivity(promotionIntent);
                }
            } else if (intent.hasExtra("roomId")) {
                int roomId = intent.getIntExtra("roomId", -1);
                if (roomId != -1) {
                    ChatCitiesFragment chatCitiesFragment = new ChatCitiesFragment();
                    chatCitiesFragment.setNavigationInterface(navigationInterface);
                    chatCitiesFragment.setSwitchFragmentListener(switchFragmentListener);
                    chatCitiesFragment.setRoomId(roomId);
                    switchFragmentListener.switchInnerFragment(chatCitiesFragment, ChatCitiesFragment.class.getName(), false);
                }
            }
        }
    }

    private void openDefaultTab() {
        // The promotions list is the initial content and is committed without a back stack entry.
        PromotionFragment fragment = PromotionFragment.getInstance();
        fragment.setSwitchFragmentListener(switchFragmentListener);
        fragment.setNavigationInterface(navigationInterface);
        switchFragmentListener.switchInnerFragment(fragment, PromotionFragment.class.getName(), false);
    }

    private void changeStatusBarStyle() {
        // Bar colors need API 21. The light-status-bar flag needs API 23 and is set on
        // drawerLayout, so it must already be assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_background_color));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void startLogin() {
        Intent login = new Intent(this, StartActivity.class);
        startActivity(login);
        // finish removes this activity so Back from login does not return here.
        // overridePendingTransition is called after it to fade the switch.
        finish();
        overridePendingTransition(R.anim.fade_out_long, 0);
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A missing stored profile resets the id to NOT_LOGINED and goes to login, leaving the
        // adapter unbuilt.
        profile = ProfileWrapper.getMyProfile(getBaseContext());
        if (profile == null) {
            Prefs.setMyId(this, Consts.NOT_LOGINED);
            startLogin();
        } else {
            profile = ProfileWrapper.getMyProfile(getBaseContext());
            if (profile != null) {
                profile.addChangeListener(onProfileChangeListener);
            }
            // Each item's id is its Navigation ordinal, and switchContentFragment indexes
            // Navigation.values() with that id, so ids must remain ordinals. The list order is the
            // drawer's display order.
            ArrayList<NavigationItem> items = new ArrayList<>();
            items.add(new NavigationItem(Navigation.MAP.ordinal(), getString(R.string.navigation_text_map), R.drawable.selector_nav_map));
            items.add(new NavigationItem(Navigation.CHAT.ordinal(), getString(R.string.navigation_text_chat), R.drawable.selector_nav_chat));
            items.add(new NavigationItem(Navigation.SALE.ordinal(), getString(R.string.navigation_text_sale), R.drawable.selector_nav_sale));
            items.add(new NavigationItem(Navigation.DISCOUNT.ordinal(), getString(R.string.navigation_text_discount), R.drawable.selector_nav_discount));
            items.add(new NavigationItem(Navigation.HISTORY.ordinal(), getString(R.string.navigation_text_history), R.drawable.selector_nav_history));
            items.add(new NavigationItem(Navigation.SHOP.ordinal(), getString(R.string.navigation_text_shop), R.drawable.selector_nav_shop));
            items.add(new NavigationItem(Navigation.ORDER_HOOKAH.ordinal(), getString(R.string.navigation_text_order), R.drawable.selector_nav_order));
            items.add(new NavigationItem(Navigation.SETTINGS.ordinal(), getString(R.string.navigation_text_settings), R.drawable.selector_nav_settings));
            items.add(new NavigationItem(Navigation.FEEDBACK.ordinal(), getString(R.string.navigation_text_feedback), R.drawable.selector_nav_feedback));
            // The adapter gets the same profile object that the change listener watches, and
            // swapProfileData later refreshes it.
            navigationDrawerAdapter = new NavigationDrawerAdapter(this, profile, items, onNavigationItemClickListener);
            navigationDrawerAdapter.setOnOpenEditProfileListener(onOpenEditProfileListener);
            navigationDrawerAdapter.setOnLogOutClickListener(onLogoutListener);
            RecyclerView rvNavigation = (RecyclerView) findViewById(R.id.activity_main_rv_navigation);
            rvNavigation.setLayoutManager(new LinearLayoutManager(this));
            rvNavigation.setAdapter(navigationDrawerAdapter);
        }
    }

    private void switchContentFragment(int navigationId) {
        // Restores the alpha that the drawer click faded to 0.
        flContentContainer.animate().alpha(1f).setDuration(200).start();
        Fragment fragment;
        String name;
        Navigation[] items = Navigation.values();
        // The id is used as an ordinal, e.g. the CHAT item sends Navigation.CHAT.ordinal() and
        // maps back to CHAT. An id outside the enum's range throws ArrayIndexOutOfBoundsException.
        Navigation navigation = items[navigationId];
        switch (navigation) {
            case MAP:
                MapFragment mapFragment = MapFragment.getInstance();
                mapFragment.setNavigationInterface(navigationInterface);
                mapFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = mapFragment;
                name = MapFragment.class.getName();
                break;
            case CHAT:
                ChatCitiesFragment chatCitiesFragment = new ChatCitiesFragment();
                chatCitiesFragment.setNavigationInterface(navigationInterface);
                chatCitiesFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = chatCitiesFragment;
                name = ChatCitiesFragment.class.getName();
                break;
            case SALE:
                PromotionFragment promotionFragment = PromotionFragment.getInstance();
                promotionFragment.setSwitchFragmentListener(switchFragmentListener);
                promotionFragment.setNavigationInterface(navigationInterface);
                fragment = promotionFragment;
                name = PromotionFragment.class.getName();
                break;
            case DISCOUNT:
                CardListFragment cardListFragment = new CardListFragment();
                cardListFragment.setNavigationInterface(navigationInterface);
                cardListFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = cardListFragment;
                name = CardListFragment.class.getName();
                break;
            case HISTORY:
                HistoryFragment historyFragment = HistoryFragment.getInstance();
                historyFragment.setNavigationInterface(navigationInterface);
                historyFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = historyFragment;
                name = HistoryFragment.class.getName();
                break;
            case SHOP:
                ShopFragment shopFragment = ShopFragment.getInstance();
                shopFragment.setNavigationInterface(navigationInterface);
                shopFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = shopFragment;
                name = ShopFragment.class.getName();
                break;
            case ORDER_HOOKAH:
                OrderHookahFragment orderHookahFragment = new OrderHookahFragment();
                orderHookahFragment.setNavigationInterface(navigationInterface);
                orderHookahFragment.setSwitchFragmentListener(switchFragmentListener);
                fragment = orderHookahFragment;
                name = OrderHookahFragment.class.getName();
                break;
            case SETTINGS:
                // Settings changes are reported to onSettingChangeListener and turned into a
                // profile edit by the presenter. This fragment gets no switchFragmentListener.
                SettingsFragment settingsFragment = SettingsFragment.newInstance();
                settingsFragment.setNavigationInterface(navigationInterface);
                settingsFragment.setOnSettingChangeListener(onSettingChangeListener);
                fragment = settingsFragment;
                name = SettingsFragment.class.getName();
                break;
            case FEEDBACK:
                // Feedback gets only the drawer interface, so it cannot swap or stack fragments.
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                feedbackFragment.setNavigationInterface(navigationInterface);
                fragment = feedbackFragment;
                name = FeedbackFragment.class.getName();
                break;
            default:
                // Any Navigation constant not listed above falls back to the promotions screen.
                PromotionFragment defaultfragment = PromotionFragment.getInstance();
                defaultfragment.setSwitchFragmentListener(switchFragmentListener);
                defaultfragment.setNavigationInterface(navigationInterface);
                fragment = defaultfragment;
                name = PromotionFragment.class.getName();
                break;
        }
        // Top-level switches never add a back stack entry, so Back from here finishes the activity
        // unless a fragment was stacked afterwards.
        switchFragmentListener.switchInnerFragment(fragment, name, false);
    }

    /**
     * Lets fragments that reach this activity switch or stack content through the same listener.
     */
    public SwitchFragmentListener getSwitchFragmentListener() {
        return switchFragmentListener;
    }
}
