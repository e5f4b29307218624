/*
 * Maps request names to handlers that read the login, the request variables and the seed through
 * one shared Store and answer with a JSON string (or the bare sentinels "[]" and "-1"). Seeded
 * announcements, greetings, polls, trainings and requisitions are only read here. What users
 * submit is appended to the Store lists "announcements", "votes", "trainingApplications" and
 * "requisitionApplications", which the list, poll and apply handlers check on later calls. Each
 * handler checks s.login(r) first and, without a login, answers with an empty or refusal reply.
 * Paged lists take a 1-based pageNum and a resultPerPage, read through number with a fallback.
 */
package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.fenrevan.android.mename.stub.RequestsEndpoints.decode;
import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Announcements, greetings and polls in the local stand-in of the HR server: the announcement
 * lists (received, and sent with isHistory=1), who read an announcement, a manager's new
 * announcement, greetings, open and past polls and voting, and the training and internal job
 * requisition an announcement opens, with applying for them. Data: the seed's
 * "announcementsPart" section and what the forms submit.
 */
public final class AnnouncementsEndpoints implements Endpoints {

    /**
     * Each lambda captures the same store, so all handlers share its lists; the training and
     * requisition pairs share details and apply, differing only in the seed section, the Store
     * list and the name of the serial variable.
     */
    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("GetAnnouncementAPI", r -> announcements(r, store));
        table.put("GetAnnouncementHistoryAPI", r -> reads(r, store));
        table.put("AnnouncementMSSAPI", r -> addAnnouncement(r, store));
        table.put("GreetingsHistory", r -> greetings(r, store));
        table.put("getVotesAPI", r -> polls(r, store));
        table.put("voteAPI", r -> vote(r, store));
        table.put("GetTrainingDetails", r -> details(r, store, "trainings", r.var("TrainingSerial")));
        table.put("ApplayNowTrainingAPI", r -> apply(r, store, "trainingApplications", "TrainingSerial"));
        table.put("GetInternalRequisitionDetails", r -> details(r, store, "requisitions", r.var("ReqNum")));
        table.put("ApplyInternalRequisition", r -> apply(r, store, "requisitionApplications", "RequisitionID"));
    }

    /**
     * Precondition: the seed holds an "announcementsPart" object; each handler reads its sections
     * through this.
     */
    static JsonObject part(Store s) {
        return s.seed().getAsJsonObject("announcementsPart");
    }

    /**
     * Fixed reply texts such as "sent", "closed", "voted", "applied" and "appliedBefore" come from
     * the part's "messages" object.
     */
    static String text(Store s, String name) {
        return str(part(s).getAsJsonObject("messages"), name);
    }

    /**
     * A page (pageNum, resultPerPage) of the announcements as an object keyed "0", "1"...; each
     * carries numberOfRecords. isHistory=1: the ones the employee sent, else all (sent ones first,
     * newest first). The attachment list goes encrypted when encryptAttachments=1.
     */
    static String announcements(Request r, Store s) throws Exception {
        JsonObject employee = s.login(r);
        JsonObject reply = new JsonObject();
        if (employee == null) return reply.toString();
        boolean history = r.var("isHistory").equals("1");
        List<JsonObject> all = new ArrayList<>();
        // Stored announcements go first and in reverse, so the latest submitted is listed first,
        // ahead of every seeded one; seeded ones keep their seed order.
        List<JsonObject> sent = s.list("announcements");
        for (int i = sent.size() - 1; i >= 0; i--) all.add(sent.get(i));
        for (JsonElement e : part(s).getAsJsonArray("announcements")) all.add(e.getAsJsonObject());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : all) {
            // In history mode a row is kept only when its sender equals the logged-in employee's
            // code.
            if (!history || str(a, "sender").equals(str(employee, "code"))) rows.add(a);
        }
        // Example: resultPerPage 15 and pageNum 2 give from 15, so rows 15 to 29 are sent under
        // keys "0" to "14"; an unparsable value falls back to 15 and 1.
        int size = number(r.var("resultPerPage"), 15);
        int from = (number(r.var("pageNum"), 1) - 1) * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            JsonObject a = rows.get(i);
            JsonObject row = new JsonObject();
            for (String name : new String[]{"internalSerial", "Title", "Description", "FromDate", "ToDate",
                    "is_training", "is_Requisition", "Requisition_num", "ReqBranch", "site", "department",
                    "section", "position"}) {
                row.addProperty(name, str(a, name));
            }
            String files = str(a, "attachments");
            // Only a non-empty list is encrypted, and only when encryptAttachments is exactly "1";
            // otherwise the stored text goes out unchanged.
            row.addProperty("Support_documents", files.isEmpty() || !r.var("encryptAttachments").equals("1")
                    ? files : HrProtocol.textEncrypt(files));
            // The total of matching rows, the same on every row of every page, not the size of
            // this page.
            row.addProperty("numberOfRecords", String.valueOf(rows.size()));
            reply.add(String.valueOf(i - from), row);
        }
        return reply.toString();
    }

    /**
     * Who read the announcement internalSerial: the seed's list, or for one sent here the other
     * employees, none of whom has read it yet.
     */
    static String reads(Request r, Store s) {
        JsonObject reply = new JsonObject();
        if (s.login(r) == null) return reply.toString();
        String serial = r.var("internalSerial");
        JsonObject seeded = part(s).getAsJsonObject("reads");
        // A seeded read list wins over stored announcements; its entries are copied as they stand,
        // keyed "0", "1" and on.
        if (seeded.has(serial)) {
            int n = 0;
            for (JsonElement e : seeded.getAsJsonArray(serial)) reply.add(String.valueOf(n++), e);
            return reply.toString();
        }
        // For a stored announcement each seeded employee except the sender gets a "Not read" row;
        // this handler keeps no record of reads. A serial that matches nothing gives an empty
        // object.
        for (JsonObject a : s.list("announcements")) {
            if (!str(a, "internalSerial").equals(serial)) continue;
            int n = 0;
            for (JsonElement e : s.seed().getAsJsonArray("employees")) {
                JsonObject employee = e.getAsJsonObject();
                if (str(employee, "code").equals(str(a, "sender"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("empName", str(s.user(employee), "englishName"));
                row.addProperty("status", "0");
                row.addProperty("statusText", "Not read");
                reply.add(String.valueOf(n++), row);
            }
        }
        return reply.toString();
    }

    /** A manager's new announcement; a blank title or text is refused with the status 0 message. */
    static String addAnnouncement(Request r, Store s) {
        JsonObject employee = s.login(r);
        JsonObject reply = new JsonObject();
        if (employee == null) {
            reply.addProperty("status", 0);
            reply.addProperty("message", s.message("wrongLogin", r.arabic()));
            return reply.toString();
        }
        // Title and text are decoded before the blank check, so a value that decodes to whitespace
        // is refused.
        String title = decode(r.var("AnnounceTitle"));
        String body = decode(r.var("AnnounceText"));
        if (title.trim().isEmpty() || body.trim().isEmpty()) {
            reply.addProperty("status", 0);
            reply.addProperty("message", "Title and text are required");
            return reply.toString();
        }
        JsonObject a = new JsonObject();
        // The serial is 600 plus the count of stored announcements: the first one gets "600", the
        // second "601".
        a.addProperty("internalSerial", String.valueOf(600 + s.list("announcements").size()));
        a.addProperty("sender", str(employee, "code"));
        a.addProperty("Title", title);
        // The text is stored as Base64 of its UTF-8 bytes while the title stays decoded;
        // announcements() sends Description as stored.
        a.addProperty("Description", Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8)));
        a.addProperty("FromDate", r.var("FromDate"));
        a.addProperty("ToDate", r.var("ToDate"));
        a.addProperty("is_training", "0");
        a.addProperty("is_Requisition", "0");
        a.addProperty("attachments", r.var("Support_documents"));
        a.addProperty("site", chosen(r.var("Site")));
        a.addProperty("department", chosen(r.var("Department")));
        a.addProperty("section", chosen(r.var("Section")));
        a.addProperty("position", chosen(r.var("Position")));
        a.addProperty("Notify_by_email", r.var("Notify_by_email"));
        a.addProperty("Notify_by_sms", r.var("Notify_by_sms"));
        // Appended at the end; announcements() walks the stored list backwards, so this one is
        // listed first.
        s.add("announcements", a);
        reply.addProperty("status", 1);
        reply.addProperty("message", text(s, "sent"));
        return reply.toString();
    }

    /** A page of the employee's greetings (a JSON array), each with numberOfRecords. */
    static String greetings(Request r, Store s) {
        JsonObject employee = s.login(r);
        JsonArray reply = new JsonArray();
        if (employee == null) return reply.toString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : part(s).getAsJsonArray("greetings")) {
            // Only greetings whose employee_code equals the logged-in employee's code are kept.
            if (str(e.getAsJsonObject(), "employee_code").equals(str(employee, "code"))) rows.add(e.getAsJsonObject());
        }
        int size = number(r.var("resultPerPage"), 15);
        int from = (number(r.var("pageNum"), 1) - 1) * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            // The copy keeps the seed's greeting unchanged while company_code and numberOfRecords
            // are added.
            JsonObject row = rows.get(i).deepCopy();
            row.addProperty("company_code", str(s.seed(), "companyCode"));
            row.addProperty("numberOfRecords", String.valueOf(rows.size()));
            reply.add(row);
        }
        return reply.toString();
    }

    /**
     * The open polls, or with oldRec=1 a page (5 a page) of the closed ones, keyed by poll id. The
     * employee's own vote shows as voteAnswered "1" and selectedAnswer; each option's voteResult
     * is its percentage of the votes. None: "[]" (open) or "-1" (closed).
     */
    static String polls(Request r, Store s) {
        JsonObject employee = s.login(r);
        boolean old = r.var("oldRec").equals("1");
        // Without a login the answer is the same sentinel as for no polls below.
        if (employee == null) return old ? "-1" : "[]";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : part(s).getAsJsonArray("polls")) {
            // Each seed poll needs a boolean "closed"; open polls are listed unless oldRec is "1",
            // closed ones only when it is.
            if (e.getAsJsonObject().get("closed").getAsBoolean() == old) rows.add(e.getAsJsonObject());
        }
        // Open polls are not paged (size is the whole list, from is 0); closed ones are paged, 5 a
        // page by default.
        int size = old ? number(r.var("resultPerPage"), 5) : rows.size();
        int from = old ? (number(r.var("pageNum"), 1) - 1) * size : 0;
        JsonObject reply = new JsonObject();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            JsonObject poll = rows.get(i);
            String id = str(poll, "id");
            JsonArray options = poll.getAsJsonArray("options");
            int[] counts = new int[options.size()];
            int total = 0;
            for (int j = 0; j < counts.length; j++) {
                // Each option's tally starts from its seed "count"; each stored vote for this poll
                // whose value equals an option's "value" adds one below.
                counts[j] = options.get(j).getAsJsonObject().get("count").getAsInt();
            }
            String mine = "";
            for (JsonObject v : s.list("votes")) {
                if (!str(v, "voteID").equals(id)) continue;
                // The employee's own stored vote value becomes selectedAnswer; an empty mine means
                // no vote.
                if (str(v, "employeeCode").equals(str(employee, "code"))) mine = str(v, "vote");
                for (int j = 0; j < counts.length; j++) {
                    if (str(options.get(j).getAsJsonObject(), "value").equals(str(v, "vote"))) counts[j]++;
                }
            }
            for (int count : counts) total += count;
            JsonObject questions = new JsonObject();
            for (int j = 0; j < counts.length; j++) {
                JsonObject option = new JsonObject();
                option.addProperty("option", str(options.get(j).getAsJsonObject(), "option"));
                option.addProperty("value", str(options.get(j).getAsJsonObject(), "value"));
                // Integer percentage, rounded down: three options with one vote each give total 3
                // and 33 for each, so results can add up to less than 100; a poll with no votes
                // shows 0 throughout.
                option.addProperty("voteResult", String.valueOf(total == 0 ? 0 : counts[j] * 100 / total));
                // Option keys are 1-based: option1, option2 and on.
                questions.add("option" + (j + 1), option);
            }
            JsonObject row = new JsonObject();
            row.addProperty("startDate", str(poll, "startDate"));
            row.addProperty("endDate", str(poll, "endDate"));
            row.addProperty("question", str(poll, "question"));
            row.addProperty("voteScale", String.valueOf(counts.length));
            row.addProperty("selectedAnswer", mine);
            row.addProperty("voteAnswered", mine.isEmpty() ? "0" : "1");
            row.addProperty("hideVoteResult", str(poll, "hideVoteResult"));
            row.addProperty("votes", String.valueOf(total));
            row.addProperty("numberOfRecords", String.valueOf(rows.size()));
            row.add("questions", questions);
            // Rows are keyed by poll id, so two seed polls with one id leave only the later one.
            reply.add(id, row);
        }
        // A page past the end gives the same sentinel as having no polls.
        if (reply.size() == 0) return old ? "-1" : "[]";
        return reply.toString();
    }

    /** One vote (voteID, vote) per employee and open poll; any refusal is the status text. */
    static String vote(Request r, Store s) {
        JsonObject employee = s.login(r);
        JsonObject reply = new JsonObject();
        if (employee == null) {
            reply.addProperty("status", s.message("wrongLogin", r.arabic()));
            return reply.toString();
        }
        JsonObject poll = null;
        for (JsonElement e : part(s).getAsJsonArray("polls")) {
            // The last seed poll whose id matches voteID is used.
            if (str(e.getAsJsonObject(), "id").equals(r.var("voteID"))) poll = e.getAsJsonObject();
        }
        // An unknown poll id is refused with the same "closed" text as a closed poll.
        if (poll == null || poll.get("closed").getAsBoolean()) {
            reply.addProperty("status", text(s, "closed"));
            return reply.toString();
        }
        for (JsonObject v : s.list("votes")) {
            if (str(v, "voteID").equals(r.var("voteID")) && str(v, "employeeCode").equals(str(employee, "code"))) {
                reply.addProperty("status", text(s, "voted"));
                return reply.toString();
            }
        }
        // The stored row is built from the request's own variables, so this duplicate check and
        // the tally in polls() see voteID, vote and employeeCode only as the client sent them.
        s.add("votes", Store.row(r.vars));
        // Success is the string "1"; any refusal puts a text in status instead.
        reply.addProperty("status", "1");
        return reply.toString();
    }

    /** The training or requisition with this serial as a one-row array, else an empty array. */
    static String details(Request r, Store s, String kind, String serial) {
        JsonArray reply = new JsonArray();
        JsonObject rows = part(s).getAsJsonObject(kind);
        // Answers only with a login and a key equal to the serial in the seed's trainings or
        // requisitions object; the seed value is added as it stands.
        if (s.login(r) != null && rows.has(serial)) reply.add(rows.get(serial));
        return reply.toString();
    }

    /** An application, kept once per employee and serial; {"status","msg"}. */
    static String apply(Request r, Store s, String kind, String serialVar) {
        JsonObject employee = s.login(r);
        JsonObject reply = new JsonObject();
        if (employee == null) {
            reply.addProperty("status", "0");
            reply.addProperty("msg", s.message("wrongLogin", r.arabic()));
            return reply.toString();
        }
        for (JsonObject a : s.list(kind)) {
            // An earlier row with the same value of the serial variable named by serialVar and the
            // same employeeCode is refused; those rows come from request variables, as in vote().
            if (str(a, serialVar).equals(r.var(serialVar)) && str(a, "employeeCode").equals(str(employee, "code"))) {
                reply.addProperty("status", "0");
                reply.addProperty("msg", text(s, "appliedBefore"));
                return reply.toString();
            }
        }
        // All request variables are kept as the application row.
        s.add(kind, Store.row(r.vars));
        reply.addProperty("status", "1");
        reply.addProperty("msg", text(s, "applied"));
        return reply.toString();
    }

    /** A level the manager left unchosen ("-1") is sent to everyone. */
    private static String chosen(String code) {
        return code.equals("-1") ? "" : code;
    }

    /**
     * Parses the trimmed text as a base-10 int; anything unparsable, such as "" or "abc", gives
     * otherwise.
     */
    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
