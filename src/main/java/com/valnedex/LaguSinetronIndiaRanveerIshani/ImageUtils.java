/*
 * Static helper that decodes a drawable resource into a bitmap and puts it in an ImageView, all on
 * the calling thread.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Decodes the drawable resource and shows it in the view.
     */
    static void loadImage(ImageView view, Resources resources, int drawableResId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableResId));
    }
}
