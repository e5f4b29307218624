/*
 * Asks the user to confirm logout and acts on the answer only when the dialog closes. The yes and
 * no buttons just set logoutConfirmed and dismiss. onDismiss then, when the flag is true, opens
 * LoginActivity with logout extras and finishes the current activity. Closing by back press leaves
 * the flag false, so it does not log out.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.LoginActivity;

/*
 This dialog used for logout
 */
public class LogoutDialog extends DialogFragment {

    public boolean logoutConfirmed = false; // to logout always false by default

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_logout_layout, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // yes for logout
        ImageButton yesButton = rootView.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutConfirmed = true;
                dismiss();
            }
        });

        // No, continue
        ImageButton noButton = rootView.findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutConfirmed = false;
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Runs on every dismissal, however it happens. The extras tell LoginActivity that this is a
     * logout and that no session-timeout dialog should be shown.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (logoutConfirmed) {
            Intent in = new Intent(getActivity(), LoginActivity.class);
            in.putExtra("logout","logout");
            in.putExtra("showSessionTimeOutDialog", false);
            startActivity(in);
            // Finishing the current activity means back from the login screen does not return to
            // it.
            getActivity().finish();
        }
    }

    /**
     * Makes the window span the full width with height wrapping its content, and lets back press
     * cancel it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

}
