package app.timesheet;

import java.io.Serializable;

/**
 * Told by the team timesheet approval screen's adapter and dialogs that an approval went through,
 * so the screen reloads its list. The dialogs keep it in their saved state, hence Serializable.
 */
public interface ApprovalCallback extends Serializable {

    /** A day or a single entry was approved or rejected from the list. */
    void onApprovalComplete();

    /** A suggested transaction (no update / overtime) was submitted from its dialog. */
    void onApproved();

    /** A leave was submitted from the update-leave dialog. */
    void refreshData();
}
