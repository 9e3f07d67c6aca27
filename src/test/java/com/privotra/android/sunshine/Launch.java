/*
 * Seeds the database from a script and sets the photo root before the activity exists. It then
 * starts MainActivity and lets the looper run. Finally it reports the title, the photo state and
 * each laid-out row as text, and draws the whole window into a PNG.
 */
package com.privotra.android.sunshine;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.StorageReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Stand-in for the device, with Robolectric playing Android: runs the SQL file that -Dsql names
 * into the app's database, points the storage stand-in at the folder that -Dphotos names, starts
 * MainActivity, prints what its screen shows and saves the screen as target/screen.png.
 * Not one of the tests: only -Dtest=Launch runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        SQLiteDatabase db = new WeatherDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The script is split on every semicolon, so it must not hold one inside a string literal.
        // Blank pieces, such as the one after the last statement, are skipped.
        for (String statement : Files.readString(Paths.get(System.getProperty("sql", "stubs/sample.sql"))).split(";"))
            if (!statement.isBlank()) db.execSQL(statement);
        // This is set before the activity starts because onCreate asks for the photo's bytes at
        // once.
        System.setProperty(StorageReference.ROOT_PROPERTY, System.getProperty("photos", "stubs/storage"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs two seconds of main-looper work so that posted callbacks, such as setting the
        // photo, happen before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ImageView photo = activity.findViewById(R.id.photo);
        // Drawables from one resource share a ConstantState, so equality means the decoded photo
        // never replaced the placeholder.
        boolean placeholder = photo.getDrawable().getConstantState()
                == activity.getDrawable(R.drawable.photo_placeholder).getConstantState();
        System.out.println(activity.getTitle() + ", photo of the day " + (placeholder ? "missing" : "loaded"));
        RecyclerView list = activity.findViewById(R.id.forecast);
        // Only rows currently laid out are children, so days below the screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String line = text(row, R.id.dateView) + " | " + text(row, R.id.weather_description)
                    + " | high " + text(row, R.id.high_temperature) + ", low " + text(row, R.id.low_temperature);
            // Only a row holding tempNow gets the current temperature and sun times. The sun part
            // reads hidden when its layout isn't shown.
            if (row.findViewById(R.id.tempNow) != null)
                line += " | now " + text(row, R.id.tempNow) + " | sun " + (row.findViewById(R.id.sunriseLayout).isShown()
                        ? text(row, R.id.sunriseTextView) + " to " + text(row, R.id.sunsetTextView) : "hidden");
            System.out.println(line);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must exist, or FileOutputStream throws and the run fails.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
