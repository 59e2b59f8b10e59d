/*
 * Drives a home-screen widget that shows one coin's price, its 24-hour change and a one-day price
 * chart. onUpdate reads each widget's coin from shared preferences ("coin_id_<widgetId>", default
 * 90) and pushes a layout with refresh and config taps. fetchCoinData then starts two asynchronous
 * HTTP requests whose callbacks fill the same RemoteViews: the ticker sets name, price and change
 * colour and stores the sign under "Tpositive_<widgetId>", while the chart response renders a
 * bitmap in that stored colour. With no network the widgets show the stored name marked offline,
 * and a process-wide ConnectivityReceiver refreshes everything when the connection returns. A
 * broadcast carrying a "coin_id" extra also refreshes every widget.
 */
package com.talvoro.cryptoapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class TalvoroWidgetProvider extends AppWidgetProvider implements ConnectivityReceiver.ConnectivityReceiverListener {
    private static final String TAG = "TalvoroWidgetProvider";
    private static final String BASE_URL = System.getProperty("talvoro.server", "https://ajax.talvoro.com") + "/ajax/hdatav5/";
    private static int coinId = 90;
    private static String Tcolor="#008042";
    private static boolean Tpositive=true;
    /** Static, because each broadcast reaches a new provider instance: one receiver per process. */
    private static ConnectivityReceiver connectivityReceiver;
    /**
     * Set on each onUpdate and read by onNetworkConnectionChanged, so it stays null until this
     * instance has run onUpdate.
     */
    private Context applicationContext;


    /**
     * Runs when the first widget of this provider is placed, and opens a configuration activity
     * for each existing id. FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
     * Activity.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Process all of the widget IDs
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TalvoroWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int appWidgetId : allWidgetIds) {
            // Create intent to open the config activity
            Intent configIntent = new Intent(context, WidgetConfigActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Start the configuration activity
            context.startActivity(configIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive turns the standard widget broadcasts into the matching callbacks, so the
        // refresh button's ACTION_APPWIDGET_UPDATE reaches onUpdate through it.
        super.onReceive(context, intent);
        // Any broadcast with a "coin_id" string extra also refreshes every widget of this
        // provider; the extra must be a decimal string, since Integer.parseInt throws otherwise.
        // Each widget still draws the coin saved under its own "coin_id_<id>" key.
        if (intent.hasExtra("coin_id")) {
            // Update the static variable with the new coin ID
            coinId = Integer.parseInt(intent.getStringExtra("coin_id"));
            // Update all widgets
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, TalvoroWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Kept for onNetworkConnectionChanged, which receives no Context of its own.
        this.applicationContext = context.getApplicationContext();

        // Only the first onUpdate in a process registers; onDisabled clears the field so that a
        // later onUpdate registers again.
        if (connectivityReceiver == null) {
            registerConnectivityReceiver(context);
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a connection that is still being set up, so a fetch
        // can start and then end in onFailure, which only logs.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // Nothing is fetched offline. Each widget shows its last stored coin name with "
        // (Offline)", and the change text takes the colour of the last stored sign, positive by
        // default; a widget with nothing stored shows "Offline (Offline)".
        if (!isConnected) {
            // Show offline state in widget
            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                SharedPreferences prefs = context.getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
                String lastPrice = prefs.getString("last_price_" + appWidgetId, "Unknown");
                String lastChange = prefs.getString("last_change_" + appWidgetId, "Unknown");
                String lastCoinName = prefs.getString("last_coin_name_" + appWidgetId, "Offline");

                views.setTextViewText(R.id.coin_name, lastCoinName + " (Offline)");

                boolean Tpositive = prefs.getBoolean("Tpositive_" + appWidgetId, true);
                String Tcolor = Tpositive?"#008042":"#ab3327";
                views.setTextColor(R.id.coin_prct, Color.parseColor(Tcolor));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
            return;
        }

        // On the online path each widget is drawn for its own saved coin, or 90 when none is
        // stored.
        for (int appWidgetId : appWidgetIds) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
            int savedCoinId = sharedPreferences.getInt("coin_id_" + appWidgetId, 90);

            // updateWidget returns the RemoteViews that the pending fetch callbacks will keep
            // changing and pushing. The config tap added below lands on that same object, and the
            // callbacks run on the main thread after this method returns, so their later pushes
            // keep both the refresh tap and the config tap.
            RemoteViews views = updateWidget(context, appWidgetManager, appWidgetId, savedCoinId);

            Intent configIntent = new Intent(context, WidgetConfigActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Using the widget id as request code gives each widget its own PendingIntent. Intents
            // that differ only in extras would otherwise share one, and FLAG_UPDATE_CURRENT would
            // overwrite the earlier widget's id.
            PendingIntent configPendingIntent = PendingIntent.getActivity(
                    context,
                    appWidgetId,
                    configIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.config_widget, configPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * The Context a broadcast receiver gets refuses registerReceiver, so registration goes through
     * the application context, which also outlives this short-lived provider instance. The
     * receiver holds this instance as its listener, which is why applicationContext is read from
     * it later.
     */
    private void registerConnectivityReceiver(Context context) {
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDisabled(Context context) {
        if (connectivityReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering receiver", e);
            }
            connectivityReceiver = null;
        }
        super.onDisabled(context);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            // Network is back - refresh widgets
            if (applicationContext != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(applicationContext);
                ComponentName componentName = new ComponentName(applicationContext, TalvoroWidgetProvider.class);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                onUpdate(applicationContext, appWidgetManager, appWidgetIds);
            }
        }
    }
    /**
     * Pushes the layout with the refresh tap before any data arrives, so the button works even if
     * both requests fail, then starts the asynchronous fetch and returns at once.
     */
    private RemoteViews updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int coinId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Set up refresh pending intent
        Intent intent = new Intent(context, TalvoroWidgetProvider.class);
        // The tap sends the standard update broadcast for this single widget back to this
        // provider, and super.onReceive routes it to onUpdate with only that id.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Fetch fresh data
        fetchCoinData(context, appWidgetManager, appWidgetId, views, coinId);
        return views;
    }

    private void fetchCoinData(Context context,
                               AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, int coinId) {

        // A new client and Retrofit instance are built on every fetch, and each call gets
        // 10-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // Create Retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Create service interface
        final TalvoroService service = retrofit.create(TalvoroService.class);
        // The chart request goes to BASE_URL with query coin=<id>&time=1d, for example
        // coin=90&time=1d.
        Call<CoinDataResponse> chartCall = service.getCoinData(BASE_URL, coinId, "1d");
        // The ticker request goes to ".../api/ticker/?id=<id>"; the body is a list, and only its
        // first element is used.
        Call<List<TickerResponse>> tickerCall = service.getTickerData(System.getProperty("talvoro.server", "https://api.talvoro.net") + "/api/ticker/", coinId);

        // The two requests run independently and may finish in either order. Both add to the same
        // views, so the later update keeps the other's result. Retrofit on Android delivers these
        // callbacks on the main thread.
        chartCall.enqueue(new Callback<CoinDataResponse>() {
            @Override
            public void onResponse(Call<CoinDataResponse> call, Response<CoinDataResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CoinDataResponse data = response.body();
                    // A chart response without a non-empty price list is ignored, leaving whatever
                    // the widget already shows.
                    if(data.getPrice()!=null && !data.getPrice().isEmpty()){
                        processChartData(context, appWidgetManager, appWidgetId, views, data);
                    }
                }
            }

            @Override
            public void onFailure(Call<CoinDataResponse> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t);
            }
        });
        tickerCall.enqueue(new Callback<List<TickerResponse>>() {
            @Override
            public void onResponse(Call<List<TickerResponse>> call, Response<List<TickerResponse>> response) {
                // An error status, empty list or missing price or change leaves the views
                // untouched.
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    tickerData = response.body().get(0);

                    if(tickerData!=null && tickerData.getPriceUsd()!=null && tickerData.getPercentChange24h()!=null){
                        Log.d(TAG, "onResponse: GOT TICK");
                        // Format text
                        String price = String.format("$%,.2f", Double.parseDouble(tickerData.getPriceUsd()));
                        String change = String.format("%,.2f%%", Double.parseDouble(tickerData.getPercentChange24h()));
                        // A change of exactly 0 is not above 0, so it is shown and stored as
                        // negative.
                        if(Double.parseDouble(tickerData.getPercentChange24h())>0){
                            Tcolor = "#008042";
                            Tpositive = true;
                        }
                        else{
                            Tcolor = "#ab3327";
                            Tpositive = false;
                        }

                        String percentColor, priceColor;

                        // Determine color based on profit/loss
                        percentColor = Double.parseDouble(tickerData.getPercentChange24h()) > 0 ? "#008042" : "#ab3327";

                        SharedPreferences sharedPreferences = context.getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Persisted so the chart and the offline view can pick the colour, and the
                        // offline view the name, later.
                        // If the chart response lands first, it uses the previous stored value, or
                        // green when there is none.
                        editor.putBoolean("Tpositive_" + appWidgetId, Double.parseDouble(tickerData.getPercentChange24h()) > 0);
                        editor.putString("last_coin_name_" + appWidgetId, tickerData.getName());
                        editor.apply();

                        // Update views
                        views.setTextViewText(R.id.coin_price, price);
                        views.setTextViewText(R.id.coin_prct, change);

                        // Determine appropriate price text color based on night mode
                        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        Log.d(TAG, "onResponse: GOT TICK DATA");
                        priceColor = nightMode == Configuration.UI_MODE_NIGHT_YES ? "#ffffff" : "#000000";

                        views.setTextColor(R.id.coin_price, Color.parseColor(priceColor));
                        views.setTextColor(R.id.coin_prct, Color.parseColor(percentColor));
                        views.setTextViewText(R.id.coin_name, tickerData.getName());

                        // This push carries everything set on the shared views so far, including
                        // the chart bitmap if the chart response arrived first.
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TickerResponse>> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t);
            }
        });
    }

    /**
     * Holds the first element of the latest ticker response; only the ticker callback writes it,
     * on the main thread.
     */
    private TickerResponse tickerData;
    /**
     * Each raw point is a [time, value] pair, and the last value becomes the price text: [[t1,
     * 100.0], [t2, 101.234]] gives "$101.23". Whichever of the chart and ticker responses lands
     * last decides the price text.
     */
    private void processChartData(Context context, AppWidgetManager appWidgetManager,
                                  int appWidgetId, RemoteViews views, CoinDataResponse data) {
        List<CoinDataResponse.DataPoint> pricePoints = new ArrayList<>();
        for (List<Double> rawPoint : data.getPrice()) {
            long time = rawPoint.get(0).longValue();
            double value = rawPoint.get(1).doubleValue();
            pricePoints.add(new CoinDataResponse.DataPoint(time, value));
        }

        if (!pricePoints.isEmpty()) {
            String formattedPrice = String.format("$%,.2f", pricePoints.get(pricePoints.size() - 1).getValue());
            views.setTextViewText(R.id.coin_price, formattedPrice);

            try {
                generateChartWithMPAndroidChart(context, appWidgetManager, appWidgetId, views, pricePoints);
            } catch (Exception e) {
                Log.e(TAG, "MPAndroidChart failed, falling back to native", e);
                generateNativeChart(context, appWidgetManager, appWidgetId, views, pricePoints);
            }
        } else {
            // With no points, the widget is replaced by a fresh layout that shows only the
            // message.
            updateWidgetWithError(context, appWidgetManager, appWidgetId, "No price data");
        }
    }

    /** Draws the same line with android.graphics alone, in the colour "Tpositive_<id>" gives. */
    private void generateNativeChart(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, List<CoinDataResponse.DataPoint> pricePoints) {
        // min and max set the vertical scale, so the line always fills the full drawing height.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (CoinDataResponse.DataPoint point : pricePoints) {
            min = Math.min(min, point.getValue());
            max = Math.max(max, point.getValue());
        }
        // 800x400 with the same offsets as the MPAndroidChart version: 40 left, 20 elsewhere.
        Path line = new Path();
        for (int i = 0; i < pricePoints.size(); i++) {
            // 740 = 800 - 40 - 20 and 360 = 400 - 20 - 20. With 5 points, x runs 40, 225, 410,
            // 595, 780, the highest value sits at y = 20 and the lowest at y = 380. Math.max(1,
            // ...) prevents division by zero for a single point, and the 1e-9 floor does the same
            // for a flat series, which is drawn along y = 20.
            float x = 40f + 740f * i / Math.max(1, pricePoints.size() - 1);
            float y = 20f + (float) ((max - pricePoints.get(i).getValue()) / Math.max(max - min, 1e-9)) * 360f;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sharedPreferences.getBoolean("Tpositive_" + appWidgetId, true) ? Color.rgb(0, 128, 66) : Color.rgb(171, 51, 39));
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        Bitmap chartBitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        new Canvas(chartBitmap).drawPath(line, paint);

        views.setImageViewBitmap(R.id.chart_image, chartBitmap);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void generateChartWithMPAndroidChart(Context context, AppWidgetManager appWidgetManager,
                                                 int appWidgetId, RemoteViews views,
                                                 List<CoinDataResponse.DataPoint> pricePoints) {
        try {
            // Set up the chart in memory (won't be displayed)

            final LineChart lineChart = new LineChart(context.getApplicationContext());
            // Layout params alone don't size a detached view; the measure and layout calls below
            // give it its 800x400 size.
            lineChart.setLayoutParams(new ViewGroup.LayoutParams(800, 400));

            lineChart.setDrawGridBackground(false);
            lineChart.setDrawBorders(false);
            lineChart.getDescription().setEnabled(false);
            lineChart.getLegend().setEnabled(false);

            // No interactions
            lineChart.setTouchEnabled(false);
            lineChart.setDragEnabled(false);
            lineChart.setScaleEnabled(false);
            lineChart.setPinchZoom(false);

            // Set offsets to account for Y axis width
            lineChart.setViewPortOffsets(40f, 20f, 20f, 20f);
            // Transparent background
            lineChart.setBackgroundColor(Color.TRANSPARENT);

            // Y axis configuration
            YAxis leftAxis = lineChart.getAxisLeft();
            // Only the left axis labels are drawn, in gray. The x axis, the right axis, the grid
            // and the axis lines are all off.
            lineChart.getXAxis().setEnabled(false);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextColor(Color.GRAY);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setGridColor(Color.LTGRAY);

            // Hide right axis
            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setEnabled(false);


            // Create data entries
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < pricePoints.size(); i++) {
                // x is the point's index, not its time, so points are spaced evenly whatever their
                // timestamps.
                entries.add(new Entry(i, (float)pricePoints.get(i).getValue()));
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
            boolean Tpositive = sharedPreferences.getBoolean("Tpositive_" + appWidgetId, true);

            // Create dataset
            LineDataSet dataSet = new LineDataSet(entries, "");

            if(Tpositive){
                dataSet.setColor(Color.rgb(0, 128, 66)); // Line color
                dataSet.setFillColor(Color.rgb(0, 128, 66)); // Fill color
            }
            else{
                dataSet.setColor(Color.rgb(171, 51, 39)); // Line color
                dataSet.setFillColor(Color.rgb(171, 51, 39)); // Fill color
            }

            dataSet.setLineWidth(2f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            // Alpha runs from 0 to 255, so 40 is roughly 16% opacity under the line.
            dataSet.setFillAlpha(40); // Subtle fill
            dataSet.setDrawFilled(true);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setHighlightEnabled(false);

            // Create LineData and set it to chart
            LineData lineData = new LineData(dataSet);
            lineChart.setData(lineData);


            // Scale the Y axis to the visible data range
            lineChart.setAutoScaleMinMaxEnabled(true);

            // Render the chart to a bitmap
            int width = 800;
            int height = 400;
            // The view is never attached to a window, so measure and layout have to be run by hand
            // before draw; without them it has zero size and draws nothing.
            lineChart.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            );
            lineChart.layout(0, 0, width, height);

            // Create bitmap and draw
            Bitmap chartBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(chartBitmap);
            lineChart.draw(canvas);

            // Update RemoteViews
            views.setImageViewBitmap(R.id.chart_image, chartBitmap);

            // Update widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d(TAG, "MPAndroidChart successfully rendered");

        } catch (Exception e) {
            // Any rendering exception is logged here, and the widget keeps its previous chart.
            Log.e(TAG, "Error rendering MPAndroidChart", e);
        }
    }

    private void updateWidgetWithError(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String message) {
        // Builds a fresh layout, so the pushed widget holds only the message text and none of the
        // click taps set elsewhere.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setTextViewText(R.id.coin_price, message);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // Retrofit service interface
    interface TalvoroService {
        @GET
        Call<CoinDataResponse> getCoinData(@Url String url, @Query("coin") int coinId, @Query("time") String timeRange);
        @GET
        Call<List<TickerResponse>> getTickerData(@Url String url, @Query("id") int coinId);
    }

    // Data models
    public class TickerResponse {
        /**
         * Gson fills these fields by name, so they must match the JSON keys exactly; numbers
         * arrive as strings and the ticker callback parses them.
         */
        private String price_usd;
        private String percent_change_24h;
        private String name;
        private String nameid;

        public String getPriceUsd() { return price_usd; }
        public String getPercentChange24h() { return percent_change_24h; }
        public String getName() { return name; }
        public String getNameId() { return nameid; }
    }

    public class CoinDataResponse {
        /**
         * A list of [time, value] pairs, both read by Gson as Double.
         */
        private List<List<Double>> price;

        public List<List<Double>> getPrice() { return price; }

        /**
         * Static nested, so it can be created without a CoinDataResponse instance.
         */
        public static class DataPoint {
            private long time;
            private double value;

            public DataPoint(long time, double value) {
                this.time = time;
                this.value = value;
            }

            public long getTime() { return time; }
            public double getValue() { return value; }
        }
    }
}
