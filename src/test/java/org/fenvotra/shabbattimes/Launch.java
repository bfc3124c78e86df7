/*
 * Starts the API replacement on the stub.port property (default 8089) and sets api.base.url to it.
 * It optionally stores places, launches the launcher activity named by the package manager, runs
 * the looper for four seconds and draws the decor view into a PNG. The server is stopped in
 * finally, whatever fails in between.
 */
package org.fenvotra.shabbattimes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ApiServer;

/**
 * The start command (see README): starts the API replacement, points the app at it, launches the
 * app as its host does (App, then the manifest's launcher activity) and saves the window to
 * target/main-screen.png. -Dstart.places=531,247 first stores those places of stubs/places.tsv, as
 * a user who added them would have. Not a test; surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ApiServer server = new ApiServer(Integer.getInteger("stub.port", 8089));
        server.start();
        // Set before any place is stored or the activity is built, so the app's first requests
        // already go to the replacement.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Each requested id is matched against the TSV lines whose first tab-separated column
            // equals it, and the second column becomes the stored name: a line "531<tab>Brooklyn,
            // NY" would store place 531 named "Brooklyn, NY". The file is read again for each id,
            // and ids that are empty after the split are skipped by the isEmpty check.
            for (String id : System.getProperty("start.places", "").split(",")) {
                for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/places.tsv"))) {
                    if (!id.isEmpty() && line.startsWith(id + "\t")) TestApi.storePlace(id, line.split("\t")[1]);
                }
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher's class name comes from the manifest's launch intent and is loaded by
            // reflection, which is why the cast is unchecked; setup() takes the activity through
            // create, start and resume.
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Four seconds of looper time, so answers from the replacement and the layout work
            // they post are done before drawing.
            Ui.settle(4000);

            View window = activity.getWindow().getDecorView();
            // Drawing the decor view into an ARGB_8888 bitmap captures the window as shown; the
            // quality value 100 has no effect on lossless PNG output.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screenshot: " + png.getAbsolutePath());
            System.out.println("On screen: " + Ui.texts(window));
        } finally {
            server.stop();
        }
    }
}
