package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Appraisal, performance and team reports in the local stand-in of the HR server: an employee's
 * appraisals and the statistics of one of them, a team member's appraisals and statistics over a
 * date range with their report (a page), the surveys, a team member's career path, the average
 * training and business-trip costs of the team, the team calendar and the interviews by status.
 * Data: the seed's "appraisalReports" section and the seed's employees.
 */
public final class AppraisalEndpoints implements Endpoints {

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("evaluationResultsAPI", r -> appraisals(r, store, self(r, store)));
        table.put("EvaluationResultsMSSAPI", r -> appraisals(r, store, member(r, store)));
        table.put("GetEmpAppraisalStatisticsAPI", r -> appraisalStatistics(r, store));
        table.put("GetAppraisalStatisticsAPI", r -> teamStatistics(r, store));
        table.put("DownloadEvaluationResultsAPI", r -> evaluationReport(r, store));
        table.put("GetSurveyAPI", r -> store.login(r) == null ? "{}" : section(store).get("surveys").toString());
        table.put("GetCarrerPathPostionsAPI", r -> positions(r, store));
        table.put("GetCarrerPathStatisticsAPI", r -> careerStatistics(r, store));
        table.put("GetCarrerPathDetailsAPI", r -> careerDetails(r, store));
        table.put("GetAverageCostOfTrainingAPI", r -> averageCosts(r, store, "trainingCosts", "TrainingType"));
        table.put("GetAverageCostOfTripsAPI", r -> averageCosts(r, store, "tripCosts", "TripType"));
        table.put("GetCalenderTransAPI", r -> calendar(r, store));
        table.put("GetInterViewStatusAPI", r -> interviews(r, store));
    }

    private static JsonObject section(Store s) {
        return s.seed().getAsJsonObject("appraisalReports");
    }

    /** The logged-in employee's code, or null. */
    private static String self(Request r, Store s) {
        return s.login(r) == null ? null : r.var("employeeCode");
    }

    /** The code of the logged-in manager's team member named by Subordinate, or null. */
    private static String member(Request r, Store s) {
        JsonObject manager = s.login(r);
        return manager != null && s.inTeam(manager, r.var("Subordinate")) ? r.var("Subordinate") : null;
    }

    private static String name(Request r, JsonObject employee) {
        return str(employee.getAsJsonObject("user"), r.arabic() ? "arabicName" : "englishName");
    }

    /** Appraisal rows (the bean's field names) of the employee, within FromDate..ToDate when given. */
    static String appraisals(Request r, Store s, String employee) {
        JsonArray reply = new JsonArray();
        if (employee == null) return reply.toString();
        JsonObject surveys = section(s).getAsJsonObject("surveys");
        for (JsonElement e : section(s).getAsJsonArray("appraisals")) {
            JsonObject a = e.getAsJsonObject();
            if (!employee.equals(str(a, "employee")) || !inRange(r, str(a, "AppraisalDate"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("AppraisalDate", str(a, "AppraisalDate"));
            row.addProperty("AppraisalSurvey", str(surveys, str(a, "AppraisalSurveyID")));
            for (String key : new String[]{"AppraisalSurveyID", "Grading", "Notes", "Result"}) row.addProperty(key, str(a, key));
            reply.add(row);
        }
        return reply.toString();
    }

    /** The scores of one appraisal (Servey, AppraisalDate) of the employee or of Subordinate. */
    static String appraisalStatistics(Request r, Store s) {
        String employee = r.var("Subordinate").isEmpty() ? self(r, s) : member(r, s);
        JsonArray reply = new JsonArray();
        if (employee == null) return reply.toString();
        for (JsonElement e : section(s).getAsJsonArray("appraisals")) {
            JsonObject a = e.getAsJsonObject();
            if (employee.equals(str(a, "employee")) && r.var("Servey").equals(str(a, "AppraisalSurveyID"))
                    && r.var("AppraisalDate").equals(str(a, "AppraisalDate"))) {
                Map<String, Double> scores = new LinkedHashMap<>();
                a.getAsJsonObject("scores").entrySet().forEach(x -> scores.put(x.getKey(), Double.parseDouble(x.getValue().getAsString())));
                reply.add(statistics(s, scores, str(a, "Grading")));
                break;
            }
        }
        return reply.toString();
    }

    /** The average scores of Subordinate's appraisals of survey Servey within FromDate..ToDate. */
    static String teamStatistics(Request r, Store s) {
        String employee = member(r, s);
        JsonArray reply = new JsonArray();
        if (employee == null) return reply.toString();
        Map<String, Double> sums = new LinkedHashMap<>();
        int count = 0;
        String grading = "";
        Date latest = null;
        for (JsonElement e : section(s).getAsJsonArray("appraisals")) {
            JsonObject a = e.getAsJsonObject();
            if (!employee.equals(str(a, "employee")) || !r.var("Servey").equals(str(a, "AppraisalSurveyID"))
                    || !inRange(r, str(a, "AppraisalDate"))) continue;
            count++;
            a.getAsJsonObject("scores").entrySet().forEach(x -> sums.merge(x.getKey(), Double.parseDouble(x.getValue().getAsString()), Double::sum));
            Date day = date(str(a, "AppraisalDate"));
            if (latest == null || (day != null && day.after(latest))) {
                latest = day;
                grading = str(a, "Grading");
            }
        }
        if (count == 0) return reply.toString();
        final int n = count;
        sums.replaceAll((k, v) -> v / n);
        reply.add(statistics(s, sums, grading));
        return reply.toString();
    }

    /**
     * The report the statistics screen opens in the browser: Subordinate's appraisals of survey
     * Survey within FromDate..ToDate, each with its result and scores, as a page.
     */
    static String evaluationReport(Request r, Store s) {
        String employee = member(r, s);
        if (employee == null) return "<html><body>Not found</body></html>";
        StringBuilder page = new StringBuilder("<html><body><h1>" + name(r, s.employee(employee)) + "</h1><p>"
                + str(section(s).getAsJsonObject("surveys"), r.var("Survey")) + ": " + r.var("FromDate") + " - " + r.var("ToDate") + "</p>");
        for (JsonElement e : section(s).getAsJsonArray("appraisals")) {
            JsonObject a = e.getAsJsonObject();
            if (!employee.equals(str(a, "employee")) || !r.var("Survey").equals(str(a, "AppraisalSurveyID"))
                    || !inRange(r, str(a, "AppraisalDate"))) continue;
            page.append("<h2>").append(str(a, "AppraisalDate")).append(": ").append(str(a, "Grading")).append(" (")
                    .append(str(a, "Result")).append(")</h2><ul>");
            a.getAsJsonObject("scores").entrySet().forEach(x -> page.append("<li>").append(x.getKey()).append(": ")
                    .append(x.getValue().getAsString()).append("</li>"));
            page.append("</ul>");
        }
        return page.append("</body></html>").toString();
    }

    /** {FinalResult: {text, value}, <score>: {text, value, sort}, ...}. */
    private static JsonObject statistics(Store s, Map<String, Double> scores, String grading) {
        JsonObject o = new JsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("text", str(section(s), "finalResult"));
        result.addProperty("value", grading);
        o.add("FinalResult", result);
        int sort = 0;
        for (Map.Entry<String, Double> score : scores.entrySet()) {
            o.add(score.getKey(), item(score.getKey(), String.valueOf(Math.round(score.getValue())), ++sort));
        }
        return o;
    }

    private static JsonObject item(String text, String value, int sort) {
        JsonObject item = new JsonObject();
        item.addProperty("text", text);
        item.addProperty("value", value);
        item.addProperty("sort", sort);
        return item;
    }

    private static JsonObject careerPath(Request r, Store s) {
        String employee = member(r, s);
        JsonObject all = section(s).getAsJsonObject("careerPath");
        return employee != null && all.has(employee) ? all.getAsJsonObject(employee) : null;
    }

    /** The positions of Subordinate's career path, under "1", "2"... */
    static String positions(Request r, Store s) {
        JsonObject path = careerPath(r, s);
        JsonObject reply = new JsonObject();
        if (path == null) return reply.toString();
        int n = 0;
        for (JsonElement position : path.getAsJsonArray("positions")) reply.add(String.valueOf(++n), position);
        return reply.toString();
    }

    /** The path to the position (CareerSerial, PositionSerial): header lines, sections, the position. */
    static String careerStatistics(Request r, Store s) {
        JsonObject path = careerPath(r, s);
        JsonArray reply = new JsonArray();
        JsonObject position = path == null ? null : position(path, r);
        if (position == null) return reply.toString();
        JsonObject o = new JsonObject();
        path.getAsJsonObject("header").entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
        int sort = 0;
        for (Map.Entry<String, JsonElement> e : path.getAsJsonObject("sections").entrySet()) {
            JsonObject sectionData = e.getValue().getAsJsonObject();
            o.add(e.getKey(), item(str(sectionData, "text"), str(sectionData, "PercentActual"), ++sort));
        }
        o.add("Position", item("Position", str(position, "PositionCode"), ++sort));
        o.add("CareerSerial", item("CareerSerial", str(position, "CareerSerial"), ++sort));
        o.add("PositionSerial", item("PositionSerial", str(position, "PositionSerial"), ++sort));
        reply.add(o);
        return reply.toString();
    }

    /** The sections of the path to the position, each with its summary and items. */
    static String careerDetails(Request r, Store s) {
        JsonObject path = careerPath(r, s);
        JsonArray reply = new JsonArray();
        if (path == null || position(path, r) == null) return reply.toString();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : path.getAsJsonObject("sections").entrySet()) {
            JsonObject details = e.getValue().getAsJsonObject().deepCopy();
            details.remove("text");
            details.remove("sort");
            o.add(e.getKey(), details);
        }
        reply.add(o);
        return reply.toString();
    }

    private static JsonObject position(JsonObject path, Request r) {
        for (JsonElement e : path.getAsJsonArray("positions")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "CareerSerial").equals(r.var("CareerSerial")) && str(p, "PositionSerial").equals(r.var("PositionSerial"))) return p;
        }
        return null;
    }

    /**
     * The average cost per group of the manager's team within FromDate..ToDate, of the type sent
     * (typeVar): GroupLeveL 1 per employee, 2 per department, 3 per section.
     */
    static String averageCosts(Request r, Store s, String kind, String typeVar) {
        JsonObject manager = s.login(r);
        JsonArray reply = new JsonArray();
        if (manager == null) return reply.toString();
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (JsonElement e : section(s).getAsJsonArray(kind)) {
            JsonObject cost = e.getAsJsonObject();
            String code = str(cost, "employee");
            if (!s.inTeam(manager, code) || !r.var(typeVar).equals(str(cost, typeVar)) || !inRange(r, str(cost, "date"))) continue;
            JsonObject employee = s.employee(code);
            JsonObject user = employee.getAsJsonObject("user");
            String group;
            switch (r.var("GroupLeveL")) {
                case "1": group = name(r, employee); break;
                case "3": group = user.has("section") ? str(user, "section") : str(user, "department"); break;
                default: group = str(user, "department");
            }
            double[] sum = groups.computeIfAbsent(group, g -> new double[2]);
            sum[0] += Double.parseDouble(str(cost, "cost"));
            sum[1]++;
        }
        if (groups.isEmpty()) return reply.toString();
        JsonObject o = new JsonObject();
        int sort = 0;
        for (Map.Entry<String, double[]> g : groups.entrySet()) {
            o.add(String.valueOf(++sort), item(g.getKey(), String.valueOf(Math.round(g.getValue()[0] / g.getValue()[1])), sort));
        }
        reply.add(o);
        return reply.toString();
    }

    /** The team's transactions in the month of FromDate, under "1", "2"... */
    static String calendar(Request r, Store s) {
        JsonObject manager = s.login(r);
        JsonObject reply = new JsonObject();
        Date from = date(r.var("FromDate"));
        if (manager == null || from == null) return reply.toString();
        Calendar month = Calendar.getInstance();
        month.setTime(from);
        JsonObject labels = section(s).getAsJsonObject("labels");
        int n = 0;
        for (JsonElement e : section(s).getAsJsonArray("calendar")) {
            JsonObject entry = e.getAsJsonObject();
            if (!s.inTeam(manager, str(entry, "employee"))) continue;
            Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, entry.get("day").getAsInt());
            JsonObject row = new JsonObject();
            row.add("TransactionDate", field(labels, "TransactionDate", new SimpleDateFormat("dd/MM/yyyy").format(day.getTime())));
            row.add("TransactionType", field(labels, "TransactionType", str(entry, "TransactionType")));
            row.add("TransactionDesc", field(labels, "TransactionDesc", str(entry, "TransactionDesc")));
            row.add("Employee", field(labels, "Employee", name(r, s.employee(str(entry, "employee")))));
            reply.add(String.valueOf(++n), row);
        }
        return reply.toString();
    }

    /** The interviews of status Status (-1: all), under "1", "2"... */
    static String interviews(Request r, Store s) {
        JsonObject reply = new JsonObject();
        if (s.login(r) == null) return reply.toString();
        JsonObject labels = section(s).getAsJsonObject("labels");
        String status = r.var("Status");
        int n = 0;
        for (JsonElement e : section(s).getAsJsonArray("interviews")) {
            JsonObject interview = e.getAsJsonObject();
            if (!status.equals("-1") && !status.equals(str(interview, "status"))) continue;
            JsonObject row = new JsonObject();
            for (String key : new String[]{"ApplicantName", "InterViewTemplate", "Position", "transactionDate", "workFlowType", "workflowStatusDescription"}) {
                row.add(key, field(labels, key, str(interview, key)));
            }
            row.addProperty("sort", ++n);
            reply.add(String.valueOf(n), row);
        }
        for (Map.Entry<String, JsonElement> row : reply.entrySet()) row.getValue().getAsJsonObject().addProperty("numberOfRecords", n);
        return reply.toString();
    }

    private static JsonObject field(JsonObject labels, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", str(labels, key));
        o.addProperty("value", value);
        return o;
    }

    /** Whether the day lies within the request's FromDate..ToDate (either may be absent). */
    private static boolean inRange(Request r, String day) {
        Date d = date(day);
        Date from = date(r.var("FromDate"));
        Date to = date(r.var("ToDate"));
        if (d == null) return from == null && to == null;
        return (from == null || !d.before(from)) && (to == null || !d.after(to));
    }

    static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);
            return text.isEmpty() ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
