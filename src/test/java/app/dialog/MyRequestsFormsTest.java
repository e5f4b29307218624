package app.dialog;

import static app.dialog.MyRequestsTestSupport.host;
import static app.dialog.MyRequestsTestSupport.message;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.TimePickerFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.belnovo.BelnoVoFragment;
import app.belnovo.BelnoVoRequestFragment;
import app.util2.AppUtils;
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
    static DialogFragment history(String employee, String password, int type) throws Exception {
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = host(hub, employee, password);
        hub.showHistory(type);
        settle(() -> false);
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RequestsFragment.createHistory(type).getClass().getName());
        settle(() -> false);
        return popup;
    }

    static CustomExpandableListView list(DialogFragment popup) {
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    @Test
    public void noteIsSentAndListed() throws Exception {
        Fragment note = form(12);
        FragmentActivity activity = host(note, "1003", "Lina2024");
        ((EditText) note.getView().findViewById(R.id.resonEdtTxt)).setText("Parking card renewal");
        note.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        assertEquals(1, list(history("1003", "Lina2024", 12)).getExpandableListAdapter().getGroupCount());
    }

    /** Opens the form's type list (loaded from the server) and picks its first entry. */
    static void pickFirstType(Fragment form) throws Exception {
        form.getView().findViewById(R.id.leaveTypeLinearLayout).performClick();
        settle(() -> ((ListView) form.getView().findViewById(R.id.leaveTypeListView)).getAdapter() != null);
        ListView types = form.getView().findViewById(R.id.leaveTypeListView);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
    }

    /** Opens a time field's picker and sets the hour in it. */
    static void pickTime(Fragment form, int field, String tag, int hour) throws Exception {
        form.getView().findViewById(field).performClick();
        settle(() -> false);
        TimePickerFragment picker = (TimePickerFragment) form.getChildFragmentManager().findFragmentByTag(tag);
        picker.timeSetListener.onTimeSet(null, hour, 0);
        picker.dismiss();
        settle(() -> false);
    }

    /** Opens a date field's picker and sets the date in it (month from 0). */
    static void pickDate(Fragment form, int field, String tag, int year, int month, int day) throws Exception {
        form.getView().findViewById(field).performClick();
        settle(() -> false);
        DatePickerFragment picker = (DatePickerFragment) form.getChildFragmentManager().findFragmentByTag(tag);
        picker.dateSetListener.onDateSet(null, year, month, day);
        picker.dismiss();
        settle(() -> false);
    }

    /** A vacation form with its first type and the dates picked, submitted; returns the message shown. */
    static String submitVacation(int type, int fromDay, int toDay) throws Exception {
        Fragment vacation = form(type);
        FragmentActivity activity = host(vacation, "1002", "Omar2024");
        vacation.getView().findViewById(R.id.vacationTypeLinearLayout).performClick();
        settle(() -> ((ListView) vacation.getView().findViewById(R.id.vacationTypeListView)).getAdapter() != null);
        ListView types = vacation.getView().findViewById(R.id.vacationTypeListView);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        pickDate(vacation, R.id.fromDateLinearLayout, "fromdate", 2030, 0, fromDay);
        pickDate(vacation, R.id.toDateLinearLayout, "todate", 2030, 0, toDay);
        vacation.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        return message(activity.getSupportFragmentManager());
    }

    @Test
    public void overtimeRequestIsSentAndListed() throws Exception {
        Fragment overtime = form(2);
        FragmentActivity activity = host(overtime, "1002", "Omar2024");
        overtime.getView().findViewById(R.id.overtimeTypeLinearLayout).performClick();
        settle(() -> ((ListView) overtime.getView().findViewById(R.id.overtimeTypeListView)).getAdapter() != null);
        ListView types = overtime.getView().findViewById(R.id.overtimeTypeListView);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        pickTime(overtime, R.id.fromTimeLinearLayout, "fromtime", 17);
        pickTime(overtime, R.id.toTimeLinearLayout, "totime", 19);
        overtime.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        assertEquals("Overtime request sent", message(activity.getSupportFragmentManager()));
        assertEquals(1, list(history("1002", "Omar2024", 2)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void vacationRequestIsSentAndListed() throws Exception {
        assertEquals("Vacation request sent", submitVacation(1, 10, 12));
        assertEquals(1, list(history("1002", "Omar2024", 1)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void compoundVacationIsSentAndListed() throws Exception {
        assertTrue(submitVacation(10, 10, 12) != null);
        assertEquals(1, list(history("1002", "Omar2024", 10)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void vacationEndingBeforeItStartsShowsTheDateOrderMessage() throws Exception {
        assertEquals(ErrorMessages.getMessage(org.robolectric.RuntimeEnvironment.getApplication(), ErrorMessages.DATE_ORDER), submitVacation(1, 12, 10));
    }

    /** Picks the form's first type, submits it and returns the message shown. */
    static String submitFirstType(Fragment form, String employee, String password) throws Exception {
        FragmentActivity activity = host(form, employee, password);
        pickFirstType(form);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        return message(activity.getSupportFragmentManager());
    }

    @Test
    public void resignationIsSentAndListed() throws Exception {
        assertEquals(ErrorMessages.getMessage(org.robolectric.RuntimeEnvironment.getApplication(), ErrorMessages.RESIGNATION_SENT),
                submitFirstType(form(11), "1003", "Lina2024"));
        assertEquals(1, list(history("1003", "Lina2024", 11)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void specialLeaveIsSentAndListed() throws Exception {
        submitFirstType(form(13), "1001", "Sara2024");
        assertEquals(1, list(history("1001", "Sara2024", 13)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void leaveRequestIsSentAndListed() throws Exception {
        Fragment leave = form(0);
        FragmentActivity activity = host(leave, "1002", "Omar2024");
        pickFirstType(leave);
        pickTime(leave, R.id.fromTimeLinearLayout, "fromtime", 9);
        pickTime(leave, R.id.toTimeLinearLayout, "totime", 11);
        leave.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(activity.getSupportFragmentManager()) != null);
        assertEquals(ErrorMessages.getMessage(activity, ErrorMessages.LEAVE_SENT), message(activity.getSupportFragmentManager()));
        assertEquals(1, list(history("1002", "Omar2024", 0)).getExpandableListAdapter().getGroupCount());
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

        BelnoVoFragment popup = (BelnoVoFragment) history("1001", "Sara2024", 9);
        assertEquals(1, list(popup).getExpandableListAdapter().getGroupCount());
        RequestsItem sent = (RequestsItem) popup.requestItems.get(0);
        popup.withdrawRequest(list(popup), AppUtils.getRequestValue(sent, "WF_serial"), AppUtils.getRequestValue(sent, "workflowBranchCode"));
        settle(() -> false);
        assertEquals("4", AppUtils.getRequestValue((RequestsItem) popup.requestItems.get(0), "workflowStatus"));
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
    public void miscRequestWithoutItsAttachmentShowsTheRequiredCount() throws Exception {
        String attachments = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.maxattachmentmustupload);
        assertEquals(attachments + "1", submitEmpty(6));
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
