/*
 * Contract GalleryFragment uses to show, clear and export the previewed image.
 */
package hubble.bubble.image_picker.gallery;

public interface ImageDetailsInterface {
    void openImage(String imageUri);
    void closeImage();
    String getImage();
}
