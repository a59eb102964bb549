/*
 * Drives the home screen's controls on a freshly set-up MainActivity. JUnit makes a new instance
 * of this class for each test, so every test gets its own activity. The gallery pick uses request
 * code 100, and the picked Uri reaches FilterList as "Urii" with flag 100. Recording uses request
 * code 200, and the path of the returned File reaches FilterList as "filepath" with flag 200. Back
 * opens an exit dialog whose buttons dismiss it, open the store page, or finish the activity.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: gallery, recording, My work, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The shadow records started activities and lets results be delivered as onActivityResult.
     */
    private final ShadowActivity shadow = shadowOf(main);

    @Test
    public void galleryPickOpensTheFilterListWithTheUri() {
        main.findViewById(R.id.getgallary).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The request code, 100, comes back as the flagForSaveCheck value that FilterList
        // receives.
        assertEquals(100, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/video/media/7");
        // receiveResult finds the request code from the matching earlier start and delivers the
        // result through onActivityResult.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(FilterList.class.getName(), next.getComponent().getClassName());
        assertEquals(picked, next.getParcelableExtra("Urii"));
        assertEquals(100, next.getIntExtra("flagForSaveCheck", 0));
    }

    @Test
    public void recordingOpensTheFilterListWithTheRecordedPath() {
        main.findViewById(R.id.recordvideo).performClick();
        ShadowActivity.IntentForResult record = shadow.getNextStartedActivityForResult();
        assertEquals(EnregistrementVideoStackActivity.class.getName(), record.intent.getComponent().getClassName());
        // Request code 200, which FilterList also receives as its flag.
        assertEquals(200, record.requestCode);

        // The recorder returns a File; MainActivity must pass on only its path string.
        shadow.receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("file", new File("/sdcard/zzzz.3gp")));

        Intent next = shadow.getNextStartedActivity();
        assertEquals(FilterList.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/zzzz.3gp", next.getStringExtra("filepath"));
        assertEquals(200, next.getIntExtra("flagForSaveCheck", 0));
    }

    @Test
    public void myWorkOpensMyWork() {
        main.findViewById(R.id.mywork).performClick();
        assertEquals(MyWork.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExitingWithNoRateUsAndYes() {
        // Each back press builds a new dialog, so getLatestDialog always picks the one just
        // opened.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.no).performClick();
        // "No" closes the dialog and leaves the activity running.
        assertFalse(dialog.isShowing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rateus).performClick();
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // "Rate us" opens the app's Play Store page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=com.torvodex.movie.audiofilters", store.getDataString());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("Thanks for using !!", ShadowToast.getTextOfLatestToast());
        // "Yes" shows a farewell toast and finishes the activity.
        assertTrue(main.isFinishing());
    }
}
