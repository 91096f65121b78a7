// Stand-in for BlurredImageView (ru.egslava.blurredview), which no registry serves: an ImageView that
// shows its picture blurred. Only the members the app calls.
package ru.egslava.blurredview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlurredImageView extends ImageView {

    private Drawable original;
    private float radius;

    public BlurredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius 1 shrinks the picture to 1/8 and scales it back up with filtering; 0 shows it sharp. */
    public void setRadius(float radius) {
        this.radius = radius;
        setImageDrawable(original);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        original = drawable;
        if (radius > 0 && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            int factor = Math.max(1, Math.round(radius * 8));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor),
                    Math.max(1, bitmap.getHeight() / factor), true);
            drawable = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
        }
        super.setImageDrawable(drawable);
    }
}
