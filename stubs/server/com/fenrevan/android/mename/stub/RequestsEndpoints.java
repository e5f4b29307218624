package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * "My requests" in the local stand-in of the HR server: the request forms (leave, vacation,
 * compound vacation, overtime, miscellaneous, note, resignation, special leave, new baby, PF
 * withdrawal) keep what they send under the Store kind "requests", tagged with the list
 * (transFilter) that shows them; the lists return the employee's rows as the request histories read
 * them; withdraw and cancel change a kept row. Lookups (resumption date, employees,
 * wives) come from the seed's "myRequests".
 */
public final class RequestsEndpoints implements Endpoints {
    static final String KIND = "requests";
    /** Vars that are credentials or protocol, not form fields. */
    static final Set<String> NOT_FIELDS = Set.of("companyCode", "branchCode", "sharedKey", "employeeCode", "password",
            "sourceChannel", "return", "language", "pageNum", "resultPerPage", "encryptAttachments", "IsEncrypted");
    /** Vars that carry a request's attachment list. */
    static final String[] ATTACHMENT_VARS = {"Support_documents", "Attachment", "Attachments_path", "resignation_attachments"};

    @Override
    public void register(Map<String, Handler> table, Store store) {
        seedRequests(store);
        submit(table, store, "leaveRequestAPI", "leaves", "Leave");
        submit(table, store, "vacationRequestAPI", "vacations", "Vacation");
        submit(table, store, "compoundRequestAPI", "CompoundVacation", "Compound Vacation");
        submit(table, store, "OverTimeRequestAPI", "overtime", "Overtime");
        submit(table, store, "otherRequestAPI", "misc", "Miscellaneous");
        submit(table, store, "otherRequestAPIMSS", "misc", "Miscellaneous");
        submit(table, store, "addNote", "notes", "Note");
        submit(table, store, "ResignationRequestAPI", "resignation", "Resignation");
        submit(table, store, "addSpecialCase", "specialCases", "Special Leave");
        submit(table, store, "addNewBabyAPI", "newBaby", "New Baby");
        submit(table, store, "BelnoVoRequestAPI", "PFWithdraw", "PF Withdrawal");
        table.put("getOtherRequestsAPI", r -> list(r, store, "misc"));
        table.put("GetNotes", r -> list(r, store, "notes"));
        table.put("GetResignationAPI", r -> list(r, store, "resignation"));
        table.put("GetSpecialCases", r -> list(r, store, "specialCases"));
        table.put("getNewBabyRequestsAPI", r -> list(r, store, "newBaby"));
        Handler withdrawBefore = table.get("withdrawRequest");
        table.put("withdrawRequest", r -> withdraw(r, store, withdrawBefore));
        table.put("vacationResumptionDateAPI", r -> resumption(r, store, "36"));
        table.put("DummyPageCompoundVacationsAPI", r -> resumption(r, store, "220"));
        table.put("getVacationDelegateAPI", r -> employees(r, store));
        // Lists and lookups that other parts' screens call too: kept when a part registered them first.
        table.putIfAbsent("getRequestsapi", r -> list(r, store, r.var("transFilter")));
        table.putIfAbsent("GetDistributionScopeAPI", r -> TeamEndpoints.codes(r, store));
        table.putIfAbsent("GetAllEmpsAPI", r -> employees(r, store));
        // The forms' attachments: the stored name replied is what a form then sends with its request.
        table.put("uploadFileAPI", r -> upload(r, store));
        // The letter of an approved request, opened in the browser from its history row (print form).
        table.put("GetLetterToOtherRequestsAPI", r -> letter(r, store));
    }

    /** The letter of the employee's approved request (wf_serial) as a small page. */
    static String letter(Request r, Store s) {
        JsonObject employee = s.login(r);
        JsonObject row = employee == null ? null : find(s, employee, "WF_serial", r.var("wf_serial"));
        if (row == null || !str(row, "workflowStatus").equals("2")) return "<html><body>Not found</body></html>";
        String title = row.has("transactionDescription") ? str(row.getAsJsonObject("transactionDescription"), "value") : str(row, "transFilter");
        return "<html><body><h1>" + title + "</h1><p>"
                + str(employee, "code") + " / " + str(row, "WF_serial") + "</p></body></html>";
    }

