package com.fenrevan.android.mename.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.fenrevan.android.mename.stub.Store.str;

/**
 * The start of the app in the local stand-in of the HR server: company setup (shared key,
 * connection check), version, login (establishConnection), dictionary, permissions, manager and
 * report rights, company details, punch reminders, password change and reset, other options, QR
 * code (and its image) and push device registration; for a company with single sign-on (the seed's
 * "sso") the page of its sign-in service's result.
 */
public final class BootstrapEndpoints implements Endpoints {

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("getSharedKeyAPI", r -> sharedKey(r, store));
        table.put("connectionCheckAPI", r -> connectionCheck(r, store));
        table.put("establishConnectionAPI", r -> establishConnection(r, store));
        table.put("getVersionAPI", r -> object("version", str(store.seed(), "version")));
        table.put("getDictionaryAPI", r -> dictionary(r, store));
        table.put("getPermissionssAPI", r -> permissions(r, store));
        table.put("GetReportsPermissionAPI", r -> reportsPermission(r, store));
        table.put("GetManagerTransAPI", r -> managerTrans(r, store));
        table.put("getCompanyDetails2", r -> companyDetails(r, store));
        table.put("changePasswordAPI", r -> changePassword(r, store));
        table.put("ResetPasswordAPI", r -> resetPassword(r, store));
        table.put("SetOptionsAPI", r -> setOptions(r, store));
        table.put("GetQRCodeAPI", r -> qrCode(r, store));
        table.put("/qr/", r -> qrImage(r, store));
        table.put("mobileUsersAPI", r -> mobileUsers(r, store));
        JsonObject sso = store.seed().getAsJsonObject("sso");
        if (sso != null) table.put(str(sso, "URLAzureWeb"), r -> signIn(sso));
    }

    /** The company code travels only in the companycode field here. */
    static String sharedKey(Request r, Store s) {
        if (!r.companyCode().equals(str(s.seed(), "companyCode"))) {
            return object("ERROR", s.message("wrongCompany", r.arabic()));
        }
        return object("sharedKey", str(s.seed(), "sharedKey"));
    }

    /**
     * For a company with single sign-on (the seed's "sso") also its client_id, is_azure_SSO and
     * URLAzureWeb, the address of its sign-in page on this server.
     */
    static String connectionCheck(Request r, Store s) {
        String error = s.connectionError(r);
        if (error != null) return object("ERROR", s.message(error, r.arabic()));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        JsonObject sso = s.seed().getAsJsonObject("sso");
        if (sso != null) {
            reply.addProperty("client_id", str(sso, "client_id"));
            reply.addProperty("is_azure_SSO", str(sso, "is_azure_SSO"));
            reply.addProperty("URLAzureWeb", "http://127.0.0.1:" + r.exchange.getLocalAddress().getPort()
                    + str(sso, "URLAzureWeb"));
        }
        return reply.toString();
    }

    /**
     * Stands in for the company's single sign-on service: the plain page it ends on, whose first
     * &lt;pre&gt; holds "Status,Msg,Email" (LoginAzureWebView reads it) for the seed's SSO e-mail.
     */
    static String signIn(JsonObject sso) {
        return "<!-- Stand-in for the single sign-on service: its result page, no real sign-in. -->\n"
                + "<html><body><pre>1," + str(sso, "message") + "," + str(sso, "email") + "</pre></body></html>";
    }

    /**
     * The login. A wrong code or password gets the text the app looks for; an employee with an
     * authCode in the seed must send it (AuthCode) unless the app logs in again on its own
     * (AutoLogin=1). With IsEncrypted=1 the reply is encrypted.
     */
    static String establishConnection(Request r, Store s) throws Exception {
        String error = s.connectionError(r);
        JsonObject employee = error == null ? s.login(r) : null;
        String reply;
        if (error != null) {
            reply = status("0", s.message(error, r.arabic()));
        } else if (employee == null) {
            reply = object("ERROR", s.message("wrongLogin", r.arabic()));
        } else if (employee.has("authCode") && !r.var("AutoLogin").equals("1")
                && !r.var("AuthCode").equals(str(employee, "authCode"))) {
            if (r.vars.containsKey("AuthCode")) {
                reply = status("0", s.message("wrongAuthCode", r.arabic()));
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("ExpiresIn", "60000");
                o.addProperty("message", s.message("authCodeSent", r.arabic()));
                reply = o.toString();
            }
        } else {
            reply = s.user(employee).toString();
        }
        return r.var("IsEncrypted").equals("1") ? r.encrypt(reply) : reply;
    }

    /** The words asked for (indices, a JSON array of ids) in language 1 (English) or 2 (Arabic). */
    static String dictionary(Request r, Store s) {
        JsonObject words = s.seed().getAsJsonObject("dictionary").getAsJsonObject(r.arabic() ? "ar" : "en");
        JsonObject reply = new JsonObject();
        for (String id : Store.strings(r.var("indices"))) {
            if (words.has(id)) reply.add(id, words.get(id));
        }
        return reply.toString();
    }

    /**
     * For each code in siteObjectsArray the employee's entry, else the employee's "*" entry, else
     * no access.
     */
    static String permissions(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return object("ERROR", s.message("wrongLogin", r.arabic()));
        JsonObject own = employee.getAsJsonObject("permissions");
        JsonObject reply = new JsonObject();
        for (String code : Store.strings(r.var("siteObjectsArray"))) {
            JsonElement entry = own.has(code) ? own.get(code) : own.get("*");
            if (entry == null) {
                JsonObject none = new JsonObject();
                none.addProperty("access", "0");
                none.addProperty("attachment", "0");
                none.addProperty("trainingExpenses", "0");
                entry = none;
            }
            reply.add(code, entry);
        }
        return reply.toString();
    }

    /** Sent with an empty employeeCode: the company's report rights. */
    static String reportsPermission(Request r, Store s) {
        String error = s.connectionError(r);
        if (error != null) return status("0", s.message(error, r.arabic()));
        return s.seed().getAsJsonObject("reportsPermission").toString();
    }

    /** The manager's rights over Subordinate (himself or one of his team), else none. */
    static String managerTrans(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        String subordinate = r.var("Subordinate");
        boolean own = subordinate.equals(str(employee, "code")) || s.inTeam(employee, subordinate);
        if (own && employee.has("managerTrans")) return employee.getAsJsonObject("managerTrans").toString();
        JsonObject none = new JsonObject();
        none.addProperty("Announcements", "0");
        none.addProperty("AttendanceHistory", "0");
        none.addProperty("HRAuthority", "0");
        return none.toString();
    }

    static String companyDetails(Request r, Store s) {
        String error = s.connectionError(r);
        if (error != null) return status("0", s.message(error, r.arabic()));
        JsonObject reply = new JsonObject();
        reply.addProperty("activeEmployees", String.valueOf(s.seed().getAsJsonArray("employees").size()));
        reply.addProperty("Version", str(s.seed(), "version"));
        return reply.toString();
    }

    /**
     * oldPassword and newPassword come TextCipher-encrypted. The status text of a refusal is what
     * the app shows.
     */
    static String changePassword(Request r, Store s) {
        String error = s.connectionError(r);
        if (error != null) return object("status", s.message(error, r.arabic()));
        JsonObject employee = s.employee(r.var("employeeCode"));
        if (employee == null || !s.passwordMatches(employee, r.var("oldPassword"))) {
            return object("status", s.message("wrongOldPassword", r.arabic()));
        }
        String sent = r.var("newPassword");
        String password = HrProtocol.textDecrypt(sent);
        s.setPassword(employee, password == null || password.isEmpty() ? sent : password);
        s.user(employee).addProperty("ChangePassword", 0);
        return object("status", "1");
    }

    /** Kept as a request; the password stays as it is. */
    static String resetPassword(Request r, Store s) {
        String error = s.connectionError(r);
        if (error != null) return status("0", s.message(error, r.arabic()));
        if (s.employee(r.var("employeeCode")) == null) return status("0", s.message("unknownEmployee", r.arabic()));
        s.add("passwordResets", Store.row(r.vars));
        return status("1", s.message("passwordResetSent", r.arabic()));
    }

    static String setOptions(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee == null) return object("status", s.message("wrongLogin", r.arabic()));
        s.add("options", Store.row(r.vars));
        return object("status", "1");
    }

    /**
     * An employee with a QR code template (hasQRTemplate "1") gets the path of his QR image, which
     * the app joins to the server address; else the status text the app shows.
     */
    static String qrCode(Request r, Store s) {
        JsonObject employee = s.login(r);
        if (employee != null && hasQrTemplate(s, employee)) return object("qr_code", "/qr/" + str(employee, "code") + ".png");
        return object("status", s.message(employee == null ? "wrongLogin" : "noQrCode", r.arabic()));
    }

    private static boolean hasQrTemplate(Store s, JsonObject employee) {
        return str(s.user(employee), "hasQRTemplate").equals("1");
    }

    /** /qr/&lt;code&gt;.png: a PNG QR code of the card data of an employee with a template. */
    static String qrImage(Request r, Store s) throws Exception {
        String path = HrServer.path(r.exchange);
        JsonObject employee = path.endsWith(".png") ? s.employee(path.substring(4, path.length() - 4)) : null;
        if (employee == null || !hasQrTemplate(s, employee)) return HrServer.notFound(r.exchange);
        JsonObject user = s.user(employee);
        String card = String.join("\n", str(user, "englishName"), str(user, "Position"), "ID# " + str(user, "ID"),
                str(user, "department"), str(user, "office"));
        BitMatrix code = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, 240, 240,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HrServer.send(r.exchange, 200, "image/png", png.toByteArray());
        return null;
    }

    /** operation=1 registers the device (deviceSerial) for push messages, operation=2 removes it. */
    static String mobileUsers(Request r, Store s) {
        if (s.login(r) == null) return status("0", s.message("wrongLogin", r.arabic()));
        s.remove("devices", "deviceSerial", r.var("deviceSerial"));
        if (r.var("operation").equals("1")) s.add("devices", Store.row(r.vars));
        return object("status", "1");
    }

    static String object(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o.toString();
    }

    static String status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o.toString();
    }
}
