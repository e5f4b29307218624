package app.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Security hardening for WebView instances.
 */
public abstract class WebViewSecurity {

    /**
     * Applies all WebView hardening settings.
     */
    public static void applySecurity(WebView webView) {
        WebSettings s = webView.getSettings();
        disableFileAccess(s);
        removeJavascriptInterfaces(webView);
        applyBaseSettings(s);
        disableGeolocation(s);
        restrictMixedContent(s);
        disableContentAccess(s);
    }

    /**
     * Currently applies no settings.
     */
    public static void applyBaseSettings(WebSettings s) {
    }

    /**
     * Removes the searchBoxJavaBridge_ and accessibility JavaScript interfaces.
     */
    public static void removeJavascriptInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Blocks file access from the WebView, including from file URLs.
     */
    public static void disableFileAccess(WebSettings s) {
        s.setAllowFileAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Disables content URI scheme access.
     */
    public static void disableContentAccess(WebSettings s) {
        s.setAllowContentAccess(false);
    }

    /**
     * Disables Geolocation API access.
     */
    public static void disableGeolocation(WebSettings s) {
        s.setGeolocationEnabled(false);
    }

    /**
     * Blocks insecure mixed content (HTTP resources on HTTPS pages).
     */
    public static void restrictMixedContent(WebSettings s) {
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
