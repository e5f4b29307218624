package app.listener;

import android.view.View;

/** A request list's approve and reject actions on one request row. */
public interface RequestActionListener {

    void approveRequest(View view, String transactionId, String tableName);

    void rejectRequest(View view, String transactionId, String tableName, String approvalType);
}
