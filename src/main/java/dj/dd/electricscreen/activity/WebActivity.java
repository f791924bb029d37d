/*
 * Creates a WebView, makes it the activity's whole content view, and loads
 * AppConfig.privacyPolicyUrl, which is the app-list server base plus "/privacy_policy.html".
 */
package dj.dd.electricscreen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import dj.dd.electricscreen.config.AppConfig;

/**
 * Shows the privacy policy page.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.privacyPolicyUrl);
    }
}
