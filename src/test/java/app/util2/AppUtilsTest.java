/*
 * Checks two AppUtils helpers under Robolectric: how a Calendar date is written as dd/MM/yyyy text
 * and parsed back, including from Arabic-Indic digits, and which home-tile permissions a saved
 * settings entry grants.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.text.AppSettings;
import app.text.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The date format the screens show and send, and the home tiles' permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void aDateIsShownAsDayMonthYearAndReadBack() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and every other field, so only the set date remains;
        // MARCH is month 2 counting from 0, and it is written as 03.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 7);
        assertEquals("07/03/2024", AppUtils.formatDate(calendar));

        Calendar read = Calendar.getInstance();
        // The parsed Date is read back through a Calendar, so year, zero-based month and day can
        // each be checked on their own.
        read.setTime(AppUtils.parseDate("07/03/2024"));
        assertEquals(2024, read.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, read.get(Calendar.MONTH));
        assertEquals(7, read.get(Calendar.DAY_OF_MONTH));
        // Arabic-Indic digits, as an Arabic date picker shows them, read the same
        assertEquals(read.getTime(), AppUtils.parseDate("٠٧/٠٣/٢٠٢٤"));
    }

    @Test
    public void aServiceIsGrantedOnlyByItsOwnPermissions() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved yet, service 6 is refused.
        assertFalse(AppUtils.isPermissionGranted(6, context));

        AppSettings access = new AppSettings();
        access.setEnabled(true);
        // Saving an enabled AppSettings under key "517" is what turns service 6 on.
        SettingsStore.save(context, "517", access);

        // Services 5 and 99 stay refused after the save, so the grant is tied to that one key and
        // not to any enabled setting.
        assertTrue(AppUtils.isPermissionGranted(6, context));
        assertFalse(AppUtils.isPermissionGranted(5, context));
        assertFalse(AppUtils.isPermissionGranted(99, context));
    }
}
