/*
 * An activity that loads the privacy policy URL from resources into a WebView with JavaScript
 * enabled. A progress dialog covers each page load, a toast reports load errors, and a close
 * button finishes the activity.
 */
package com.garvinex.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class PrivacyPolicyFragment extends Activity {
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.fragment_privacy_policy);

        // get the Refrence of WebView
        final WebView webView = (WebView) findViewById(R.id.privacyPolicy);
        final ImageView btnClose = (ImageView) findViewById(R.id.close);
        final Activity activity = this;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // load the url
        webView.loadUrl(getString(R.string.privacy_policy_url));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Reports a failed load by showing the WebView's error description in a toast.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // One dialog is shown on every page start, so a redirect shows it again instead of
                // stacking another, and onPageFinished dismisses it.
                if (progressDialog == null) progressDialog = new ProgressDialog(activity);
                progressDialog.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the dialog opened in onPageStarted; the same instance is shown again
                // on the next page start.
                progressDialog.dismiss();

            }

        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to whatever launched this activity.
                finish();
            }
        });
    }

}
