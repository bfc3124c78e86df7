/*
 * Abstract base for activities whose layout may hold a right-side menu drawer. Each time the
 * activity resumes, it looks up the drawer and its menu item views by id. If the drawer exists, it
 * gives each menu item a click handler that logs an analytics event and then opens a web page in a
 * modal browser or starts another activity. onMenu, openDrawer and closeDrawer use the drawer
 * field set in onResume, so they are only usable after onResume on a layout that contains the
 * drawer.
 */
package org.fenvotra.shabbattimes.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Objects;

import org.fenvotra.shabbattimes.R;
import org.fenvotra.shabbattimes.app.Analytics;
import org.fenvotra.shabbattimes.util.IntentUtil;

public abstract class BaseFragmentActivity extends BaseActivity  {

    public static String TAG = "BaseFragmentActivity";
    DrawerLayout drawer;
    TextView contactus, donate, moreapps, My_Locations, Blessings, about;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics screen name is reset on every resume, because closeDrawer and openDrawer
        // change it while the activity is visible.
        Objects.requireNonNull(Analytics.from(this)).setScreenName("Times Screen");
        drawer = findViewById(R.id.drawer);
        contactus = findViewById(R.id.contactus);
        donate = findViewById(R.id.donate);
        moreapps = findViewById(R.id.moreapps);
        about = findViewById(R.id.about);
        My_Locations = findViewById(R.id.My_Locations);
        Blessings = findViewById(R.id.Blessings);
        // None of the listeners are wired when the layout has no drawer. Inside, each item is
        // checked on its own, so a layout may leave out any of them. Since setOnClickListener
        // replaces the previous listener, wiring again on each resume does not stack handlers.
        if (drawer != null) {
            PackageInfo pInfo = null;
            try {
                // The package info supplies the version name for the feedback subject. If the
                // lookup fails, pInfo stays null and the contact item gets no listener.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (contactus != null && pInfo != null) {
                final String subjectString = String.format("tools/feedback_cdo/subject/ShabbatTimes Android ver. %s (%s) Feedback", pInfo.versionName, 240517002);
                // All whitespace in the subject path becomes %20 so it can sit in a URL path. For
                // example, "ShabbatTimes Android ver. 1.2" becomes
                // "ShabbatTimes%20Android%20ver.%201.2".
                final String url = "https://www.publisher.example/" + subjectString.replaceAll("\\s", "%20") + "#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app";
                contactus.setOnClickListener(v -> {
                    Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "Contact");
                    openInBrowser(url);
                    // Only the contact item closes the drawer after opening its page. The other
                    // items leave it as it is.
                    closeDrawer();
                });
            }
            if (about != null) {
                about.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "About");
                        IntentUtil.startAboutActivity(BaseFragmentActivity.this);
                    }
                });
            }
            if (donate != null) {
                donate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "Donate");
                        openInBrowser("https://www.publisher.example/tools/donate/donate_cdo/aid/161548/sc/ShabbatTimes_Android/jewish/Donate.htm#utm_source=android&utm_medium=app&utm_campaign=shabbattimes_app");
                    }
                });
            }
            if (moreapps != null) {
                moreapps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "More Apps");
                        openInBrowser("https://play.google.com/store/apps/developer?id=Example+Publisher");
                    }
                });
            }
            if (My_Locations != null) {
                My_Locations.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "Locations");
                        IntentUtil.startLocationActivity(BaseFragmentActivity.this);
                    }
                });
            }
            if (Blessings != null) {
                Blessings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Objects.requireNonNull(Analytics.from(getApplicationContext())).sendEvent("Action", "Click", "candle lighting");
                        openInBrowser(getString(R.string.brachot_link));
                    }
                });
            }
        }
    }

    /**
     * Toggles the right-side drawer and, through the two helpers, keeps the analytics screen name
     * matched to what is visible.
     */
    public void onMenu() {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public void closeDrawer() {
        // The screen name returns to the times screen so that later events are attributed to it
        // and not to the menu.
        Analytics.from(this).setScreenName("Times Screen");
        drawer.closeDrawer(Gravity.RIGHT);
    }

    public void openDrawer() {
        Analytics.from(this).setScreenName("Menu Drawer");
        drawer.openDrawer(Gravity.RIGHT);
    }

    public void openInBrowser(String url) {
        // Every browser link in the menu goes through this method, so a subclass can override it
        // to change how pages open.
        IntentUtil.openInModalBrowserWithContext(this, url);
    }
}
