/*
 * Lets the user pick a source, starts the camera or the gallery for a result, and turns what comes
 * back into one Bitmap before finishing itself. The camera path takes the thumbnail found in the
 * "data" extra. The gallery path opens the picked URI twice, first for its size and then for a
 * downsampled decode. When either path yields nothing, no result is set and the caller sees
 * RESULT_CANCELED.
 */
package com.dorronix.lvdao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;

import java.io.InputStream;

/**
 * Bottom dialog that gets a picture from the camera or the gallery and returns it as the Bitmap
 * extra "data". Cancel returns nothing.
 */
public class PictureWayActivity extends BaseActivity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/** Longest side of a picture taken from the gallery. */
	private static final int MAX_SIDE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_takepic);
		findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		// A cancelled or empty answer leaves bitmap null, so the screen closes without a result.
		if (RESULT_OK == resultCode && data != null) {
			if (REQUEST_CAMERA == requestCode && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().getParcelable("data");
			} else if (REQUEST_GALLERY == requestCode && data.getData() != null) {
				bitmap = decodeUri(data.getData());
			}
		}
		if (bitmap != null) {
			setResult(RESULT_OK, new Intent().putExtra("data", bitmap));
		}
		finish();
	}

	/**
	 * Decodes the picture at uri, scaled down by a power of two until its longer side is at most
	 * MAX_SIDE.
	 */
	private Bitmap decodeUri(Uri uri) {
		try {
			// The first pass sets inJustDecodeBounds, so only outWidth and outHeight are filled
			// and no pixels are decoded.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int longer = Math.max(options.outWidth, options.outHeight);
			int sampleSize = 1;
			// For a 1280×960 picture: 1280/1 and 1280/2 exceed 300, and 1280/4 = 320 still does;
			// at 8, 160 ≤ 300 stops the loop, giving a 160×120 result.
			while (longer / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			// A fresh Options drops inJustDecodeBounds, so this second pass decodes the pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
