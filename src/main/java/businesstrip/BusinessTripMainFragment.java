package businesstrip;

import androidx.fragment.app.DialogFragment;

import app.dialog.RequestsFragment;

/**
 * The side menu's business trip screen: the business trip request form and its request list,
 * as a row of the "My Requests" hub.
 */
public class BusinessTripMainFragment extends RequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{7};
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
