/*
 * Covers how the coin choice opens and what a choice does. One test sends the enabled broadcast
 * after placing a widget and expects the choice to start for that widget's id. The other test
 * opens the choice directly, filters the list through the SearchView and taps a row. It then
 * checks the stored coin, the activity's result and the widget's new ticker.
 */
package com.talvoro.cryptoapp;

import static com.talvoro.cryptoapp.TestSupport.await;
import static com.talvoro.cryptoapp.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigActivityTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestSupport.server();
    }

    @Test
    public void placingTheFirstWidgetOpensTheChoiceForIt() {
        int id = TestSupport.placeWidget(TalvoroWidgetProvider.class);
        // The enabled broadcast goes only to TalvoroWidgetProvider and names no widget id.
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(context(), TalvoroWidgetProvider.class));
        TestSupport.idle();

        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(WidgetConfigActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void searchNarrowsTheListAndATapSetsTheWidgetsCoin() {
        int id = TestSupport.placeWidget(TalvoroWidgetProvider.class);
        TestSupport.sendUpdate(TalvoroWidgetProvider.class, id);
        TalvoroWidgetProviderTest.awaitTicker(id, "Bitcoin");

        Intent open = new Intent(context(), WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.coinListView);
        // The list fills asynchronously, and the server returns seven coins before any filtering.
        await("coin list", () -> list.getCount() == 7);
        assertEquals("Bitcoin (BTC)", list.getItemAtPosition(0));

        SearchView search = activity.findViewById(R.id.searchView);
        // setQuery fires onQueryTextChange, so the list filters at once, and "usd" matches only
        // USDT.
        search.setQuery("usd", false);
        assertEquals(1, list.getCount());
        assertEquals("Tether (USDT)", list.getItemAtPosition(0));
        // Case is folded, so "ETH" matches Ethereum and Tether by name, listed in the server's
        // order.
        search.setQuery("ETH", false);
        assertEquals(2, list.getCount());
        assertEquals("Tether (USDT)", list.getItemAtPosition(1));

        // Row 1 is Tether, whose id 518 is stored for this widget.
        list.performItemClick(null, 1, 1);
        assertEquals(518, TalvoroWidgetProviderTest.prefs().getInt("coin_id_" + id, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        // The broadcast from chooseCoin makes the widget switch to Tether.
        TalvoroWidgetProviderTest.awaitTicker(id, "Tether");
    }
}
