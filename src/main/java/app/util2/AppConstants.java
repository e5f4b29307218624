package app.util2;

public abstract class AppConstants {

    public static String savedImagePath = "/data/data/com.fenrevan.android.mename/mypic.png";

    public static String platform = "android";

}
