/*
 * Draws a round version of the view's bitmap. onDraw falls back to normal image drawing when the
 * drawable is not a bitmap, the view is under two pixels on a side, or there is no bitmap.
 * Otherwise it builds a circular copy sized to the shorter side and draws it centred.
 * getCroppedRoundBitmap paints an opaque circle, then draws the bitmap with SRC_IN, so only pixels
 * inside the circle keep the image.
 */
package com.dorronix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * UrlImageView that shows its image as a circle fitted to the view's shorter side.
 */
public class RoundImageView extends UrlImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (!(drawable instanceof BitmapDrawable) || width < 2 || height < 2
                || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For a 200 by 150 view the radius is 75, and the circle is drawn at (25, 0), centred
        // horizontally.
        int radius = Math.min(width, height) / 2;
        // The drawable's bounds, scale type and image matrix play no part here; the bitmap is
        // always fitted to the circle.
        Bitmap round = getCroppedRoundBitmap(bitmap, radius);
        canvas.drawBitmap(round, width / 2 - radius, height / 2 - radius, null);
    }

    /**
     * Returns a 2r x 2r bitmap holding the centre square of bmp, scaled to fit, inside a circle;
     * the corners are transparent.
     */
    public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
        int diameter = radius * 2;
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int side = Math.min(bmpWidth, bmpHeight);
        // The source is the centred square. For a 300 by 200 bitmap the side is 200, giving the
        // rectangle from (50, 0) to (250, 200), which is then scaled to the diameter.
        Rect src = new Rect((bmpWidth - side) / 2, (bmpHeight - side) / 2,
                (bmpWidth + side) / 2, (bmpHeight + side) / 2);
        Rect dst = new Rect(0, 0, diameter, diameter);

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The paint's default colour is opaque black, and only its alpha matters, since SRC_IN
        // keeps the source only where the destination is opaque.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, src, dst, paint);
        return output;
    }
}
