package com.fenrevan.android.mename.stub;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;

/**
 * One call to the local stand-in of the HR server: the form fields (POST body and query string),
 * the decrypted vars and the bytes of a multipart upload's file parts, by part name.
 */
public final class Request {
    public final Map<String, String> form;
    public final Map<String, String> vars;
    public final Map<String, byte[]> files;
    public final HttpExchange exchange;

    Request(Map<String, String> form, Map<String, String> vars, Map<String, byte[]> files, HttpExchange exchange) {
        this.form = form;
        this.vars = vars;
        this.files = files;
        this.exchange = exchange;
    }

    /** A vars value, "" when absent. */
    public String var(String name) {
        String value = vars.get(name);
        return value == null ? "" : value;
    }

    /** The company code: vars companyCode, else the plain companycode form field. */
    public String companyCode() {
        String code = vars.get("companyCode");
        if (code == null || code.isEmpty()) code = form.get("companycode");
        return code == null ? "" : code;
    }

    /** The app sends language=2 for Arabic and language=1 for English. */
    public boolean arabic() {
        return "2".equals(var("language"));
    }

    /**
     * The reply encrypted the way the app's AesCipher.decrypt(body, context) reads it: with the
     * shared key the request carries.
     */
    public String encrypt(String reply) throws Exception {
        return HrProtocol.encryptReply(var("sharedKey"), reply);
    }
}
