package com.talvoro.cryptoapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talvoro.api.StandInServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the tests and the start share: the stand-in API, widget placement and waiting. */
final class TestSupport {
    private static StandInServer server;
    private static int nextWidgetId = 1;

    /** The stand-in API, started once and named in talvoro.server. Call from @BeforeClass: it is read at class load. */
    static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("talvoro.server", server.url());
        }
        return server;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Binds a new widget id to the provider, as the host does on placing one. Robolectric would also
     * hand this provider's broadcasts to the other provider, whose filter takes the same action; a
     * device would not, so the other is unregistered.
     */
    static int placeWidget(Class<?> provider) {
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) context()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && !provider.isInstance(wrapper.broadcastReceiver)) {
                context().unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        int id = nextWidgetId++;
        shadowOf(AppWidgetManager.getInstance(context())).bindAppWidgetId(id, new ComponentName(context(), provider));
        return id;
    }

    /** Sends the provider the host's update broadcast for these widgets. */
    static void sendUpdate(Class<?> provider, int... ids) {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context(), provider);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context().sendBroadcast(update);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: HTTP callbacks come on other threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
