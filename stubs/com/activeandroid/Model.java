// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/** Base of stored models: the row id plus save, delete and a one-to-many lookup. */
public abstract class Model {
    /** Value of the "Id" primary key column; null until saved or loaded. */
    Long mId;

    public Long getId() {
        return mId;
    }

    /** Updates the row with this id, or inserts a new row (keeping the id if one is set) and stores its id. */
    public void save() {
        Class<?> type = getClass();
        Tables.ensure(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = Tables.tableName(type);
        ContentValues values = Tables.values(this);
        if (mId != null && db.update(table, values, Tables.ID + " = ?", new String[]{mId.toString()}) > 0) {
            return;
        }
        if (mId != null) {
            values.put(Tables.ID, mId);
        }
        mId = db.insertOrThrow(table, Tables.ID, values);
    }

    /** Deletes the row with this id (foreign key actions apply). */
    public void delete() {
        if (mId == null) {
            return;
        }
        Class<?> type = getClass();
        Tables.ensure(type);
        ActiveAndroid.getDatabase().delete(Tables.tableName(type), Tables.ID + " = ?", new String[]{mId.toString()});
    }

    /** Rows of type whose column foreignKey holds this model's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
