/*
 * Checks the rules behind the screen without starting an activity. It covers which art a condition
 * code picks, how wind speed and direction are written, and how dates are named relative to today.
 * It also checks which storage folder a photo number reads from.
 */
package com.privotra.android.sunshine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.firebase.storage.StorageReference;
import com.privotra.android.sunshine.utilities.DateUtils;
import com.privotra.android.sunshine.utilities.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A new temporary folder for each test, removed afterwards, holds the photo files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void artFollowsTheConditionCodeRanges() {
        // One code per branch of the mapping, plus 511, which is rain by range but maps to snow,
        // and 804, which falls to the clouds default.
        int[] codes = {232, 300, 500, 511, 600, 701, 800, 801, 804};
        assertArrayEquals(new int[]{R.drawable.art_storm, R.drawable.art_light_rain, R.drawable.art_rain,
                R.drawable.art_snow, R.drawable.art_snow, R.drawable.art_fog, R.drawable.art_clear,
                R.drawable.art_light_clouds, R.drawable.art_clouds},
                Arrays.stream(codes).map(Utils::getLargeArtResourceIdForWeatherCondition).toArray());
        assertArrayEquals(new int[]{R.drawable.ic_storm, R.drawable.ic_light_rain, R.drawable.ic_rain,
                R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_fog, R.drawable.ic_clear,
                R.drawable.ic_light_clouds, R.drawable.ic_clouds},
                Arrays.stream(codes).map(Utils::getSmallArtResourceIdForWeatherCondition).toArray());
    }

    @Test
    public void windGivesItsCompassPoint() {
        assertEquals("4 m/s N", Utils.getFormattedWind(context, 4, 0));
        // 350 / 45 = 7.8 rounds to 8, and 8 % 8 wraps back to N; 130 / 45 = 2.9 rounds to 3, which
        // is SE.
        assertEquals("4 m/s N", Utils.getFormattedWind(context, 4, 350));
        assertEquals("13 m/s SE", Utils.getFormattedWind(context, 13, 130));
        // A 0.3 m/s wind is written as 0, because the format rounds the speed.
        assertEquals("0 m/s NW", Utils.getFormattedWind(context, 0.3f, 310));
    }

    @Test
    public void friendlyDateNamesTodayTomorrowAndLaterDays() {
        long now = System.currentTimeMillis();
        long day = DateUtils.DAY_IN_MILLIS;
        assertEquals("Today, " + new SimpleDateFormat("MMMM d").format(now),
                DateUtils.getFriendlyDateString(context, now, false));
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, now + day, false));
        // Three days on is inside the week, so only the weekday shows; nine days on gets the short
        // date.
        assertEquals(new SimpleDateFormat("EEEE").format(now + 3 * day),
                DateUtils.getFriendlyDateString(context, now + 3 * day, false));
        assertEquals(new SimpleDateFormat("EEE, MMM d").format(now + 9 * day),
                DateUtils.getFriendlyDateString(context, now + 9 * day, false));
    }

    @Test
    public void evenPhotosComeFromTheCityAndOddFromCommons() throws Exception {
        File city = folder.newFolder("Photos", "UK", "London");
        File commons = folder.newFolder("Photos", "UK", "commons");
        Files.writeString(new File(city, "c4.png").toPath(), "city");
        Files.writeString(new File(commons, "c3.png").toPath(), "commons");
        // Points getBytes at the temporary folder, since the property is read on each call.
        System.setProperty(StorageReference.ROOT_PROPERTY, folder.getRoot().getPath());

        assertEquals("city", new String(City.getPhotoRef(4).getBytes(100).getResult()));
        assertEquals("commons", new String(City.getPhotoRef(3).getBytes(100).getResult()));
        // No file exists for photo 2, so its task fails instead of throwing.
        assertFalse(City.getPhotoRef(2).getBytes(100).isSuccessful());
    }
}
