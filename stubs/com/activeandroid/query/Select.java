// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a SELECT: new Select().distinct().from(Type.class)... */
public final class Select {
    private boolean distinct;

    public Select() {
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, false, distinct);
    }
}
