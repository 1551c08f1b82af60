package hubble.bubble.image_picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends ServerTest {

    @Test
    public void pickerAsksPermissionsTakesAPhotoAndCropsTheChosenImage() throws Exception {
        signedInUser("0502000011");
        FakeDevice.installWithImage(120, 80);
        MainActivity main = startMain();
        EditProfileTest.openEditProfile(main).findViewById(R.id.fragment_edit_profile_imb_change_avatar).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        GalleryActivity picker = Robolectric.buildActivity(GalleryActivity.class, pickerIntent).setup().get();
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        ViewPager pages = (ViewPager) picker.findViewById(R.id.activity_gallery_vp);
        assertNull(pages.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        picker.onRequestPermissionsResult(113, asked, new int[]{0, 0, 0});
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
        File photo = new File(FakeDevice.files.get(1));
        assertEquals(album, photo.getParentFile());
        assertTrue(photo.exists());
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.fragment_gallery_rv);
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        // Gallery: the chosen (older, 120x80) image opens in the preview; Continue returns the
        // visible square of it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView preview = (ImageView) picker.findViewById(R.id.fragment_gallery_cv);
        waitFor(() -> preview.getDrawable() != null);
        picker.findViewById(R.id.activity_gallery_tv_continue).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        File cropped = new File(shadowOf(picker).getResultIntent().getStringExtra("imagePath"));
        assertEquals(album, cropped.getParentFile());
        BufferedImage image = ImageIO.read(cropped);
        assertEquals(image.getWidth(), image.getHeight());
    }
}
