/*
 * Shows a web page under a translated header, with the page address taken from the fragment
 * arguments.
 */
package ui.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.util2.Logger;

public class AboutFragment extends BaseListFragment {
    public WebView webView;
    public String title;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("", "Fenrevan_2019 onConfigurationChanged");
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.tibbi_fragment, container, false);
        DisabledTextView headerTxt = rootView.findViewById(R.id.headerTxt);
        // The header text is picked by the isHistory argument, which defaults to false, and each
        // choice is translated by LanguageManager from a pair of string resources.
        title = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_my_consultation), getResources().getString(R.string.my_consultation));
        Boolean isHistory = getArguments().getBoolean("isHistory", false);
        if (isHistory) {
            title = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_my_consultation), getResources().getString(R.string.my_consultation));
        } else {
            title = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_call_doctor), getResources().getString(R.string.call_doctor));
        }

        headerTxt.setText(title);

        // A missing url argument falls back to an empty string, which is logged and loaded as is.
        String url = getArguments().getString("url", "");
        Logger.debug("url", url);
        webView = rootView.findViewById(R.id.webViewAbout);
        // JavaScript, file access, DOM storage and script-opened windows are all set before
        // loadUrl, so the first load already uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        onSetup();

        return rootView;
    }
}
