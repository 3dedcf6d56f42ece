/*
 * Wraps a SQLite database of login configurations. An instance must call open before save, delete
 * or getAll, since db stays null until then, and close afterwards. The static helpers open and
 * close their own instance around one count query. Rows are written with the six tag indices in
 * TAGS order but read back only as id, SSID and URL for ConfigItem.
 */
package brian.waako;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvovo.util.NetworkUtil;

import java.util.ArrayList;

/**
 * Login configurations, one per network: configs(_id, ssid, url, username, password, and the tag
 * indices of the login page).
 */
public class ConfigStore {

    /**
     * Columns of the tag indices, in the order the new-configuration screen finds them.
     */
    private static final String[] TAGS = {
            "username_tag", "password_tag", "submit_tag", "checkbox_tag", "link_tag", "button_tag"
    };
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public ConfigStore(Context context) {
        // Version 1 of wifin_configs.db; the table is created the first time the database is
        // opened.
        helper = new SQLiteOpenHelper(context, "wifin_configs.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE configs (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, url TEXT, "
                        + "username TEXT, password TEXT, username_tag INTEGER, password_tag INTEGER, "
                        + "submit_tag INTEGER, checkbox_tag INTEGER, link_tag INTEGER, button_tag INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public long save(String ssid, String url, String username, String password, int... tags) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("url", url);
        values.put("username", username);
        values.put("password", password);
        // tags must hold at least six values, matched by position to TAGS; fewer throw
        // ArrayIndexOutOfBoundsException, and extra ones are ignored.
        for (int i = 0; i < TAGS.length; i++) values.put(TAGS[i], tags[i]);
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
        return db.insert("configs", null, values);
    }

    public void delete(long id) {
        // An id with no matching row deletes nothing.
        db.delete("configs", "_id = ?", new String[]{String.valueOf(id)});
    }

    public ArrayList<ConfigItem> getAll() {
        ArrayList<ConfigItem> items = new ArrayList<>();
        // Ordering by the autoincrement _id lists configurations in the order they were saved.
        Cursor cursor = db.query("configs", new String[]{"_id", "ssid", "url"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            items.add(new ConfigItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    public static boolean hasConfigs(Context context) {
        return count(context, null, null) > 0;
    }

    /**
     * Whether a configuration is saved for the network the phone is on.
     */
    public static boolean configExists(Context context) {
        String ssid = NetworkUtil.getSsid(context);
        // When the SSID is unknown no query runs and the answer is false.
        return ssid != null && count(context, "ssid = ?", new String[]{ssid}) > 0;
    }

    /**
     * A null selection counts every row; hasConfigs passes null and null for that.
     */
    private static long count(Context context, String selection, String[] args) {
        ConfigStore store = new ConfigStore(context);
        store.open();
        long count = DatabaseUtils.queryNumEntries(store.db, "configs", selection, args);
        store.close();
        return count;
    }
}
