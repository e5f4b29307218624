package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.ModelQueries;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's FROM clause: the table of a Model class, an optional ORDER BY
 * (given by the caller as SQL), and execute() to run the select or the delete.
 */
public final class From {

    public final Class<? extends Model> type;

    public final boolean delete;

    public String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** Runs the query: a select answers its rows as models, a delete answers an empty list. */
    public <T extends Model> List<T> execute() {
        if (delete) {
            ModelQueries.deleteAll(type);
            return new java.util.ArrayList<>();
        }
        return ModelQueries.selectAll(type, orderBy);
    }
}
