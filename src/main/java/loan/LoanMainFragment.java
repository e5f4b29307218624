package loan;

import androidx.fragment.app.DialogFragment;

import app.dialog.RequestsFragment;

/**
 * The side menu's loan screen: the loan, PF loan and PF withdrawal forms and their request lists,
 * as rows of the "My Requests" hub.
 */
public class LoanMainFragment extends RequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{3, 8, 9};
    }

    /**
     * The lists look the hub up by its own tag to reset its guard, so here a list opens unless the
     * same list is already showing.
     */
    @Override
    public void showHistory(int type) {
        DialogFragment history = createHistory(type);
        String tag = history.getClass().getName();
        if (getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
            history.show(getActivity().getSupportFragmentManager(), tag);
        }
    }
}
