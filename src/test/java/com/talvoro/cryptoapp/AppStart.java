/*
 * Drives the app through one session and records each screen. Every asynchronous step is awaited
 * through TestSupport before a capture: first the ticker text, then a chart, then the coin list,
 * then a changed chart. show lays a view out at a fixed size, draws it into a bitmap, writes the
 * PNG and prints the text gathered by describe. The top-coins capture builds its rows through
 * TopCoinsWidgetProviderTest helpers, because that widget's rows come from a factory.
 */
package com.talvoro.cryptoapp;

import static com.talvoro.cryptoapp.TestSupport.context;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host here, Robolectric, against the stand-in API (see README): opens the
 * app, places both widgets and updates them as the host does, chooses a coin, prints what each
 * screen shows and saves it as target/screens/NAME.png. Not a test: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void startServer() throws IOException {
        // Starts the server before any provider class loads, because the providers read its URL,
        // set as talvoro.server, when their class loads.
        System.out.println("Stand-in API at " + TestSupport.server().url());
    }

    @Test
    public void appAndCoinWidget() throws IOException {
        MainActivity app = Robolectric.setupActivity(MainActivity.class);
        show("app", app.getWindow().getDecorView(), 480, 800);

        // With no coin stored for the new widget, the update shows Bitcoin. The ticker and the
        // chart arrive separately, so each is awaited.
        int id = TestSupport.placeWidget(TalvoroWidgetProvider.class);
        TestSupport.sendUpdate(TalvoroWidgetProvider.class, id);
        TalvoroWidgetProviderTest.awaitTicker(id, "Bitcoin");
        TestSupport.await("chart", () -> TalvoroWidgetProviderTest.chart(id) != null);
        show("coin-widget", TalvoroWidgetProviderTest.view(id), 800, 400);

        TalvoroWidgetProviderTest.view(id).findViewById(R.id.config_widget).performClick();
        TestSupport.idle();
        // Robolectric only records the started intent, and building the activity from that intent
        // carries over the widget id from the click.
        WidgetConfigActivity choice = Robolectric.buildActivity(WidgetConfigActivity.class,
                shadowOf((Application) context()).getNextStartedActivity()).setup().get();
        ListView coins = choice.findViewById(R.id.coinListView);
        TestSupport.await("coin list", () -> coins.getCount() > 0);
        show("coin-choice", choice.getWindow().getDecorView(), 480, 800);

        // The Bitcoin chart is kept so the wait below can spot its replacement by identity. Row 1
        // in the list is Ethereum.
        Bitmap bitcoinChart = TalvoroWidgetProviderTest.chart(id);
        coins.performItemClick(null, 1, 1);
        TalvoroWidgetProviderTest.awaitTicker(id, "Ethereum");
        TestSupport.await("chart", () -> TalvoroWidgetProviderTest.chart(id) != bitcoinChart);
        show("coin-widget-chosen", TalvoroWidgetProviderTest.view(id), 800, 400);
    }

    @Test
    public void topCoinsWidget() throws Exception {
        // The rows are stacked on a white vertical layout because, outside a host list, they have
        // no container.
        LinearLayout rows = new LinearLayout(context());
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        for (View row : TopCoinsWidgetProviderTest.loadRows(TopCoinsWidgetProviderTest.placeAndBind())) {
            rows.addView(row);
        }
        show("top-coins-widget", rows, 600, 400);
    }

    private static void show(String name, View view, int width, int height) throws IOException {
        // Exact measure specs and a layout are needed before drawing; without them the view has
        // zero size and the bitmap stays blank.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first capture.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder shown = new StringBuilder("== " + file + ":");
        describe(view, shown);
        System.out.println(shown);
    }

    /**
     * Walks the views depth-first, appending each TextView's text and each WebView's last loaded
     * URL in brackets, then visits the children of any ViewGroup in order.
     */
    private static void describe(View view, StringBuilder shown) {
        if (view instanceof TextView) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            shown.append(" [web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
