/*
 * Translates numeric activity codes to and from android.activity_recognition name strings through
 * static maps filled once at class load, and records a forward and backward order among codes 0, 1
 * and 2. Lookups never return null: a null or unknown code yields an empty name, and a null, empty
 * or unknown name yields -1.
 */
package app.activity;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityTypeCodes {
    /**
     * Codes 5 and 6 have no entry here, so nameOf returns an empty string for them.
     */
    public static Map<Integer, String> codeToName = new HashMap<Integer, String>(10);

    public static Map<String, Integer> nameToCode = new HashMap<String, Integer>(10);

    // Maps codes 0 and 1 to the code that follows them
    public static Map<Integer, Integer> nextCodes = new HashMap<Integer, Integer>(2);

    // Maps codes 1 and 2 to the code that precedes them
    public static Map<Integer, Integer> previousCodes = new HashMap<Integer, Integer>(2);

    static {
        // The order set up below runs 0 to 1 to 2 going forward and 2 to 1 to 0 going back.
        Integer inVehicle = 0;
        Integer onBicycle = 1;
        nextCodes.put(inVehicle, onBicycle);
        nextCodes.put(onBicycle, 2);
        previousCodes.put(onBicycle, inVehicle);
        previousCodes.put(2, onBicycle);
        codeToName.put(inVehicle, "android.activity_recognition.in_vehicle");
        codeToName.put(onBicycle, "android.activity_recognition.on_bicycle");
        codeToName.put(2, "android.activity_recognition.on_foot");
        codeToName.put(3, "android.activity_recognition.still");
        codeToName.put(4, "android.activity_recognition.unknown");
        codeToName.put(7, "android.activity_recognition.walking");
        codeToName.put(8, "android.activity_recognition.running");
        codeToName.put(10, "android.activity_recognition.elevator");
        codeToName.put(9, "android.activity_recognition.fast_walking");
        nameToCode.put("android.activity_recognition.in_vehicle", inVehicle);
        nameToCode.put("android.activity_recognition.on_bicycle", onBicycle);
        nameToCode.put("android.activity_recognition.on_foot", 2);
        nameToCode.put("android.activity_recognition.still", 3);
        nameToCode.put("android.activity_recognition.unknown", 4);
        nameToCode.put("android.activity_recognition.walking", 7);
        nameToCode.put("android.activity_recognition.running", 8);
        nameToCode.put("android.activity_recognition.elevator", 10);
        nameToCode.put("android.activity_recognition.fast_walking", 9);
    }

    /**
     * A null code is checked first because HashMap accepts a null key and would simply return no
     * name.
     */
    public static String nameOf(Integer code) {
        if (code == null) {
            return "";
        }
        String name = codeToName.get(code);
        return name == null ? "" : name;
    }

    /**
     * For example, codeOf with the still name returns 3, while a misspelled name misses the map
     * and returns -1.
     */
    public static Integer codeOf(String name) {
        if (name == null || "".equals(name)) {
            return -1;
        }
        Integer code = nameToCode.get(name);
        return code == null ? -1 : code;
    }

    /**
     * For example, previousCodeOf(2) gives 1, while previousCodeOf(0) gives -1 because code 0 has
     * no entry in previousCodes.
     */
    public static Integer previousCodeOf(Integer code) {
        if (code == null) {
            return -1;
        }
        Integer previous = previousCodes.get(code);
        return previous == null ? -1 : previous;
    }
}
