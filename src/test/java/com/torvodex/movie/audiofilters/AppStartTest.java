/*
 * Starts the app as the manifest wires it and checks that the splash screen hands over to
 * MainActivity. When permissions are granted, the splash opens MainActivity after its delay. When
 * they are missing, it asks for them and opens MainActivity once the answer arrives, even a full
 * denial. awaitStartedActivity polls the application's queue of started activities because the
 * splash starts the next screen from its own thread. The first test then builds MainActivity from
 * that intent and prints its view tree to standard out.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the manifest joins it: the Application, then the launcher SplashAvtivity with
 * the permissions granted; after the 5 s splash it prints the screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The five permissions granted in the first test; the second test also answers the permission
     * request with this list.
     */
    static final String[] PERMISSIONS = {"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    /** Waits for the splash's thread to start the next screen. */
    static Intent awaitStartedActivity(Application app) throws InterruptedException {
        // Ten seconds, twice the splash's 5 s delay; null comes back if nothing started by then.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next;
        // getNextStartedActivity removes the intent it returns, so a later call sees only screens
        // started after this one.
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        return next;
    }

    @Test
    public void startShowsMainActivityAfterTheSplash() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms that the manifest's Application subclass is in use.
        assertEquals(AppOverrideExample.class, app.getClass());
        // Granted before the splash is built, so it takes the path that needs no request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashAvtivity.class).setup();

        Intent next = awaitStartedActivity(app);
        assertNotNull("the splash opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so MainActivity sees any extras the splash set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen up: " + main.getClass().getSimpleName());
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerOpensMainActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // No permissions are granted here, so the splash has to request them.
        SplashAvtivity splash = Robolectric.buildActivity(SplashAvtivity.class).setup().get();

        // The intent started here is the permission request.
        assertNotNull("the splash asked for nothing", awaitStartedActivity(app));
        // The answer below must carry the same request code, 150, for the splash to handle it.
        assertEquals(150, shadowOf(splash).getLastRequestedPermission().requestCode);

        // An all-denied answer: the test expects MainActivity to open anyway.
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(150, PERMISSIONS, denied);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void print(View view, String indent) {
        // The resource name is looked up only for a positive id; views without one have a negative
        // id and print none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Recurses depth-first, two spaces deeper per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
