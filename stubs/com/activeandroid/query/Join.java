// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

/** One inner JOIN of a From: join(Type.class).as("Alias").on("...") */
public final class Join {
    private final From from;
    private final Class<? extends Model> type;
    private String alias;
    private String on;

    Join(From from, Class<? extends Model> type) {
        this.from = from;
        this.type = type;
    }

    public Join as(String alias) {
        this.alias = alias;
        return this;
    }

    public From on(String on) {
        this.on = on;
        return from;
    }

    void appendTo(StringBuilder sql) {
        sql.append(" JOIN ").append(Tables.tableName(type));
        if (alias != null) {
            sql.append(" AS ").append(alias);
        }
        if (on != null) {
            sql.append(" ON ").append(on);
        }
    }
}
