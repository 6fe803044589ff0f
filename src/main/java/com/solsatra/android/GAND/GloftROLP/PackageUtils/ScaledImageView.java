/*
 * Builds an image view from a drawable resource and scales it to fill the requested size, cropping
 * the overflow equally from both sides.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import android.app.Activity;
import android.widget.ImageView;

/* ImageView of a fixed size that center-crops its image */
class ScaledImageView extends ImageView {

    public ScaledImageView(Activity activity, int resourceId, int width, int height) {
        super(activity);
        setImageResource(resourceId);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setSize(width, height);
    }

    /**
     * Min and max get the same values; the max limits apply only when adjustViewBounds is on,
     * which this class does not set.
     */
    public void setSize(int width, int height) {
        this.setMinimumWidth(width);
        this.setMinimumHeight(height);
        this.setMaxWidth(width);
        this.setMaxHeight(height);
    }
}
