/*
 * Checks that the manifest's launcher entry resolves to MainActivity. It then starts the activity
 * from that same intent and reads, through Robolectric's WebView shadow, the URL its content
 * WebView last loaded, which must be the bundled start page.
 */
package com.talvoro.cryptoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** Tests share one sandbox, whose providers read the stand-in's URL when their class loads. */
    @BeforeClass
    public static void startServer() throws IOException {
        TestSupport.server();
    }

    @Test
    public void launcherOpensMainActivityShowingTheStartPage() {
        Context context = TestSupport.context();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The activity's content view is expected to be a WebView placed directly as the first
        // child of android.R.id.content.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("file:///android_asset/public/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
