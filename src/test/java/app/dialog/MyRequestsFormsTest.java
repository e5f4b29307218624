package app.dialog;

import static app.dialog.MyRequestsTestSupport.host;
import static app.dialog.MyRequestsTestSupport.message;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomExpandableListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.belnovo.BelnoVoFragment;
import app.belnovo.BelnoVoRequestFragment;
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

    /** The form that BaseActivityHome.showHrFragment opens for a type. */
    static Fragment form(int type) {
        switch (type) {
            case 0: return new app.leave.LeaveRequestFragment2();
            case 1: return new app.vacation.VacationRequestFragment();
            case 2: return new app.overtime.OvertimeRequestFragment();
            case 6: return new app.requests.MiscRequestFragment();
            case 9: return BelnoVoRequestFragment.newInstance();
            case 10: return new app.vacation3.VacationRequestFragment();
            case 11: return new app.resignation.ResignationFragment2();
            case 12: return new app.note.add.AddNoteFragment();
            case 13: return new app.resignation2.LeaveRequestFragment();
            default: return new app.newbaby.NewBabyFragment();
        }
    }

    /** Opens the form of a showHrFragment type, taps its submit button and returns the message shown. */
    static String submitEmpty(int type) throws Exception {
        Fragment form = form(type);
        FragmentActivity activity = host(form, "1002", "Omar2024");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        return message(activity.getSupportFragmentManager());
    }

    static String required() {
        return ErrorMessages.getMessage(org.robolectric.RuntimeEnvironment.getApplication(), ErrorMessages.REQUIRED_FIELDS);
    }

    /** The request list popup of a type, opened from the hub, once it has loaded. */
    static CustomExpandableListView history(String employee, String password, int type) throws Exception {
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = host(hub, employee, password);
        hub.showHistory(type);
        settle(() -> false);
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RequestsFragment.createHistory(type).getClass().getName());
        settle(() -> false);
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    @Test
    public void noteIsSentAndListed() throws Exception {
        Fragment note = form(12);
        FragmentActivity activity = host(note, "1003", "Lina2024");
        ((EditText) note.getView().findViewById(R.id.resonEdtTxt)).setText("Parking card renewal");
        note.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        assertEquals(1, history("1003", "Lina2024", 12).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void pfWithdrawalIsSentListedAndWithdrawn() throws Exception {
        Fragment pf = form(9);
        FragmentActivity activity = host(pf, "1001", "Sara2024");
        View form = pf.getView();
        assertTrue(((TextView) form.findViewById(R.id.pfBalanceTxt)).getText().toString().contains("5400.00"));
        ((EditText) form.findViewById(R.id.withdrawAmountEdtTxt)).setText("1000");
        form.findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        assertEquals(ErrorMessages.getMessage(activity, ErrorMessages.REQUEST_SENT), message(activity.getSupportFragmentManager()));

        CustomExpandableListView list = history("1001", "Sara2024", 9);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        BelnoVoFragment popup = (BelnoVoFragment) ((FragmentActivity) list.getContext()).getSupportFragmentManager().findFragmentByTag(BelnoVoFragment.class.getName());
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
