package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Approvals and the notification panel in the local stand-in of the HR server. A manager's
 * approvals are the pending requests of the team (what the request forms kept under
 * {@link RequestsEndpoints#KIND}) and the seed's "approvals" workflows; approve (2, -3) and reject
 * (3) settle them, consult (-2) adds to their consultation history, delegate (-4) hands them to
 * another employee. Recommendations, business trips to approve, the resumption lists and the
 * detail dialogs come from the seed's "approvals"; what is sent is kept, so the lists show it.
 */
public final class ApprovalsEndpoints implements Endpoints {
    /** Store kind of the seed workflows (copied at start, so actions change them). */
    static final String KIND = "approvals";
    static final String RESUMPTIONS = "resumptionsSent";

    @Override
    public void register(Map<String, Handler> table, Store store) {
        for (String list : new String[]{"workflows", "recommendations", "businessTrips"}) {
            for (JsonElement e : seed(store, list, new JsonArray()).getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("list", list);
                store.add(KIND, row);
            }
        }
        table.put("getWorkflowsAPI", r -> workflows(r, store));
        table.put("workflowApprovalAPI", r -> workflowApproval(r, store));
        table.put("businessTripResumptionAPI", r -> businessTrips(r, store));
        table.put("GetConsultEmpsAPI", r -> RequestsEndpoints.employees(r, store));
        table.put("GetDelegateEmpsAPI", r -> RequestsEndpoints.employees(r, store));
        table.put("GetVacationResumptionAPI", r -> resumptions(r, store, "vacationResumptions", "TransID"));
        table.put("GetBusinessTripResumptionAPI", r -> resumptions(r, store, "businessTripResumptions", "Serial"));
        table.put("VacationResumptionAPI", r -> resume(r, store, "vacationResumptions", "VacationDate"));
        table.put("TripResumptionAPI", r -> resume(r, store, "businessTripResumptions", "StartDate"));
        table.put("GetFinancialClaimDetailsAPI", r -> details(r, store, "financialClaimDetails"));
        table.put("getUpgradeDetails", r -> details(r, store, "upgradeDetails"));
        table.put("getWorkflowDetailsAPI", r -> details(r, store, "attendanceDetails"));
    }

    static JsonElement seed(Store s, String name, JsonElement fallback) {
        JsonObject part = s.seed().getAsJsonObject("approvals");
        return part != null && part.has(name) ? part.get(name) : fallback;
    }

    /** The manager of an employee: the seed employee whose team holds the code. */
    static String managerOf(Store s, String code) {
        for (JsonElement e : s.seed().getAsJsonArray("employees")) {
            if (s.inTeam(e.getAsJsonObject(), code)) return str(e.getAsJsonObject(), "code");
        }
        return "";
    }

    static String nameOf(Store s, String code) {
        JsonObject employee = s.employee(code);
        JsonObject user = employee == null ? null : s.user(employee);
        return user == null ? code : str(user, "englishName");
    }

    /** Who is to act on a row now: whom it was delegated to, else its approver, else the manager. */
    static String approverOf(Store s, JsonObject row) {
        if (!str(row, "delegatedTo").isEmpty()) return str(row, "delegatedTo");
        if (!str(row, "approver").isEmpty()) return str(row, "approver");
        return managerOf(s, str(row, "employeeCode"));
    }

    /** A request form's row kept by the requests part, pending and waiting for this approver. */
    static boolean pendingRequest(Store s, JsonObject row, String approver) {
        return str(row, "workflowStatus").equals("1") && approverOf(s, row).equals(approver);
    }

    /** The rows of a list that wait for the logged-in employee (requests too for "workflows"). */
    static List<JsonObject> waiting(Store s, String approver, String list, String subordinate) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.list(KIND)) {
            if (str(row, "list").equals(list) && str(row, "status").isEmpty()
                    && approverOf(s, row).equals(approver)) rows.add(row);
        }
        if (list.equals("workflows")) {
            for (JsonObject row : s.list(RequestsEndpoints.KIND)) {
                if (pendingRequest(s, row, approver)) rows.add(row);
            }
        }
        if (!subordinate.isEmpty()) rows.removeIf(row -> !str(row, "employeeCode").equals(subordinate));
        return rows;
    }

    /** One workflow as the approval lists read it: plain keys for the row, {text, value} for the details. */
    static JsonObject workflow(Store s, JsonObject row, String branch, int count) {
        JsonObject o = new JsonObject();
        String code = str(row, "employeeCode");
        o.addProperty("WF_serial", str(row, "WF_serial"));
        o.addProperty("internal_serial", str(row, "WF_serial"));
        o.addProperty("workflowBranchCode", branch);
        o.addProperty("workflowEmployeeCode", code);
        o.addProperty("workflowEmployeeName", nameOf(s, code));
        JsonElement type = row.get("transactionDescription");
        o.addProperty("workFlowType", type != null && type.isJsonObject()
                ? str(type.getAsJsonObject(), "value") : str(row, "workFlowType"));
        o.addProperty("recordDesc", str(row, "recordDesc"));
        o.addProperty("transactionCode", str(row, "transactionType").isEmpty() ? str(row, "transactionCode") : str(row, "transactionType"));
        o.addProperty("transactionDate", str(row, "recordDesc"));
        o.addProperty("app_serial", str(row, "app_serial"));
        // A seed row may hide consult and delegate or be a committee's (committeeType 4: approve only).
        o.addProperty("show_consult_with", row.has("show_consult_with") ? str(row, "show_consult_with") : "1");
        o.addProperty("show_delegate", row.has("show_delegate") ? str(row, "show_delegate") : "1");
        o.addProperty("committeeType", row.has("committeeType") ? str(row, "committeeType") : "0");
        // The business trip approvals' row header.
        o.addProperty("employeeName", nameOf(s, code));
        o.addProperty("transactionType", o.get("workFlowType").getAsString());
        o.addProperty("numberOfRecords", String.valueOf(count));
        JsonObject fields = row.has("fields") ? row.getAsJsonObject("fields") : row;
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (e.getValue().isJsonObject() && !e.getKey().equals("transactionDescription")
                    && !e.getKey().equals("workflowStatusDescription")) o.add(e.getKey(), e.getValue().deepCopy());
        }
        o.add("ManagerComments", TimeEndpoints.item("Manager comments", ""));
        o.getAsJsonObject("ManagerComments").add("value", row.has("ManagerComments") ? row.get("ManagerComments").deepCopy() : new JsonArray());
        o.add("ConsultationHistory", TimeEndpoints.item("Consultation history", ""));
        o.getAsJsonObject("ConsultationHistory").add("value", row.has("ConsultationHistory") ? row.get("ConsultationHistory").deepCopy() : new JsonArray());
        return o;
    }

    /** Pages of resultPerPage (15 when not sent) as an object keyed by workflow serial. */
    static String page(Request r, Store s, List<JsonObject> rows) {
        JsonObject o = new JsonObject();
        int size = r.var("resultPerPage").isEmpty() ? 15 : Integer.parseInt(r.var("resultPerPage"));
        int page = r.var("pageNum").isEmpty() ? 1 : Integer.parseInt(r.var("pageNum"));
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            JsonObject row = rows.get(i);
            o.add(str(row, "WF_serial"), workflow(s, row, r.var("branchCode"), rows.size()));
        }
        return o.toString();
    }

    /** My approvals (or one member's with Subordinate), or the recommendations with recommended=1. */
    static String workflows(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return "[]";
        String list = r.var("recommended").equals("1") ? "recommendations" : "workflows";
        return page(r, s, waiting(s, str(employee, "code"), list, r.var("Subordinate")));
    }

    /** The business trips to approve; with update=1 the trip wf_serial gets the status sent. */
    static String businessTrips(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return "[]";
        if (r.var("update").equals("1")) {
            JsonObject row = find(s, waiting(s, str(employee, "code"), "businessTrips", ""), r.var("wf_serial"));
            if (row == null) return RequestsEndpoints.reply("0", "Request not found");
            synchronized (s) {
                row.addProperty("status", r.var("status"));
                row.addProperty("notes", RequestsEndpoints.decode(r.var("notes")));
            }
            return RequestsEndpoints.reply("1", "");
        }
        return page(r, s, waiting(s, str(employee, "code"), "businessTrips", ""));
    }

    static JsonObject find(Store s, List<JsonObject> rows, String serial) {
        for (JsonObject row : rows) if (str(row, "WF_serial").equals(serial)) return row;
        return null;
    }

    /**
     * An approver's action on a waiting workflow: 2 approves (-3 a committee's row, which takes
     * nothing else), 3 rejects, -2 consults consultantCode, -4 delegates to delegatCode. Anything
     * else is the requester's own action.
     */
    static String workflowApproval(Request r, Store s) {
        JsonObject employee = s.login(r);
        String action = r.var("approvalAction");
        if (employee == null || !List.of("2", "-3", "3", "-2", "-4").contains(action)) {
            return RequestsEndpoints.workflowAction(r, s);
        }
        String me = str(employee, "code");
        List<JsonObject> rows = waiting(s, me, "workflows", "");
        rows.addAll(waiting(s, me, "recommendations", ""));
        JsonObject row = find(s, rows, r.var("workflowSerial"));
        if (row == null) return RequestsEndpoints.reply("0", "Request not found");
        if (str(row, "committeeType").equals("4") != action.equals("-3")) {
            return RequestsEndpoints.reply("0", "This action is not allowed");
        }
        String notes = RequestsEndpoints.decode(r.var("notes"));
        synchronized (s) {
            boolean request = row.has("transFilter");
            if (action.equals("2") || action.equals("-3") || action.equals("3")) {
                String status = action.equals("3") ? "3" : "2";
                row.addProperty(request ? "workflowStatus" : "status", status);
                if (!request) row.addProperty("workflowStatus", status);
                if (request) row.add("workflowStatusDescription", TimeEndpoints.item("Status", status.equals("2") ? "Approved" : "Rejected"));
                if (!notes.isEmpty()) comment(row, "ManagerComments", "from", nameOf(s, me), "message", notes);
            } else if (action.equals("-2")) {
                String consultant = r.var("consultantCode");
                if (s.employee(consultant) == null) return RequestsEndpoints.reply("0", "Choose an employee");
                JsonObject c = comment(row, "ConsultationHistory", "from", nameOf(s, me),
                        "fromMessage", RequestsEndpoints.decode(r.var("notes")));
                c.addProperty("to", nameOf(s, consultant));
                c.addProperty("consultantCode", consultant);
            } else {
                String delegate = r.var("delegatCode");
                if (s.employee(delegate) == null) return RequestsEndpoints.reply("0", "Choose an employee");
                row.addProperty("delegatedTo", delegate);
                String comment = RequestsEndpoints.decode(r.var("delegateComment"));
                if (!comment.isEmpty()) comment(row, "ManagerComments", "from", nameOf(s, me), "message", comment);
            }
        }
        JsonObject action2 = Store.row(r.vars);
        action2.remove("password");
        s.add("approvalActions", action2);
        return RequestsEndpoints.reply("1", "");
    }

    static JsonObject comment(JsonObject row, String list, String k1, String v1, String k2, String v2) {
        if (!row.has(list)) row.add(list, new JsonArray());
        JsonObject c = new JsonObject();
        c.addProperty(k1, v1);
        c.addProperty(k2, v2);
        row.getAsJsonArray(list).add(c);
        return c;
    }

    /** The employee's vacations or business trips that still wait for a resumption date. */
    static String resumptions(Request r, Store s, String name, String serialField) {
        JsonObject employee = s.login(r);
        JsonArray rows = new JsonArray();
        if (employee == null) return rows.toString();
        JsonElement mine = seed(s, name, new JsonObject()).getAsJsonObject().get(str(employee, "code"));
        if (mine == null) return rows.toString();
        for (JsonElement e : mine.getAsJsonArray()) {
            if (!sent(s, str(employee, "code"), name, str(e.getAsJsonObject(), serialField))) rows.add(e);
        }
        return rows.toString();
    }

    static boolean sent(Store s, String code, String name, String serial) {
        for (JsonObject row : s.list(RESUMPTIONS)) {
            if (str(row, "employeeCode").equals(code) && str(row, "list").equals(name) && str(row, "serial").equals(serial)) return true;
        }
        return false;
    }

    /**
     * A resumption date sent for one of them (found by its start date): kept, so the list drops
     * it. The date is required.
     */
    static String resume(Request r, Store s, String name, String dateVar) {
        JsonObject employee = s.login(r);
        if (employee == null) return RequestsEndpoints.reply("0", s.message("wrongLogin", r.arabic()));
        if (r.var("ResumptionDate").isEmpty()) return RequestsEndpoints.reply("0", "Please enter the resumption date");
        String dateField = name.equals("vacationResumptions") ? "VacStartDate" : "StartDate";
        String serialField = name.equals("vacationResumptions") ? "TransID" : "Serial";
        JsonElement mine = seed(s, name, new JsonObject()).getAsJsonObject().get(str(employee, "code"));
        String date = RequestsEndpoints.decode(r.var(dateVar));
        if (mine != null) {
            for (JsonElement e : mine.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (str(item, dateField).equals(date)) {
                    JsonObject row = Store.row(r.vars);
                    row.remove("password");
                    row.addProperty("list", name);
                    row.addProperty("serial", str(item, serialField));
                    s.add(RESUMPTIONS, row);
                    return RequestsEndpoints.reply("1", "Resumption date sent");
                }
            }
        }
        return RequestsEndpoints.reply("0", "Request not found");
    }

    /**
     * A detail dialog's data: the seed's entry of the workflow serial asked (internalSerial), for
     * attendance the entry of the Subordinate and day (FromDate) asked; "{}" when there is none.
     */
    static String details(Request r, Store s, String name) {
        boolean attendance = name.equals("attendanceDetails");
        JsonElement entries = seed(s, name, new JsonObject());
        if (attendance) entries = entries.getAsJsonObject().get(r.var("Subordinate"));
        JsonElement entry = entries == null || s.login(r) == null ? null
                : entries.getAsJsonObject().get(RequestsEndpoints.decode(r.var(attendance ? "FromDate" : "internalSerial")));
        // A string entry is the reply as it stands ("" an empty reply).
        return entry == null ? "{}" : entry.isJsonPrimitive() ? entry.getAsString() : entry.toString();
    }
}
