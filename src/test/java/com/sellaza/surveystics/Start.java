/*
 * Runs MainActivity end to end to see its first screen. main runs the single test through JUnit.
 * The test starts the local portal, grants permissions with an IMEI, builds the activity and idles
 * the main looper until the first dialog appears. It then prints the visible view trees of the
 * window and the dialog and the latest toast, and draws both views into one PNG.
 */
package com.sellaza.surveystics;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellaza.surveystics.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: mvn -q test-compile exec:java. Runs the app as the host does: starts the portal
 * stand-in, plays the phone's part (permissions, an IMEI), launches MainActivity under Robolectric,
 * prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // JUnitCore runs the class under the Robolectric runner named in its annotation, so no
        // other test launcher is needed.
        Result result = JUnitCore.runClasses(Start.class);
        // Only failures' stack traces are printed; a passing run shows just the test's own output.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Glide 3 leaves non-daemon threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Order matters: Common.url and the granted permissions must be in place before
        // MainActivity is built, since its start already calls the portal.
        Portal.start();
        Portal.phone("490154203237518");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity checks the device with the portal at its start; wait for the answer.
        Portal.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== MainActivity");
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog.getWindow().getDecorView();
        System.out.println("== Dialog");
        print(dialogView, "");
        System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());

        // The bitmap takes the window's size. The dialog is drawn on top after shifting the canvas
        // by half the size difference, which centres it: a 1080-wide screen and a 900-wide dialog
        // shift by 90.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
        dialogView.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Views without an id have a non-positive id, so only real ids are looked up by name.
        if (view.getId() > 0) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // a view id given in code
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Every TextView subclass, buttons and edit fields included, prints its text and its
            // hint when one is set.
            line += " \"" + tv.getText() + "\"" + (tv.getHint() != null ? " hint \"" + tv.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Each level of children is indented two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
