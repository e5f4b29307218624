/*
 * Tests LocalStore, which keeps the connection settings and login values in the Context's storage.
 * Settings saved through one instance are read back by a new one. The URL is also kept split into
 * a base and a path, and getCompanyDetails gives the same map as getSettings. Login values read
 * back as saved, and logout sets the login state to "0" even when no employee values were ever
 * saved.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The connection settings the screens read back after the settings screen saved them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @Test
    public void savedSettingsAreReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        LocalStore store = new LocalStore(context);
        // Before anything is saved, getSettings returns null rather than an empty map, so callers
        // must check for it.
        assertNull(store.getSettings());

        store.saveSettingsValues("1", "ACME", "key-1", "http://127.0.0.1:8080/application/hrms");

        // A fresh LocalStore reads the values, which shows they come from storage and not from the
        // first instance's fields.
        HashMap<String, String> settings = new LocalStore(context).getSettings();
        assertEquals("1", settings.get("branchCode"));
        assertEquals("ACME", settings.get("companyCode"));
        assertEquals("key-1", settings.get("sharedKey"));
        assertEquals("http://127.0.0.1:8080/application/hrms", settings.get("urlSettings"));
        // the URL is also kept split after the host
        assertEquals("http://127.0.0.1:8080", settings.get("baseUrlSettings"));
        assertEquals("/application/hrms", settings.get("pathUrlSettings"));
        assertEquals(settings, store.getCompanyDetails());
    }

    @Test
    public void savedLoginIsReadBackFromTheEncryptedStore() {
        LocalStore store = new LocalStore(RuntimeEnvironment.getApplication());
        store.saveLoginValues("1001", "Sara2024", "1");

        HashMap<String, String> login = store.getUserDetails();
        assertEquals("1001", login.get("employeeCode"));
        assertEquals("Sara2024", login.get("employeePassword"));
        assertEquals("1", login.get("loginStates"));
    }

    @Test
    public void logoutWithNoSavedEmployeeValuesEndsTheSession() {
        LocalStore store = new LocalStore(RuntimeEnvironment.getApplication());
        store.saveLoginValues("1001", "Sara2024", "1");

        // Login values are saved but employee values are not; logout must still set loginStates to
        // "0" and leave clientID unset.
        store.logout();

        assertEquals("0", store.getUserDetails().get("loginStates"));
        assertNull(store.getEmployeeValues().get("clientID"));
    }
}
