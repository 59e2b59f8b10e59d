/*
 * Exercises the single-coin widget against the test server through the host shadow. The helpers
 * read the host's current view of a widget, its texts and its chart bitmap, count chart pixels of
 * an exact colour and switch the reported network. Each test places widgets with TestSupport and
 * sends updates or clicks. It then waits for the asynchronous ticker and chart before asserting.
 * AppStart and WidgetConfigActivityTest reuse several of these helpers.
 */
package com.talvoro.cryptoapp;

import static com.talvoro.cryptoapp.TestSupport.await;
import static com.talvoro.cryptoapp.TestSupport.context;
import static com.talvoro.cryptoapp.TestSupport.placeWidget;
import static com.talvoro.cryptoapp.TestSupport.sendUpdate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalvoroWidgetProviderTest {
    /**
     * These are the exact opaque colours for rising and falling changes. pixelsOf and
     * TopCoinsWidgetProviderTest compare against them by equality, so any other alpha or shade
     * does not match.
     */
    static final int GREEN = Color.rgb(0, 128, 66);
    static final int RED = Color.rgb(171, 51, 39);

    @BeforeClass
    public static void startServer() throws IOException {
        TestSupport.server();
    }

    static View view(int widgetId) {
        // Returns the view the host shadow last built from the widget's RemoteViews, so each call
        // sees the latest update.
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
    }

    static TextView text(int widgetId, int viewId) {
        return view(widgetId).findViewById(viewId);
    }

    static Bitmap chart(int widgetId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(widgetId).findViewById(R.id.chart_image)).getDrawable();
        // Returns null until a chart has been set, and the chart waits rely on that.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** How many pixels are drawn opaque in this colour. */
    static int pixelsOf(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Equality counts only pixels of exactly this colour and leaves out blended edges,
                // so the tests use thresholds such as more than 100.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("TalvoroWidgetPrefs", Context.MODE_PRIVATE);
    }

    static void awaitTicker(int widgetId, String name) {
        // contentEquals compares the CharSequence directly, even when the text is styled.
        await(name, () -> name.contentEquals(text(widgetId, R.id.coin_name).getText()));
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected Wi-Fi network for online, or no active network for offline, which
        // ConnectivityReceiver reports as disconnected.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void updateShowsTheCoinsTickerAndAChartInItsColour() {
        // As a device's host does, each update replaces the whole widget.
        shadowOf(AppWidgetManager.getInstance(context())).setAlwaysRecreateViewsDuringUpdate(true);
        int id = placeWidget(TalvoroWidgetProvider.class);
        sendUpdate(TalvoroWidgetProvider.class, id);
        awaitTicker(id, "Bitcoin");
        await("chart", () -> chart(id) != null);

        // These values follow the server's Bitcoin ticker: a rising 2.35% is shown green, stored
        // as Tpositive_<id> true, and the chart is drawn in green only.
        assertEquals("$64,250.12", text(id, R.id.coin_price).getText().toString());
        assertEquals("2.35%", text(id, R.id.coin_prct).getText().toString());
        assertEquals(GREEN, text(id, R.id.coin_prct).getCurrentTextColor());
        assertTrue(prefs().getBoolean("Tpositive_" + id, false));
        assertTrue(pixelsOf(chart(id), GREEN) > 100);
        assertEquals(0, pixelsOf(chart(id), RED));
        assertTrue(view(id).findViewById(R.id.refresh_button).hasOnClickListeners());
        assertTrue(view(id).findViewById(R.id.config_widget).hasOnClickListeners());
    }

    @Test
    public void zeroOrFallingChangeIsRedInTextPreferenceAndChart() {
        int falling = placeWidget(TalvoroWidgetProvider.class);
        int flat = placeWidget(TalvoroWidgetProvider.class);
        // commit writes synchronously, so the update below reads these ids. On the server, 80 is
        // Ethereum, which is falling, and 518 is Tether, which is unchanged.
        prefs().edit().putInt("coin_id_" + falling, 80).putInt("coin_id_" + flat, 518).commit();
        sendUpdate(TalvoroWidgetProvider.class, falling, flat);
        awaitTicker(falling, "Ethereum");
        awaitTicker(flat, "Tether");
        assertEquals(RED, text(falling, R.id.coin_prct).getCurrentTextColor());
        assertEquals(RED, text(flat, R.id.coin_prct).getCurrentTextColor());
        // A change of exactly zero does not count as positive, so it is also stored as false.
        assertFalse(prefs().getBoolean("Tpositive_" + flat, true));

        // The first chart may land before the ticker stores the colour; the next one reads it.
        await("chart", () -> chart(falling) != null);
        Bitmap first = chart(falling);
        sendUpdate(TalvoroWidgetProvider.class, falling);
        // This is an identity comparison: the wait ends once the host holds a different bitmap
        // object.
        await("second chart", () -> chart(falling) != first);
        assertTrue(pixelsOf(chart(falling), RED) > 100);
        assertEquals(0, pixelsOf(chart(falling), GREEN));
    }

    @Test
    public void offlineShowsTheCachedNameInTheStoredColour() {
        int id = placeWidget(TalvoroWidgetProvider.class);
        prefs().edit().putInt("coin_id_" + id, 80).commit();
        sendUpdate(TalvoroWidgetProvider.class, id);
        awaitTicker(id, "Ethereum");

        // Offline, the update shows the last name with an (Offline) suffix and takes its colour
        // from the stored preference. The colour is red here because Ethereum fell.
        setOnline(false);
        sendUpdate(TalvoroWidgetProvider.class, id);
        assertEquals("Ethereum (Offline)", text(id, R.id.coin_name).getText().toString());
        assertEquals(RED, text(id, R.id.coin_prct).getCurrentTextColor());
    }

    @Test
    public void reconnectSeenByTheReceiverRefreshesTheWidgets() {
        // The last widget of an earlier test was removed.
        new TalvoroWidgetProvider().onDisabled(context());
        int id = placeWidget(TalvoroWidgetProvider.class);
        setOnline(false);
        // A device hands each update broadcast to a new provider instance.
        new TalvoroWidgetProvider().onUpdate(context(), AppWidgetManager.getInstance(context()), new int[]{id});
        new TalvoroWidgetProvider().onUpdate(context(), AppWidgetManager.getInstance(context()), new int[]{id});
        // Two offline updates from separate instances must leave exactly one receiver for
        // CONNECTIVITY_ACTION.
        assertEquals(1, shadowOf((Application) context()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        setOnline(true);
        // Going online and then broadcasting lets that receiver see a connected network and
        // refresh the widget to Bitcoin.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTicker(id, "Bitcoin");
    }

    @Test
    public void refreshButtonUpdatesThatWidgetAlone() {
        int refreshed = placeWidget(TalvoroWidgetProvider.class);
        int other = placeWidget(TalvoroWidgetProvider.class);
        sendUpdate(TalvoroWidgetProvider.class, refreshed, other);
        awaitTicker(other, "Bitcoin");

        // Both widgets get new coins, 58 and 2, but only the refreshed one is updated: it shows
        // XRP while the other keeps Bitcoin.
        prefs().edit().putInt("coin_id_" + refreshed, 58).putInt("coin_id_" + other, 2).commit();
        view(refreshed).findViewById(R.id.refresh_button).performClick();
        awaitTicker(refreshed, "XRP");
        assertEquals("Bitcoin", text(other, R.id.coin_name).getText().toString());
    }

    @Test
    public void configButtonOpensTheCoinChoiceForThatWidget() {
        int id = placeWidget(TalvoroWidgetProvider.class);
        sendUpdate(TalvoroWidgetProvider.class, id);
        view(id).findViewById(R.id.config_widget).performClick();

        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(WidgetConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void serverErrorLeavesTheWidgetStanding() throws Exception {
        int id = placeWidget(TalvoroWidgetProvider.class);
        sendUpdate(TalvoroWidgetProvider.class, id);
        awaitTicker(id, "Bitcoin");

        // While the server fails, the update gets 500 ms for its HTTP call before idle delivers
        // any callback. The finally block restores the shared server for later tests.
        TestSupport.server().setFailing(true);
        try {
            sendUpdate(TalvoroWidgetProvider.class, id);
            Thread.sleep(500);
            TestSupport.idle();
        } finally {
            TestSupport.server().setFailing(false);
        }
        assertEquals("Bitcoin", text(id, R.id.coin_name).getText().toString());
        assertEquals("$64,250.12", text(id, R.id.coin_price).getText().toString());
    }
}
