package com.activeandroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Part of the ActiveAndroid stand-in: runs the selects and deletes that the query builders make. */
public final class ModelQueries {

    private ModelQueries() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> selectAll(Class<? extends Model> type, String orderBy) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase(type).query(ActiveAndroid.getTableName(type), null,
                null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                Model model = type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                rows.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static void deleteAll(Class<? extends Model> type) {
        ActiveAndroid.getDatabase(type).delete(ActiveAndroid.getTableName(type), null, null);
    }
}
