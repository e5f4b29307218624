package vacation;

import androidx.fragment.app.DialogFragment;

import app.dialog.RequestsFragment;

/**
 * The side menu's vacation screen: the vacation and compound vacation forms and their request lists,
 * as rows of the "My Requests" hub.
 */
public class VacationMainFragment extends RequestsFragment {

    @Override
    public int[] getTypes() {
        return new int[]{1, 10};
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
