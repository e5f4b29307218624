package com.fenrevan.android.mename.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * The profile and personal data part in the local stand-in of the HR server: personal, bank and
 * job data, the change requests of the profile (address, certificates, education, attachments,
 * training, bank, e-mail and mobile), HR letters, disciplinary actions, references, dependents,
 * marriage requests and the job description. Seed data: the "profile" object of seed.json; what a
 * form sends is kept in the Store under the list's kind, so the list shows it next time.
 * The lookups several parts share (countries, cities, system codes, request attachments,
 * withdraw) are put only where no other part answers them.
 */
public final class ProfileEndpoints implements Endpoints {

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("GetAllPersonalInfoAPI", r -> personalInfo(r, store));
        table.put("UpdatePersonalDataAPI", r -> submit(r, store, "personalDataChanges"));
        table.put("getChangeAddressRequestAPI", r -> addresses(r, store));
        table.put("ChangeAddressAPI", r -> changeAddress(r, store));
        table.put("GetCertificateRequestsAPI", r -> list(r, store, "certificates"));
        table.put("CertificatesRequestAPI", r -> addCertificate(r, store));
        table.put("GetCertificatesAPI", r -> lookup(r, store, "certificates", r.var("CertificateType")));
        table.put("GetEducationUpdateAPI", r -> list(r, store, "educations"));
        table.put("EducationUpdateAPI", r -> addEducation(r, store));
        table.put("GetAttachmentRequestsAPI", r -> list(r, store, "attachments"));
        table.put("AttachmentRequestAPI", r -> addAttachment(r, store));
        table.put("GetAttachmentPermissionAPI", r -> lookup(r, store, "attachmentTypes", ""));
        table.put("GetTrainingUpdatesAPI", r -> list(r, store, "trainings"));
        table.put("UpdateTrainingAPI", r -> addTraining(r, store));
        table.put("GetCoursesAPI", r -> lookup(r, store, "courses", r.var("CourseType")));
        table.put("GetChangeBankRequests", r -> bankRequest(r, store));
        table.put("ChangeBankAPI", r -> changeBank(r, store));
        table.put("getBanksBranchAPI", r -> lookup(r, store, "bankBranches", ""));
        table.put("DisciplinaryActionsAPI", r -> seedList(r, store, "disciplinaryActions"));
        table.put("DisciplinaryActionsMSSAPI", r -> seedList(r, store, "disciplinaryActions"));
        table.put("LettersAPI", r -> letters(r, store));
        table.put("LettersMSSAPI", r -> letters(r, store));
        table.put("DownloadlettersAPI", r -> letter(r, store));
        table.put("getReferences", r -> list(r, store, "references"));
        table.put("ReferencesRequest", r -> addRequest(r, store, "references", "Reference", "contact_name"));
        table.put("getDependents", r -> list(r, store, "dependents"));
        table.put("DependentsRequest", r -> addRequest(r, store, "dependents", "Dependent", "first_name"));
        table.put("getMerriageRequestsAPI", r -> list(r, store, "marriages"));
        table.put("addMarriageAPI", r -> addRequest(r, store, "marriages", "Marriage", "wife_name_e"));
        table.put("JobDescriptionDetailsAPI", r -> jobDescription(r, store));
        table.put("Tibbi", r -> consultation(r));
        table.put("/consultation/", r -> consultationPage(r, store));
        table.putIfAbsent("getCountriesAPI", r -> lookup(r, store, "countries", ""));
        table.putIfAbsent("getCountryCitiesAPI", r -> lookup(r, store, "cities", r.var("countryCode")));
        table.putIfAbsent("getSystemCodeTypesAPI", r -> systemCodes(r, store));
        table.putIfAbsent("getEmpWifesAPI", r -> seedList(r, store, "wives"));
        table.putIfAbsent("GetReqAttachmentsAPI", r -> requestAttachments(r, store));
        table.putIfAbsent("withdrawRequest", r -> withdraw(r, store));
    }

    private static JsonObject profile(Store s) {
        return s.seed().getAsJsonObject("profile");
    }

    /** The employee's data as {key: {text, value, sort}}, e-mail and mobile from the user info. */
    static String personalInfo(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return BootstrapEndpoints.status("0", s.message("wrongLogin", r.arabic()));
        JsonObject user = s.user(employee);
        JsonObject reply = new JsonObject();
        String[][] fields = {{"Email", "Email"}, {"Mobile", "Mobile"}, {"BirthDate", "Birth date"},
                {"department", "Department"}, {"office", "Office"}, {"ServicePeriod", "Service period"}};
        int sort = 1;
        for (String[] f : fields) {
            JsonObject item = new JsonObject();
            item.addProperty("text", f[1]);
            item.addProperty("value", str(user, f[0]));
            item.addProperty("sort", sort++);
            reply.add(f[0], item);
        }
        return reply.toString();
    }

    /**
     * A typed list (Gson beans), or request history rows as JsonParser.parseComplexItems reads them
     * ({field: {text, code, value}}): the kept rows of this employee, with resultPerPage the page
     * pageNum (from 1).
     */
    static String list(Request r, Store s, String kind) {
        if (s.login(r) == null) return new JsonArray().toString();
        JsonArray rows = new Gson().fromJson(rows(s, kind, r.var("employeeCode")), JsonArray.class);
        int size = AnnouncementsEndpoints.number(r.var("resultPerPage"), rows.size());
        int from = (AnnouncementsEndpoints.number(r.var("pageNum"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) page.add(rows.get(i));
        return page.toString();
    }

    /** The kept rows of kind of this employee, each with numberOfRecords. */
    static String rows(Store s, String kind, String employeeCode) {
        List<JsonObject> rows = mine(s, kind, employeeCode);
        JsonArray reply = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            copy.remove("employeeCode");
            copy.addProperty("numberOfRecords", rows.size());
            reply.add(copy);
        }
        return reply.toString();
    }

    /** The employee's address changes, newest first: the profile shows the first as the address. */
    static String addresses(Request r, Store s) {
        JsonArray rows = new Gson().fromJson(list(r, s, "addresses"), JsonArray.class);
        JsonArray reply = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) reply.add(rows.get(i));
        return reply.toString();
    }

    private static List<JsonObject> mine(Store s, String kind, String employeeCode) {
        List<JsonObject> rows = s.list(kind);
        rows.removeIf(row -> !employeeCode.equals(str(row, "employeeCode")));
        return rows;
    }

    /** A bean field: {key, text, value}. */
    static JsonObject item(String key, String text, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    /** A new request row: pending, dated today, of this employee. */
    private static JsonObject pending(Request r, String type) {
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", r.var("employeeCode"));
        row.add("transactionDate", item("transactionDate", "Date", LocalDate.now().toString()));
        row.add("workFlowType", item("workFlowType", "Type", type));
        row.addProperty("workflowStatus", 0);
        row.add("workflowStatusDescription", item("workflowStatusDescription", "Status", "Pending"));
        return row;
    }

    private static String ok(Request r, Store s) {
        return TimeEndpoints.status("1", r.arabic() ? "تم إرسال الطلب" : "Your request was sent");
    }

    private static String refused(Request r, Store s) {
        return TimeEndpoints.status("0", s.message("wrongLogin", r.arabic()));
    }

    /** Keeps a pending request of type under kind with the fields given as key, label, value, … */
    private static String keep(Request r, Store s, String kind, String type, String... fields) {
        if (s.login(r) == null) return refused(r, s);
        JsonObject row = pending(r, type);
        for (int i = 0; i < fields.length; i += 3) {
            row.add(fields[i], item(fields[i], fields[i + 1], fields[i + 2]));
        }
        s.add(kind, row);
        return ok(r, s);
    }

    /** Kept as it was sent (e-mail and mobile change requests), its form-encoded fields decoded. */
    static String submit(Request r, Store s, String kind) {
        if (s.login(r) == null) return refused(r, s);
        JsonObject row = Store.row(r.vars);
        for (String typed : new String[]{"Email", "mobile"}) {
            if (row.has(typed)) row.addProperty(typed, RequestsEndpoints.decode(r.var(typed)));
        }
        s.add(kind, row);
        return ok(r, s);
    }

    static String changeAddress(Request r, Store s) {
        return keep(r, s, "addresses", "Address",
                "fromDate", "From", r.var("from_date"),
                "Country", "Country", text(s, "countries", "", r.var("country_code")),
                "City", "City", text(s, "cities", r.var("country_code"), r.var("city_code")),
                "ZipCode", "Zip code", RequestsEndpoints.decode(r.var("zip_code")),
                "PhoneNumber", "Phone", RequestsEndpoints.decode(r.var("telephone")),
                "DetailAddress", "Address", RequestsEndpoints.decode(r.var("detail_address")),
                "notes", "Notes", RequestsEndpoints.decode(r.var("notes")));
    }

    static String addCertificate(Request r, Store s) {
        // the ...Text vars carry what was typed for "other"; else the names are the lookup's
        String name = r.var("CertificateNameText").isEmpty()
                ? text(s, "certificates", "*", r.var("CertificateName")) : RequestsEndpoints.decode(r.var("CertificateNameText"));
        String type = r.var("CertificateTypeText").isEmpty()
                ? text(s, "certificates", "-1", r.var("CertificateType")) : RequestsEndpoints.decode(r.var("CertificateTypeText"));
        return keep(r, s, "certificates", "Certificate",
                "CertificateName", "Certificate", name,
                "CertificateType", "Type", r.var("CertificateType"),
                "CertificateTypeText", "Type", type,
                "grade", "Grade", RequestsEndpoints.decode(r.var("grade")),
                "fromDate", "From", r.var("from_date"),
                "ToDate", "To", r.var("to_date"),
                "Notes", "Notes", r.var("notes"),
                "PassFail", "Result", r.var("pass_fail"),
                "Attachment", "Attachment", r.var("Attachments"));
    }

    static String addEducation(Request r, Store s) {
        return keep(r, s, "educations", "Education",
                "School", "School", codeText(s, "54", r.var("school")),
                "SchoolText", "School", RequestsEndpoints.decode(r.var("SchoolText")),
                "Major", "Major", codeText(s, "55", r.var("major")),
                "MajorText", "Major", RequestsEndpoints.decode(r.var("MajorText")),
                "Degree", "Degree", codeText(s, "56", r.var("degree")),
                "DegreeText", "Degree", RequestsEndpoints.decode(r.var("DegreeText")),
                "fromDate", "From", r.var("StartDate"),
                "ToDate", "To", r.var("EndDate"),
                "notes", "Notes", r.var("notes"),
                "Attachment", "Attachment", r.var("CertificateAttach"));
    }

    static String addAttachment(Request r, Store s) {
        return keep(r, s, "attachments", "Attachment",
                "fromDate", "Date", r.var("AttachmentDate"),
                "ExpiryDate", "Expires on", r.var("ExpiresOn"),
                "AttachmentType", "Type", text(s, "attachmentTypes", "", r.var("AttachmentType")),
                "DocumentNumber", "Number", r.var("Documentnumber"),
                "Notes", "Notes", r.var("detail_address"),
                "Attachment", "Attachment", r.var("AttachedFile"));
    }

    static String addTraining(Request r, Store s) {
        return keep(r, s, "trainings", "Training",
                "CourseAttened", "Course", text(s, "courses", "*", r.var("CourseAttended")),
                "Coursetype", "Course type", r.var("CourseType"),
                "TrainingHours", "Hours", r.var("hours"),
                "Cost", "Cost", r.var("Cost"),
                "Lecturer", "Lecturer", RequestsEndpoints.decode(r.var("Lecturer")),
                "Location", "Location", RequestsEndpoints.decode(r.var("Location")),
                "fromDate", "From", r.var("from_date"),
                "ToDate", "To", r.var("to_date"),
                "notes", "Notes", r.var("notes"));
    }

    /** The employee's last bank change request, else the bank data of the seed. */
    static String bankRequest(Request r, Store s) {
        if (s.login(r) == null) return BootstrapEndpoints.status("0", s.message("wrongLogin", r.arabic()));
        List<JsonObject> rows = mine(s, "bankChanges", r.var("employeeCode"));
        if (rows.isEmpty()) {
            JsonObject bank = profile(s).getAsJsonObject("bank").deepCopy();
            bank.addProperty("numberOfRecords", 0);
            return bank.toString();
        }
        JsonObject last = rows.get(rows.size() - 1).deepCopy();
        last.remove("employeeCode");
        last.addProperty("numberOfRecords", rows.size());
        return last.toString();
    }

    static String changeBank(Request r, Store s) {
        if (s.login(r) == null) return refused(r, s);
        JsonObject row = pending(r, "Bank");
        row.add("NewAccountNumber", item("NewAccountNumber", "Account number", RequestsEndpoints.decode(r.var("AccountNumber"))));
        row.add("NewIBANNumber", item("NewIBANNumber", "IBAN", RequestsEndpoints.decode(r.var("IBAN"))));
        JsonObject bank = item("NewBank", "Bank", text(s, "systemCodes", "13", r.var("Bank")));
        bank.addProperty("Code", r.var("Bank"));
        row.add("NewBank", bank);
        JsonObject branch = item("NewBankBranch", "Branch", text(s, "bankBranches", "", r.var("BankBranch")));
        branch.addProperty("Code", r.var("BankBranch"));
        row.add("NewBankBranch", branch);
        row.add("notes", item("notes", "Notes", RequestsEndpoints.decode(r.var("notes"))));
        s.add("bankChanges", row);
        return ok(r, s);
    }

    /** A list of the seed for every employee (disciplinary actions, wives). */
    static String seedList(Request r, Store s, String name) {
        if (s.login(r) == null) return new JsonArray().toString();
        return profile(s).getAsJsonArray(name).toString();
    }

    /** The seed's letters; each link is the letter's id as the app hands it back (TextCipher). */
    static String letters(Request r, Store s) throws Exception {
        if (s.login(r) == null) return new JsonArray().toString();
        JsonArray letters = profile(s).getAsJsonArray("letters").deepCopy();
        for (int i = 0; i < letters.size(); i++) {
            letters.get(i).getAsJsonObject().addProperty("link", HrProtocol.textEncrypt("&letterID=" + (i + 1)));
        }
        return letters.toString();
    }

    /** The letter opened in the browser (vars TextCipher-encrypted in the query): a small page. */
    static String letter(Request r, Store s) {
        JsonArray letters = profile(s).getAsJsonArray("letters");
        int id;
        try {
            id = Integer.parseInt(r.var("letterID")) - 1;
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (s.login(r) == null || id < 0 || id >= letters.size()) return "<html><body>Not found</body></html>";
        JsonObject letter = letters.get(id).getAsJsonObject();
        return "<html><body><h1>" + str(letter, "letter_type") + "</h1><p>" + str(letter, "letter_date")
                + "</p><p>" + str(letter, "description") + "</p></body></html>";
    }

    private static JsonObject complex(String text, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("code", value);
        o.addProperty("value", value);
        return o;
    }

    /** Keeps a request of a history list, with the name field as its description and its fields decoded as a form's. */
    static String addRequest(Request r, Store s, String kind, String type, String nameField) {
        if (s.login(r) == null) return refused(r, s);
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", r.var("employeeCode"));
        row.add("internalSerial", complex("Serial", kind + "-" + (s.list(kind).size() + 1)));
        row.add("transactionDescription", complex("Request", type));
        row.add("transactionDate", complex("Date", LocalDate.now().toString()));
        row.add(nameField, complex("Name", RequestsEndpoints.decode(r.var(nameField))));
        row.add("workflowStatus", complex("Status", "0"));
        row.add("workflowStatusDescription", complex("Status", "Pending"));
        for (Map.Entry<String, String> e : r.vars.entrySet()) {
            if (!row.has(e.getKey()) && !isCredential(e.getKey())) row.add(e.getKey(), complex(e.getKey(), RequestsEndpoints.decode(e.getValue())));
        }
        s.add(kind, row);
        return ok(r, s);
    }

    private static boolean isCredential(String name) {
        return List.of("password", "sharedKey", "companyCode", "branchCode", "employeeCode", "language",
                "sourceChannel", "return", "getMandatory").contains(name);
    }

    static String jobDescription(Request r, Store s) {
        if (s.login(r) == null) return BootstrapEndpoints.status("0", s.message("wrongLogin", r.arabic()));
        return profile(s).getAsJsonObject("jobDescription").toString();
    }

    /** The doctor-consultation page of the employee (Endpoint=HISTORY): its address on this server. */
    static String consultation(Request r) {
        JsonObject data = new JsonObject();
        data.addProperty("url", "http://127.0.0.1:" + r.exchange.getLocalAddress().getPort()
                + "/consultation/" + r.var("employeeCode"));
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add("data", data);
        return reply.toString();
    }

    /** The doctor-consultation page of /consultation/&lt;code&gt;: the employee's data of the seed. */
    static String consultationPage(Request r, Store s) throws java.io.IOException {
        JsonObject employee = s.employee(HrServer.path(r.exchange).substring("/consultation/".length()));
        if (employee == null) return HrServer.notFound(r.exchange);
        JsonObject user = s.user(employee);
        return "<html><body><h1>Doctor consultation</h1><p>" + str(user, "englishName") + " (" + str(employee, "code")
                + ")</p><p>Birth date: " + str(user, "BirthDate") + "</p><p>Mobile: " + str(user, "Mobile")
                + "</p><p>E-mail: " + str(user, "Email") + "</p></body></html>";
    }

    /** {code: text} of a lookup of the seed, by sub-key where it has one (cities by country). */
    static String lookup(Request r, Store s, String name, String sub) {
        JsonObject all = profile(s).getAsJsonObject(name);
        if (all == null) return new JsonObject().toString();
        if (!sub.isEmpty() && all.get(sub) != null && all.get(sub).isJsonObject()) return all.getAsJsonObject(sub).toString();
        if (!sub.isEmpty() && all.has("*")) return all.getAsJsonObject("*").toString();
        return all.toString();
    }

    /** The text of a lookup code, or the code when the seed has none. */
    private static String text(Store s, String name, String sub, String code) {
        JsonObject all = profile(s).getAsJsonObject(name);
        if (all == null) return code;
        JsonElement table = sub.isEmpty() ? all : all.get(sub);
        if (table == null || !table.isJsonObject() || !table.getAsJsonObject().has(code)) return code;
        return table.getAsJsonObject().get(code).getAsString();
    }

    /** The seed's codes of systemCodeType; none ({}) for a type that the seed lacks. */
    static String systemCodes(Request r, Store s) {
        JsonObject codes = codes(s, r.var("systemCodeType"));
        return (codes == null ? new JsonObject() : codes).toString();
    }

    /** The text of a code of the type as the seed lists it, or the code when it lists none. */
    static String codeText(Store s, String type, String code) {
        JsonObject codes = codes(s, type);
        return codes != null && codes.has(code) ? codes.get(code).getAsString() : code;
    }

    /**
     * The seed's codes of a type ({"code": text, or an object where the forms read one}), the one
     * place every code list is answered from: each part keeps the types of its forms under its
     * "systemCodes" (the team views under "codes"), each type in one part only; null when none.
     */
    static JsonObject codes(Store s, String type) {
        for (Map.Entry<String, JsonElement> part : s.seed().entrySet()) {
            if (!part.getValue().isJsonObject()) continue;
            JsonElement codes = part.getValue().getAsJsonObject().get(part.getKey().equals("teamViews") ? "codes" : "systemCodes");
            if (codes != null && codes.getAsJsonObject().has(type)) return codes.getAsJsonObject().getAsJsonObject(type);
        }
        return null;
    }

    /** Which attachments the request types need: none is mandatory ("0" for each asked). */
    static String requestAttachments(Request r, Store s) {
        JsonObject reply = new JsonObject();
        for (String code : Store.strings(r.var("attachmentList"))) reply.addProperty(code, "0");
        return reply.toString();
    }

    /** Marks the request with this internalSerial in this part's history lists as withdrawn. */
    static String withdraw(Request r, Store s) {
        if (s.login(r) == null) return refused(r, s);
        for (String kind : List.of("references", "dependents", "marriages")) {
            for (JsonObject row : s.list(kind)) {
                JsonElement serial = row.get("internalSerial");
                if (serial != null && r.var("internalSerial").equals(str(serial.getAsJsonObject(), "value"))) {
                    row.add("workflowStatus", complex("Status", "3"));
                    row.add("workflowStatusDescription", complex("Status", "Withdrawn"));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        return o.toString();
    }
}
