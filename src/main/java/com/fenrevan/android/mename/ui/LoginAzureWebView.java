/*
 * Runs the sign-in page in a WebView and returns its answer to the caller. onCreate clears the
 * cache and cookies, loads the URL_AZURE_SSO address and starts a one-minute timer. At each page
 * start, LoginWebViewClient records whether the page is on that origin. After each load it runs a
 * script that hands the first pre block to YcoInterceptor.processHTML, which acts only while that
 * flag is set.
 */
package com.fenrevan.android.mename.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrevan.android.mename.R;

import app.util2.AppUtils;
import app.util2.Logger;

/**
 * SSO sign-in screen. The final page, of the sign-in page's origin, returns "Status,Msg,Email"
 * through the JavaScript bridge as this activity's result.
 */
public class LoginAzureWebView extends AppCompatActivity {
    public CountDownTimer timeoutTimer;
    public WebView webView;
    /** Whether the page now shown is of the sign-in page's origin; only such a page gives the result. */
    public volatile boolean signInOriginShown;

    /** Whether url has the scheme, host and port of the sign-in page (URL_AZURE_SSO). */
    public static boolean isSignInOrigin(Context context, String url) {
        // A host differing only in case matches. A page URL that states an explicit default port
        // such as 443 does not match a pref that omits it, because getPort returns -1 for an
        // absent port. A null url, a page without a host, or a pref without a host never matches.
        Uri signIn = Uri.parse(AppUtils.getAzurePref("URL_AZURE_SSO", context));
        Uri page = Uri.parse(url == null ? "" : url);
        return signIn.getHost() != null && signIn.getHost().equalsIgnoreCase(page.getHost())
                && String.valueOf(signIn.getScheme()).equalsIgnoreCase(page.getScheme()) && signIn.getPort() == page.getPort();
    }

    /**
     * Counts down 60 seconds and logs each tick. Finishing only logs, and onPause cancels the
     * timer held in the field.
     */
    public void startTimeout() {
        timeoutTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                Logger.debug("CountDownTimer", "onFinish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.debug("CountDownTimer", String.valueOf(millisUntilFinished));
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_payment_web_view);
        webView = findViewById(R.id.webview);
        String url = AppUtils.getAzurePref("URL_AZURE_SSO", this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The cache and cookies are cleared before the first load, so sign-in starts without an
        // earlier session.
        webView.clearCache(true);
        CookieSyncManager.createInstance(LoginAzureWebView.this);
        CookieManager.getInstance().removeAllCookie();
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new LoginWebViewClient());
        // The bridge name "HTMLOUT" must match window.HTMLOUT in the script run by onPageFinished.
        webView.addJavascriptInterface(new YcoInterceptor(), "HTMLOUT");
        webView.loadUrl(url);
        startTimeout();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    public static class LoginWebViewClient extends WebViewClient {
        public LoginWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The flag is recomputed at each page start, so a redirect away from the sign-in
            // origin turns it off before that page's script can reach processHTML.
            if (view.getContext() instanceof LoginAzureWebView) {
                ((LoginAzureWebView) view.getContext()).signInOriginShown = isSignInOrigin(view.getContext(), url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs after every page. On pages with no <pre>, the script throws in JavaScript
            // and processHTML is not called; processHTML ignores pages of other origins.
            view.loadUrl("javascript:window.HTMLOUT.processHTML( document.getElementsByTagName('pre')[0].innerHTML );");
        }

        // Abort the load on any SSL error
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }
    }

    public class YcoInterceptor {
        @JavascriptInterface
        public void processHTML(String html) {
            Logger.debug("result_html", html);
            if (!signInOriginShown) {
                return;
            }

            try {
                // "S,M,E" gives Status "S", Msg "M" and Email "E". Parts beyond the third are
                // ignored; fewer than three parts throw, the exception is swallowed, and the
                // activity stays open.
                String[] parameters = html.split(",");
                String Status = parameters[0];
                String Msg = parameters[1];
                String Email = parameters[2];

                // The launching intent is reused as the result, so its original extras are
                // returned too.
                Intent intent = getIntent();
                intent.putExtra("Status", Status);
                intent.putExtra("Msg", Msg);
                intent.putExtra("Email", Email);
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception ex) {
            }
        }
    }


}
