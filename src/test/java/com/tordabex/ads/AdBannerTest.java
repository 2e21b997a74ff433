/*
 * Checks the main screen's ad banner under two billing states set through the billing stub: with
 * no purchase the local banner shows, and with the no-ads SKU purchased the banner is hidden.
 * startMainScreen starts the app, waits until the billing manager exists, then advances the main
 * looper nine seconds so the banner's delayed steps have run. tearDown clears the purchase, so the
 * no-ads state does not carry into the next test in the same JVM.
 */
package com.tordabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.Magento.MobileAssistant.R;
import com.android.vending.billing.IInAppBillingService;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.in_app_billing.ProductEditPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen's ad banner, shown unless ads were removed by a purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @After
    public void tearDown() {
        IInAppBillingService.Stub.setPurchasedForTest(ProductEditPresenter.getNoAdsSku(), false);
    }

    /** Starts the main screen and lets the billing query and the banner's delays (1 s + 7 s) run out. */
    private OnePaneActivity startMainScreen() throws Exception {
        OnePaneActivity main = (OnePaneActivity) TestSupport.startApp();
        assertTrue("inventory queried", TestSupport.waitFor(() -> MainApp.getInstance().getBillingManager() != null));
        // idleFor advances the looper's clock, so the 1 s + 7 s delays run without real waiting; 9
        // s leaves one second spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        return main;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
    }

    @Test
    public void unpaidMainScreenShowsLocalBannerWhenAdNetworkHasNoAd() throws Exception {
        OnePaneActivity main = startMainScreen();
        ViewGroup banner = main.findViewById(R.id.adView);
        ViewGroup local = banner.findViewById(R.id.adAlternativeView);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, local.getVisibility());
        // One child, the local banner layout, whose first child is the image that takes the click.
        assertEquals(1, local.getChildCount());
        // The banner image opens its page in a browser.
        ((ViewGroup) local.getChildAt(0)).getChildAt(0).performClick();
        // Only checks that the started intent carries a URI, not which one.
        assertNotNull(shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void removedAdsShowNoBanner() throws Exception {
        // Set before the app starts, so the first billing query already sees the purchase.
        IInAppBillingService.Stub.setPurchasedForTest(ProductEditPresenter.getNoAdsSku(), true);
        OnePaneActivity main = startMainScreen();
        ViewGroup banner = main.findViewById(R.id.adView);

        assertTrue(MainApp.getInstance().isAdsDisabled());
        // No local banner is added, and the whole banner area is gone.
        assertEquals(0, ((ViewGroup) banner.findViewById(R.id.adAlternativeView)).getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
