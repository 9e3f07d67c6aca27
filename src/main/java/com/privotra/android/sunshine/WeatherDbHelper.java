package com.privotra.android.sunshine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's weather database. Each table lists its columns in the order that Adapter reads them.
 */
class WeatherDbHelper extends SQLiteOpenHelper {

    /**
     * The tests insert rows by position, so the column order in onCreate is part of the contract.
     */
    static final String FORECAST = "forecast";
    static final String NOW = "now";

    WeatherDbHelper(Context context) {
        super(context, "weather.db", null, 1);
    }

    /**
     * Runs only when weather.db does not exist yet. A changed schema reaches an existing file only
     * through the version passed to the constructor.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // date in epoch ms, temperatures in Celsius, wind speed in m/s and direction in degrees.
        db.execSQL("CREATE TABLE " + FORECAST + " (date INTEGER, high REAL, low REAL, weather_id INTEGER,"
                + " description TEXT, wind_speed REAL, wind_direction REAL, humidity REAL, pressure REAL)");
        // time, sunrise and sunset in epoch seconds.
        db.execSQL("CREATE TABLE " + NOW + " (weather_id INTEGER, description TEXT, main TEXT, temperature REAL,"
                + " pressure REAL, humidity REAL, wind_speed REAL, wind_direction REAL, time INTEGER,"
                + " sunrise INTEGER, sunset INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
