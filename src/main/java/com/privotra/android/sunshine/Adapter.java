/*
 * RecyclerView adapter that shows a forecast cursor as a list, with row 0 in a "today" layout and
 * the other rows in a compact day layout. Row 0 also reads a second cursor of current conditions,
 * which adds a live temperature, the wind-mill rotation, an icon and a sun arc between sunrise and
 * sunset. The two cursors come in through swapCursor and swapCursorNow, and each bind first moves
 * the forecast cursor to the row being drawn. A Handler positions the sun after a short delay, and
 * tapping a row toggles its extra details, which hide again after four seconds.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotra.android.sunshine.utilities.DateUtils;
import com.privotra.android.sunshine.utilities.Utils;

import java.text.SimpleDateFormat;

class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Adapter";
    /**
     * Context used for inflating layouts, formatting strings and resolving resources.
     */
    private final Context mContext;
    /**
     * Receives each row tap before the row toggles its own extra details.
     */
    private final ForecastAdapterOnClickHandler mClickHandler;

    /**
     * Current-conditions cursor; only its first row is read, and it may be null or empty, in which
     * case row 0 shows forecast data only.
     */
    private Cursor cursorNow;
    /**
     * Sunrise and sunset in epoch milliseconds, written by bindCursorNowToUI and read later by
     * setSunPosition when the handler fires.
     */
    private long sunrise, sunset;
    /**
     * Fraction of daylight elapsed at the last sun update: 0 at sunrise, 1 at sunset, and outside
     * that range before or after.
     */
    private float sunProgress;
    /**
     * Holder of the most recently bound row 0, kept so that bindCursorNowToUI and the delayed
     * setSunPosition can reach its views.
     */
    ViewHolderToday viewHolderToday;
    private static final int VIEW_TYPE_TODAY = 0;
    private static final int VIEW_TYPE_FUTURE_DAY = 1;
    /**
     * Sentinel meaning "no current temperature bound yet"; it sits below any real Celsius reading,
     * so the merge in bindUItoForecastToday is skipped while there is no current reading.
     */
    private static final double initNowTemperature = -200;
    /**
     * Holds either the latest current temperature in Celsius or the sentinel, and is refreshed on
     * every bind of row 0.
     */
    private double nowTemperature = initNowTemperature;
    /**
     * Forecast cursor with one row per list item; its row index matches the adapter position.
     */
    private Cursor cursorForecast;
    /**
     * Formats sunrise and sunset as hour and minute with a dot, for example 06.45.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");

    public Adapter(@NonNull Context context, ForecastAdapterOnClickHandler clickHandler) {
        mContext = context;
        mClickHandler = clickHandler;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutId;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_TODAY: {
                layoutId = R.layout.list_item_today;
                View view = LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderToday (view);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                layoutId = R.layout.list_item;
                View view = LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderDay (view);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_TODAY: {
                viewHolderToday = (ViewHolderToday) viewHolder;
                cursorForecast.moveToPosition(position);
                // The live temperature is read first, so the high/low merge uses this reading.
                nowTemperature = cursorNow != null && cursorNow.moveToFirst() ? cursorNow.getDouble(3) : initNowTemperature;
                bindUItoForecastToday(viewHolderToday);
                // Current conditions are bound only when a cursor with at least one row exists, so
                // an absent cursor leaves row 0 with forecast data only.
                if (cursorNow != null && cursorNow.getCount() > 0) {
                    // Moves back to the first row explicitly, so the column reads in
                    // bindCursorNowToUI come from that row.
                    cursorNow.moveToPosition(0);
                    bindCursorNowToUI();
                }
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                ViewHolderDay viewHolderDay = (ViewHolderDay) viewHolder;
                cursorForecast.moveToPosition(position);
                bindUItoForecast(viewHolderDay);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }


    }



    /**
     * Fills the today holder from the first row of cursorNow. Column 3 is the temperature, 6 and 7
     * are wind speed and direction, 1 the description, 0 the weather id, and 9 and 10 sunrise and
     * sunset in seconds.
     */
    private void bindCursorNowToUI() {

        double tempNow = cursorNow.getDouble(3);
        String tempString = Utils.formatTemperature(mContext, tempNow);
        viewHolderToday.textViewNow.setText(tempString);
        String tempA11y = mContext.getString(R.string.a11y_temp_now, tempString);
        viewHolderToday.textViewNow.setContentDescription(tempA11y);

        float windSpeed = cursorNow.getFloat(6);
        float windDirection = cursorNow.getFloat(7);
        // The wind speed is clamped by normalize before it is handed to Utils.rotate together with
        // the direction.
        Utils.rotate(viewHolderToday.millView, normalize(windSpeed), windDirection);

        String description = cursorNow.getString(1);
        String descriptionA11y = mContext.getString(R.string.a11y_forecast, description);
        viewHolderToday.descriptionView.setText(description);
        viewHolderToday.descriptionView.setContentDescription(descriptionA11y);

        int weatherId = cursorNow.getInt(0);
        int weatherImageId = Utils.getLargeArtResourceIdForWeatherCondition(weatherId);
        viewHolderToday.iconView.setImageResource(weatherImageId);

        // The cursor holds seconds, and multiplying by 1000 gives the milliseconds that
        // System.currentTimeMillis and SimpleDateFormat use.
        sunrise = cursorNow.getLong(9) * 1000L;
        sunset = cursorNow.getLong(10) * 1000L;
        // Sunrise and sunset are instants, so they are compared with the current instant, as in
        // setSunPosition, whatever the device's time zone.
        long now = System.currentTimeMillis();

        // The sun section is shown from three hours before sunrise until one hour after sunset.
        // With sunrise at 06:00 it already shows at 03:30.
        boolean dayTime = now > sunrise - 3600*3000L && now < sunset + 3600L*1000;
        if (dayTime) {
            viewHolderToday.sunriseLayout.setVisibility(View.VISIBLE);
            // Clearing any pending message first means that repeated binds leave only one sun
            // update queued, running 1.5 s after the last bind.
            sunPositionHandler.removeMessages(0);
            sunPositionHandler.sendEmptyMessageDelayed(0, 1500);
        }
        else
            viewHolderToday.sunriseLayout.setVisibility(View.GONE);

    }

    /**
     * Built without an explicit Looper, so it runs messages on the thread that created the
     * adapter. Every message it receives triggers setSunPosition.
     */
    Handler sunPositionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setSunPosition();
        }
    };

    /**
     * Places the sun icon on an arc across the horizon image, with x linear in daylight progress
     * and y from arcHeight. Both are scaled by the horizon width.
     */
    private void setSunPosition() {
        int horizontDim = viewHolderToday.horizont.getWidth();
        // Width is 0 until the horizon view has been laid out. In that case nothing moves, and the
        // call waits for the next bind.
        if (horizontDim != 0) {
            long dayLight = sunset - sunrise;
            long timeSinceSunrise = System.currentTimeMillis() - sunrise;
            // Example: sunrise 06:00, sunset 18:00 and now 09:00 give 3 h / 12 h = 0.25, so x is a
            // quarter of the width. Before sunrise the value is negative and the sun sits left of
            // the view.
            sunProgress = timeSinceSunrise / (float)dayLight;
            float x = sunProgress * horizontDim;
            float y = arcHeight(sunProgress) * horizontDim;
            // Half the icon size is subtracted so the icon is centred on the computed point rather
            // than having its corner there.
            viewHolderToday.sun.setX(x - viewHolderToday.sun.getWidth() / 2);
            viewHolderToday.sun.setY(y - viewHolderToday.sun.getHeight() / 2);
            long cityUtcOffset = 3600*1000L;
            // The device offset from DateUtils is removed and a fixed one-hour offset is added
            // before formatting. The shown times therefore do not depend on the device's time
            // zone.
            viewHolderToday.textViewSunrise.setText(sdf.format(sunrise - DateUtils.getDeviceUTCoffset() + cityUtcOffset));
            viewHolderToday.textViewSunset.setText(sdf.format(sunset - DateUtils.getDeviceUTCoffset() + cityUtcOffset));
        }
    }

    /**
     * Returns a height as a fraction of the horizon width. It is 0.2 at midday (progress 0.5) and
     * (1.3 × 0.5)² + 0.2 = 0.6225 at sunrise or sunset. With y growing downward, the sun is
     * therefore highest at midday.
     */
    private float arcHeight(float sunProgress) {
        return (float) Math.pow(1.3F * (sunProgress - 0.5f), 2) + 0.2f;
    }

    /**
     * Binds a future day from the forecast cursor's current row: column 0 is the date, 1 and 2 the
     * high and low in Celsius, 3 the weather id and 4 the description.
     */
    private void bindUItoForecast(ViewHolderDay viewHolderDay) {
        long dateInMillis = cursorForecast.getLong(0);
        String dateString = DateUtils.getFriendlyDateString(mContext, dateInMillis, false);
        viewHolderDay.dateView.setText(dateString);

        String description = cursorForecast.getString(4);
        String descriptionA11y = mContext.getString(R.string.a11y_forecast, description);
        viewHolderDay.descriptionView.setText(description);
        viewHolderDay.descriptionView.setContentDescription(descriptionA11y);

        double highTempInCelsius = cursorForecast.getDouble(1);
        String highTempString = Utils.formatTemperature(mContext, highTempInCelsius);
            String highA11y = mContext.getString(R.string.a11y_high_temp, highTempString);
        viewHolderDay.highTempView.setText(highTempString);
        viewHolderDay.highTempView.setContentDescription(highA11y);

        int weatherId = cursorForecast.getInt(3);
        int weatherImageId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);
        viewHolderDay.iconView.setImageResource(weatherImageId);

        double lowTempInCelsius = cursorForecast.getDouble(2);
        String lowTempString = Utils.formatTemperature(mContext, lowTempInCelsius);
        String lowA11y = mContext.getString(R.string.a11y_low_temp, lowTempString);
        viewHolderDay.lowTempView.setText(lowTempString);
        viewHolderDay.lowTempView.setContentDescription(lowA11y);

    }

    /**
     * Binds row 0 from the same forecast columns as bindUItoForecast. The high and low are widened
     * by the live temperature when one is known.
     */
    private void bindUItoForecastToday(ViewHolderToday adapterViewHolder) {
        /****************
         * Date
         ****************/
        long dateInMillis = cursorForecast.getLong(0);
        String dateString = DateUtils.getFriendlyDateString(mContext, dateInMillis, false);
        adapterViewHolder.dateView.setText(dateString);
        /****************
         * Weather Description
         ****************/
        String description = cursorForecast.getString(4);
        String descriptionA11y = mContext.getString(R.string.a11y_forecast, description);
        adapterViewHolder.descriptionView.setText(description);
        adapterViewHolder.descriptionView.setContentDescription(descriptionA11y);

        /****************
         * Weather Information
         ****************/
        double highTempInCelsius = cursorForecast.getDouble(1);
        // Example: a forecast high of 18 and a current reading of 21 show a high of 21. A low of
        // 12 stays at 12, because 21 is not lower.
        if (nowTemperature != initNowTemperature) {
            highTempInCelsius = nowTemperature > highTempInCelsius ? nowTemperature : highTempInCelsius;
        }
        String highTempString = Utils.formatTemperature(mContext, highTempInCelsius);
            String highA11y = mContext.getString(R.string.a11y_high_temp, highTempString);
        adapterViewHolder.highTempView.setText(highTempString);
        adapterViewHolder.highTempView.setContentDescription(highA11y);

        double lowTempInCelsius = cursorForecast.getDouble(2);
        if (nowTemperature != initNowTemperature) {
            lowTempInCelsius = nowTemperature < lowTempInCelsius ? nowTemperature : lowTempInCelsius;
        }
        String lowTempString = Utils.formatTemperature(mContext, lowTempInCelsius);
        String lowA11y = mContext.getString(R.string.a11y_low_temp, lowTempString);
        adapterViewHolder.lowTempView.setText(lowTempString);
        adapterViewHolder.lowTempView.setContentDescription(lowA11y);

    }

    /**
     * Clamps wind speed to the range 0.3–13. So 0.1 becomes 0.3, 20 becomes 13 and 5 stays 5.
     */
    private float normalize(float x) {
        float lower = 0.3f;
        float higher = 13;
        if (x < lower) x = lower;
        else if (x > higher) x = higher;
        return x;
    }

    @Override
    public int getItemCount() {
        // With no forecast cursor the list is empty. Row 0 is never bound then, so
        // onBindViewHolder cannot touch the null cursor.
        return cursorForecast == null ? 0 : cursorForecast.getCount();
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first position uses the today layout. Every other position is a future day.
        return position == 0 ? VIEW_TYPE_TODAY : VIEW_TYPE_FUTURE_DAY;
    }

    /**
     * Replaces the forecast cursor and rebinds every row, since the count and all rows may change.
     */
    void swapCursor(Cursor newCursor) {
        cursorForecast = newCursor;
        notifyDataSetChanged();
    }

    /**
     * Only row 0 reads cursorNow, so only that item is rebound.
     */
    void swapCursorNow(Cursor newCursorNow) {
        cursorNow = newCursorNow;
        notifyItemChanged(0);
    }

    /**
     * Callback for row taps. Both holders call it with the tapped view before toggling their
     * extras.
     */
    interface ForecastAdapterOnClickHandler {
        void onClick(View view);
    }


    /** ViewHolders **/

    class ViewHolderToday extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Besides the forecast views, the today holder keeps the sun icon, the horizon image and
         * the wind-mill image that bindCursorNowToUI and setSunPosition move.
         */
        final ImageView iconView, sun, horizont, millView;
        final TextView dateView, descriptionView, highTempView, lowTempView, textViewNow, textViewSunrise, textViewSunset;
        final View sunriseLayout;
        /**
         * Panel of extra details, hidden or shown by each tap.
         */
        View extras;

        /**
         * Looks up all child views once and registers the holder as its own click listener.
         */
        ViewHolderToday(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            sun = view.findViewById(R.id.icon_sun);
            horizont = view.findViewById(R.id.horizont);
            millView = view.findViewById(R.id.mill);
            sunriseLayout = view.findViewById(R.id.sunriseLayout);
            textViewNow = view.findViewById(R.id.tempNow);
            textViewSunrise = view.findViewById(R.id.sunriseTextView);
            textViewSunset = view.findViewById(R.id.sunsetTextView);
            dateView = view.findViewById(R.id.dateView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            extras = view.findViewById(R.id.extra_details);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mClickHandler.onClick(v);
            if (extras.getVisibility() == View.VISIBLE)
                extras.setVisibility(View.GONE);
            else {
                extras.setVisibility(View.VISIBLE);
                bindTodayExtrasToUI(v);
                // A fresh Handler is created for each tap. A panel tapped closed and reopened can
                // therefore be hidden early by the earlier message.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        extras.setVisibility(View.GONE);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    }

    /**
     * Fills humidity (column 5), pressure (4) and wind (6 and 7) from the first row of cursorNow
     * into the views under the tapped row.
     */
    private void bindTodayExtrasToUI(View v) {

        // With no current conditions, the panel is shown without these values being filled in.
        if (cursorNow == null || cursorNow.getCount() == 0)
            return;
        cursorNow.moveToPosition(0);

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);
        float humidity = cursorNow.getFloat(5);
        String humidityString = mContext.getString(R.string.format_humidity, humidity);
        String humidityA11y = mContext.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorNow.getFloat(4);
        String pressureString = mContext.getString(R.string.format_pressure, pressure);
        String pressureA11y = mContext.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float windSpeed = cursorNow.getFloat(6);
        float windDirection = cursorNow.getFloat(7);
        String windString = Utils.getFormattedWind(mContext, windSpeed, windDirection);
        String windA11y = mContext.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);

    }

    /**
     * Holder for future-day rows. It works like ViewHolderToday, but its extras come from the
     * forecast row at its own adapter position.
     */
    class ViewHolderDay extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView iconView;
        final TextView dateView, descriptionView, highTempView, lowTempView;
        View extras;

        ViewHolderDay (View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            dateView = view.findViewById(R.id.dateView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            extras = view.findViewById(R.id.extra_details);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same toggle as the today holder: hide if visible, otherwise fill, show and hide
            // after 4000 ms.
            mClickHandler.onClick(v);
            if (extras.getVisibility() == View.VISIBLE)
                extras.setVisibility(View.GONE);
            else {
                extras.setVisibility(View.VISIBLE);
                // The current adapter position is read at tap time, so the extras match the row as
                // it is now.
                int position = getAdapterPosition();
                bindExtrasToUI(v, position);
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        extras.setVisibility(View.GONE);
                    }
                };
                handler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    }

    /**
     * Fills humidity (column 7), pressure (8) and wind (5 and 6) for the tapped future day. It
     * returns early when no forecast rows exist.
     */
    private void bindExtrasToUI(View v, int position) {
        if (cursorForecast == null || cursorForecast.getCount() == 0)
            return;
        // The cursor is shared with binding, so it is moved to the tapped row before any column is
        // read.
        cursorForecast.moveToPosition(position);

        TextView humidityTextView = v.findViewById(R.id.humidity);
        TextView humidityLabel = v.findViewById(R.id.humidity_label);
        float humidity = cursorForecast.getFloat(7);
        String humidityString = mContext.getString(R.string.format_humidity, humidity);
        String humidityA11y = mContext.getString(R.string.a11y_humidity, humidityString);
        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        float pressure = cursorForecast.getFloat(8);
        String pressureString = mContext.getString(R.string.format_pressure, pressure);
        String pressureA11y = mContext.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);
        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        float windSpeed = cursorForecast.getFloat(5);
        float windDirection = cursorForecast.getFloat(6);
        String windString = Utils.getFormattedWind(mContext, windSpeed, windDirection);
        String windA11y = mContext.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);
        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);

    }




}
