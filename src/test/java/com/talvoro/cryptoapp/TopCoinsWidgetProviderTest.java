/*
 * Tests the top-coins list widget by acting as its host. placeAndBind updates a placed widget,
 * follows the list's adapter to the RemoteViewsService intent and asks the service for its
 * factory. loadRows runs the factory on a worker thread and inflates each row. The tests then
 * check the rows' texts, colours, logo and click, and that a failing server leaves the rows in
 * place.
 */
package com.talvoro.cryptoapp;

import static com.talvoro.cryptoapp.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopCoinsWidgetProviderTest {
    @BeforeClass
    public static void startServer() throws IOException {
        TestSupport.server();
    }

    /**
     * Holds the host's ListView from the last placeAndBind, so that a row can be clicked inside
     * it.
     */
    private static ListView list;

    /** Places the widget and reaches its rows' factory through the intent its list was bound to. */
    static RemoteViewsService.RemoteViewsFactory placeAndBind() {
        int id = TestSupport.placeWidget(TopCoinsWidgetProvider.class);
        TestSupport.sendUpdate(TopCoinsWidgetProvider.class, id);
        list = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id).findViewById(R.id.coin_list_view);
        // The host built a RemoteViewsAdapter for the list, and its service intent names the
        // service that supplies the factory.
        Intent bound = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        assertEquals(TopCoinsWidgetProvider.CoinListRemoteViewsService.class.getName(), bound.getComponent().getClassName());
        // Registers Picasso's content provider, which gives Picasso its context for loading the
        // coin logos.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildService(TopCoinsWidgetProvider.CoinListRemoteViewsService.class, bound).create().get()
                .onGetViewFactory(bound);
    }

    /** Loads the data and builds every row off the main thread, as the host does. */
    static List<View> loadRows(RemoteViewsService.RemoteViewsFactory factory) throws InterruptedException {
        List<RemoteViews> built = new ArrayList<>();
        // All factory calls run on one worker thread. join, limited to 20 s, makes the list that
        // thread filled visible here.
        Thread host = new Thread(() -> {
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) {
                built.add(factory.getViewAt(i));
            }
        });
        host.start();
        host.join(20_000);
        List<View> rows = new ArrayList<>();
        for (RemoteViews row : built) {
            // Marks each row as a collection child, as the host does, so the row's click fill-in
            // intent goes through the list.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(context(), null));
        }
        return rows;
    }

    @Test
    public void rowsShowTheFirstSixCoinsAndOpenTheApp() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndBind();
        factory.onCreate();
        List<View> rows = loadRows(factory);

        // There are six rows although the server offers more coins. This widget shows its price
        // unformatted, unlike the ticker widget's $64,250.12.
        assertEquals(6, rows.size());
        View bitcoin = rows.get(0);
        assertEquals("Bitcoin", ((TextView) bitcoin.findViewById(R.id.coin_name)).getText().toString());
        assertEquals("$64250.12", ((TextView) bitcoin.findViewById(R.id.coin_price)).getText().toString());
        TextView change = bitcoin.findViewById(R.id.coin_price_change);
        assertEquals("2.35%", change.getText().toString());
        assertEquals(TalvoroWidgetProviderTest.GREEN, change.getCurrentTextColor());
        // The logo is the stand-in's 64 px disc, not the layout's 48 px placeholder.
        assertEquals(64, ((BitmapDrawable) ((ImageView) bitcoin.findViewById(R.id.coin_logo)).getDrawable()).getBitmap().getWidth());

        // In the widget, the host's list holds the row.
        ReflectionHelpers.setField(bitcoin, "mParent", list);
        // The click is routed through the row's fill-in intent and must start MainActivity.
        list.performItemClick(bitcoin, 0, 0);
        TestSupport.idle();
        Intent opened = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void fallingIsRedZeroIsGreenAndAServerErrorKeepsTheList() throws Exception {
        RemoteViewsService.RemoteViewsFactory factory = placeAndBind();
        List<View> rows = loadRows(factory);
        // Row 1 falls and is red. Row 2 is unchanged and green here, whereas the ticker widget
        // shows a zero change in red.
        assertEquals(TalvoroWidgetProviderTest.RED, ((TextView) rows.get(1).findViewById(R.id.coin_price_change)).getCurrentTextColor());
        assertEquals(TalvoroWidgetProviderTest.GREEN, ((TextView) rows.get(2).findViewById(R.id.coin_price_change)).getCurrentTextColor());

        TestSupport.server().setFailing(true);
        try {
            // The same factory reloads against a failing server and still returns all six rows.
            assertEquals(6, loadRows(factory).size());
        } finally {
            TestSupport.server().setFailing(false);
        }
    }
}
