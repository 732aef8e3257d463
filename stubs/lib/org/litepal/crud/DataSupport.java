package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

/** STAND-IN for LitePal's DataSupport: save, order(..).find(..) and deleteAll over real SQLite rows. */
public class DataSupport {
    private long baseObjId;

    /**
     * Every call inserts a new row in this stub, even for an object that was already saved,
     * whereas LitePal updates the existing row.
     */
    public boolean save() {
        ContentValues v = new ContentValues();
        try {
            for (Field f : LitePal.fields(getClass())) {
                Object value = f.get(this);
                v.put(f.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        baseObjId = LitePal.getDatabase().insert(LitePal.table(getClass()), null, v);
        return baseObjId != -1;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(column);
    }

    /** conditions[0] is the where clause ("" for every row), the rest its arguments. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length == 0 || conditions[0].isEmpty() ? null : conditions[0];
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePal.getDatabase().delete(LitePal.table(modelClass), where, args);
    }

    public static class ClusterQuery {
        private final String orderBy;

        ClusterQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> out = new ArrayList<>();
            try (Cursor c = LitePal.getDatabase().query(LitePal.table(modelClass), null, null, null, null, null, orderBy)) {
                while (c.moveToNext()) {
                    T o = modelClass.getDeclaredConstructor().newInstance();
                    for (Field f : LitePal.fields(modelClass)) {
                        int i = c.getColumnIndexOrThrow(f.getName());
                        // Only String, long and int fields are read back here; LitePal also
                        // restores boolean, float and double fields.
                        f.set(o, f.getType() == String.class ? c.getString(i)
                                : f.getType() == long.class ? (Object) c.getLong(i) : (Object) c.getInt(i));
                    }
                    ((DataSupport) o).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                    out.add(o);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }
    }
}
