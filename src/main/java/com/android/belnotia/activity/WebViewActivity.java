/*
 * Shows a page in a WebView, with the title and URL both taken from the launching Intent under
 * titleKey and urlKey. Page navigation stays inside the WebView, and the return button closes the
 * screen.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys that callers must use when they start this screen.
     */
    public static final String titleKey = "titleKey";
    public static final String urlKey = "urlKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        String titleStr = getIntent().getStringExtra(titleKey);
        String urlStr = getIntent().getStringExtra(urlKey);
        DTextView title = (DTextView)findViewById(R.id.title_DText);
        WebView webView = (WebView)findViewById(R.id.webView);
        // Renders the WebView with a software layer instead of hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The page opens at 70 percent scale, and the user can zoom with the built-in controls.
        webView.setInitialScale(70);
        webView.setHorizontalScrollbarOverlay(true);
        // With a plain WebViewClient set, links the page follows load inside this WebView instead
        // of being handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        title.setText(titleStr);
        // The URL from the Intent is loaded as is, after the title text is set.
        webView.loadUrl(urlStr);

        DTextView return_dt=(DTextView)findViewById(R.id.return_dt);
        return_dt.setOnClickListener(new View.OnClickListener() {
                        @Override
		public void onClick(View v) {
				finish();
			}
		});

    }

    @Override
    public void onClick(View v) {

    }
}
