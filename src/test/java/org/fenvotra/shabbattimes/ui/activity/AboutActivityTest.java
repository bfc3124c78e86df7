/*
 * Drives the About screen. Tapping the version line toggles a hidden logging control; that control
 * first turns on verbose file logging and then shows the log in a dialog whose positive button
 * copies the text to the clipboard. The link rows start view intents with a campaign suffix, and
 * the back button finishes the activity.
 */
package org.fenvotra.shabbattimes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Campaign fragment that every outgoing link carries; the tests compare whole data strings.
     */
    private static final String UTM = "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app";

    @Test
    public void versionTapsTurnOnVerboseLoggingAndShowTheLog() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.version_textview);
        TextView logging = about.findViewById(R.id.loggingtextview);
        assertEquals("Version 2.1.5 (240517002)", version.getText().toString());

        // Four taps leave the logging control hidden.
        for (int tap = 1; tap <= 4; tap++) version.performClick();
        assertEquals(View.GONE, logging.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, logging.getVisibility());
        // The tap right after the fifth hides it again; five more taps reveal it for the rest of
        // the test.
        version.performClick();
        assertEquals(View.GONE, logging.getVisibility());
        for (int tap = 1; tap <= 5; tap++) version.performClick();

        assertEquals("Enable verbose logging", logging.getText().toString());
        // The first tap on the control turns on the verbose preference, changes the label and
        // creates the latest log file.
        logging.performClick();
        assertTrue(PreferenceUtil.isVerboseLoggingEnabled().get());
        assertEquals("Show verbose log", logging.getText().toString());
        File log = FileLoggingTree.LatestLogFile(about);
        assertTrue(log.exists());

        // The second tap shows the log; by then the file has content.
        logging.performClick();
        assertTrue(log.length() > 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Verbose log", shadowOf(dialog).getTitle().toString());
        TextView contents = (TextView) shadowOf(dialog).getView();
        // The dialog text is passed as the failure message, so a failing run shows what the dialog
        // held.
        assertTrue(contents.getText().toString(), contents.getText().toString().contains("Displaying logfile"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clipboard write is posted to the main looper, so the looper is idled before the
        // clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(contents.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void linksOpenAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.candletextview).performClick();
        assertEquals("https://www.fenvotra.org/candlelighting" + UTM, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.chabadorg).performClick();
        Intent logo = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, logo.getAction());
        assertEquals("https://www.fenvotra.org/" + UTM, logo.getDataString());
        // Checked before back is pressed, to show that the link taps did not close the screen.
        assertFalse(about.isFinishing());
        about.findViewById(R.id.backButton).performClick();
        assertTrue(about.isFinishing());
    }
}
