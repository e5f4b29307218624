/*
 * Tests ErrorMessages, which maps numeric codes to string resources and resolves them through a
 * Context. getMessageId gives the resource id and getMessage gives the text, and get,
 * getErrorMessage and readErrorMessage must return that same text. A code with no message of its
 * own falls back to the general error, error_message_0. A null Context gives an empty string, and
 * the ar qualifier selects the Arabic resources.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import com.fenrevan.android.mename.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The messages shown for the codes the screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorMessagesTest {


    @Test
    public void eachCodeHasItsMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Please fill in all required fields.", ErrorMessages.getMessage(context, 2));
        assertEquals("Please check the dates: they are not in the right order.", ErrorMessages.getMessage(context, 11));
        assertEquals("No data found.", ErrorMessages.getMessage(context, 13));
        assertEquals("The birth date must be after the marriage date.", ErrorMessages.getMessage(context, 29));
        // Code 0 is the general error; every other code listed here has a message of its own,
        // while 5 and 99 are left out as the fallback cases tested next.
        int[] codes = {0, 1, 2, 3, 4, 7, 8, 9, 10, 11, 13, 27, 29};
        for (int code : codes) {
            // Comparing against context.getString of the id ties getMessage to getMessageId for
            // each listed code.
            assertEquals(context.getString(ErrorMessages.getMessageId(code)), ErrorMessages.getMessage(context, code));
            // The other names the screens call give the same message.
            assertEquals(ErrorMessages.getMessage(context, code), ErrorMessages.get(context, code));
            assertEquals(ErrorMessages.getMessage(context, code), ErrorMessages.getErrorMessage(context, code));
            assertEquals(ErrorMessages.getMessage(context, code), ErrorMessages.readErrorMessage(context, code));
            // 0 itself is skipped, because it is the general text; no other listed code may
            // resolve to it.
            if (code != 0) {
                assertNotEquals(ErrorMessages.getMessage(context, 0), ErrorMessages.getMessage(context, code));
            }
        }
    }

    @Test
    public void aCodeWithoutMessageGivesTheGeneralError() {
        Context context = RuntimeEnvironment.getApplication();
        // Code 5 has no message of its own, so it maps to the general error's resource id; code 99
        // shows that same general text.
        assertEquals(R.string.error_message_0, ErrorMessages.getMessageId(5));
        assertEquals("Something went wrong. Please try again.", ErrorMessages.getMessage(context, 99));
        // With no Context there are no resources to read, so the result is an empty string, not
        // null.
        assertEquals("", ErrorMessages.getMessage(null, 2));
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicMessagesUnderArabic() {
        // The ar qualifier makes Robolectric resolve the Arabic resource values, so the same code
        // 2 gives the Arabic text.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("يرجى تعبئة جميع الحقول المطلوبة.", ErrorMessages.getMessage(context, 2));
    }
}
