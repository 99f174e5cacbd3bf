/*
 * Shows a static about page: the layout is inflated, the first WebView is filled with an HTML file
 * read from the app's assets, and the back button closes the screen.
 */
package com.dorronix.lvdao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dorronix.generaltool.BaseActivity;
import com.dorronix.lvdao.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutUSActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		WebView about1 = (WebView) findViewById(R.id.aboutus1);
		WebView about2 = (WebView) findViewById(R.id.aboutus2);
		
		setWebContent(about1, "aboutus1.html");
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// Loads an HTML file from the assets into the given WebView
	private void setWebContent(WebView webview , String path){
		// Try-with-resources closes the asset stream whether the read succeeds or throws.
		try (InputStream in = getAssets().open(path)) {
			int size = in.available();
			byte[] buffer = new byte[size];
			in.read(buffer);
			String result = new String(buffer);
			webview.loadData(result, "text/html", "utf-8");
		} catch (IOException e) {
			// If the read fails, for example because the asset is missing, the stack trace is
			// printed and the WebView keeps whatever it showed before.
			e.printStackTrace();
		}	
	}
}