    /**
     * A multipart upload (vars, companycode and the part "file"): kept under the Store kind
     * "uploads" with its sender and file name, its bytes under the stored name. The stored name
     * replied is a 10-character slash and serial prefix before the file's name
     * ("/00000001_note.pdf"): the forms show the name from index 10 on, the histories join it to
     * the server address.
     */
    static String upload(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return reply("0", s.message("wrongLogin", r.arabic()));
        String file = r.form.getOrDefault("file", "");
        JsonObject row = new JsonObject();
        synchronized (s) {
            row.addProperty("fileName", String.format("/%08d_%s", s.list("uploads").size() + 1,
                    file.isEmpty() ? "file" : file));
            row.addProperty("employeeCode", str(employee, "code"));
            row.addProperty("file", file);
            s.putFile(str(row, "fileName"), r.files.getOrDefault("file", new byte[0]));
            s.add("uploads", row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("fileName", str(row, "fileName"));
        return reply.toString();
    }

    static JsonElement seed(Store s, String name, JsonElement fallback) {
        JsonObject part = s.seed().getAsJsonObject("myRequests");
        return part != null && part.has(name) ? part.get(name) : fallback;
    }

    static String reply(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", message);
        o.addProperty("message", message);
        o.addProperty("MSG", message);
        o.addProperty("refresh_flag", "0");
        return o.toString();
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** A form: kept as a pending request of its list, with its fields shown as sent. */
    static void submit(Map<String, Handler> table, Store s, String endpoint, String transFilter, String title) {
        table.put(endpoint, r -> {
            JsonObject employee = s.login(r);
            if (employee == null) return reply("0", s.message("wrongLogin", r.arabic()));
            int serial;
            synchronized (s) {
                serial = s.list(KIND).size() + 1;
            }
            JsonObject row = new JsonObject();
            row.addProperty("employeeCode", str(employee, "code"));
            row.addProperty("transFilter", transFilter);
            row.addProperty("WF_serial", String.valueOf(serial));
            row.addProperty("internalSerial", String.valueOf(serial));
            row.addProperty("workflowBranchCode", r.var("branchCode"));
            row.addProperty("transactionType", transFilter);
            status(row, "1", "Pending");
            row.addProperty("is_cancel", "0");
            row.addProperty("related_letter", "0");
            row.add("transactionDescription", TimeEndpoints.item("Request", title));
            attachment(row, r);
            for (Map.Entry<String, String> e : r.vars.entrySet()) {
                if (!NOT_FIELDS.contains(e.getKey()) && !row.has(e.getKey()) && !e.getValue().isEmpty()) {
                    row.add(e.getKey(), TimeEndpoints.item(e.getKey(), decode(e.getValue())));
                }
            }
            s.add(KIND, row);
            return reply("1", title + " request sent");
        });
    }

    /** The row's "attachment": the request's attachment list, encrypted as the histories read it. */
    static void attachment(JsonObject row, Request r) throws java.security.GeneralSecurityException {
        String attachment = "";
        for (String name : ATTACHMENT_VARS) {
            if (attachment.isEmpty() && !r.var(name).isEmpty()) attachment = decode(r.var(name));
        }
        row.addProperty("attachment", attachment.isEmpty() ? "" : HrProtocol.textEncrypt(
                attachment.contains("/") ? attachment : "uploads/" + attachment));
    }

    /** The employee's rows of one list, newest first, each with the list's numberOfRecords. */
    static String list(Request r, Store s, String transFilter) {
        JsonObject employee = s.login(r);
        JsonArray rows = new JsonArray();
        if (employee == null) return rows.toString();
        for (JsonObject row : rows(s)) {
            if (str(row, "transFilter").equals(transFilter) && str(row, "employeeCode").equals(str(employee, "code"))) {
                rows.add(row.deepCopy());
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            row.addProperty("numberOfRecords", String.valueOf(rows.size()));
            newestFirst.add(row);
        }
        return newestFirst.toString();
    }

    static JsonObject find(Store s, JsonObject employee, String field, String value) {
        for (JsonObject row : rows(s)) {
            if (str(row, field).equals(value) && str(row, "employeeCode").equals(str(employee, "code"))) return row;
        }
        return null;
    }

    /**
     * Withdraw by internal serial (notes, special leave, new baby): the row becomes withdrawn (4).
     * A serial of no request of this part goes to the handler registered before, if any.
     */
    static String withdraw(Request r, Store s, Handler before) throws Exception {
        JsonObject employee = s.login(r);
        JsonObject row = employee == null ? null : find(s, employee, "internalSerial", r.var("internalSerial"));
        if (row == null && before != null) return before.handle(r);
        if (row == null) return reply("0", "Request not found");
        synchronized (s) {
            status(row, "4", "Withdrawn");
        }
        return reply("1", "");
    }

    /** A kept row's workflow status and the text its history shows for it. */
    static void status(JsonObject row, String status, String text) {
        row.addProperty("workflowStatus", status);
        row.add("workflowStatusDescription", TimeEndpoints.item("Status", text));
    }

    /**
     * The requester's workflow actions: 8 withdraws a pending request (status 4), -8 asks to cancel
     * an approved one (is_cancel 1).
     */
    static String workflowAction(Request r, Store s) {
        JsonObject employee = s.login(r);
        JsonObject row = employee == null ? null : find(s, employee, "WF_serial", r.var("workflowSerial"));
        if (row == null) return reply("0", "Request not found");
        String action = r.var("approvalAction");
        synchronized (s) {
            if (action.equals("8") && (str(row, "workflowStatus").equals("0") || str(row, "workflowStatus").equals("1"))) {
                status(row, "4", "Withdrawn");
            } else if (action.equals("-8") && str(row, "workflowStatus").equals("2")) {
                row.addProperty("is_cancel", "1");
                row.add("workflowStatusDescription", TimeEndpoints.item("Status", "Cancellation requested"));
            } else {
                return reply("0", "This action is not allowed");
            }
        }
        return reply("1", "");
    }

    /**
     * The resumption date is the day after toDate (dd/MM/yyyy); documents are mandatory when the
     * vacation type (a code of codeType) asks for one beyond its supportDocAfterDays days.
     */
    static String resumption(Request r, Store s, String codeType) {
        JsonObject o = new JsonObject();
        String to = decode(r.var("toDate").isEmpty() ? r.var("toDateSync") : r.var("toDate"));
        java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        try {
            o.addProperty("resumptionDate", java.time.LocalDate.parse(to, f).plusDays(1).format(f));
        } catch (RuntimeException e) {
            o.addProperty("resumptionDate", to);
        }
        JsonObject codes = ProfileEndpoints.codes(s, codeType);
        JsonElement type = codes == null ? null : codes.get(r.var("transactionInternalType"));
        String document = "0";
        if (type != null && type.isJsonObject() && type.getAsJsonObject().has("supportDocAfterDays")) {
            try {
                long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(decode(r.var("fromDate")), f), java.time.LocalDate.parse(to, f)) + 1;
                if (days > Integer.parseInt(str(type.getAsJsonObject(), "supportDocAfterDays"))) document = "1";
            } catch (RuntimeException e) {
                // no dd/MM/yyyy dates to count: not asked for
            }
        }
        o.addProperty("is_document_mandatory", document);
        o.addProperty("MGS", "");
        return o.toString();
    }

    /** The other employees as team rows ({"<n>": {EmployeeID, EmployeeName, Position}}). */
    static String employees(Request r, Store s) {
        JsonObject o = new JsonObject();
        int n = 0;
        for (JsonElement e : s.seed().getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (str(employee, "code").equals(r.var("employeeCode"))) continue;
            JsonObject user = s.user(employee);
            JsonObject row = new JsonObject();
            row.addProperty("EmployeeID", str(employee, "code"));
            row.addProperty("EmployeeName", user == null ? str(employee, "code") : str(user, "englishName"));
            row.addProperty("Position", user == null ? "" : str(user, "Position"));
            o.add(String.valueOf(n++), row);
        }
        return o.toString();
    }

    /** Store kind of the seed's requests (kept apart, so that the forms' rows come first of KIND). */
    static final String SEEDED = "seededRequests";

    /**
     * The seed's "myRequests" "requests" (e.g. an approved one with attachments), kept as the
     * forms' rows are, their attachment list encrypted as the lists send it.
     */
    static void seedRequests(Store s) {
        for (JsonElement e : seed(s, "requests", new JsonArray()).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            try {
                if (!str(row, "attachment").isEmpty()) row.addProperty("attachment", HrProtocol.textEncrypt(str(row, "attachment")));
            } catch (java.security.GeneralSecurityException x) {
                throw new IllegalStateException(x);
            }
            s.add(SEEDED, row);
        }
    }

    /** The seed's requests, then those the forms sent (oldest first). */
    static java.util.List<JsonObject> rows(Store s) {
        java.util.List<JsonObject> rows = s.list(SEEDED);
        rows.addAll(s.list(KIND));
        return rows;
    }
}
