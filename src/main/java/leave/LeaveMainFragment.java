package leave;

import app.dialog.MenuRequestsFragment;

/**
 * The side menu's leave screen: the leave request and special leave forms and their request lists,
 * as rows of the "My Requests" hub.
 */
public class LeaveMainFragment extends MenuRequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{0, 13};
    }
}
