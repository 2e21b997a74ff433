/*
 * Drives one Robolectric run from a clean install to the app's main screen and reports what a user
 * would see there: the texts of the window and of each open dialog, and a PNG with those dialogs
 * painted dimmed and centred over the window. System properties pick phone or tablet qualifiers
 * and an optional connector, both applied before the app starts.
 */
package com.tordabex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host (not a test; surefire skips it by name):
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dconnector=http://127.0.0.1:PORT] [-Dscreen=tablet]
 * From a clean install it runs the launcher activity, goes on as a user would (skip, continue without an account)
 * to the main screen, prints the texts shown there and saves target/app-start-{phone,tablet}.png.
 * With -Dconnector the store connection to that connector (login admin, password admin) is stored first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.cleanInstall();
        String screen = System.getProperty("screen", "phone");
        // Qualifiers change before startApp so the activity is created in the tablet
        // configuration; any other value keeps the phone qualifiers from @Config.
        if (screen.equals("tablet")) {
            RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land-hdpi");
        }
        String connector = System.getProperty("connector", "");
        if (!connector.isEmpty()) {
            TestSupport.addConnection(connector, "Store at " + connector, true);
        }

        Activity main = TestSupport.startApp();
        // The condition is never true, so the wait runs to its 3000 ms limit and gives startup
        // work time to finish.
        TestSupport.waitFor(() -> false, 3000);

        View root = main.getWindow().getDecorView();
        List<Dialog> dialogs = new ArrayList<>();
        // ShadowDialog also lists dialogs already dismissed, so only those still showing are kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        System.out.println("Main screen: " + main.getClass().getSimpleName() + " (" + screen + ")");
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (Dialog dialog : dialogs) {
            texts.add("[dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }

        int w = root.getWidth();
        int h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs) {
            // Each dialog first darkens everything below it with a 60% black scrim: alpha 0x99 is
            // 153 of 255.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            View decor = dialog.getWindow().getDecorView();
            // Each dialog decor is measured to at most 90% of the window, e.g. 1080 by 1920 px
            // allows up to 972 by 1728, and then laid out at its own measured size.
            decor.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            canvas.save();
            // Shifting by half the spare space centres the dialog; save and restore keep the shift
            // from adding up over several dialogs.
            canvas.translate((w - decor.getMeasuredWidth()) / 2f, (h - decor.getMeasuredHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/app-start-" + screen + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /**
     * Skips a hidden view together with its children; blank texts are dropped and newlines become
     * spaces so each text prints on one line.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
