package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Time management in the local stand-in of the HR server: check in / out (ralsaVelAPI) keeps each
 * punch under the Store kind "punches", and attendance history shows them; time sheet entries
 * (saved, confirmed, deleted) are kept under "timesheets" and go to the manager's approval list;
 * planned vacations under "plannedVacations", shift swaps under "swaps" (the roster shows the new
 * shift). Roster, shift reminders, check-in types and missing punches come from the seed's "time";
 * the missing punches are kept under "missingPunches", so the requester can withdraw one.
 */
public final class TimeEndpoints implements Endpoints {
    static final String DAY = "dd/MM/yyyy";
    /** Store kind of the missing punch requests (the seed's, copied at start so a withdraw changes them). */
    static final String PUNCHES = "missingPunches";

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("ralsaVelAPI", r -> checkIn(r, store));
        table.put("AttendanceHistoryAPI", r -> attendance(r, store));
        table.put("AttendanceHistoryMSSAPI", r -> attendance(r, store));
        table.put("EmployeeRosterAPI", r -> roster(r, store));
        table.put("EmployeeRosterMSSAPI", r -> roster(r, store));
        table.put("SwapRequest", r -> swap(r, store));
        // The coming shift starts of the roster.
        table.put("PunchReminderAPI", r -> reminders(r, store));
        for (JsonElement e : time(store).getAsJsonArray("missingPunches")) store.add(PUNCHES, e.getAsJsonObject().deepCopy());
        table.put("GetPunshesRequestAPI", r -> missingPunches(r, store));
        // The requester withdraws a missing punch (action 8) here; other actions stay with the approvals part.
        Handler approvals = table.get("workflowApprovalAPI");
        table.put("workflowApprovalAPI", r -> r.var("approvalAction").equals("8") && missingPunch(r, store) != null
                ? withdrawPunch(r, store) : approvals.handle(r));
        table.put("TimeSheetEntryAPI", r -> timeSheetEntry(r, store, false));
        table.put("TimeSheetEntryMSSAPI", r -> timeSheetEntry(r, store, true));
        table.put("GetTimeSheetRequestsAPI", r -> timeSheetRequests(r, store));
        table.put("GetTimeSheetApprovals", r -> timeSheetApprovals(r, store));
        table.put("TimeSheetApproval", r -> timeSheetApproval(r, store));
        table.put("GetUpdateTimeSheetAPI", r -> suggestedTransaction(r, store));
        table.put("UpdateTimeSheetAPI", r -> updateTimeSheet(r, store));
        table.put("GetPlannedVacationRequestsAPI", r -> plannedVacations(r, store));
        table.put("PlannedVacationAPI", r -> plannedVacation(r, store));
        table.put("GetPlannedBalanceAPI", r -> plannedBalance(r, store));
    }

    static JsonObject time(Store s) {
        return s.seed().getAsJsonObject("time");
    }

    static String status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        return o.toString();
    }

    static JsonObject item(String text, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    static Date day(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DAY, Locale.ENGLISH);
            f.setLenient(false);
            return f.parse(text.trim());
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    static String day(Calendar c) {
        return new SimpleDateFormat(DAY, Locale.ENGLISH).format(c.getTime());
    }

    /** The days from..to (dd/MM/yyyy), at most 62; empty when either is not a date or to < from. */
    static List<Calendar> days(String from, String to) {
        List<Calendar> list = new ArrayList<>();
        Date start = day(from), end = day(to);
        if (start == null || end == null) return list;
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        while (!c.getTime().after(end) && list.size() < 62) {
            list.add((Calendar) c.clone());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    static boolean weekend(Store s, Calendar c) {
        for (JsonElement e : time(s).getAsJsonArray("weekend")) if (e.getAsString().equals(weekDay(c))) return true;
        return false;
    }

    static String weekDay(Calendar c) {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(c.getTime());
    }

    /** The employee a manager's call is about (Subordinate of the team), else the caller. */
    static JsonObject subject(Request r, Store s, JsonObject caller) {
        String sub = r.var("Subordinate");
        if (!sub.isEmpty() && s.inTeam(caller, sub)) return s.employee(sub);
        return caller;
    }

    static String name(Store s, JsonObject employee) {
        return str(s.user(employee), "englishName");
    }

    // ------------------------------------------------------------------ check in / out

    /**
     * getFilters=2: may this employee check in ({"status":"1"}); getFilters=1: the check-in types
     * with their sub types; else a punch, kept with its time and place.
     */
    static String checkIn(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        if (r.var("getFilters").equals("2")) return status(str(time(s), "attendancePermission"), "");
        if (r.var("getFilters").equals("1")) return time(s).get("transactionTypes").toString();
        String type = r.var("transactionType");
        if (type.isEmpty() || type.equals("-99") || !time(s).getAsJsonObject("transactionTypes").has(type)) {
            return status("0", "Choose the check-in type");
        }
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", str(employee, "code"));
        row.addProperty("date", today(DAY));
        row.addProperty("time", today("HH:mm"));
        row.addProperty("transactionType", type);
        row.addProperty("transactionSubType", r.var("transactionSubType"));
        row.addProperty("locationDescription", RequestsEndpoints.decode(r.var("locationDescription")));
        row.addProperty("longitude", r.var("longitude"));
        row.addProperty("latitude", r.var("latitude"));
        s.add("punches", row);
        return status("1", "Your attendance was recorded");
    }

    /** One Attendance row per day of FromDate..ToDate; a day's punches give its entry and exit. */
    static String attendance(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject caller = s.login(r);
        if (caller == null) return rows.toString();
        JsonObject employee = subject(r, s, caller);
        JsonObject shift = time(s).getAsJsonObject("shift");
        List<JsonObject> punches = s.list("punches");
        int index = 0;
        for (Calendar c : days(r.var("FromDate"), r.var("ToDate"))) {
            String date = day(c);
            String entry = "", exit = "";
            for (JsonObject p : punches) {
                if (str(p, "employeeCode").equals(str(employee, "code")) && str(p, "date").equals(date)) {
                    if (entry.isEmpty()) entry = str(p, "time");
                    else exit = str(p, "time");
                }
            }
            boolean weekend = weekend(s, c);
            JsonObject row = new JsonObject();
            row.addProperty("AttendanceDate", date);
            row.addProperty("Index", String.valueOf(index++));
            row.addProperty("WeekDay", weekDay(c));
            row.addProperty("Status", weekend ? "Weekend" : entry.isEmpty() ? "Absent" : "Present");
            row.addProperty("EntryTime", entry);
            row.addProperty("ExitTime", exit);
            row.addProperty("EndTime", weekend ? "" : str(shift, "end"));
            row.addProperty("WorkTime", weekend ? "" : str(shift, "start") + " - " + str(shift, "end"));
            row.addProperty("Machine_desc_in", entry.isEmpty() ? "" : "Mobile");
            row.addProperty("Machine_desc_out", exit.isEmpty() ? "" : "Mobile");
            for (String zero : new String[]{"OverTime", "Leave", "Late", "EarlyOutLeave", "EarlyOvertime", "actualHours"}) {
                row.addProperty(zero, "00:00");
            }
            for (String flag : new String[]{"ShowLeaves", "ShowLate", "ShowEarlyOutLeave", "ShowEarlyOT", "ShowStatus", "ShowMachine", "ShowOT"}) {
                row.addProperty(flag, "1");
            }
            rows.add(row);
        }
        return rows.toString();
    }

    // ------------------------------------------------------------------ roster and shifts

    /** The shift the employee has on a day: a kept swap, else the seed's shift; weekends off. */
    static JsonObject rosterDay(Store s, String code, Calendar c) {
        JsonObject shift = time(s).getAsJsonObject("shift");
        JsonObject row = new JsonObject();
        row.addProperty("Date", day(c));
        row.addProperty("WeekDay", weekDay(c));
        row.addProperty("OnCall", "0");
        row.addProperty("Drow", "1");
        boolean weekend = weekend(s, c);
        row.addProperty("ShiftDesc", weekend ? "Off" : str(shift, "desc"));
        row.addProperty("ShiftType", weekend ? "0" : str(shift, "type"));
        for (JsonObject swap : s.list("swaps")) {
            if (str(swap, "employeeCode").equals(code) && str(swap, "date").equals(day(c))) {
                row.addProperty("ShiftDesc", str(swap, "shiftName"));
            }
        }
        return row;
    }

    static String roster(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject caller = s.login(r);
        if (caller == null) return rows.toString();
        JsonObject employee = subject(r, s, caller);
        for (Calendar c : days(r.var("StartDate"), r.var("ToDate"))) {
            rows.add(rosterDay(s, str(employee, "code"), c));
        }
        return rows.toString();
    }

    /**
     * getemployees=1: the shifts to swap to; getemployees=2: the colleagues for the shift_code
     * chosen (kept for the day); swap_with: the swap to the shift last chosen for the day, kept
     * (the employee's roster shows that shift that day).
     */
    static String swap(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        JsonArray shifts = time(s).getAsJsonArray("swapShifts");
        JsonObject data = new JsonObject();
        if (r.var("getemployees").startsWith("1")) {
            data.add("data", shifts);
            return data.toString();
        }
        if (r.var("getemployees").equals("2")) {
            // The shift chosen for the day; the swap sent next names only the colleague.
            JsonObject choice = new JsonObject();
            choice.addProperty("employeeCode", str(employee, "code"));
            choice.addProperty("date", r.var("FromDate"));
            choice.addProperty("shift_code", r.var("shift_code"));
            s.add("swapChoices", choice);
            JsonArray people = new JsonArray();
            for (JsonElement e : s.seed().getAsJsonArray("employees")) {
                JsonObject other = e.getAsJsonObject();
                if (str(other, "code").equals(str(employee, "code"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("employee_code", str(other, "code"));
                o.addProperty("employee_name", name(s, other));
                people.add(o);
            }
            data.add("data", people);
            return data.toString();
        }
        String with = r.var("swap_with");
        JsonObject shift = null;
        for (JsonObject choice : s.list("swapChoices")) {
            if (!str(choice, "employeeCode").equals(str(employee, "code")) || !str(choice, "date").equals(r.var("FromDate"))) continue;
            for (JsonElement e : shifts) {
                if (str(e.getAsJsonObject(), "shift_code").equals(str(choice, "shift_code"))) shift = e.getAsJsonObject();
            }
        }
        if (with.isEmpty() || s.employee(with) == null || day(r.var("FromDate")) == null || shift == null) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("msg", "Choose the shift and the colleague to swap with");
            return o.toString();
        }
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", str(employee, "code"));
        row.addProperty("date", r.var("FromDate"));
        row.addProperty("swapWith", with);
        row.addProperty("shiftName", str(shift, "shift_name"));
        s.add("swaps", row);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "Your shift swap request was sent");
        return o.toString();
    }

    /** The next two shift starts still to come (weekends have none), as reminders. */
    static String reminders(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        String start = str(time(s).getAsJsonObject("shift"), "start");
        JsonArray shifts = new JsonArray();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 8 && shifts.size() < 2; i++) {
            JsonObject row = rosterDay(s, str(employee, "code"), c);
            Calendar at = (Calendar) c.clone();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start.substring(0, 2)));
            at.set(Calendar.MINUTE, Integer.parseInt(start.substring(3, 5)));
            if (!str(row, "ShiftType").equals("0") && at.getTimeInMillis() > System.currentTimeMillis()) {
                JsonObject o = new JsonObject();
                o.addProperty("date", day(c));
                o.addProperty("time", start);
                o.addProperty("message", "Your shift starts at " + start);
                shifts.add(o);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.add("shifts", shifts);
        return o.toString();
    }

    /** The employee's missing punch requests, each with its status text and numberOfRecords. */
    static String missingPunches(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject employee = s.login(r);
        if (employee == null) return rows.toString();
        for (JsonObject row : s.list(PUNCHES)) {
            if (str(row, "employeeCode").equals(str(employee, "code"))) rows.add(row.deepCopy());
        }
        for (JsonElement e : rows) {
            e.getAsJsonObject().addProperty("numberOfRecords", rows.size());
            e.getAsJsonObject().add("workflowStatusDescription", item("Status", statusText(str(e.getAsJsonObject(), "workflowStatus"))));
        }
        return rows.toString();
    }

    /** The employee's missing punch request of workflowSerial, or null. */
    static JsonObject missingPunch(Request r, Store s) {
        JsonObject employee = s.login(r);
        for (JsonObject row : s.list(PUNCHES)) {
            if (employee != null && str(row, "employeeCode").equals(str(employee, "code"))
                    && str(row, "WF_serial").equals(r.var("workflowSerial"))) return row;
        }
        return null;
    }

    /** A missing punch request still waiting (0 or 1) is withdrawn (4). */
    static String withdrawPunch(Request r, Store s) {
        JsonObject row = missingPunch(r, s);
        synchronized (s) {
            if (!str(row, "workflowStatus").equals("0") && !str(row, "workflowStatus").equals("1")) {
                return status("0", "This action is not allowed");
            }
            row.addProperty("workflowStatus", 4);
        }
        return status("1", "");
    }

    // ------------------------------------------------------------------ time sheets

    /**
     * Save keeps the SheetPunch entries of AttendanceDate as drafts (workflowStatus 0), Confirm
     * sends the drafts of that date for approval (1), Delete drops the entries sent. The manager's
     * variant does it for the Subordinate.
     */
    static String timeSheetEntry(Request r, Store s, boolean manager) {
        JsonObject caller = s.login(r);
        if (caller == null) return status("0", s.message("wrongLogin", r.arabic()));
        JsonObject employee = manager ? subject(r, s, caller) : caller;
        if (manager && employee == caller) return status("0", "Select an employee of your team");
        String code = str(employee, "code");
        String date = RequestsEndpoints.decode(r.var("AttendanceDate"));
        String type = r.var("Type");
        JsonObject sheet;
        try {
            sheet = new JsonParser().parse(RequestsEndpoints.decode(r.var("SheetPunch"))).getAsJsonObject();
        } catch (RuntimeException e) {
            sheet = new JsonObject();
        }
        synchronized (s) {
            if (type.equals("Save")) {
                if (day(date) == null || sheet.size() == 0) return status("0", "Enter the date and the hours");
                for (Map.Entry<String, JsonElement> e : sheet.entrySet()) {
                    JsonObject row = e.getValue().getAsJsonObject().deepCopy();
                    // HoursType 2 (shift hours) sends no hours: the hours of the employee's shift that day.
                    if (str(row, "WorkingHours").isEmpty() && r.var("HoursType").equals("2")) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(day(date));
                        if (weekend(s, c)) return status("0", "There is no shift on this day");
                        row.addProperty("WorkingHours", str(time(s).getAsJsonObject("shift"), "hours"));
                    }
                    if (str(row, "WorkingHours").isEmpty()) return status("0", "Enter the hours");
                    row.addProperty("employeeCode", code);
                    row.addProperty("date", date);
                    row.addProperty("serial", String.valueOf(s.list("timesheets").size() + 1));
                    row.addProperty("workflowStatus", "0");
                    s.add("timesheets", row);
                }
                return status("1", "The entry was saved");
            }
            if (type.equals("Confirm")) {
                int n = 0;
                for (JsonObject row : s.list("timesheets")) {
                    if (str(row, "employeeCode").equals(code) && str(row, "workflowStatus").equals("0")
                            && (date.isEmpty() || str(row, "date").equals(date))) {
                        row.addProperty("workflowStatus", "1");
                        n++;
                    }
                }
                return n == 0 ? status("0", "There is no entry to send") : status("1", "Your time sheet was sent for approval");
            }
            if (type.equals("Delete")) {
                for (JsonObject row : s.list("timesheets")) {
                    if (!str(row, "employeeCode").equals(code) || !str(row, "workflowStatus").equals("0")) continue;
                    for (Map.Entry<String, JsonElement> e : sheet.entrySet()) {
                        JsonObject entry = e.getValue().getAsJsonObject();
                        boolean same = str(entry, "serial").isEmpty()
                                ? str(row, "date").equals(date) && str(row, "Project").equals(str(entry, "Project"))
                                // shift hours (HoursType 2) are sent without hours: the kept row has the shift's
                                && (str(entry, "WorkingHours").isEmpty() || str(row, "WorkingHours").equals(str(entry, "WorkingHours")))
                                : str(row, "serial").equals(str(entry, "serial"));
                        if (same) s.remove("timesheets", "serial", str(row, "serial"));
                    }
                }
                return status("1", "The entry was deleted");
            }
        }
        return status("0", "Unknown action");
    }

    /** A project's name as getSystemCodeTypesAPI (systemCodeType 45) lists it. */
    static String projectName(Store s, String code) {
        return ProfileEndpoints.codeText(s, "45", code);
    }

    static String statusText(String status) {
        switch (status) {
            case "0": return "Not sent";
            case "1": return "Pending";
            case "2": return "Approved";
            case "3": return "Rejected";
            case "4": return "Withdrawn";
            default: return "";
        }
    }

    /** The employee's entries as request rows, newest first. */
    static String timeSheetRequests(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject employee = s.login(r);
        if (employee == null) return rows.toString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : s.list("timesheets")) {
            if (str(row, "employeeCode").equals(str(employee, "code"))) mine.add(row);
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject row = mine.get(i);
            JsonObject o = new JsonObject();
            o.add("TransactionDate", item("Date", str(row, "date")));
            JsonObject project = item("Project", projectName(s, str(row, "Project")));
            project.addProperty("code", str(row, "Project"));
            o.add("Project", project);
            o.add("Activity", item("Activity", str(row, "ActivityName")));
            o.add("JobCard", item("Job card", str(row, "JobCardName")));
            o.add("WorkingHours", item("Hours", str(row, "WorkingHours")));
            o.add("Note", item("Note", str(row, "Note")));
            o.addProperty("workflowStatus", str(row, "workflowStatus"));
            o.add("workflowStatusDescription", item("Status", statusText(str(row, "workflowStatus"))));
            o.addProperty("serial", str(row, "serial"));
            o.addProperty("numberOfRecords", String.valueOf(mine.size()));
            rows.add(o);
        }
        return rows.toString();
    }

    static JsonObject value(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", "");
        return o;
    }

    /**
     * The team's days waiting for approval: the sent entries grouped by employee and date, and the
     * seed's days with no entry (a suggested transaction decides those).
     */
    static String timeSheetApprovals(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject manager = s.login(r);
        if (manager == null) return rows.toString();
        Map<String, JsonObject> days = new java.util.LinkedHashMap<>();
        for (JsonObject row : s.list("timesheets")) {
            String code = str(row, "employeeCode");
            if (!str(row, "workflowStatus").equals("1") || !s.inTeam(manager, code)) continue;
            JsonObject day = days.computeIfAbsent(code + "|" + str(row, "date"), k -> approvalDay(s, code, str(row, "date")));
            JsonObject d = new JsonObject();
            d.add("Project", value(projectName(s, str(row, "Project"))));
            d.add("Activity", value(str(row, "ActivityName")));
            d.add("JobCard", value(str(row, "JobCardName")));
            d.add("WorkingHours", value(str(row, "WorkingHours")));
            d.add("Notes", value(str(row, "Note")));
            d.add("transactionDate", value(str(row, "date")));
            d.add("workflowStatusDescription", value("Pending"));
            d.addProperty("InternalSerial", Integer.parseInt(str(row, "serial")));
            d.addProperty("workflowStatus", 0);
            day.getAsJsonArray("DayDetails").add(d);
        }
        days.values().forEach(rows::add);
        for (JsonElement e : time(s).getAsJsonArray("daysWithoutEntry")) {
            JsonObject open = e.getAsJsonObject();
            String code = str(open, "employeeCode");
            if (!s.inTeam(manager, code) || decided(s, code, suggestionDate(open))) continue;
            rows.add(approvalDay(s, code, suggestionDate(open)));
        }
        for (JsonElement e : rows) e.getAsJsonObject().addProperty("numberOfRecords", rows.size());
        return rows.toString();
    }

    static String suggestionDate(JsonObject open) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -open.get("daysAgo").getAsInt());
        return day(c);
    }

    static boolean decided(Store s, String code, String date) {
        for (JsonObject row : s.list("timesheetUpdates")) {
            if (str(row, "employeeCode").equals(code) && str(row, "date").equals(date)) return true;
        }
        return false;
    }

    static JsonObject approvalDay(Store s, String code, String date) {
        JsonObject employee = s.employee(code);
        JsonObject o = new JsonObject();
        o.add("employeeName", value(name(s, employee)));
        o.add("employeeCode", value(code));
        o.add("Date", value(date));
        o.addProperty("Sex", String.valueOf(s.user(employee).get("sex").getAsInt()));
        o.addProperty("empPicture", "");
        o.addProperty("workflowStatus", 0);
        o.add("workflowStatusDescription", value("Pending"));
        o.add("DayDetails", new JsonArray());
        return o;
    }

    /**
     * Type 1 approves, 2 rejects the Subordinate's sent entries of TransactionDate, or only the
     * one with InternalSerial.
     */
    static String timeSheetApproval(Request r, Store s) {
        JsonObject manager = s.login(r);
        if (manager == null) return status("0", s.message("wrongLogin", r.arabic()));
        String code = r.var("Subordinate");
        String type = r.var("Type");
        if (!s.inTeam(manager, code) || !(type.equals("1") || type.equals("2"))) return status("0", "This action is not allowed");
        String serial = r.var("InternalSerial");
        int n = 0;
        synchronized (s) {
            for (JsonObject row : s.list("timesheets")) {
                if (str(row, "employeeCode").equals(code) && str(row, "workflowStatus").equals("1")
                        && str(row, "date").equals(RequestsEndpoints.decode(r.var("TransactionDate")))
                        && (serial.isEmpty() || str(row, "serial").equals(serial))) {
                    row.addProperty("workflowStatus", type.equals("1") ? "2" : "3");
                    n++;
                }
            }
        }
        if (n == 0) return status("0", "Nothing waits for approval on this day");
        return status("1", type.equals("1") ? "The time sheet was approved" : "The time sheet was rejected");
    }

    /** The suggested transaction of a day with no entry (seed: -1 no update, 1 leave, 2 overtime). */
    static String suggestedTransaction(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject manager = s.login(r);
        if (manager == null) return rows.toString();
        String code = r.var("Subordinate");
        String date = RequestsEndpoints.decode(r.var("TransactionDate"));
        JsonObject shift = time(s).getAsJsonObject("shift");
        for (JsonElement e : time(s).getAsJsonArray("daysWithoutEntry")) {
            JsonObject open = e.getAsJsonObject();
            if (!str(open, "employeeCode").equals(code) || !suggestionDate(open).equals(date) || !s.inTeam(manager, code)) continue;
            JsonObject o = new JsonObject();
            o.add("EmployeeCode", item("Employee", code));
            o.add("EmployeeName", item("Name", name(s, s.employee(code))));
            o.add("TransactionDate", item("Date", date));
            o.add("WorkingHours", item("Working hours", str(open, "workingHours")));
            o.add("RequiredHours", item("Required hours", str(shift, "hours")));
            o.add("Project", coded("Project", "", ""));
            o.add("Activity", coded("Activity", "", ""));
            o.add("JobCard", coded("Job card", "", ""));
            o.add("DefaultLeave", coded("Leave", "", ""));
            o.add("DefaultOvertime", coded("Overtime", "", ""));
            JsonObject suggested = new JsonObject();
            suggested.addProperty("Code", str(open, "suggested"));
            o.add("SuggestedTransaction", suggested);
            o.addProperty("workflowStatus", 0);
            rows.add(o);
        }
        return rows.toString();
    }

    static JsonObject coded(String text, String code, String value) {
        JsonObject o = item(text, value);
        o.addProperty("Code", code);
        return o;
    }

    /** The manager's decision on a day with no entry: kept, and the day leaves the list. */
    static String updateTimeSheet(Request r, Store s) {
        JsonObject manager = s.login(r);
        if (manager == null) return status("0", s.message("wrongLogin", r.arabic()));
        String code = r.var("Subordinate");
        String date = RequestsEndpoints.decode(r.var("TransactionDate"));
        if (!s.inTeam(manager, code) || day(date) == null) return status("0", "This action is not allowed");
        if ((r.var("Type").equals("1") || r.var("Type").equals("2")) && r.var("TransInternalType").isEmpty()) {
            return status("0", "Choose the type");
        }
        JsonObject row = Store.row(r.vars);
        row.addProperty("employeeCode", code);
        row.addProperty("date", date);
        s.add("timesheetUpdates", row);
        return status("1", "The time sheet was updated");
    }

    // ------------------------------------------------------------------ planned vacation

    static String plannedVacation(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        Date from = day(RequestsEndpoints.decode(r.var("FromDate"))), to = day(RequestsEndpoints.decode(r.var("ToDate")));
        if (from == null || to == null || to.before(from) || r.var("Year").isEmpty()) {
            return status("0", "Enter the year and a valid period");
        }
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", str(employee, "code"));
        row.addProperty("Year", r.var("Year"));
        row.addProperty("FromDate", RequestsEndpoints.decode(r.var("FromDate")));
        row.addProperty("ToDate", RequestsEndpoints.decode(r.var("ToDate")));
        row.addProperty("notes", RequestsEndpoints.decode(r.var("notes")));
        s.add("plannedVacations", row);
        return status("1", "Your planned vacation was sent");
    }

    static String plannedVacations(Request r, Store s) {
        JsonArray rows = new JsonArray();
        JsonObject employee = s.login(r);
        if (employee == null) return rows.toString();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject row : s.list("plannedVacations")) {
            if (str(row, "employeeCode").equals(str(employee, "code"))) mine.add(row);
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject row = mine.get(i);
            JsonObject o = new JsonObject();
            o.add("Year", item("Year", str(row, "Year")));
            o.add("FromDate", item("From", str(row, "FromDate")));
            o.add("ToDate", item("To", str(row, "ToDate")));
            o.add("notes", item("Notes", str(row, "notes")));
            o.addProperty("workflowStatus", "1");
            o.add("workflowStatusDescription", item("Status", "Pending"));
            o.addProperty("numberOfRecords", String.valueOf(mine.size()));
            rows.add(o);
        }
        return rows.toString();
    }

    /** The balance left and the days of FromDate..ToDate. */
    static String plannedBalance(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        JsonObject o = new JsonObject();
        o.addProperty("balance", str(time(s), "plannedBalance"));
        o.addProperty("period", String.valueOf(days(RequestsEndpoints.decode(r.var("FromDate")), RequestsEndpoints.decode(r.var("ToDate"))).size()));
        return o.toString();
    }
}
