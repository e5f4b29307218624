package training;

import app.dialog.MenuRequestsFragment;

/**
 * The side menu's training screen: the training request form and its request list, as a row of the "My
 * Requests" hub.
 */
public class TrainingMainFragment extends MenuRequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{5};
    }
}
