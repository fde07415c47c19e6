// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a DELETE: new Delete().from(Type.class).where(...).execute() */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> type) {
        return new From(type, true, false);
    }
}
