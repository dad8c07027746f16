package com.brilaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, as Android does from the launcher: the stand-in server, then the manifest's
 * MAIN/LAUNCHER activity; runs the looper until the splash has moved on and prints the screen in front.
 * Not part of the default test run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // The launcher intent names the manifest's MAIN/LAUNCHER activity. It is null if the
        // manifest has none, and the next line then fails.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        // Three seconds of looper time lets the splash post its move on. Its started activity is
        // read only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This is null if the splash started nothing within those three seconds.
        Intent in = shadowOf(splash).getNextStartedActivity();
        Activity front = start(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
        System.out.println("Screen in front: " + front.getClass().getName());
        System.out.println("Visible texts: " + texts(front.getWindow().getDecorView()));
    }
}
