package businesstrip;

import app.dialog.MenuRequestsFragment;

/**
 * The side menu's business trip screen: the business trip request form and its request list,
 * as a row of the "My Requests" hub.
 */
public class BusinessTripMainFragment extends MenuRequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{7};
    }
}
