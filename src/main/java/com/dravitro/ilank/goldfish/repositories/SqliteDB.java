/*
 * Wraps one SQLite file holding five separate tables and opens the database on each call through
 * SQLiteOpenHelper. Favourites, virtual results and locations are filtered by competition and
 * participant number, products by code, and selfies are looked up by competition and number but
 * deleted by name. Reads copy cursor rows into lists or arrays and close the cursor, except
 * getData, which hands back an open cursor. A virtual result is written first by a start, which
 * clears the end, and then by an end, while location rows accumulate until deleteLocations clears
 * them.
 */
package com.dravitro.ilank.goldfish.repositories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.VirtualResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The local database: favourite participants, cart products, owned selfies, virtual race results
 * and their GPS tracks. Values always go in as parameters.
 */
public class SqliteDB extends SQLiteOpenHelper {
    private static final String dbName = "goldfish.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing files while new files get
     * onCreate; the schema is defined only in onCreate.
     */
    private static final int dbVersion = 1;
    /**
     * Cap per competition, and also the value addData returns when the competition is full.
     */
    public static final int maxFavorites = 10;

    private static SqliteDB instance;
    private final Context context;

    private SqliteDB(Context context) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    // One instance per application object (a new Application, as in tests, gets a new one).
    public static synchronized SqliteDB getInstance() {
        MyApplication app = MyApplication.factory();
        // Synchronized and compared by identity, so concurrent first calls share one helper and
        // only a new Application object replaces it.
        if (instance == null || instance.context != app) {
            instance = new SqliteDB(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key makes a repeated (comp, number) insert fail, which addData avoids by
        // checking for the row first.
        db.execSQL("CREATE TABLE favorites (comp INTEGER, number INTEGER, PRIMARY KEY (comp, number))");
        db.execSQL("CREATE TABLE products (code TEXT PRIMARY KEY, title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE selfies (id INTEGER PRIMARY KEY AUTOINCREMENT, comp INTEGER, number INTEGER, description TEXT, name TEXT)");
        db.execSQL("CREATE TABLE virtual (comp INTEGER, number INTEGER, startTime TEXT, endTime TEXT, PRIMARY KEY (comp, number))");
        // No key here: a participant has many points, and two points may share a time.
        db.execSQL("CREATE TABLE locations (comp INTEGER, number INTEGER, lat REAL, lng REAL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }

    //favorites

    /**
     * Stores bib as a favourite of comp. Returns 10 (and stores nothing) when comp already has 10
     * favourites, otherwise 1; a bib already stored stays once.
     */
    public int addData(String comp, String bib) {
        SQLiteDatabase db = getWritableDatabase();
        // Both values are bound as text; a bound value has no affinity, so SQLite applies the
        // INTEGER column's numeric affinity, and "12" matches and stores as 12.
        String[] args = {comp, bib};
        // The duplicate check runs before the cap, so with 10 favourites stored, re-adding one of
        // them returns 1 while a new bib returns 10.
        if (count(db, "SELECT COUNT(*) FROM favorites WHERE comp = ? AND number = ?", args) > 0) {
            return 1;
        }
        if (count(db, "SELECT COUNT(*) FROM favorites WHERE comp = ?", new String[]{comp}) >= maxFavorites) {
            return maxFavorites;
        }
        db.execSQL("INSERT INTO favorites (comp, number) VALUES (?, ?)", args);
        return 1;
    }

    public void delete(int bib, int comp) {
        getWritableDatabase().execSQL("DELETE FROM favorites WHERE number = ? AND comp = ?", new Object[]{bib, comp});
    }

    // rows with column "number": the favourites of comp and of its union competition
    public Cursor getData(int comp, int union) {
        // The caller owns this cursor and must close it; passing the same value twice gives only
        // that competition's favourites.
        return getReadableDatabase().rawQuery("SELECT number FROM favorites WHERE comp = ? OR comp = ?",
                new String[]{String.valueOf(comp), String.valueOf(union)});
    }

    //products (the cart)

    public Product[] getAllProducts() {
        List<Product> products = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT code, title, url FROM products", null)) {
            while (c.moveToNext()) {
                products.add(new Product(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        // An empty table gives an empty array, not null.
        return products.toArray(new Product[0]);
    }

    public void deleteProduct(String code) {
        getWritableDatabase().execSQL("DELETE FROM products WHERE code = ?", new Object[]{code});
    }

    //selfies posted from this device

    public LinkedList<SelfieImg> getSelfiesBy(int comp, int number) {
        LinkedList<SelfieImg> selfies = new LinkedList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, comp, number, description, name FROM selfies WHERE comp = ? AND number = ?",
                new String[]{String.valueOf(comp), String.valueOf(number)})) {
            while (c.moveToNext()) {
                selfies.add(new SelfieImg(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), null));
            }
        }
        return selfies;
    }

    // the id is given by the database
    public void addSelfie(SelfieImg selfieImg) {
        // id is left out, so AUTOINCREMENT assigns a new one and selfieImg's own id is not stored.
        getWritableDatabase().execSQL("INSERT INTO selfies (comp, number, description, name) VALUES (?, ?, ?, ?)",
                new Object[]{selfieImg.comp, selfieImg.number, selfieImg.description, selfieImg.name});
    }

    public void deleteSelfie(String name) {
        // Removes every row with this name, whatever its competition or number.
        getWritableDatabase().execSQL("DELETE FROM selfies WHERE name = ?", new Object[]{name});
    }

    //virtual race results, one row per comp and number

    // null when the race was never started
    public VirtualResult getVirtualResult(int comp, int number) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT startTime, endTime FROM virtual WHERE comp = ? AND number = ?",
                new String[]{String.valueOf(comp), String.valueOf(number)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // endTime is NULL while a started race has not ended, and it comes back as null.
            return new VirtualResult(comp, number, c.getString(0), c.isNull(1) ? null : c.getString(1));
        }
    }

    // a new start: any previous end is cleared
    public void replaceVirtualResult(int comp, int number, String startTime) {
        // INSERT OR REPLACE deletes any row with the same (comp, number) key and inserts a fresh
        // one, so the end time goes back to NULL.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO virtual (comp, number, startTime, endTime) VALUES (?, ?, ?, NULL)",
                new Object[]{comp, number, startTime});
    }

    public void updateVirtualResult(int comp, int number, String endTime) {
        // Updates only an existing row; without an earlier replaceVirtualResult for this key,
        // nothing is written.
        getWritableDatabase().execSQL("UPDATE virtual SET endTime = ? WHERE comp = ? AND number = ?",
                new Object[]{endTime, comp, number});
    }

    //GPS track of a virtual race

    public void insertLocation(int comp, int number, double lat, double lng, long time) {
        getWritableDatabase().execSQL("INSERT INTO locations (comp, number, lat, lng, time) VALUES (?, ?, ?, ?, ?)",
                new Object[]{comp, number, lat, lng, time});
    }

    public void deleteLocations(int comp, int number) {
        getWritableDatabase().execSQL("DELETE FROM locations WHERE comp = ? AND number = ?", new Object[]{comp, number});
    }

    // the track in time order, each point as {lat, lng, time}
    public List<Map<String, Object>> getLocations(int comp, int number) {
        List<Map<String, Object>> locations = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT lat, lng, time FROM locations WHERE comp = ? AND number = ? ORDER BY time",
                new String[]{String.valueOf(comp), String.valueOf(number)})) {
            while (c.moveToNext()) {
                // Each point gets its own map holding a boxed Double for "lat" and "lng" and a
                // boxed Long for "time", so readers cast to those types.
                Map<String, Object> location = new HashMap<>();
                location.put("lat", c.getDouble(0));
                location.put("lng", c.getDouble(1));
                location.put("time", c.getLong(2));
                locations.add(location);
            }
        }
        return locations;
    }

    private static long count(SQLiteDatabase db, String sql, String[] args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // COUNT(*) always gives one row; the 0 covers only a cursor that has none.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
