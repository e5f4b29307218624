package com.activeandroid.query;

/** Stand-in for ActiveAndroid's SELECT builder: new Select().all().from(Type.class)... */
public final class Select {

    public Select all() {
        return this;
    }

    public From from(Class<? extends com.activeandroid.Model> table) {
        return new From(table, false);
    }
}
