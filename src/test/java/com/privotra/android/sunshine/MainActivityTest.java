/*
 * Drives MainActivity under Robolectric against rows inserted straight into the weather database
 * and a photo folder under stubs. Each test inserts forecast days and an optional reading, then
 * calls start. start builds a fresh activity that queries the database and returns its list after
 * layout. Tests that change a table call start again to see the change. Time moves forward through
 * idle on the main looper, which lets animations, delayed hiding and scrolling run.
 */
package com.privotra.android.sunshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static final long HOUR = 3600 * 1000L;
    /** Now in whole seconds, as the current-conditions table stores its times. */
    private final long now = System.currentTimeMillis() / 1000 * 1000;
    /** Sunrises that put now in the middle of 32 hours of daylight, or well before the day window opens. */
    private final long midday = now - 16 * HOUR, night = now + 20 * HOUR;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Set before each test because every start fetches the photo of the day during onCreate.
        System.setProperty(StorageReference.ROOT_PROPERTY, "stubs/storage");
        db = new WeatherDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Date, high, low, weather id, description, wind speed and direction, humidity, pressure. */
    private void day(Object... values) {
        // Values follow the forecast table's column order, so nine are needed; the date is in
        // epoch ms.
        db.execSQL("INSERT INTO forecast VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
    }

    private void reading(double temperature, double windSpeed, long sunrise) {
        // Weather id 801, pressure 1012, humidity 64 and direction 310 are fixed. Times go in as
        // seconds, and sunset is always 32 h after sunrise.
        db.execSQL("INSERT INTO now VALUES (801, 'Light clouds', 'Clouds', ?, 1012, 64, ?, 310, ?, ?, ?)",
                new Object[]{temperature, windSpeed, now / 1000, sunrise / 1000, sunrise / 1000 + 32 * 3600});
    }

    private RecyclerView start() {
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.forecast);
        // 100 ms of looper time lets the first layout and binding finish.
        idle(100);
        return list;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int art(View row) {
        // The resource id the icon's drawable was loaded from, read through Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTodayWithCurrentConditionsAndADayARow() {
        day(now, 20.0, 10.0, 500, "Rain", 3, 90, 70, 1000);
        day(now + 24 * HOUR, 18.0, 9.0, 800, "Clear", 5, 180, 60, 1010);
        reading(25.0, 4, night);
        RecyclerView list = start();

        View today = row(list, 0);
        assertEquals("Today, " + new SimpleDateFormat("MMMM d").format(now), text(today, R.id.dateView));
        // Today's row shows the reading: 25° as both now and high, the reading's description, and
        // the large art for 801.
        assertEquals("25°", text(today, R.id.tempNow));
        assertEquals("Light clouds", text(today, R.id.weather_description));
        assertEquals("25°", text(today, R.id.high_temperature));
        assertEquals(R.drawable.art_light_clouds, art(today));
        View tomorrow = row(list, 1);
        assertEquals("Tomorrow", text(tomorrow, R.id.dateView));
        assertEquals("Clear", text(tomorrow, R.id.weather_description));
        assertEquals("18°", text(tomorrow, R.id.high_temperature));
        assertEquals("9°", text(tomorrow, R.id.low_temperature));
        assertEquals(R.drawable.ic_clear, art(tomorrow));
        // Two forecast rows give two items; the reading adds no row of its own.
        assertEquals(2, list.getAdapter().getItemCount());

        // Rebinding row 0 checks that the reading's high survives a rebind while the low still
        // comes from the forecast day.
        list.getAdapter().notifyItemChanged(0);
        idle(100);
        assertEquals("25°", text(row(list, 0), R.id.high_temperature));
        assertEquals("10°", text(row(list, 0), R.id.low_temperature));
    }

    @Test
    public void millTurnsAtTheClampedWindSpeed() {
        day(now, 20.0, 10.0, 500, "Rain", 3, 90, 70, 1000);
        reading(15.0, 0, night);
        Animation calm = row(start(), 0).findViewById(R.id.mill).getAnimation();
        db.execSQL("UPDATE now SET wind_speed = 40");
        Animation gale = row(start(), 0).findViewById(R.id.mill).getAnimation();

        assertEquals(Animation.INFINITE, calm.getRepeatCount());
        // Turn time is 10000 ms divided by speed, so the duration ratio is the gale speed over the
        // calm speed. A ratio of 13 / 0.3 ≈ 43.3 holds only if 0 m/s turns as 0.3 and 40 m/s turns
        // as 13.
        assertEquals(13 / 0.3, calm.getDuration() / (double) gale.getDuration(), 0.05);
    }

    @Test
    public void sunSitsOnItsArcWithinTheDayWindowOnly() {
        day(now, 20.0, 10.0, 500, "Rain", 3, 90, 70, 1000);
        reading(15.0, 4, midday);
        View today = row(start(), 0);
        assertEquals(View.VISIBLE, today.findViewById(R.id.sunriseLayout).getVisibility());
        idle(1500);
        SimpleDateFormat cityClock = new SimpleDateFormat("HH.mm");
        // Sunrise and sunset text is expected on a GMT+01:00 clock, whatever the device's zone.
        cityClock.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        assertEquals(cityClock.format(midday), text(today, R.id.sunriseTextView));
        assertEquals(cityClock.format(midday + 32 * HOUR), text(today, R.id.sunsetTextView));
        View sun = today.findViewById(R.id.icon_sun);
        int width = today.findViewById(R.id.horizont).getWidth();
        // Midday: half way along, at the top of the arc.
        assertEquals(width / 2f, sun.getX() + sun.getWidth() / 2, 2);
        // The top of the arc sits a fifth of the horizon's width from the top, within 2 px.
        assertEquals(0.2f * width, sun.getY() + sun.getHeight() / 2, 2);

        db.execSQL("DELETE FROM now");
        reading(15.0, 4, night);
        assertEquals(View.GONE, row(start(), 0).findViewById(R.id.sunriseLayout).getVisibility());
    }

    @Test
    public void tapOpensTheRowsExtrasForFourSecondsAndScrollsItIntoView() {
        // Ten days overflow the screen. Humidity and pressure grow by one per day so each row's
        // extras can be told apart.
        for (int i = 0; i < 10; i++)
            day(now + i * 24 * HOUR, 20.0, 10.0, 500, "Rain", 3, 90, 50 + i, 1000 + i);
        reading(15.0, 4, night);
        RecyclerView list = start();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int cut = layout.findLastVisibleItemPosition();
        // The last visible row must be cut off, or the scroll check would prove nothing.
        assertNotEquals(cut, layout.findLastCompletelyVisibleItemPosition());
        View later = row(list, cut), today = row(list, 0);

        later.performClick();
        idle(1000);
        assertEquals(cut, layout.findLastCompletelyVisibleItemPosition());
        assertEquals(View.VISIBLE, later.findViewById(R.id.extra_details).getVisibility());
        assertEquals((50 + cut) + " %", text(later, R.id.humidity));
        assertEquals((1000 + cut) + " hPa", text(later, R.id.pressure));
        // Forecast direction 90° gives 90 / 45 = 2, so E. Today's reading at 310° gives 6.9, which
        // rounds to 7, so NW.
        assertEquals("3 m/s E", text(later, R.id.wind_measurement));
        today.performClick();
        // Today's extras come from the reading, not from the forecast's 70 % and 1000 hPa.
        assertEquals("64 %", text(today, R.id.humidity));
        assertEquals("1012 hPa", text(today, R.id.pressure));
        assertEquals("4 m/s NW", text(today, R.id.wind_measurement));

        // 4 s after the second tap, the extras of both rows are closed.
        idle(4000);
        assertEquals(View.GONE, later.findViewById(R.id.extra_details).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.extra_details).getVisibility());
    }

    @Test
    public void photoOfTheDayArrives() throws Exception {
        ImageView photo = ((View) start().getParent()).findViewById(R.id.photo);
        int number = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % City.PHOTOS;
        // Even numbers come from the London folder and odd ones from commons; each file is named c
        // plus the number.
        byte[] file = Files.readAllBytes(Paths.get("stubs/storage/Photos/UK/"
                + (number % 2 == 0 ? "London" : "commons") + "/c" + number + ".png"));
        Bitmap expected = BitmapFactory.decodeByteArray(file, 0, file.length);
        // sameAs compares the size, config and pixels of the decoded file with what the view
        // shows.
        assertTrue(expected.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
    }

    @Test
    public void missingReadingShowsTheForecastAloneAndNoDataAnEmptyList() {
        day(now, 20.0, 10.0, 500, "Rain", 3, 90, 70, 1000);
        View today = row(start(), 0);
        // With no reading, today's row falls back to the forecast's description, high and low, and
        // still opens its extras.
        assertEquals("Rain", text(today, R.id.weather_description));
        assertEquals("20°", text(today, R.id.high_temperature));
        assertEquals("10°", text(today, R.id.low_temperature));
        today.performClick();
        assertEquals(View.VISIBLE, today.findViewById(R.id.extra_details).getVisibility());

        db.execSQL("DELETE FROM forecast");
        // A fresh start with both tables empty gives zero items.
        assertEquals(0, start().getAdapter().getItemCount());
    }
}
