/*
 * Shows the images with their captions and no subtitle. The null ad setting means no banner rows,
 * and setImages replaces the whole list.
 */
package app.adapter;

import com.google.guava.model.imdb.ImageDetail;

import java.util.List;

/**
 * The image grid of a title; a tap hands the image on.
 */
public class GalleryAdapter extends AdRowAdapter<ImageDetail> {
    private final OnImageClick listener;

    public GalleryAdapter(OnImageClick listener) {
        super(null, null);
        this.listener = listener;
    }

    public void setImages(List<ImageDetail> images) {
        clear();
        addItems(images);
    }

    @Override
    protected void bindItem(CardHolder holder, ImageDetail image) {
        // The caption becomes the title, and image.url fills the picture.
        holder.bind(image.caption, null, image.url, v -> listener.onClick(image));
    }

    public interface OnImageClick {
        void onClick(ImageDetail image);
    }
}
