/*
 * Shows the About screen: the version line, links that send an analytics event and then open in a
 * modal browser, and a hidden verbose logging entry. Clicking the version five times reveals that
 * entry. Its first click turns verbose logging on in preferences and moves logging to a file tree,
 * and later clicks show the latest log file in a dialog with a copy button. The entry's starting
 * visibility and text follow the stored preference on each create, so when logging is enabled the
 * entry shows without the click sequence.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.app.FileLoggingTree;
import org.fenvotra.shabbattimes.databinding.ActivityAboutBinding;
import org.fenvotra.shabbattimes.util.AppUtil;
import org.fenvotra.shabbattimes.util.IntentUtil;
import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MarkerFactory;

import timber.log.Timber;

public class AboutActivity extends BaseActivity {

    /**
     * Counts taps on the version text; it is reset to zero in onCreate and after the sixth tap.
     */
    int versionClickCount;
    private ActivityAboutBinding binding;
    private final static Logger mLogger = LoggerFactory.getLogger(AboutActivity.class);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


            // Fills the version_name placeholder of about_version with a fixed version string
            // through AppUtil.withParams.
            binding.versionTextview.setText(
                    AppUtil.withParams(getString(R.string.about_version),
                            Map.ofEntries(Map.entry("version_name", "2.1.5 (240517002)"))));

            // Record click count to enable verbose logging when clicked 5 times
            versionClickCount = 0;
            binding.versionTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    versionClickCount++;
                    // Tap five shows the logging entry and tap six hides it and resets the count,
                    // so taps one to four do nothing and the cycle repeats: five more taps show it
                    // again.
                    if (versionClickCount == 5) {
                        // make Verbose Log visible
                        binding.loggingtextview.setVisibility(View.VISIBLE);
                    } else if (versionClickCount > 5) {
                        // initialize on reset
                        binding.loggingtextview.setVisibility(View.GONE);
                        versionClickCount = 0;
                    }
                }
            });

            binding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onbackButton();
                }
            });

            binding.candletextview.setText(Html.fromHtml(getString(R.string.about_candles)));
            binding.candletextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Objects.requireNonNull(Analytics.from(getApplicationContext())).
                            sendEvent("Action",
                                    "Click",
                                    "candle lighting");
                    // The link opens with a fragment of campaign tracking parameters appended, and
                    // the analytics event is sent before the browser opens.
                    openInBrowser(getString(R.string.candle_lighting_link) +
                            "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app");
                }
            });

            binding.chabadorg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Objects.requireNonNull(Analytics.from(getApplicationContext())).
                            sendEvent("Action",
                                    "Click",
                                    "fenvotra.org");
                    openInBrowser("https://www.fenvotra.org/" +
                            "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app");
                }
            });

            // Visibility and text come from the stored preference; the click handler below
            // switches to about_show_logging when it enables logging, so the text matches the
            // branch the next click takes.
            if (PreferenceUtil.isVerboseLoggingEnabled().get()) {
                // if Verbose Logging is already enabled, make Verbose Logging view visible
                binding.loggingtextview.setVisibility(View.VISIBLE);
                binding.loggingtextview.setText(Html.fromHtml(getString(R.string.about_show_logging)));
            } else {
                // If Verbose Logging is not enabled, the View is hidden initially
                binding.loggingtextview.setVisibility(View.GONE);
                binding.loggingtextview.setText(Html.fromHtml(getString(R.string.about_logstart)));
            }

            binding.loggingtextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is read again on every click, so the first click after
                    // enabling already shows the log.
                    if (PreferenceUtil.isVerboseLoggingEnabled().get()) {
                        // if already enabled, show log file contents
                        final TextView logEditText = new TextView(getApplicationContext());
                        // A small 8 sp scrolling TextView is built in code so a long log fits in
                        // the dialog body.
                        logEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                        logEditText.setMovementMethod(new ScrollingMovementMethod());
                        logEditText.setVerticalScrollBarEnabled(true);

                        File logfile = FileLoggingTree.LatestLogFile(getApplicationContext());

                        mLogger.debug(MarkerFactory.getDetachedMarker("NOTIFY_ADMIN"), "Displaying logfile");

                        StringBuilder text = new StringBuilder();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(logfile));
                            String line;
                            // Reads the file line by line and restores the newline that readLine
                            // strips; if reading fails, the dialog still opens with whatever text
                            // was read, possibly none.
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                                text.append('\n');
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLogger.debug(e.getLocalizedMessage());
                        }

                        logEditText.setText(text.toString());
                        // The dialog is built with the activity context because a dialog needs an
                        // activity window; the TextView uses only the application context.
                        new AlertDialog.Builder(AboutActivity.this)
                                .setTitle(R.string.verbose_log_contents)
                                .setView(logEditText)
                                .setPositiveButton(R.string.copy, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        // Copies the text currently in the dialog's TextView to
                                        // the primary clip, labelled with the log string.
                                        ClipData clip = ClipData.newPlainText(getString(R.string.log), String.valueOf(logEditText.getText()));
                                        clipboard.setPrimaryClip(clip);
                                    }
                                })
                                .setNegativeButton(R.string.close, null)
                                .create()
                                .show();
                    } else {

                        // if not already enabled, enable
                        PreferenceUtil.isVerboseLoggingEnabled().set(true);
                        binding.loggingtextview.setText(Html.fromHtml(getString(R.string.about_show_logging)));
                        // Once logging is enabled, this class's logback appenders are removed and
                        // Timber output from then on goes through FileLoggingTree.
                        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(AboutActivity.class);
                        logger.detachAndStopAllAppenders();
                        // The new tree replaces those planted before, so each message is logged once.
                        Timber.uprootAll();
                        Timber.plant(new FileLoggingTree(getApplicationContext()));
                    }
                }
            });

    }

    /**
     * Invoked from the back button
     */
    public void onbackButton() {
        // Routes the toolbar back button through onBackPressed so both paths end in the same
        // finish.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of using the default back handling.
        finish();
    }

    /**
     * Invoked from link views. Navigates user to web
     */
    public void openInBrowser(String url) {
        IntentUtil.openInModalBrowserWithContext(this, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name each time the screen returns to the foreground, not only when it
        // is created.
        Analytics.from(this).setScreenName("About Screen");
    }

}
