package com.fenrevan.android.mename.stub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The stand-in HR server's login rule: only the seed's password lets an employee in. */
public class HrServerTest {

    private String login(String employeeCode, String password) throws Exception {
        Store store = Store.load(Paths.get("stubs/server/seed.json"));
        JsonObject seed = store.seed();
        Map<String, String> vars = new HashMap<>();
        vars.put("language", "1");
        vars.put("companyCode", Store.str(seed, "companyCode"));
        vars.put("branchCode", Store.str(seed, "branchCode"));
        vars.put("sharedKey", Store.str(seed, "sharedKey"));
        vars.put("employeeCode", employeeCode);
        vars.put("password", password);
        Request request = new Request("establishConnectionAPI", new HashMap<>(), vars, null, null);
        return BootstrapEndpoints.establishConnection(request, store);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheTextTheAppChecksFor() throws Exception {
        String reply = login("1001", "not-her-password");
        assertTrue(reply, reply.contains("Wrong Username"));
        assertFalse(reply, reply.contains("englishName"));
    }

    @Test
    public void rightPasswordGivesTheUser() throws Exception {
        String reply = login("1001", "Sara2024");
        assertTrue(reply, reply.contains("\"englishName\":\"Sara Haddad\""));
        assertTrue(reply, reply.contains("\"ISManager\":1"));
    }
}
