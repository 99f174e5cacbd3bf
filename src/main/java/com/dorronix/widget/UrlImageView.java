package com.dorronix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image and background are fetched by URL through NetImageUtils and decoded from
 * the returned bytes.
 */
public class UrlImageView extends ImageView{
    String mUrl;
    Bitmap mBitmap;

    String mBackGroundUrl;

    Bitmap mBackGroundBitmap;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    NetImageUtils.IImageListener backgroundListener = new NetImageUtils.IImageListener() {
        @Override
        public void onGotImage(byte[] imagedata) {
            mBackGroundBitmap = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
            setBackgroundDrawable(new BitmapDrawable(getResources(), mBackGroundBitmap));
        }
    };

    public void setbackGroundUrl(String url) {
        if (mBackGroundBitmap != null && !mBackGroundBitmap.isRecycled()) {
            // The view lets go of the bitmap first, so it never draws released pixels.
            if (getBackground() instanceof BitmapDrawable && ((BitmapDrawable) getBackground()).getBitmap() == mBackGroundBitmap) {
                setBackgroundDrawable(null);
            }
            mBackGroundBitmap.recycle();
            mBackGroundBitmap = null;
        }

        if(mBackGroundUrl != null) {
            NetImageUtils.getInstance().removeListener(mBackGroundUrl, backgroundListener);
        }

        // A null or empty url makes no request and leaves mBackGroundUrl unchanged, so the old
        // bitmap stays released and nothing replaces it.
        if(url != null && !url.isEmpty()) {
            mBackGroundUrl = url;
            NetImageUtils.getInstance().getImage(url, backgroundListener);
        }
    }
    NetImageUtils.IImageListener srcListener = new NetImageUtils.IImageListener() {

        @Override
        public void onGotImage(byte[] imagedata) {
            mBitmap = BitmapFactory.decodeByteArray(imagedata, 0,
                    imagedata.length);
            setImageBitmap(mBitmap);
        }
    };

    public void setImageUrl(String url) {
        // Releases the previous bitmap's pixels before asking for a new one, taking it off the view
        // first if it is shown; mBitmap stays null until onGotImage runs.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() == mBitmap) {
                setImageDrawable(null);
            }
            mBitmap.recycle();
            mBitmap = null;
        }

        // Unregisters srcListener from the last requested URL before requesting another.
        if(mUrl != null) {
            NetImageUtils.getInstance().removeListener(mUrl, srcListener);
        }

        if(url != null && !url.isEmpty()) {
            mUrl = url;
            NetImageUtils.getInstance().getImage(url, srcListener);
        }

    }
    /**
     * Returns null until an image arrives, or after setImageUrl releases it.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

}
