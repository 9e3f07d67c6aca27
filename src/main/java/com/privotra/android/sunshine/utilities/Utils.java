package com.privotra.android.sunshine.utilities;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.privotra.android.sunshine.R;

public final class Utils {

    /**
     * Milliseconds the mill takes for one turn at 1 m/s; a wind twice as fast turns it twice as fast.
     */
    private static final float TURN_AT_ONE_METRE_PER_SECOND = 10000;
    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * Art for storm, light rain, rain, snow, fog, clear, light clouds and clouds, in that order.
     */
    private static final int[] LARGE_ART = {R.drawable.art_storm, R.drawable.art_light_rain, R.drawable.art_rain,
            R.drawable.art_snow, R.drawable.art_fog, R.drawable.art_clear, R.drawable.art_light_clouds, R.drawable.art_clouds};
    private static final int[] SMALL_ART = {R.drawable.ic_storm, R.drawable.ic_light_rain, R.drawable.ic_rain,
            R.drawable.ic_snow, R.drawable.ic_fog, R.drawable.ic_clear, R.drawable.ic_light_clouds, R.drawable.ic_clouds};

    /**
     * Formats degrees Celsius without decimals, e.g. 21.4 becomes "21°".
     */
    public static String formatTemperature(Context context, double celsius) {
        return context.getString(R.string.format_temperature, celsius);
    }

    /**
     * Wind speed in m/s and the compass point the wind comes from, e.g. "4 m/s NW" for 310 degrees.
     */
    public static String getFormattedWind(Context context, float speed, float degrees) {
        // Expects degrees from 0 up. 350 / 45 rounds to 8, which wraps to N; 310 / 45 rounds to 7,
        // which is NW.
        return context.getString(R.string.format_wind, speed, COMPASS_POINTS[Math.round(degrees / 45) % 8]);
    }

    public static int getLargeArtResourceIdForWeatherCondition(int weatherId) {
        return LARGE_ART[getArtIndex(weatherId)];
    }

    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        return SMALL_ART[getArtIndex(weatherId)];
    }

    /**
     * Index into the art arrays for a weather-condition code: 2xx storm, 3xx light rain, 5xx rain
     * (but 511, freezing rain, is snow), 6xx snow, 7xx fog, 800 clear, 801 light clouds, else clouds.
     */
    private static int getArtIndex(int weatherId) {
        // Checked before the hundreds switch; otherwise 511 would fall under 5xx rain.
        if (weatherId == 511) return 3;
        // Integer division groups codes by hundreds; 1xx, 4xx and 8xx fall through to the line
        // after the switch.
        switch (weatherId / 100) {
            case 2: return 0;
            case 3: return 1;
            case 5: return 2;
            case 6: return 3;
            case 7: return 4;
        }
        // 802 to 804, and any code not matched above, get the clouds art.
        return weatherId == 800 ? 5 : weatherId == 801 ? 6 : 7;
    }

    /**
     * Turns the mill without end from the angle of the wind's direction, faster for a higher speed;
     * the new turn replaces any earlier one.
     */
    public static void rotate(ImageView mill, float speed, float direction) {
        // A full turn that starts at the wind's angle, pivoting on the view's centre.
        RotateAnimation turn = new RotateAnimation(direction, direction + 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // E.g. 4 m/s gives 2500 ms a turn. A speed of 0 divides to infinity, which casts to
        // Long.MAX_VALUE, so the mill does not visibly turn.
        turn.setDuration((long) (TURN_AT_ONE_METRE_PER_SECOND / speed));
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(Animation.INFINITE);
        // Replaces whatever animation the view was running.
        mill.startAnimation(turn);
    }
}
