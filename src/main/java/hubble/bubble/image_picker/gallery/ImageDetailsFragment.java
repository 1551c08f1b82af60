/*
 * Shows one full-size image in a zoomable, square PhotoView and turns the visible part into the
 * picked image. openImage records the path and loads the file through Glide into a custom target,
 * which also sets the minimum zoom from the image's aspect ratio. Pinch gestures and the scale
 * button update currentScaleLevel. getImage uses it to choose between returning the original path
 * and saving the visible area as a new PNG. onCreateView must run before onActivityCreated creates
 * the target, and the target must exist before openImage is called.
 */
package hubble.bubble.image_picker.gallery;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import hubble.bubble.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsFragment extends Fragment implements ImageDetailsInterface {
    private ViewTarget<PhotoView, GlideDrawable> viewTarget;
    private PhotoView cropView;
    /**
     * Running product of the scale factors PhotoView reports; 1 means the image is at its loaded
     * scale.
     */
    private float currentScaleLevel = 1;

    private String imagePath;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing the listener first makes this run once, after the first layout has given
            // the view a width.
            cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Setting the height to the width makes the preview square; the cast requires
            // cropView's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
            params.height = cropView.getWidth();
            cropView.setLayoutParams(params);
        }
    };

    private View.OnClickListener onScaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scale button toggles between fit-to-view and scale 1. With no image shown it
            // does nothing.
            if (cropView.getDrawable() != null) {
                currentScaleLevel = getScale();
                cropView.setScale(currentScaleLevel);
            }
        }
    };

    private PhotoViewAttacher.OnScaleChangeListener onScaleChangeListener = new PhotoViewAttacher.OnScaleChangeListener() {
        @Override
        public void onScaleChange(float scaleFactor, float focusX, float focusY) {
            // Multiplying keeps the level in step with PhotoView: factors of 2 and then 0.5 bring
            // it back to 1.
            currentScaleLevel *= scaleFactor;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_details, container, false);
        cropView = (PhotoView) view.findViewById(R.id.fragment_gallery_cv);
        ImageButton imbScale = (ImageButton) view.findViewById(R.id.fragment_gallery_imb_scale_type);

        cropView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        cropView.setOnScaleChangeListener(onScaleChangeListener);
        imbScale.setOnClickListener(onScaleClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createViewTarget();
    }

    @Override
    public void openImage(String imageUri) {
        showSelectedImage(imageUri);
    }

    @Override
    public void closeImage() {
        cropView.setImageDrawable(null);
    }

    @Override
    public String getImage() {
        String imagePath;

        // Only an image at scale 1 whose minimum scale is also 1 (a square image) returns its
        // original path without writing anything, and the float comparison must match exactly. Any
        // other state saves the visible area.
        if ((currentScaleLevel == 1) && (cropView.getMinimumScale() == 1)) {
            imagePath = this.imagePath;
        } else {
            File file = getOutputMediaFile();
            imagePath = saveCroppedImage(file, cropView.getVisibleRectangleBitmap());
        }
        return imagePath;
    }

    private void showSelectedImage(String uri) {
        imagePath = uri;
        // Disk caching is off, and fitCenter scales the whole image into the square view.
        Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(viewTarget);
    }

    private void createViewTarget() {
        viewTarget = new ViewTarget<PhotoView, GlideDrawable>(cropView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // The drawable is set first because getMinZoomLevel reads its size.
                this.view.setImageDrawable(resource);
                this.view.setMinimumScale(getMinZoomLevel());
            }
        };
    }

    private float getScale() {
        // At the minimum zoom the button goes to 1; from any other scale it goes to the view's
        // minimum scale. Example: a 1000x2000 image has a minimum of 0.5, so 0.5 goes to 1, and 1
        // or 0.8 goes to 0.5.
        return currentScaleLevel == getMinZoomLevel() ? 1 : cropView.getMinimumScale();
    }

    /**
     * Ratio of the shorter side to the longer, at most 1 for positive sizes: 1000x2000 and
     * 2000x1000 both give 0.5, and a square gives 1. A drawable must be set on cropView.
     */
    private float getMinZoomLevel() {
        Drawable drawable = cropView.getDrawable();
        float fileWidth = drawable.getIntrinsicWidth();
        float fileHeight = drawable.getIntrinsicHeight();
        return fileWidth < fileHeight ? fileWidth/fileHeight : fileHeight/fileWidth;
    }

    private String saveCroppedImage(File file, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality of 80; a false return
            // becomes an IOException so that it reaches the catch below.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream)) {
                throw new IOException("Image not written to " + file);
            }
        } catch (Exception e) {
            // No file (no folder), no bitmap or a failed write: the error goes to the caller,
            // and no path is returned.
            e.printStackTrace();
            throw new IllegalStateException(e);
        } finally {
            // The stream is closed whether or not the write succeeded; a failed close is only
            // logged.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getPath();
    }

    private void savePhotoToGallery(String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, filePath);
        Uri url = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        long id = ContentUris.parseId(url);

        MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * Uses a folder named after the app under the public Pictures directory and creates it on
     * first use. Returns null if it can't be created, which saveCroppedImage then reports as an
     * error.
     */
    private File getOutputMediaFile(){
        String dirName = getString(R.string.app_name);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            return null;
        }

        // Names follow IMG_yyyyMMdd_HHmmss.png, which changes once per second, so two saves within
        // the same second write to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".png");
    }
}
