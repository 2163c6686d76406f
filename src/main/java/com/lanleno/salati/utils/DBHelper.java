package com.lanleno.salati.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.lanleno.salati.classes.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The app's database: the cities of assets/cities.sql and the current city (current_city).
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "salati.db";
    private static final String DATA_FILE = "cities.sql";
    /**
     * Cities this close to a GPS position (metres) are offered for it.
     */
    private static final float GPS_RADIUS = 30000;
    private final Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Builds the database from assets/cities.sql on the first run; later runs keep it as it is.
     */
    public void createDataBase() throws IOException {
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0 && !line.startsWith("--")) {
                    db.execSQL(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new SQLiteException("cannot read " + DATA_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The current city: the default one until addLocation stores another.
     */
    public City getLocationBD() {
        ArrayList<City> cities = query("SELECT * FROM current_city", new String[0]);
        return cities.get(0);
    }

    /**
     * Stores the city as the current one, in place of the previous.
     */
    public void addLocation(City city) {
        ContentValues values = new ContentValues();
        values.put("id", city.getId());
        values.put("city", city.getCity());
        values.put("country_name", city.getCountryName());
        values.put("country_code", city.getCountryCode());
        values.put("latitude", city.getLatitude());
        values.put("longitude", city.getLongitude());
        values.put("altitude", city.getAltitude());
        values.put("timezone", city.getTimeZone());
        values.put("methode", city.getMethode());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete("current_city", null, null);
        db.insert("current_city", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * The cities whose name starts with the text, ignoring case, in name order.
     */
    public ArrayList<City> findCity(String name) {
        return query("SELECT * FROM city WHERE city LIKE ? ORDER BY city COLLATE NOCASE", new String[] { name + "%" });
    }

    /**
     * The cities within GPS_RADIUS of the position.
     */
    public ArrayList<City> findCityGps(double latitude, double longitude) {
        ArrayList<City> near = new ArrayList<City>();
        float[] distance = new float[1];
        for (City city : query("SELECT * FROM city", new String[0])) {
            Location.distanceBetween(latitude, longitude, city.getLatitude(), city.getLongitude(), distance);
            if (distance[0] <= GPS_RADIUS) {
                near.add(city);
            }
        }
        return near;
    }

    private ArrayList<City> query(String sql, String[] args) {
        ArrayList<City> cities = new ArrayList<City>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            City city = new City();
            city.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            city.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
            city.setCountryName(cursor.getString(cursor.getColumnIndexOrThrow("country_name")));
            city.setCountryCode(cursor.getString(cursor.getColumnIndexOrThrow("country_code")));
            city.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            city.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            city.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
            city.setTimeZone(cursor.getDouble(cursor.getColumnIndexOrThrow("timezone")));
            city.setMethode(cursor.getInt(cursor.getColumnIndexOrThrow("methode")));
            cities.add(city);
        }
        cursor.close();
        db.close();
        return cities;
    }
}
