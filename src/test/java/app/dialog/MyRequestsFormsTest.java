package app.dialog;

import static app.dialog.MyRequestsTestSupport.home;
import static app.dialog.MyRequestsTestSupport.message;
import static app.dialog.MyRequestsTestSupport.screen;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.belnovo.BelnoVoFragment;
import app.util2.ErrorMessages;

/** The request forms: what they send is kept and listed; an empty required field shows the code's message. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsFormsTest {

    @BeforeClass
    public static void start() throws Exception {
        MyRequestsTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        MyRequestsTestSupport.server.stop();
    }

    /** Opens the form of a showHrFragment type, taps its submit button and returns the message shown. */
    static String submitEmpty(int type) throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showHrFragment(type);
        settle(() -> false);
        screen(home).getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home.getSupportFragmentManager()) != null);
        return message(home.getSupportFragmentManager());
    }

    static String required() {
        return ErrorMessages.getMessage(org.robolectric.RuntimeEnvironment.getApplication(), ErrorMessages.REQUIRED_FIELDS);
    }

    /** The request list popup of a type, opened from the hub, once it has loaded. */
    static CustomExpandableListView history(BaseActivityHome home, int type) throws Exception {
        home.showMenuFragment(3);
        settle(() -> false);
        ((RequestsFragment) screen(home)).showHistory(type);
        settle(() -> false);
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(RequestsFragment.createHistory(type).getClass().getName());
        settle(() -> false);
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    @Test
    public void noteIsSentAndListed() throws Exception {
        BaseActivityHome home = home("1003", "Lina2024");
        home.showHrFragment(12);
        settle(() -> false);
        View form = screen(home).getView();
        ((EditText) form.findViewById(R.id.resonEdtTxt)).setText("Parking card renewal");
        form.findViewById(R.id.submitButton).performClick();
        settle(() -> message(home.getSupportFragmentManager()) != null);
        assertEquals(1, history(home, 12).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pfWithdrawalIsSentListedAndWithdrawn() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showHrFragment(9);
        settle(() -> false);
        View form = screen(home).getView();
        assertTrue(((TextView) form.findViewById(R.id.pfBalanceTxt)).getText().toString().contains("5400.00"));
        ((EditText) form.findViewById(R.id.withdrawAmountEdtTxt)).setText("1000");
        form.findViewById(R.id.submitButton).performClick();
        settle(() -> message(home.getSupportFragmentManager()) != null);
        assertEquals(ErrorMessages.getMessage(home, ErrorMessages.REQUEST_SENT), message(home.getSupportFragmentManager()));

        CustomExpandableListView list = history(home, 9);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        BelnoVoFragment popup = (BelnoVoFragment) home.getSupportFragmentManager().findFragmentByTag(BelnoVoFragment.class.getName());
        popup.withdrawRequest(list, "1", "1");
        settle(() -> false);
        assertEquals("4", app.util2.AppUtils.getRequestValue((com.fenrevan.android.mename.bean.RequestsItem) popup.requestItems.get(0), "workflowStatus"));
    }

    @Test
    public void pfWithdrawalWithoutAnAmountShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(9));
    }

    @Test
    public void emptyLeaveRequestShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(0));
    }

    @Test
    public void emptyVacationRequestShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(1));
    }

    @Test
    public void emptyOvertimeRequestShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(2));
    }

    @Test
    public void emptyMiscRequestShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(6));
    }

    @Test
    public void emptyCompoundVacationShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(10));
    }

    @Test
    public void emptyResignationShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(11));
    }

    @Test
    public void emptyNoteShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(12));
    }

    @Test
    public void emptySpecialLeaveShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(13));
    }

    @Test
    public void emptyNewBabyRequestShowsTheRequiredMessage() throws Exception {
        assertEquals(required(), submitEmpty(14));
    }
}
