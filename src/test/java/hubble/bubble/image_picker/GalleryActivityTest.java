/*
 * Exercises the image picker activity on FakeDevice, which supplies a back camera and a media
 * store that lists image files newest first. Tests reach the picker either from the edit profile
 * screen's avatar button or through openPicker, which grants the camera and storage permissions
 * and then builds the activity. They cover the permission request, taking a photo into the album
 * folder under Pictures, cropping a chosen image to a square, grid selection after scrolling, an
 * empty gallery, an unwritable album, a stop during a save and a camera held elsewhere. BusyCamera
 * replaces Camera.open in the test that declares it and throws once its static flag is set.
 */
package hubble.bubble.image_picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hubble.bubble.MainActivity;
import hubble.bubble.R;
import hubble.bubble.ServerTest;
import hubble.bubble.profile.EditProfileTest;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends ServerTest {

    @Test
    public void pickerAsksPermissionsTakesAPhotoAndCropsTheChosenImage() throws Exception {
        signedInUser("0502000011");
        FakeDevice.installWithImage(120, 80);
        MainActivity main = startMain();
        EditProfileTest.openEditProfile(main).findViewById(R.id.fragment_edit_profile_imb_change_avatar).performClick();
        // The avatar button starts the picker for a result; that recorded intent builds the picker
        // below.
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, pickerIntent).setup().get();
        // Nothing is granted yet, so the picker requests all three permissions and its pager has
        // no adapter until they are granted.
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        ViewPager pages = (ViewPager) picker.findViewById(R.id.activity_gallery_vp);
        assertNull(pages.getAdapter());
        // The grant is made on the application first and then reported back to the picker with the
        // same permissions, as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        picker.onRequestPermissionsResult(113, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TabLayout tabs = (TabLayout) picker.findViewById(R.id.activity_gallery_tl);
        assertEquals("Gallery", tabs.getTabAt(0).getText());
        assertEquals("Camera", tabs.getTabAt(1).getText());

        // Camera: the photo goes to Pictures/<app name> and the media store, and the pager returns
        // to the gallery, which then lists it too.
        tabs.getTabAt(1).select();
        waitFor(() -> pages.getCurrentItem() == 1);
        picker.findViewById(R.id.fragment_camera_btn_action_photo).performClick();
        waitFor(() -> pages.getCurrentItem() == 0);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hubble Bubble");
        // Index 1 is the photo the camera inserted after the installed image at index 0.
        File photo = new File(FakeDevice.files.get(1));
        assertEquals(album, photo.getParentFile());
        assertTrue(photo.exists());
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.fragment_gallery_rv);
        // Two rows now: the new photo at position 0 and the installed image at position 1, since
        // the store lists newest first.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        // Gallery: the chosen (older, 120x80) image opens in the preview; Continue returns the
        // visible square of it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView preview = (ImageView) picker.findViewById(R.id.fragment_gallery_cv);
        waitFor(() -> preview.getDrawable() != null);
        picker.findViewById(R.id.activity_gallery_tv_continue).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the cropped file's path in the imagePath extra, and the crop lands in
        // the same album.
        File cropped = new File(shadowOf(picker).getResultIntent().getStringExtra("imagePath"));
        assertEquals(album, cropped.getParentFile());
        BufferedImage image = ImageIO.read(cropped);
        // Cropping the 120x80 image yields a square, so width equals height.
        assertEquals(image.getWidth(), image.getHeight());
    }

    @Test
    public void scrolledGridMarksOnlyTheSelectedCell() throws Exception {
        // One real file plus 39 more rows pointing at it gives 40 grid cells without writing 40
        // files.
        String image = FakeDevice.installWithImage(120, 80);
        for (int i = 0; i < 39; i++) {
            FakeDevice.files.add(image);
        }
        GalleryActivity picker = openPicker().get();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.fragment_gallery_rv);
        waitFor(() -> grid.getAdapter().getItemCount() == 40 && grid.findViewHolderForAdapterPosition(0) != null);
        // The newest image is selected; the cells scrolled into view reuse its holder.
        grid.scrollBy(0, 600);
        waitFor(() -> true);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A foreground marks selection; no cell now in view may show one.
            assertNull(((FrameLayout) grid.getChildAt(i)).getForeground());
        }
    }

    @Test
    public void scaleButtonOnAnEmptyGalleryDoesNothing() throws Exception {
        FakeDevice.installWithImage(120, 80);
        // Clearing the list after install leaves the store with no rows, so the gallery has
        // nothing to preview.
        FakeDevice.files.clear();
        GalleryActivity picker = openPicker().get();
        picker.findViewById(R.id.fragment_gallery_imb_scale_type).performClick();
        assertNull(((ImageView) picker.findViewById(R.id.fragment_gallery_cv)).getDrawable());
    }

    @Test
    public void unwritableAlbumSavesNoPhotoAndKeepsThePickerOpen() throws Exception {
        FakeDevice.installWithImage(120, 80);
        // A file stands where the album folder goes, so no image can be written into it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // createNewFile returns true only when nothing was there, so the album path is a plain
        // file before the picker starts.
        assertTrue(new File(pictures, "Hubble Bubble").createNewFile());
        GalleryActivity picker = openPicker().get();
        ViewPager pages = (ViewPager) picker.findViewById(R.id.activity_gallery_vp);
        pages.setCurrentItem(1);
        picker.findViewById(R.id.fragment_camera_btn_action_photo).performClick();
        waitFor(() -> pages.getCurrentItem() == 0);
        // The store still holds only the installed image, so no photo was inserted.
        assertEquals(1, FakeDevice.files.size());

        ImageView preview = (ImageView) picker.findViewById(R.id.fragment_gallery_cv);
        waitFor(() -> preview.getDrawable() != null);
        picker.findViewById(R.id.activity_gallery_tv_continue).performClick();
        // Continue cannot write the crop either; the test waits until the latest dialog is no
        // longer showing and then checks that the picker did not finish.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void leavingWhileAPhotoSavesKeepsTheApp() throws Exception {
        FakeDevice.installWithImage(120, 80);
        // AsyncTask work goes to a paused executor, so the photo save stays queued until runAll.
        PausedExecutorService saver = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(saver);
        ActivityController<GalleryActivity> picker = openPicker();
        picker.get().findViewById(R.id.fragment_camera_btn_action_photo).performClick();
        // The user leaves while the photo is still being written.
        picker.pause().stop();
        // The save runs only after the activity is stopped; reaching two files means the photo is
        // still inserted into the store.
        saver.runAll();
        waitFor(() -> FakeDevice.files.size() == 2);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraTakenByAnotherAppLeavesThePickerRunning() throws Exception {
        FakeDevice.installWithImage(120, 80);
        Context app = RuntimeEnvironment.getApplication();
        // Reporting a flash and an accelerometer lets the flash button and a sensor event reach
        // the picker while its camera is unavailable.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<GalleryActivity> picker = openPicker();
        // Another app takes the camera while the picker is in the background.
        BusyCamera.busy = true;
        // The whole lifecycle round trip runs with the flag set, so any camera open during it
        // throws.
        picker.pause().stop().restart().start().resume();

        picker.get().findViewById(R.id.fragment_camera_btn_action_photo).performClick();
        picker.get().findViewById(R.id.fragment_camera_btn_flash).performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        waitFor(() -> true);
        // Only the installed image is listed, so no photo was saved while the camera was held.
        assertEquals(1, FakeDevice.files.size());
    }

    private static ActivityController<GalleryActivity> openPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built without an intent, since these tests start the picker directly rather than from
        // the profile screen.
        return Robolectric.buildActivity(GalleryActivity.class).setup();
    }

    /** A camera another app holds once busy is set: opening it fails as on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static so the test can set it; it applies to every Camera.open while this shadow is
         * active.
         */
        static boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Otherwise defers to ShadowCamera, which knows the back camera that FakeDevice added.
            return ShadowCamera.open(cameraId);
        }
    }
}
