package vacation;

import app.dialog.MenuRequestsFragment;

/**
 * The side menu's vacation screen: the vacation and compound vacation forms and their request lists,
 * as rows of the "My Requests" hub.
 */
public class VacationMainFragment extends MenuRequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{1, 10};
    }
}
