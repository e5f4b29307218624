package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.base.BaseListFragment;
import app.pfwithdraw.PfWithdrawRequestsFragment;
import app.claims.ClaimsFragment;
import app.expenses.BusinessTripFragment2;
import app.leave.LeaveRequestFragment;
import app.loanrequest.PfLoanRequestsFragment;
import app.overtime.OvertimeRequestsFragment;
import app.resignation.ResignationFragment;
import app.resignation2.ResignationRequestsFragment;
import app.text.SettingsStore;
import app.vacation3.CompoundVacationFragment;
import loanrequest.LoanRequestsFragment;

/**
 * The "My Requests" hub (home tile 3). One row per request type that the user's site-object
 * settings enable: "New" opens the type's form through BaseActivityHome.showHrFragment(type), and
 * "History" shows the type's request list as a popup. Only one popup opens at a time; each popup
 * calls resetPopupGuard() when it pauses, which allows the next one.
 */
public class RequestsFragment extends BaseListFragment {

    /**
     * Site-object setting that enables each showHrFragment type (index = type). Overtime (857),
     * miscellaneous (514), loans (711), claims (1092), business trip (781) and training (505) are
     * the codes their own forms read; leave, vacation and the other request kinds take the
     * remaining codes of the tile (502, 503, 922).
     */
    public static final String[] TYPE_SETTINGS = {"502", "503", "857", "711", "1092", "505", "514", "781",
            "711", "922", "503", "922", "922", "922", "922"};

    public static final int[] TYPE_TITLES = {R.string.req_type_leave, R.string.req_type_vacation,
            R.string.req_type_overtime, R.string.req_type_loan, R.string.req_type_claim,
            R.string.req_type_training, R.string.req_type_misc, R.string.req_type_business_trip,
            R.string.req_type_pf_loan, R.string.req_type_pf_withdraw, R.string.req_type_compound_vacation,
            R.string.req_type_resignation, R.string.req_type_note, R.string.req_type_special_leave,
            R.string.req_type_new_baby};

    public boolean popupShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.my_requests_hub, container, false);
        LinearLayout list = rootView.findViewById(R.id.requestTypesContainer);
        for (int type : getTypes()) {
            if (!SettingsStore.load(getActivity(), TYPE_SETTINGS[type]).isEnabled()) {
                continue;
            }
            final int requestType = type;
            View row = inflater.inflate(R.layout.my_requests_hub_row, list, false);
            ((TextView) row.findViewById(R.id.requestTypeTitle)).setText(TYPE_TITLES[type]);
            Button newButton = row.findViewById(R.id.newRequestButton);
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivityHome) getActivity()).showHrFragment(requestType);
                }
            });
            Button historyButton = row.findViewById(R.id.requestHistoryButton);
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHistory(requestType);
                }
            });
            row.setTag(requestType);
            list.addView(row);
        }
        rootView.findViewById(R.id.noDataText).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        onSetup();
        return rootView;
    }

    /**
     * The showHrFragment types this screen offers (the hub: all of them).
     */
    public int[] getTypes() {
        int[] types = new int[TYPE_SETTINGS.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = i;
        }
        return types;
    }

    /**
     * The request list of a showHrFragment type, or null for a type without one.
     */
    public static DialogFragment createHistory(int type) {
        switch (type) {
            case 0: return new LeaveRequestFragment();
            case 1: return new app.vacation.OnlineRequestsFragment();
            case 2: return new OvertimeRequestsFragment();
            case 3: return new LoanRequestsFragment();
            case 4: return new ClaimsFragment();
            case 5: return new app.training.OnlineRequestsFragment();
            case 6: return new app.requests.RequestsFragment();
            case 7: return new BusinessTripFragment2();
            case 8: return new PfLoanRequestsFragment();
            case 9: return new PfWithdrawRequestsFragment();
            case 10: return new CompoundVacationFragment();
            case 11: return new ResignationFragment();
            case 12: return new app.note.add.OnlineRequestsFragment();
            case 13: return new ResignationRequestsFragment();
            case 14: return new app.newbaby.RequestsFragment();
            default: return null;
        }
    }

    /**
     * Shows the type's request list as a popup unless one is already showing.
     */
    public void showHistory(int type) {
        if (popupShown) {
            return;
        }
        DialogFragment history = createHistory(type);
        if (history == null) {
            return;
        }
        popupShown = true;
        history.show(getActivity().getSupportFragmentManager(), history.getClass().getName());
    }

    /**
     * Called by a request list popup when it pauses, so that the next popup may open.
     */
    public void resetPopupGuard() {
        popupShown = false;
    }
}
