/*
 * Sets up the forecast screen in onCreate. The list reads two cursors from the local weather
 * database: the forecast days from local midnight on, in date order, and the newest
 * current-conditions row. The photo is picked by day of the year and decoded when its bytes
 * arrive. Row taps come back through onClick, which waits for the tapped row's next layout before
 * scrolling.
 */
package com.privotra.android.sunshine;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.privotra.android.sunshine.utilities.DateUtils;

import java.util.Calendar;

/**
 * The city's photo of the day above its forecast list.
 */
public class MainActivity extends Activity implements Adapter.ForecastAdapterOnClickHandler {

    private static final long MAX_PHOTO_BYTES = 4 * 1024 * 1024;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(City.NAME);

        Adapter adapter = new Adapter(this, this);
        recyclerView = findViewById(R.id.forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        SQLiteDatabase db = new WeatherDbHelper(this).getReadableDatabase();
        long now = System.currentTimeMillis();
        // Local midnight in UTC millis. With an offset of +1 h and now at 13:00 UTC, (now +
        // offset) % day is 14 h, so startOfToday is 23:00 UTC of the previous day.
        long startOfToday = now - (now + DateUtils.getDeviceUTCoffset()) % DateUtils.DAY_IN_MILLIS;
        adapter.swapCursor(db.query(WeatherDbHelper.FORECAST, null, "date >= ?",
                new String[]{String.valueOf(startOfToday)}, null, null, "date"));
        // Ordering by time DESC with a limit of 1 passes only the latest reading.
        adapter.swapCursorNow(db.query(WeatherDbHelper.NOW, null, null, null, null, null, "time DESC", "1"));

        ImageView photo = findViewById(R.id.photo);
        // Day of year modulo City.PHOTOS gives a number from 0 to City.PHOTOS - 1 that moves on
        // each day.
        int photoOfTheDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % City.PHOTOS;
        // Only success is handled, so a missing photo or one over 4 MiB leaves the view as the
        // layout set it.
        City.getPhotoRef(photoOfTheDay).getBytes(MAX_PHOTO_BYTES).addOnSuccessListener(bytes ->
                photo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
    }

    /**
     * Scrolls the tapped row, whose extras open, into view. The extras open after this call, so
     * the scroll waits for the row's next layout.
     */
    @Override
    public void onClick(View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View row, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed first so the scroll happens once. Later layouts of the
                // row, such as its extras closing, don't scroll it again.
                row.removeOnLayoutChangeListener(this);
                recyclerView.smoothScrollToPosition(recyclerView.getChildAdapterPosition(row));
            }
        });
    }
}
