/*
 * Shows the web page passed in the "url" argument and, once that page first finishes loading,
 * exports the WebView to a PDF in the shared DCIM/PDF directory, then offers the file to any app
 * that can view PDFs. onCreateView configures the WebView and installs a client whose
 * onPageFinished starts PdfExporter behind a progress dialog; the export callback closes the
 * dialog and, on success, launches a chooser for the saved file. A configuration change is not
 * handled in place: the hosting activity is finished and relaunched from its own intent.
 */
package appraisal2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.fenrevan.android.mename.R;

import java.io.File;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.util2.Logger;
import app.util2.PdfExporter;

public class AppraisalDetailsFragment extends BaseListFragment {
    public WebView webView;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Instead of adapting to the new configuration, the activity is closed and restarted
        // without animation from the intent that launched it, so the whole screen is rebuilt from
        // the original arguments.
        super.onConfigurationChanged(newConfig);
        Logger.info("","Sampleapp_2017 onConfigurationChanged");

        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.show_details_appraisal, container, false);

        Logger.debug("url",getArguments().getString("url",""));

        webView = (WebView) rootView.findViewById(R.id.webViewAbout);
        // Scripts, DOM storage, file access and script-opened windows are switched on before the
        // first load so the page runs with them from the start.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A missing "url" argument loads an empty string.
        webView.loadUrl(getArguments().getString("url",""));
        webView.setWebViewClient(new WebViewClient() {
            // Only the first finished page is exported; later ones (redirects, links) are not.
            boolean exported;

            @Override
            public void onPageFinished(WebView view, String url) {
                // The callback can fire after the fragment has been detached, when getResources
                // and getActivity are no longer usable; the flag is set at once so a second
                // finished page cannot start another export.
                if (!isAdded() || exported) return;
                exported = true;
                // The same directory plus fileName is used again in onSuccess to rebuild the file
                // path, so both must match where PdfExporter writes.
                File pdfFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/PDF/");
                String fileName= LanguageManager.getInstance().translate(getResources().getString(R.string.dic_detailedAppraisalReport), getResources().getString(R.string.detailedAppraisalReport));
                // The dialog is shown before export starts and is dismissed in both callbacks.
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait");
                progressDialog.show();
                PdfExporter.export(getActivity(),webView,pdfFile, fileName, new PdfExporter.PdfExportCallback() {
                    @Override
                    public void onSuccess(String path) {

                        progressDialog.dismiss();

                        final PackageManager pm = getActivity().getPackageManager();
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setType("application/pdf");
                        pm.queryIntentActivities(pdfIntent,PackageManager.MATCH_DEFAULT_ONLY);


                        Intent target = new Intent();
                        target.setAction(Intent.ACTION_VIEW);
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getApplicationContext().getPackageName() + ".provider", new File(pdfFile + "/" + fileName));
                            Logger.debug("uri",uri.getPath());
                            target.setDataAndType(uri, "application/pdf");
                            target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intent = Intent.createChooser(target, "Choose App");
                            startActivity(intent);

                        }else{
                            uri = Uri.fromFile(new File(pdfFile + "/" + fileName));
                            Logger.debug("uri",uri.getPath());
                            target.setDataAndType(uri,"application/pdf");
                            Intent intent = Intent.createChooser(target, "Choose App");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError() {
                        // On failure only the dialog is closed; nothing is reported to the user.
                        progressDialog.dismiss();
                    }
                });


            }
        });
        return rootView;
    }

}
