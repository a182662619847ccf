package org.litepal.crud;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

/**
 * Stand-in for LitePal 2.0's LitePalSupport (LitePal is not served by Maven Central): the base class of the
 * stored entities. An object keeps the id of its row once saved or loaded, so a second save() updates that row.
 */
public class LitePalSupport {
    /** Row id of this object, 0 while it is not saved. Transient, so Gson and Serializable leave it out. */
    transient long baseObjId;

    /** Inserts the object, or updates its row when it is already saved. False when SQLite refuses (e.g. unique). */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = Mapping.table(db, getClass());
            if (baseObjId > 0) {
                Mapping.update(db, table, Mapping.values(this, null), "id = ?", String.valueOf(baseObjId));
            } else {
                Mapping.setId(this, Mapping.insert(db, table, Mapping.values(this, null)));
            }
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Deletes the row of this object; returns the number of rows deleted (0 when it was not saved). */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        int rows = db.delete(Mapping.quote(Mapping.table(db, getClass())), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /**
     * Updates the rows matching the conditions with the fields of this object that differ from those of a
     * newly constructed one (LitePal 2 semantics); returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Mapping.table(db, getClass());
        return Mapping.update(db, table, Mapping.values(this, Mapping.newModel(getClass())), conditions);
    }
}
