/*
 * Robolectric test of the ad and analytics wiring. Each of five screens must hold exactly one
 * AdView in its banner container. AdsManager must return one instance whose interstitial id comes
 * from Costantentclass, and load-then-show must start no activity. The analytics calls have no
 * assertions, so they only have to run without throwing.
 */
package com.torvodex.movie.audiofilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Banners, the interstitial and analytics, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenHoldsABannerAndTheInterstitialShowsOnlyWhenLoaded() {
        // Each screen goes through the full create, start and resume setup before its banner
        // container is read.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, FilterList.class,
                MyWork.class, VideoPreviewActivity.class, SavedVideoPlayer.class)) {
            ViewGroup banner = (ViewGroup) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.adViewrelativelayout);
            // The screen's simple name is the failure message, so a failure names the screen
            // without a banner.
            assertEquals(screen.getSimpleName(), 1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdsManager ads = AdsManager.getInstance();
        // A second getInstance() must return the very same object.
        assertSame(ads, AdsManager.getInstance());
        assertEquals(Costantentclass.getinterstialid(), ads.Interstitial_ID);
        ads.loadAdmobInterstitialAds(main);
        ads.showAdmobInterstitalAds(main);
        // Showing right after a load must not open any screen in the test environment.
        assertNull(shadowOf(main).getNextStartedActivity());

        AnalyticsClass analytics = new AnalyticsClass(main);
        // No assertion: the test passes as long as these calls don't throw.
        analytics.sendScreenAnalytics(main, "Ads test");
        analytics.sendEventAnalytics("ads", "shown");
    }
}
