/*
 * Offers an app update and opens a store page when the user chooses to download. onCreateView
 * colours one phrase of the message with the theme colour and wires the download and close
 * buttons, which only set skipUpdate and dismiss. onDismiss acts on that flag, while
 * onActivityCreated sizes the window relative to the screen width.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;

import app.util2.AppUtils;

// get new version dialog
public class NewVersionDialog extends DialogFragment {

    /**
     * Starts true, so dismissing by back press without pressing either button counts as skipping
     * the update.
     */
    public boolean skipUpdate = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Rect mRect = new Rect();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int dialogWidth;
        // The width is 80% of the screen width, raised to 90% in portrait, with the cast dropping
        // any fraction. For example, a 1080 px wide portrait screen gives 972 px, and a 2000 px
        // wide landscape screen gives 1600 px.
        dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);

        // portrait orientation gets a wider dialog
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        getDialog().getWindow().setLayout(dialogWidth, params.height);
        getDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_version_app, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Button btDownload = (Button) rootView.findViewById(R.id.download);

        // get splitable values form string resources
        String newAppStrin = getString(R.string.ready_for_a_new_mobile_app_that_s_faster_easier_and_a_lot_more_fun2);
        SpannableString spannableString = new SpannableString(newAppStrin);
        // Finds the highlighted phrase inside the full sentence, so the new_app_text string must
        // occur in it. The span then covers exactly that phrase's length.
        int start = newAppStrin.indexOf(getString(R.string.new_app_text));
        int end = start + getString(R.string.new_app_text).length();
        // theme color
        int brandColor = AppUtils.getThemeColor(getActivity(),true);
        spannableString.setSpan(new ForegroundColorSpan(brandColor), start, end, 0);

        TextView newAppText = (TextView) rootView.findViewById(R.id.new_app_text);
        newAppText.setText(spannableString);

        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipUpdate = false;
                dismiss();
            }
        });

        ImageView skip = rootView.findViewById(R.id.close);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipUpdate = true;
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!skipUpdate) {
            if (AppUtils.isGoogleServicesAvailable(getActivity())) {
                Uri uri = Uri.parse("market://details?id=com.fenrevan.mename");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(goToMarket);
            } else {
                String huawei = "https://appgallery.huawei.com/#/app/com.fenrevan.mename";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(huawei));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates to the superclass and saves no state of its own, so skipUpdate returns to
        // true when the fragment is recreated.
        super.onSaveInstanceState(outState);
    }

}
