package app.util2;

public abstract class AppConstants {

    public static String savedImagePath = "/data/data/com.fenrevan.android.mename/mypic.png";

    public static String platform = "android";

    /** The sourceChannel some screens send as a fixed value (the default platform). */
    public static final String SOURCE_CHANNEL = "android";

    public static final String PLATFORM_VALUE = "android";

}
