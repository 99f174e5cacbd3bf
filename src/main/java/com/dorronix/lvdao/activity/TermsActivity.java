/*
 * Loads a page bundled in the app's assets into a WebView, by putting the asset location in front
 * of the "data" extra, and shows the "title" extra above it. The back button only finishes the
 * screen.
 */
package com.dorronix.lvdao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;

/**
 * Shows an HTML page from the assets: extra "data" is the asset file name and "title" the title.
 */
public class TermsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		// String concatenation turns a missing "data" extra into the file name null.
		String data = getIntent().getStringExtra("data");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.content)).loadUrl("file:///android_asset/" + data);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
