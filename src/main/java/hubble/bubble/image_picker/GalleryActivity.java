/*
 * Builds an image picker screen with two swipeable pages, a gallery page first and a camera page
 * second, and hands the chosen image path back to the caller. Views are built only once the camera
 * and storage permissions are held, either at creation or later from the permission result. A
 * photo taken on the camera page sends the pager back to the gallery page. The Continue button,
 * shown only on the gallery page, asks that page for its cropped image off the main thread and
 * finishes with the path as the result.
 */
package hubble.bubble.image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hubble.bubble.R;
import hubble.bubble.image_picker.camera.CameraFragment;
import hubble.bubble.image_picker.gallery.GalleryFragment;
import hubble.bubble.image_picker.gallery.GalleryTabsAdapter;
import hubble.bubble.utils.UIUtils;
import hubble.bubble.utils.Utils;
import hubble.bubble.widgets.ProcessProgressDialog;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GalleryActivity extends AppCompatActivity {
    // REQUEST
    private static final int PERMISSION_CAMERA_REQUEST = 113;
    // WIDGETS
    private ViewPager viewPager;
    /**
     * Tab titles, indexed like the pager pages; onPageSelected reads them by position.
     */
    private String[] titles;
    private TextView tvTitle;
    private TextView tvContinue;
    private RelativeLayout rlRoot;
    /**
     * Kept so the Continue handler can pull the cropped image from the first page.
     */
    private GalleryFragment galleryFragment;
    private ProcessProgressDialog progressDialog;
    /**
     * Holds the crop subscription so onDestroy can cancel it.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        progressDialog = new ProcessProgressDialog(this);
        // The helper's answer decides whether views are built now; when it reports the permissions
        // as missing, views are built only later from onRequestPermissionsResult with request code
        // 113.
        boolean hasPermission = Utils.getPermission(this , PERMISSION_CAMERA_REQUEST , new String[]{Manifest.permission.CAMERA , Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (hasPermission) {
            initViews();
            // Must follow initViews, because it uses rlRoot, which initViews assigns.
            changeStatusBarStyle();
        }
    }

    @Override
    protected void onDestroy() {
        // A crop still running when the screen closes delivers nothing to it.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST) {
            for (String per : permissions) {
                // On API 23 and above, the first permission still not granted returns early, so
                // views stay unbuilt and super is not called; for example, with storage write
                // refused, the loop stops at the third entry. Below API 23 the check is skipped
                // and every result counts as granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            initViews();
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // METHOD
    private void changeStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar_background_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above this flag asks for dark status bar icons over the toolbar
                // colour.
                rlRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    private void initViews() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_gallery_tl);
        ImageButton imbBack = (ImageButton) findViewById(R.id.activity_gallery_imb_close);
        tvContinue = (TextView) findViewById(R.id.activity_gallery_tv_continue);
        tvTitle = (TextView) findViewById(R.id.activity_gallery_tv_title);
        viewPager = (ViewPager) findViewById(R.id.activity_gallery_vp);
        rlRoot = (RelativeLayout) findViewById(R.id.activity_gallery_rl_root);
        imbBack.setOnClickListener(onBackClickListener);
        tvContinue.setOnClickListener(onContinueClickListener);
        // Create pager fragments
        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setOpenPhotoListener(openPhotoListener);
        galleryFragment = new GalleryFragment();
        // Page order must match titles: index 0 is the gallery and index 1 the camera, which the
        // Continue visibility and openPhotoListener both rely on.
        Fragment[] fragments = {galleryFragment, cameraFragment};
        titles = new String[]{"Gallery", "Camera"};
        GalleryTabsAdapter adapter = new GalleryTabsAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(adapter);
        // The first page gets its title and Continue visibility here, since otherwise they are set
        // only in onPageSelected.
        tvTitle.setText(titles[0]);
        tvContinue.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e("OmPageChangeListener", "position " + position + " positionOffset " + positionOffset + " positionOffsetPixels " + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            tvTitle.setText(titles[position]);
            // Continue is shown only on the gallery page at position 0 and removed from the layout
            // on the camera page.
            tvContinue.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private CameraFragment.OpenPhotoListener openPhotoListener = new CameraFragment.OpenPhotoListener() {
        @Override
        public void openPhoto(Uri uri) {
            // The Uri is ignored; scrolling back to page 0 runs onPageSelected, which restores the
            // Gallery title and shows Continue.
            viewPager.setCurrentItem(0, true);
        }
    };

    private View.OnClickListener onBackClickListener = view -> finish();

    private View.OnClickListener onContinueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getCroppedImage runs on a new thread and its result comes back on the main thread,
            // where the path is returned under "imagePath" with RESULT_OK and the screen closes.
            // On an error only the progress dialog is hidden and the screen stays open.
            compositeSubscription.add(Observable
                    .just("")
                    .map(s -> galleryFragment.getCroppedImage())
                    .subscribeOn(Schedulers.newThread())
                    .doOnRequest(aLong -> UIUtils.showProgressDialog(progressDialog , true))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        UIUtils.hideProgressDialog(progressDialog);
                        Intent intent = new Intent();
                        intent.putExtra("imagePath" , s);
                        setResult(Activity.RESULT_OK , intent);
                        finish();
                    },throwable -> UIUtils.hideProgressDialog(progressDialog)));
        }
    };
}
