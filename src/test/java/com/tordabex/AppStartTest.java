package com.tordabex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Activity main = TestSupport.startApp();
        System.out.println("MAIN " + main);
        assertTrue(main instanceof OnePaneActivity);
    }
}
