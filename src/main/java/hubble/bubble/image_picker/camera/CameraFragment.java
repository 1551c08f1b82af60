/*
 * Runs a live preview from the android.hardware.Camera API, takes JPEG photos, writes each to a
 * file under the shared Pictures directory, registers it with MediaStore and passes its Uri to an
 * OpenPhotoListener. The camera is opened in onActivityCreated, released in onStop and reopened in
 * onResume when the field is null, and each opening goes through initializeCamera, which applies
 * flash, focus and rotation and starts the preview. The safePicture flag lets the shutter fire
 * only while a preview runs, and an orientation listener keeps the JPEG rotation in step with how
 * the device is held. Two one-shot layout listeners size the controls and shift the preview.
 */
package hubble.bubble.image_picker.camera;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import hubble.bubble.R;
import hubble.bubble.utils.CameraUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraFragment extends Fragment {
    private static final String TAG = CameraFragment.class.getName();
    // FLASH
    public static final String[] FLASH_PARAMETERS = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};
    public static final int[] FLASH_RESOURCES = {R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off};
    private int currentFlashModeId = 2;// Set off as default flash mode
    // WIDGETS
    private FrameLayout flPreview;
    private RelativeLayout rlControlsContainer;
    private RelativeLayout rlRoot;
    /**
     * Recreated on every initializeCamera call and read once by onPreviewGlobalLayoutListener.
     */
    private CameraPreview svPreview;
    private ImageButton btnFlash;
    // ATTRS
    private Camera camera;
    /**
     * Holds a facing constant, back or front, which getCameraInstance passes straight to
     * Camera.open as the camera id.
     */
    private int currentCameraId;
    /**
     * True only between a started preview and the next shutter press or release, so a second tap
     * while a capture is in flight does nothing.
     */
    private boolean safePicture;
    /**
     * Last rounded device orientation, fed back into roundOrientation as its previous value;
     * starts as unknown.
     */
    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private CameraOrientationListener orientationListener;
    private OpenPhotoListener openPhotoListener;
    /**
     * Written by the picture AsyncTask on its background thread.
     */
    private Uri uri;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // INIT WIDGETS
        rlRoot = (RelativeLayout) view.findViewById(R.id.fragment_camera_rl_root);
        flPreview = (FrameLayout) view.findViewById(R.id.fragment_camera_fl_preview);
        rlControlsContainer = (RelativeLayout) view.findViewById(R.id.fragment_camera_rl_controls_container);
        Button btnActionPhoto = (Button) view.findViewById(R.id.fragment_camera_btn_action_photo);
        ImageButton btnChangeCamera = (ImageButton) view.findViewById(R.id.fragment_camera_btn_change_camera);
        btnFlash = (ImageButton) view.findViewById(R.id.fragment_camera_btn_flash);
        // SET LISTENERS
        btnActionPhoto.setOnClickListener(onActionPhotoClickListener);
        btnChangeCamera.setOnClickListener(onChangeCameraClickListener);
        btnFlash.setOnClickListener(onFlashClickListener);
        // Registered once per inflated view; the listener removes itself on the first layout pass.
        rlRoot.getViewTreeObserver().addOnGlobalLayoutListener(onRlRootGlobalLayoutListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Runs after onCreateView, which initializeCamera needs because it adds the preview to
        // flPreview.
        initializeCamera();
        // Created after the camera is opened; onResume, which comes after this call, enables it.
        orientationListener = new CameraOrientationListener(getActivity());
    }

    @Override
    public void onStop() {
        // The camera is given up whenever the fragment stops, so other apps can open it.
        releaseCamera();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        // On the first resume the camera opened in onActivityCreated is still held, so only a
        // resume after onStop reopens it.
        if (camera == null) initializeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public Camera getCameraInstance() {
        Camera camera = null;
        try {
            // A failure, for example the camera being held elsewhere or the id not existing, is
            // logged and yields null, which initializeCamera checks.
            camera = Camera.open(currentCameraId); // attempt to get a Camera instance
        } catch (Exception error) {
            Log.e(TAG, "Camera is not available", error);
        }
        return camera;
    }

    public void setOpenPhotoListener(OpenPhotoListener openPhotoListener) {
        this.openPhotoListener = openPhotoListener;
    }

    // METHODS
    private void initializeCamera() {
        camera = getCameraInstance();
        if (camera != null) {
            // Flash and focus are applied before the rotation, each with its own getParameters and
            // setParameters round trip.
            setFlashMode(FLASH_PARAMETERS[currentFlashModeId]);
            setAutoFocus();
            int rotate = CameraUtils.getCameraDisplayOrientation(getActivity(), currentCameraId);
            Camera.Parameters parameters = camera.getParameters();
            // The same angle drives the saved JPEG rotation through setRotation and the on-screen
            // preview through setDisplayOrientation.
            parameters.setRotation(rotate);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(rotate);
            // Removing the old preview first keeps a camera switch from stacking two preview
            // views.
            flPreview.removeAllViews();
            svPreview = new CameraPreview(getActivity(), camera);
            svPreview.getViewTreeObserver().addOnGlobalLayoutListener(onPreviewGlobalLayoutListener);
            flPreview.addView(svPreview);
            camera.startPreview();
            // None of this runs when the camera cannot be opened, so safePicture keeps its
            // previous value, which is false after a release.
            safePicture = true;
        }
    }

    private void setAutoFocus() {
        if (camera != null) {
            // Only continuous picture focus is tried; any other device keeps its default focus
            // mode and only logs.
            boolean hasAutoFocus = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
            if (hasAutoFocus) {
                List<String> focusModes = camera.getParameters().getSupportedFocusModes();
                if (focusModes == null) {
                    Log.e("setAutoFocus", "This focus mode don't supported");
                } else if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Log.e("setAutoFocus", "This focus mode don't supported");
                } else {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Stopping the preview before release, then nulling the field, lets onResume and the
            // listeners detect that no camera is open.
            camera.stopPreview();
            camera.release();        // release the camera for other applications
            camera = null;
            safePicture = false;
        }
    }

    private String switchFlashMode() {
        // Cycles the index with wraparound: from the default 2 (off) to 0 (auto), then 1 (on),
        // then back to 2. The icon and index advance even when setFlashMode then cannot apply the
        // mode.
        if (currentFlashModeId == FLASH_PARAMETERS.length - 1) {
            currentFlashModeId = 0;
        } else {
            currentFlashModeId++;
        }
        btnFlash.setImageDrawable(ContextCompat.getDrawable(getActivity(), FLASH_RESOURCES[currentFlashModeId]));
        return FLASH_PARAMETERS[currentFlashModeId];
    }

    private void setFlashMode(String flashMode) {
        // When the device has no flash, or the mode is unsupported, the camera keeps its current
        // mode and only a log entry is written. With no open camera only the chosen mode is kept,
        // for initializeCamera to apply.
        boolean hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash && camera != null) {
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            if (flashModes == null) {
                Log.e("setFlashMode", "This flash mode don't supported");
            } else if (!flashModes.contains(flashMode)) {
                Log.e("setFlashMode", "This flash mode don't supported");
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        }
    }

    private Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        // No file means the storage directory could not be created
        if (mediaFile == null) {
            return null;
        }
        return Uri.fromFile(mediaFile);
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        String dirName = getString(R.string.app_name);
        // Files go to a folder named after the app label inside the shared Pictures directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void savePhotoToGallery(String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row points at the already written file path rather than carrying the image data.
        values.put(MediaStore.MediaColumns.DATA, filePath);
        Uri url = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The new row's id, parsed from the returned Uri, is used to request a mini thumbnail
        // whose bitmap is not kept. This runs on the AsyncTask's background thread.
        long id = ContentUris.parseId(url);
        MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    // OPEN PHOTO LISTENER
    public interface OpenPhotoListener {
        /**
         * Receives the saved file's Uri, or null when no file could be written.
         */
        void openPhoto(Uri uri);
    }

    // ORIENTATION LISTENER
    private class CameraOrientationListener extends OrientationEventListener {
        /**
         * Raw angle from the last handled event; starts at 0, so a first reading of exactly 0 is
         * skipped.
         */
        private int lastKnownOrientation;
        public CameraOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int newOrientation) {
            // Unknown means the device is lying flat. An unchanged raw angle is ignored to avoid
            // redundant setParameters calls, and so is any angle while no camera is open.
            if (newOrientation != ORIENTATION_UNKNOWN && camera != null) {
                if (newOrientation != lastKnownOrientation) {
                    lastKnownOrientation = newOrientation;
                    // The rounded orientation is mapped for the current camera and set as the JPEG
                    // rotation for the next capture; the preview's display orientation is left
                    // alone.
                    orientation = CameraUtils.roundOrientation(newOrientation, orientation);
                    int cameraRotation = CameraUtils.getCameraRotetion(orientation, currentCameraId);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation(cameraRotation);
                    camera.setParameters(parameters);
                }
            }
        }
    }

    // LISTENERS
    private View.OnClickListener onActionPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (safePicture) {
                // takePicture stops the preview; the picture callback's onPostExecute restarts it
                // and sets safePicture back to true.
                camera.takePicture(null, null, mPicture);
                safePicture = false;
            }
        }
    };

    private View.OnClickListener onChangeCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int cameraCount = Camera.getNumberOfCameras();
            // With a single camera the tap does nothing.
            if (cameraCount > 1) {
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    // Rotation is set to an absolute angle, so the button spins one way when
                    // switching to the front camera and back the other way on return.
                    view.animate().rotation(360).setDuration(300).start();
                } else {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    view.animate().rotation(0).setDuration(300).start();
                }
                // Release comes first so the fragment never holds two open cameras;
                // initializeCamera then opens the other facing with the current flash mode.
                releaseCamera();
                initializeCamera();
            }
        }
    };

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera mCamera) {
            // Writing and MediaStore registration run off the main thread; the byte array is
            // passed to execute and read back as data[0].
            new AsyncTask<byte[], Void, Uri>() {
                @Override
                protected Uri doInBackground(byte[]... data) {
                    uri = getOutputMediaFileUri();
                    // A null Uri from a directory failure or a write error is still passed on to
                    // openPhotoListener.
                    if (uri == null) {
                        return null;
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(new File(uri.getPath()));
                        fos.write(data[0]);
                        fos.close();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "File not found", e);
                        return null;
                    } catch (IOException e) {
                        Log.e(TAG, "Error accessing file", e);
                        return null;
                    }
                    // The file is registered only after it has been fully written and closed.
                    savePhotoToGallery(uri.getPath());
                    return uri;
                }

                @Override
                protected void onPostExecute(Uri uri) {
                    super.onPostExecute(uri);
                    // If the fragment was detached, or its camera released, while saving, the
                    // preview is not restarted here. safePicture stays false until
                    // initializeCamera sets it.
                    if(isAdded()){
                        openPhotoListener.openPhoto(uri);
                        if (camera != null) {
                            camera.startPreview();
                            safePicture = true;
                        }
                    }
                }
            }.execute(data);
        }
    };

    private View.OnClickListener onFlashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setFlashMode(switchFlashMode());
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onPreviewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // One-shot: removed at once so later layout passes do not shift the preview again.
            svPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int displayWidth = dm.widthPixels;
            // Shifts the preview up by half of how far its height exceeds the screen width: a 1440
            // pixel tall preview on a 1080 pixel wide screen gives (1440 - 1080) / 2 = 180, so
            // translationY is -180.
            flPreview.animate().translationY(-(svPreview.getPreviewHeight() - displayWidth) / 2);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onRlRootGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // One-shot, like the preview listener.
            rlRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlControlsContainer.getLayoutParams();
            // The controls take the height left below a square as wide as the screen: a 1920 pixel
            // root on a 1080 pixel wide display gives 840.
            params.height = rlRoot.getHeight() - dm.widthPixels;
        }
    };
}
