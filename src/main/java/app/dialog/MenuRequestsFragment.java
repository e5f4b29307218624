package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * A side menu screen that offers some rows of the "My Requests" hub (the types of getTypes()).
 */
public class MenuRequestsFragment extends RequestsFragment {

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
