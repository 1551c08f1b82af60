package hubble.bubble.image_picker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import hubble.bubble.R;
import hubble.bubble.ServerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device the picker runs on in tests: a back camera (Robolectric's camera has none listed) and
 * a media store (Robolectric has none): image rows numbered from 1, each with its file path, for
 * the picker's queries on images and thumbnails and the camera's inserts.
 */
public class FakeDevice extends ContentProvider {

    public static final List<String> files = new ArrayList<>();

    /** Adds the back camera and registers the store with one image file of this size in DCIM. */
    public static String installWithImage(int width, int height) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        files.clear();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, "photo-" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        files.add(file.getPath());
        Robolectric.setupContentProvider(FakeDevice.class, MediaStore.AUTHORITY);
        return file.getPath();
    }

    /**
     * Runs the picker as a user does who allows its permissions and takes the newest image: waits
     * for its preview, taps Continue and returns the result.
     */
    public static Intent pick(Intent pickerIntent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pickerIntent).setup().get();
        ImageView preview = (ImageView) gallery.findViewById(R.id.fragment_gallery_cv);
        ServerTest.waitFor(() -> preview.getDrawable() != null);
        gallery.findViewById(R.id.activity_gallery_tv_continue).performClick();
        ServerTest.waitFor(gallery::isFinishing);
        return shadowOf(gallery).getResultIntent();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Newest first; a selection "_id = N" picks one row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = files.size(); id > 0; id--) {
            if (selection != null && !selection.equals(MediaStore.Images.Media._ID + " = " + id)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? files.get(id - 1) : id;
            }
            cursor.addRow(row);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://media/external"));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        files.add(values.getAsString(MediaStore.Images.Media.DATA));
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
