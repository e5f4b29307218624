/*
 * Asks whether to remember the login. On either answer it saves the employee code and password
 * through LocalStore, with "1" for yes and "2" for no, then opens home through the LoginActivity
 * host, dismisses itself, finishes that activity and sets AppUtils.sessionFlag. Dismissing with
 * the back key takes neither path, so nothing is saved.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.LoginActivity;

import app.util2.AppUtils;
import app.util2.LocalStore;

/**
 * Dialog asking the user whether the app should remember their credentials.
 *
 * Caller must put "employeeCode" and "password" in the arguments bundle.
 */
public class RememberMeDialog extends DialogFragment {


    /**
     * Filled on each yes tap from the default shared preferences.
     */
    public SharedPreferences preferences;
    /**
     * Read from "changePasswordVersion" on the yes tap; false when the key is absent.
     */
    public Boolean changePasswordFlag;
    /**
     * Created in onCreateView and reached by the click listeners through getSettings.
     */
    public LocalStore settings;


    /**
     * Stores the bundle as fragment arguments, so the framework keeps it if the dialog is
     * recreated.
     */
    public static RememberMeDialog newInstance(Bundle args) {
        RememberMeDialog f = new RememberMeDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.dialog_remember_me_layout, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps are ignored, so the user has to pick an answer or press back.
        getDialog().setCanceledOnTouchOutside(false);
        // Either value is null if the caller left it out, and it is saved as it is.
        final String employeeCode = getArguments().getString("employeeCode");
        final String password = getArguments().getString("password");

        settings = new LocalStore(getActivity());

        ImageButton yes = (ImageButton) view.findViewById(R.id.yesButton);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /**
                 * check for latest change version changePasswordVersion
                 */

                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                changePasswordFlag = preferences.getBoolean("changePasswordVersion", false);


                if (changePasswordFlag) {
                    // The third argument is "1" on this path and "2" on the no path; both paths
                    // store the same code and password.
                    getSettings(RememberMeDialog.this).saveLoginValues(employeeCode, password, "1");
                } else {
                    getSettings(RememberMeDialog.this).saveLoginValues(employeeCode, password, "1");
                }


                ((LoginActivity) getActivity()).openHome();
                // Home is opened before the dialog goes away and the login activity finishes, so
                // the next screen starts while the host is still attached.
                dismiss();
                getActivity().finish();
                // Set on both paths after the host has been asked to finish.
                AppUtils.sessionFlag = true;

            }
        });

        ImageButton no = (ImageButton) view.findViewById(R.id.noButton);
        no.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {

                                      getSettings(RememberMeDialog.this).saveLoginValues(employeeCode, password, "2");
                                      ((LoginActivity) getActivity()).openHome();
                                      dismiss();
                                      getActivity().finish();
                                      AppUtils.sessionFlag = true;

                                  }
                              }
        );


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Copies the window's current attributes and overrides only width and height, so the
        // dialog spans the screen width and wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int windowSize = getResources().getDisplayMetrics().widthPixels;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            windowSize = getResources().getDisplayMetrics().widthPixels;

        getDialog().getWindow().setAttributes(lp);
        // The back key may dismiss the dialog even though outside taps can't.
        getDialog().setCancelable(true);


    }

    /**
     * Returns null if called before onCreateView has run.
     */
    public static LocalStore getSettings(RememberMeDialog dialog) {
        return dialog.settings;
    }

    /**
     * Adds nothing, because the arguments bundle already carries the code and password across
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstState) {
        super.onSaveInstanceState(savedInstState);

    }
}
