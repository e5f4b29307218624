package loan;

import app.dialog.MenuRequestsFragment;

/**
 * The side menu's loan screen: the loan, PF loan and PF withdrawal forms and their request lists,
 * as rows of the "My Requests" hub.
 */
public class LoanMainFragment extends MenuRequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{3, 8, 9};
    }
}
