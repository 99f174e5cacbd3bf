/*
 * Opens the terms, privacy and about pages from the account center and checks what each shows.
 * Terms and privacy are both TermsActivity, told apart only by the intent the center starts them
 * with, which next passes on. The about page is checked through the HTML text handed to its
 * WebView, not through a URL.
 */
package com.dorronix.lvdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.dorronix.lvdao.activity.AboutUSActivity;
import com.dorronix.lvdao.activity.AccountCenterActivity;
import com.dorronix.lvdao.activity.TermsActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PagesTest extends AppTestBase {

    @Test
    public void termsPrivacyAndAboutShowTheirHtml() throws IOException {
        AccountCenterActivity center = open(AccountCenterActivity.class);
        click(center, R.id.terms);
        assertPage(next(center, TermsActivity.class), "用户协议", "terms.html");
        click(center, R.id.privacy);
        assertPage(next(center, TermsActivity.class), "隐私政策", "privacy.html");

        click(center, R.id.aboutus);
        AboutUSActivity about = next(center, AboutUSActivity.class);
        // The about page passes its HTML as data, so getLastLoadData holds the text.
        String html = shadowOf((WebView) about.findViewById(R.id.aboutus1)).getLastLoadData().data;
        assertTrue(html, html.contains("<p>绿道骑行是一款为骑行爱好者准备的应用。</p>"));
    }

    /** The page shows its title and loads its asset, which holds an HTML page of that title; back closes it. */
    private static void assertPage(TermsActivity page, String title, String asset) throws IOException {
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The terms page loads its asset by URL, so only the URL is recorded. The asset file
        // itself is read below.
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
        // The same asset is read through the page's AssetManager to prove that its heading matches
        // the title shown.
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + title + "</h3>"));
        }
        click(page, R.id.btn_back);
        // Pressing back only finishes the page; nothing else is started.
        assertTrue(page.isFinishing());
    }
}
