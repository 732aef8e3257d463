/*
 * Builds one SQLite table per class listed in assets/litepal.xml, but unlike LitePal it never
 * changes existing tables when the version rises, and it types every non-String field as integer,
 * where LitePal stores float and double fields as real.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * STAND-IN for LitePal (org.litepal, not on Maven Central): reads assets/litepal.xml and keeps one
 * SQLite table per mapped class, a column per String or number field, with an "id" key.
 */
public final class LitePal {
    private static Context context;
    private static SQLiteDatabase db;

    private LitePal() {
    }

    public static void initialize(Context c) {
        context = c.getApplicationContext();
        db = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (db != null) return db;
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String v = p.getAttributeValue(null, "value");
                if (p.getName().equals("dbname")) name = v;
                else if (p.getName().equals("version")) version = Integer.parseInt(v);
                else if (p.getName().equals("mapping")) classes.add(p.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml", e);
        }
        db = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String c : classes) {
                    Class<?> type = forName(c);
                    StringBuilder sql = new StringBuilder("create table " + table(type) + " (id integer primary key autoincrement");
                    for (Field f : fields(type))
                        sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " text" : " integer");
                    d.execSQL(sql.append(")").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return db;
    }

    public static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase();
    }

    /** The persisted fields of a mapped class: its own non-static fields. */
    public static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            out.add(f);
        }
        return out;
    }

    private static Class<?> forName(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
