/*
 * Builds the picker screen: a child ImageDetailsFragment for the preview and a four-column grid of
 * gallery thumbnails. A CursorLoader queries the thumbnail table with the newest image id first
 * and hands the cursor to GalleryAdapter; when loading finishes, the first image opens in the
 * preview. Clicking a cell looks up that image id in the media table to find the full-size file,
 * which replaces the current preview. getCroppedImage hands the preview's result to the caller.
 */
package hubble.bubble.image_picker.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hubble.bubble.R;

public class GalleryFragment extends Fragment {
    private GalleryAdapter adapter;
    private RecyclerView rvGallery;
    private ImageDetailsInterface imageDetailsInterface;
    private LoaderManager.LoaderCallbacks<Cursor> galleryLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            final Uri imagesUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Media.DATA};
            // Only the image id and file path columns are read; descending id order puts the most
            // recent image at position 0, the cell the adapter highlights first.
            return new CursorLoader(getActivity(), imagesUri, projection, null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
            // Opens the image the adapter highlights by default, so the preview and the grid agree
            // after each load.
            showFirstImageFromGallery(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is
            // about to close.
            adapter.swapCursor(null);
        }
    };

    private GalleryAdapter.OnImageSelectedListener onImageSelectedListener = new GalleryAdapter.OnImageSelectedListener() {
        @Override
        public void onImageSelect(int id) {
            // Clearing first means the scale button ignores clicks until the new image has loaded.
            imageDetailsInterface.closeImage();
            String imagePath = getOriginalPhoto(id);
            imageDetailsInterface.openImage(imagePath);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        rvGallery = (RecyclerView) view.findViewById(R.id.fragment_gallery_rv);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageDetailsFragment imageDetailsFragment = new ImageDetailsFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_gallery_container,
                imageDetailsFragment, "image_details").commit();
        // Must be assigned before initLoader below, because onLoadFinished reaches openImage
        // through it.
        imageDetailsInterface = imageDetailsFragment;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;

        adapter = new GalleryAdapter(getActivity(), null);
        adapter.setOnImageSelectedListener(onImageSelectedListener);

        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(5);
        rvGallery.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rvGallery.addItemDecoration(itemDecoration);
        rvGallery.setAdapter(adapter);
        // Top padding equals the screen width: on a 1080-pixel-wide display the first row starts
        // 1080 pixels down.
        rvGallery.setPadding(0, displayWidth, 0, 0);

        // The adapter and its listener exist by this point, which the loader callbacks rely on.
        getLoaderManager().initLoader(0, null, galleryLoader);
    }

    public String getCroppedImage() {
        return imageDetailsInterface.getImage();
    }

    /**
     * Finds the full-size file path for a thumbnail's image id; for example, id 42 gives the
     * selection "_id = 42". Returns null when the cursor is null or no row matches, and the cursor
     * is closed on both branches.
     */
    private String getOriginalPhoto(int id) {
        final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        final String selection = MediaStore.Images.Media._ID + " = " + id;
        Cursor cursor = getActivity().getContentResolver().query(imagesUri, projection, selection, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        String imagePath = null;

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                cursor.close();
            }
        }

        return imagePath;
    }

    private void showFirstImageFromGallery(Cursor cursor) {
        if (cursor != null) {
            // An empty result is closed here, so getItemCount then reports 0; a non-empty cursor
            // stays open because the adapter still reads it.
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                // The cursor now sits on the newest image; the adapter repositions it before every
                // bind, so this move does not affect the grid.
                int imageId = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                String imagePath = getOriginalPhoto(imageId);
                imageDetailsInterface.openImage(imagePath);
            }
        }
    }
}
