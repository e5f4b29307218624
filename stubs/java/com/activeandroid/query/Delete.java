package com.activeandroid.query;

/** Stand-in for ActiveAndroid's DELETE builder: new Delete().from(Type.class).execute(). */
public final class Delete {

    public From from(Class<? extends com.activeandroid.Model> table) {
        return new From(table, true);
    }
}
