package app.util2;

import android.content.Context;

import com.fenrevan.android.mename.R;

/**
 * The messages the screens show by number, in the app's language (strings_errors.xml in
 * res/values and res/values-ar). A number with no message of its own gives the general error (0).
 */
public abstract class ErrorMessages {

    /** A setting or the connection data was saved. */
    public static final int SAVED = 1;
    /** A required field is empty. */
    public static final int REQUIRED_FIELDS = 2;
    /** A leave request was sent. */
    public static final int LEAVE_SENT = 3;
    /** A vacation request was sent. */
    public static final int VACATION_SENT = 4;
    /** A loan request was sent. */
    public static final int LOAN_SENT = 7;
    /** A request was sent. */
    public static final int REQUEST_SENT = 8;
    /** A business trip has no destination. */
    public static final int NO_DESTINATION = 9;
    /** A city was asked for before its country was chosen. */
    public static final int NO_COUNTRY = 10;
    /** The dates are not in order (an end before its start, a resumption not after the end). */
    public static final int DATE_ORDER = 11;
    /** A list came back empty. */
    public static final int NO_DATA = 13;
    /** A resignation request was sent. */
    public static final int RESIGNATION_SENT = 27;
    /** A birth date is not after the marriage date. */
    public static final int BIRTH_BEFORE_MARRIAGE = 29;

    /** The string resource of a message number. */
    public static int getMessageId(int code) {
        switch (code) {
            case SAVED:
                return R.string.error_message_1;
            case REQUIRED_FIELDS:
                return R.string.error_message_2;
            case LEAVE_SENT:
                return R.string.error_message_3;
            case VACATION_SENT:
                return R.string.error_message_4;
            case LOAN_SENT:
                return R.string.error_message_7;
            case REQUEST_SENT:
                return R.string.error_message_8;
            case NO_DESTINATION:
                return R.string.error_message_9;
            case NO_COUNTRY:
                return R.string.error_message_10;
            case DATE_ORDER:
                return R.string.error_message_11;
            case NO_DATA:
                return R.string.error_message_13;
            case RESIGNATION_SENT:
                return R.string.error_message_27;
            case BIRTH_BEFORE_MARRIAGE:
                return R.string.error_message_29;
            default:
                return R.string.error_message_0;
        }
    }

    /** The message of a number; "" without a context (a screen already closed). */
    public static String getMessage(Context context, int code) {
        if (context == null) {
            return "";
        }
        return context.getString(getMessageId(code));
    }

    public static String get(Context context, int code) {
        return getMessage(context, code);
    }

    public static String getErrorMessage(Context context, int code) {
        return getMessage(context, code);
    }

    public static String readErrorMessage(Context context, int code) {
        return getMessage(context, code);
    }
}
