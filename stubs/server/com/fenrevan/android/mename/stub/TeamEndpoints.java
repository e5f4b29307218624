package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.fenrevan.android.mename.stub.AppraisalEndpoints.date;
import static com.fenrevan.android.mename.stub.RequestsEndpoints.decode;
import static com.fenrevan.android.mename.stub.Store.str;
import static com.fenrevan.android.mename.stub.TimeEndpoints.item;

/**
 * The team (manager) views in the local stand-in of the HR server: a manager's team, a team
 * member's profile sections, the incident log, HR transactions (change of location, project and
 * direct manager) and financial transactions (overtime, vacation and leave filed for a member).
 * Data: the seed's "teamViews" section, the seed's employees and what the forms submit.
 * Lookups that other parts also answer are put only when no part has put them.
 */
public final class TeamEndpoints implements Endpoints {

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("GetManagerTeamAPI", r -> managerTeam(r, store));
        table.put("GetIncidensLogAPI", r -> incidents(r, store));
        table.put("InsertIncidensLogAPI", r -> addIncident(r, store));
        table.put("GetHRTransactionsMSSAPI", r -> transactions(r, store, "hrTransactions"));
        table.put("GetFinancialTransactionsMSSAPI", r -> transactions(r, store, "financialTransactions"));
        table.put("RemoteTransactionEntryAPI", r -> remoteTransaction(r, store));
        table.put("ChangeProjectMSSAPI", r -> changeProject(r, store));
        table.put("ChangeLocationManagerMSSAPI", r -> changeLocationOrManager(r, store));
        table.put("GetEmployeesManagerAPI", r -> currentManager(r, store));
        table.put("GetHierarchyPermissionAPI", r -> section(r, store, "hierarchyPermission"));
        table.put("GetEmpHierarchyAPI", r -> section(r, store, "currentLocation"));
        table.put("GetPositionsAPI", r -> section(r, store, "positions"));
        table.put("GetALLPersonalInfoMSSAPI", r -> personalInfo(r, store));
        table.put("GetEmpFinancialInfoMSSAPI", r -> financialInfo(r, store));
        table.put("GetAddressMSSAPI", r -> profileRows(r, store, "addresses"));
        table.put("GetCertificatesMSSAPI", r -> profileRows(r, store, "certificates"));
        table.put("GetEducationUpdateMSSAPI", r -> profileRows(r, store, "educations"));
        table.put("GetTrainingUpdatesMSSAPI", r -> profileRows(r, store, "trainings"));
        table.put("getOtherRequestsMSSAPI", r -> member(r, store) == null ? "[]" : new JsonArray().toString());
        table.putIfAbsent("GetHierarchyAPI", r -> codes(r, store));
        table.putIfAbsent("GetManagerTeamCodeAPI", r -> teamCodes(r, store));
    }

    private static JsonObject views(Store s) {
        return s.seed().getAsJsonObject("teamViews");
    }

    private static String text(Store s, String name, Request r) {
        return views(s).getAsJsonObject("messages").getAsJsonObject(name).get(r.arabic() ? "ar" : "en").getAsString();
    }

    /** The logged-in manager's team member named by Subordinate, or null. */
    private static JsonObject member(Request r, Store s) {
        JsonObject manager = s.login(r);
        if (manager == null || !s.inTeam(manager, r.var("Subordinate"))) return null;
        return s.employee(r.var("Subordinate"));
    }

    private static String name(Request r, JsonObject employee) {
        JsonObject user = employee.getAsJsonObject("user");
        return str(user, r.arabic() ? "arabicName" : "englishName");
    }

    /** An EmployeeTeam row (the bean's field names) of a seed employee. */
    static JsonObject teamRow(Request r, Store s, JsonObject employee) {
        JsonObject user = employee.getAsJsonObject("user");
        JsonObject row = new JsonObject();
        row.addProperty("EmployeeID", str(employee, "code"));
        row.addProperty("EmployeeName", name(r, employee));
        row.addProperty("Position", str(user, "Position"));
        row.addProperty("Department", str(user, "department"));
        row.addProperty("ServicePeriod", str(user, "ServicePeriod"));
        row.addProperty("Email", str(user, "Email"));
        row.addProperty("Mobile", str(user, "Mobile"));
        row.addProperty("Office", str(user, "office"));
        JsonObject manager = managerOf(s, str(employee, "code"));
        row.addProperty("ReportTo", manager == null ? "" : name(r, manager));
        row.addProperty("Sex", str(user, "sex"));
        row.addProperty("Image", "");
        row.addProperty("Appraisal", "");
        row.addProperty("branchCode", str(s.seed(), "branchCode"));
        return row;
    }

    /** The employee whose team holds code; a later change of direct manager wins. */
    private static JsonObject managerOf(Store s, String code) {
        List<JsonObject> changes = s.list("hrTransactions");
        for (int i = changes.size() - 1; i >= 0; i--) {
            JsonObject change = changes.get(i);
            if (code.equals(str(change, "Subordinate")) && change.has("NewManager")) {
                return s.employee(str(change, "NewManager"));
            }
        }
        for (JsonElement e : s.seed().getAsJsonArray("employees")) {
            if (s.inTeam(e.getAsJsonObject(), code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The manager's team, resultPerPage rows per page (pageNum from 1). */
    static String managerTeam(Request r, Store s) {
        JsonObject manager = s.login(r);
        JsonArray reply = new JsonArray();
        if (manager == null || !manager.has("team")) return reply.toString();
        int perPage = AnnouncementsEndpoints.number(r.var("resultPerPage"), 15);
        int page = AnnouncementsEndpoints.number(r.var("pageNum"), 1);
        JsonArray team = manager.getAsJsonArray("team");
        for (int i = (page - 1) * perPage; i < Math.min(team.size(), page * perPage); i++) {
            JsonObject employee = s.employee(team.get(i).getAsString());
            if (employee != null) reply.add(teamRow(r, s, employee));
        }
        return reply.toString();
    }

    /** IncidentLog rows of the member: the seed's, then the ones added. */
    static String incidents(Request r, Store s) {
        JsonArray reply = new JsonArray();
        if (member(r, s) == null) return reply.toString();
        String subordinate = r.var("Subordinate");
        for (JsonElement e : views(s).getAsJsonArray("incidents")) {
            if (subordinate.equals(str(e.getAsJsonObject(), "Subordinate"))) reply.add(incident(e.getAsJsonObject()));
        }
        for (JsonObject row : s.list("incidents")) {
            if (subordinate.equals(str(row, "Subordinate"))) reply.add(incident(row));
        }
        return reply.toString();
    }

    private static JsonObject incident(JsonObject row) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"IncidentDateFormatted", "Category", "Name", "Note"}) o.addProperty(key, str(row, key));
        return o;
    }

    /** category 1 is positive, 2 negative; TransactionDate dd/MM/yyyy; Notes URL-encoded. */
    static String addIncident(Request r, Store s) {
        JsonObject employee = member(r, s);
        if (employee == null) return BootstrapEndpoints.status("0", text(s, "notInTeam", r));
        String category = r.var("category");
        if (!category.equals("1") && !category.equals("2")) return BootstrapEndpoints.status("0", text(s, "noCategory", r));
        JsonObject row = Store.row(r.vars);
        row.remove("password");
        row.addProperty("IncidentDateFormatted", r.var("TransactionDate"));
        row.addProperty("Category", text(s, category.equals("1") ? "positive" : "negative", r));
        row.addProperty("Name", name(r, s.login(r)));
        row.addProperty("Note", decode(r.var("Notes")));
        s.add("incidents", row);
        return BootstrapEndpoints.status("1", text(s, "saved", r));
    }

    /**
     * The rows kept under kind for Subordinate, whose date is within FromDate..ToDate (either
     * order), as {TransactionType, TransactionDate, Status, Details} items.
     */
    static String transactions(Request r, Store s, String kind) {
        JsonArray reply = new JsonArray();
        if (member(r, s) == null) return reply.toString();
        Date from = date(r.var("FromDate"));
        Date to = date(r.var("ToDate"));
        if (from != null && to != null && to.before(from)) {
            Date swap = from;
            from = to;
            to = swap;
        }
        for (JsonObject row : s.list(kind)) {
            if (!r.var("Subordinate").equals(str(row, "Subordinate"))) continue;
            Date when = date(str(row, "date"));
            if (when != null && ((from != null && when.before(from)) || (to != null && when.after(to)))) continue;
            JsonObject item = new JsonObject();
            item.add("TransactionType", item(text(s, "type", r), str(row, "type")));
            item.add("TransactionDate", item(text(s, "date", r), str(row, "date")));
            item.add("Status", item(text(s, "status", r), text(s, "pending", r)));
            item.add("Details", row.getAsJsonObject("details"));
            reply.add(item);
        }
        return reply.toString();
    }

    /** RemoteTransType 7 vacation, 9 leave, 10 overtime, filed for Subordinate. */
    static String remoteTransaction(Request r, Store s) {
        if (member(r, s) == null) return BootstrapEndpoints.status("0", text(s, "notInTeam", r));
        String kind = r.var("RemoteTransType");
        JsonObject details = new JsonObject();
        String date;
        String type;
        if (kind.equals("7")) {
            type = text(s, "vacation", r);
            date = r.var("FromDate");
            details.add("FromDate", item(text(s, "from", r), r.var("FromDate")));
            details.add("ToDate", item(text(s, "to", r), r.var("ToDate")));
            details.add("phone", item(text(s, "phone", r), r.var("phone")));
        } else if (kind.equals("9") || kind.equals("10")) {
            type = text(s, kind.equals("9") ? "leave" : "overtime", r);
            date = r.var("TransactionDate");
            details.add("from_time", item(text(s, "from", r), decode(r.var("from_time"))));
            details.add("to_time", item(text(s, "to", r), decode(r.var("to_time"))));
        } else {
            return BootstrapEndpoints.status("0", text(s, "unknownType", r));
        }
        details.add("Notes", item(text(s, "notes", r), decode(r.var("Notes"))));
        keep(s, "financialTransactions", r, type, date, details);
        return BootstrapEndpoints.status("1", text(s, "saved", r));
    }

    static String changeProject(Request r, Store s) {
        if (member(r, s) == null) return BootstrapEndpoints.status("0", text(s, "notInTeam", r));
        JsonObject details = new JsonObject();
        details.add("Project", item(text(s, "project", r), ProfileEndpoints.codeText(s, "45", r.var("Project"))));
        details.add("Notes", item(text(s, "notes", r), decode(r.var("Notes"))));
        keep(s, "hrTransactions", r, text(s, "changeProject", r), r.var("TransactionDate"), details);
        return BootstrapEndpoints.status("1", text(s, "saved", r));
    }

    /** A change of direct manager carries NewManager; a change of location the new places. */
    static String changeLocationOrManager(Request r, Store s) {
        if (member(r, s) == null) return BootstrapEndpoints.status("0", text(s, "notInTeam", r));
        JsonObject details = new JsonObject();
        String type;
        if (r.vars.containsKey("NewManager")) {
            JsonObject manager = s.employee(r.var("NewManager"));
            if (manager == null) return BootstrapEndpoints.status("0", text(s, "unknownManager", r));
            type = text(s, "changeManager", r);
            details.add("NewManager", item(text(s, "newManager", r), name(r, manager)));
        } else {
            type = text(s, "changeLocation", r);
            for (String key : LEVELS) {
                String code = r.var(key);
                if (!code.isEmpty() && !code.equals("0") && !code.equals("-1")) details.add(key, item(key, placeName(s, key, code)));
            }
        }
        details.add("Notes", item(text(s, "notes", r), decode(r.var("Notes"))));
        keep(s, "hrTransactions", r, type, r.var("TransactionDate"), details);
        return BootstrapEndpoints.status("1", text(s, "saved", r));
    }

    private static void keep(Store s, String kind, Request r, String type, String date, JsonObject details) {
        JsonObject row = Store.row(r.vars);
        row.remove("password");
        row.addProperty("type", type);
        row.addProperty("date", date);
        row.add("details", details);
        s.add(kind, row);
    }

    static String currentManager(Request r, Store s) {
        if (member(r, s) == null) return BootstrapEndpoints.object("EmployeeName", "");
        JsonObject manager = managerOf(s, r.var("Subordinate"));
        JsonObject reply = new JsonObject();
        reply.addProperty("EmployeeID", manager == null ? "" : str(manager, "code"));
        reply.addProperty("EmployeeName", manager == null ? "" : name(r, manager));
        return reply.toString();
    }

    /** A section of teamViews as it stands (an empty object when not logged in). */
    static String section(Request r, Store s, String name) {
        if (s.login(r) == null) return new JsonObject().toString();
        return views(s).get(name).toString();
    }

    /** The levels of the hierarchy, as the change of location form sends them. */
    static final String[] LEVELS = {"Site", "Department", "Section", "Division", "Unit", "SubSection",
            "SubDivision", "SubUnit", "Office", "Team", "Position"};

    /**
     * The name of a place of the hierarchy: a site as the site list (code type 70) names it, a
     * position as GetPositionsAPI does, another level from the seed's hierarchy.
     */
    static String placeName(Store s, String level, String code) {
        if (level.equals("Site")) return ProfileEndpoints.codeText(s, "70", code);
        JsonObject names = level.equals("Position") ? views(s).getAsJsonObject("positions")
                : views(s).getAsJsonObject("hierarchy").getAsJsonObject(level);
        return names != null && names.has(code) ? names.get(code).getAsString() : code;
    }

    /**
     * The forms send their chosen places and "-1" from the level they ask for down: the seed's
     * places of that level ({} when it has none). Without a level asked, {"code": "text"} of a
     * systemCodeType (or of project / activity); none for a type that the seed lacks.
     */
    static String codes(Request r, Store s) {
        for (String level : LEVELS) {
            if (r.var(level).equals("-1")) {
                JsonElement places = views(s).getAsJsonObject("hierarchy").get(level);
                return places == null ? new JsonObject().toString() : places.toString();
            }
        }
        String type = r.var("systemCodeType");
        if (type.isEmpty() && !r.var("activity").isEmpty()) type = "jobCards";
        else if (type.isEmpty() && !r.var("project").isEmpty()) type = "activities";
        JsonObject codes = ProfileEndpoints.codes(s, type);
        return (codes == null ? new JsonObject() : codes).toString();
    }

    /**
     * Type=ALL: every employee but Subordinate; else the manager's team; rows under "1", "2"...
     * All of them, or with resultPerPage the page pageNum (from 1).
     */
    static String teamCodes(Request r, Store s) {
        JsonObject manager = s.login(r);
        JsonObject reply = new JsonObject();
        if (manager == null) return reply.toString();
        int perPage = AnnouncementsEndpoints.number(r.var("resultPerPage"), Integer.MAX_VALUE);
        int page = AnnouncementsEndpoints.number(r.var("pageNum"), 1);
        int n = 0;
        for (JsonElement e : s.seed().getAsJsonArray("employees")) {
            String code = str(e.getAsJsonObject(), "code");
            boolean wanted = r.var("Type").equals("ALL") ? !code.equals(r.var("Subordinate")) : s.inTeam(manager, code);
            if (wanted && n++ / perPage == page - 1) reply.add(String.valueOf(n), teamRow(r, s, e.getAsJsonObject()));
        }
        return reply.toString();
    }

    /** {text, value, sort} items of the member's user info. */
    static String personalInfo(Request r, Store s) {
        JsonObject employee = member(r, s);
        JsonObject reply = new JsonObject();
        if (employee == null) return reply.toString();
        JsonObject row = teamRow(r, s, employee);
        int sort = 0;
        for (String key : new String[]{"EmployeeName", "EmployeeID", "Position", "Department", "Office", "ServicePeriod", "Email", "Mobile"}) {
            JsonObject o = item(text(s, key, r), str(row, key));
            o.addProperty("sort", ++sort);
            reply.add(key, o);
        }
        return reply.toString();
    }

    static String financialInfo(Request r, Store s) {
        if (member(r, s) == null) return new JsonObject().toString();
        JsonElement info = views(s).getAsJsonObject("financialInfo").get(r.var("Subordinate"));
        return info == null ? new JsonObject().toString() : info.toString();
    }

    /** The member's rows that the profile part keeps under kind (it keeps employeeCode on each). */
    static String profileRows(Request r, Store s, String kind) {
        if (member(r, s) == null) return new JsonArray().toString();
        return ProfileEndpoints.rows(s, kind, r.var("Subordinate"));
    }
}
