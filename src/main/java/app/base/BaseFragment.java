package app.base;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the request screens. They open either as a dialog (show) or inside a screen's
 * container, where DialogFragment makes no dialog. It holds the inflated root view, the onSetup
 * hook that onCreateView ends with, and the hooks through which the request list rows
 * (RequestsAdapter) ask the screen to withdraw a request, to ask for its cancellation or to
 * print its form. A screen that lists requests overrides the hooks it offers.
 */
public class BaseFragment extends DialogFragment {

    public ViewGroup rootView;

    /**
     * Empty hook, called by screens at the end of onCreateView.
     */
    public void onSetup() {

    }

    /**
     * Withdraws the workflow request of a row. The base does nothing.
     *
     * @param view the tapped button
     * @param workflowSerial the request's WF_serial
     * @param workflowBranchCode the request's workflowBranchCode
     */
    public void withdrawRequest(View view, String workflowSerial, String workflowBranchCode) {

    }

    /**
     * Asks for the cancellation of an approved request. The base does nothing.
     *
     * @param view the tapped button
     * @param workflowSerial the request's WF_serial
     * @param workflowBranchCode the request's workflowBranchCode
     * @param transactionType the request's transactionType
     */
    public void requestCancellation(View view, String workflowSerial, String workflowBranchCode,
                                    String transactionType) {

    }

    /**
     * Opens the printable form of a request. The base does nothing.
     *
     * @param view the tapped button
     * @param workflowSerial the request's WF_serial
     * @param employeeCode the logged-in employee's code, or null
     * @param relatedLetter the request's related_letter
     */
    public void printForm(View view, String workflowSerial, String employeeCode, String relatedLetter) {

    }

    /**
     * The dialog of this fragment (requireDialog), under the names the screens use for it.
     */
    public Dialog getHostActivity() {
        return requireDialog();
    }

    public Dialog getBaseActivity() {
        return requireDialog();
    }

    public Dialog getHostDialog() {
        return requireDialog();
    }

    /**
     * Gravity of the dialog window; Gravity.CENTER unless a screen overrides it.
     */
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    /**
     * Divisor of the screen width for a dialog window that the screen has not sized itself:
     * 1.1 makes it about 91% of the screen wide. The default 1 leaves the width as it is.
     */
    public float getDialogSizeFactor() {
        return 1f;
    }

    /**
     * When shown as a dialog, applies getDialogGravity and, if the screen set no width of its own
     * (the window is still MATCH_PARENT or WRAP_CONTENT wide), the width from getDialogSizeFactor.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (!getShowsDialog() || dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setGravity(getDialogGravity());
        float factor = getDialogSizeFactor();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (factor > 0 && factor != 1f && attributes.width < 0) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels / factor);
            window.setLayout(width, attributes.height);
        }
    }
}
