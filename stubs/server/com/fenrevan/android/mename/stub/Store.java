package com.fenrevan.android.mename.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of the local stand-in of the HR server: the seed file, read once, and what the app's
 * forms submit while the server runs, uploaded files too (kept in memory only, so a later list
 * shows it and a later download gets it).
 */
public final class Store {
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    public Store(JsonObject seed) {
        this.seed = seed;
    }

    public static Store load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    public JsonObject seed() {
        return seed;
    }

    /** A text of the seed's "messages" in the request's language. */
    public String message(String name, boolean arabic) {
        return seed.getAsJsonObject("messages").getAsJsonObject(name).get(arabic ? "ar" : "en").getAsString();
    }

    /** The seed's employee with this code, or null. */
    public JsonObject employee(String code) {
        for (JsonElement e : seed.getAsJsonArray("employees")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The employee's user-info object (what establishConnectionAPI returns). */
    public JsonObject user(JsonObject employee) {
        return employee.getAsJsonObject("user");
    }

    /**
     * Null when company code, branch code and shared key match the seed, else the name of the
     * message for the first that doesn't.
     */
    public String connectionError(Request r) {
        if (!r.companyCode().equals(str(seed, "companyCode"))) return "wrongCompany";
        if (!r.var("branchCode").equals(str(seed, "branchCode"))) return "wrongBranch";
        if (!r.var("sharedKey").equals(str(seed, "sharedKey"))) return "wrongSharedKey";
        return null;
    }

    /** The employee whose code and password the request carries, with the right company settings. */
    public JsonObject login(Request r) {
        if (connectionError(r) != null) return null;
        JsonObject employee = employee(r.var("employeeCode"));
        return employee != null && passwordMatches(employee, r.var("password")) ? employee : null;
    }

    /** Whether code is one of the employee's team (the seed's "team"). */
    public boolean inTeam(JsonObject employee, String code) {
        JsonArray team = employee.getAsJsonArray("team");
        if (team != null) {
            for (JsonElement member : team) if (member.getAsString().equals(code)) return true;
        }
        return false;
    }

    /** The app sends a password as typed (form-encoded or not) or TextCipher-encrypted; all are accepted. */
    public boolean passwordMatches(JsonObject employee, String sent) {
        String password = str(employee, "password");
        if (password.equals(sent) || password.equals(RequestsEndpoints.decode(sent))) return true;
        String plain = sent.isEmpty() ? null : HrProtocol.textDecrypt(sent);
        return plain != null && !plain.isEmpty() && plain.equals(password);
    }

    public synchronized void setPassword(JsonObject employee, String password) {
        employee.addProperty("password", password);
    }

    /** Keeps a submitted form under a kind (e.g. "devices"). */
    public synchronized void add(String kind, JsonObject row) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
    }

    public synchronized void remove(String kind, String field, String value) {
        List<JsonObject> rows = records.get(kind);
        if (rows != null) rows.removeIf(row -> value.equals(str(row, field)));
    }

    /** Keeps an uploaded file's bytes under its stored name (e.g. "/00000001_note.pdf"). */
    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** The bytes uploaded under the stored name, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The rows of a kind, oldest first (a copy). */
    public synchronized List<JsonObject> list(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, List.of()));
    }

    /** The vars as a JSON object, to keep a form as it was sent. */
    public static JsonObject row(Map<String, String> vars) {
        JsonObject row = new JsonObject();
        vars.forEach(row::addProperty);
        return row;
    }

    /** A string member, "" when absent. */
    public static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A JSON array of strings (as the app sends siteObjectsArray and indices) as a list. */
    public static List<String> strings(String json) {
        List<String> list = new ArrayList<>();
        try {
            for (JsonElement e : new Gson().fromJson(json, JsonArray.class)) list.add(e.getAsString());
        } catch (RuntimeException e) {
            // not a JSON array: no entries
        }
        return list;
    }
}
