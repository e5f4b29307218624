/*
 * Orders JSONItem objects by their value text, ignoring case. Both values are lower-cased before
 * String.compareTo, so "Beta" sorts after "alpha".
 */
package app.vacation;

import com.fenrevan.android.mename.bean.JSONItem;

import java.util.Comparator;

public class JsonItemComparator implements Comparator<JSONItem> {
    public int compare(JSONItem o1, JSONItem o2) {
        return compareByValue(o1, o2);
    }
    public int compareByValue(JSONItem s1, JSONItem s2) {
        return s1.getValue().toLowerCase().compareTo(s2.getValue().toLowerCase());
    }
}
