/*
 * Settings screen built from the preferences XML, with an automatic-location checkbox, a location
 * field that opens SuggestionView, an about-article link, a more-apps link and a version row.
 * onCreate loads the stored UserPreferences from DatabaseModel, and adjustSettings uses them to
 * set the checkbox and field. GPS and location changes are written back through
 * addUserPreferences. The screen shares static flags with COApplication: SuggestionView sets
 * skipSettings so onResume closes this screen, onResume zeroes lastSuccessfulTimeLoad, and onStop
 * sets gpsOnly.
 */
package org.fenvotra.shabbattimes;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.fenvotra.tools.Tools;
import org.fenvotra.userPreferences.UserPreferences;

/**
 * A preferences activity that displays settings menu
 * 
 */
@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	/**
	 * Created during field initialization, before onCreate runs; onCreate uses it to read the
	 * stored preferences, and GPS or location changes use it to save them.
	 */
	private DatabaseModel databaseModel = new DatabaseModel(this);
	/**
	 * Placeholder only: onCreate replaces it with the stored preferences before adjustSettings
	 * reads it.
	 */
	private UserPreferences userPreferences = new UserPreferences();

	// Preference references
	private Preference editTextZip = null;
	private Preference version = null;
	private Preference aboutCandleLighting = null;
	private CheckBoxPreference checkBoxGPS = null;
	private Preference moreApps = null;
	
	protected COApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		COApplication.isForeground = true;

		// Reference to application
		if (this.app == null) {
			this.app = (COApplication) this.getApplication();
		}

		// Marks the main activity as not active while this settings screen is showing.
		this.app.isMainActivityActive = false;

		// Initialize activity
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);
		getListView().setBackgroundColor(getResources().getColor(R.color.purple));
		
		 
        int resId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		version = this.findPreference("version");
		editTextZip = this.findPreference("editTextZip");
		aboutCandleLighting = this.findPreference("aboutCandleLighting");
		checkBoxGPS = (CheckBoxPreference) this.findPreference("checkBoxGPS");
		moreApps = this.findPreference("moreApps");

		aboutCandleLighting.setOnPreferenceClickListener(this);
		editTextZip.setOnPreferenceClickListener(this);
		// Only editTextZip and checkBoxGPS register the change listener, so onPreferenceChange
		// treats any preference that is not a checkbox as this EditTextPreference.
		editTextZip.setOnPreferenceChangeListener(this);
		
		moreApps.setOnPreferenceClickListener(this);

		checkBoxGPS.setOnPreferenceChangeListener(this);
		// The preferences must be loaded and the lookups above done before adjustSettings, because
		// it reads userPreferences and writes to checkBoxGPS, editTextZip and version.
		userPreferences = databaseModel.getUserPreferences();
		this.adjustSettings();
		
		
		// Climbs three ancestors from the list to the LinearLayout that holds it, then inserts the
		// toolbar at index 0 so it sits above the list; the cast throws if that ancestor is not a
		// LinearLayout.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.preferences_toolbar, root, false);

		root.addView(bar, 0);
		bar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

	@Override
	public void onResume() {
		// Reset that the time was just loaded (causes time to be refreshed upon
		// next load)
		super.onResume();
		// Zero marks the loaded times as stale, so they reload after the settings may have
		// changed.
		COApplication.lastSuccessfulTimeLoad = 0;

		// Special case for when the user just selected a suggestion
		if (COApplication.skipSettings) {
			// Clearing the flag before finishing means only the return that follows a chosen
			// suggestion skips this screen.
			COApplication.skipSettings = false;
			finish();
		}
	
		Tracker t = ((COApplication) getApplication()).getTracker(COApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Settings Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Matches the clicked preference by comparing its title with the stored references. The
		// false return leaves the click to the preference's default handling as well.
		if (preference instanceof Preference) {
			// User clicked suggestion edit text, so start the suggestions view
			if (preference.getTitle().equals(this.editTextZip.getTitle())) {
				this.startActivity(new Intent(this, SuggestionView.class));
			} 
			else if (preference.getTitle().equals(moreApps.getTitle())) {
				String url = "market://search?q=pub:Example+Publisher";
				// urlRedirect sends the "Launch Url" event.
				this.urlRedirect(url);
			} 
			// User clicked the about candle lighting callout, so show the about article
			else if (preference.getTitle().equals(this.aboutCandleLighting.getTitle())) {
				Bundle bundle = new Bundle();
				// WebsiteView reads this id and appends it to its base url.
				bundle.putInt("headerArticleId", 87131);
				Intent intent = new Intent(this, WebsiteView.class);
				intent.putExtras(bundle);
				this.startActivity(intent);
				((COApplication) this.getApplicationContext()).getTracker(COApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Launch About").setLabel("87131").build());
			}
		}
		return false;
	}

	/**
	 * The method called when the checkbox is clicked
	 * 
	 * @param checked
	 *            - the state of the GPS checkbox before the click
	 */
	private void onClickGPS(boolean checked) {
		// checked is the state before the click. For example, with GPS on (checked true), the
		// location field becomes enabled and the box is set to false. With GPS off (checked
		// false), the field is disabled, the box is set to true and the saved location is cleared.
		this.editTextZip.setEnabled(checked);
		this.checkBoxGPS.setChecked(!checked);

		// wipe our previous settings
		if (!checked) {
			// An empty findMe replaces any saved location, so adjustSettings later falls back to
			// GPS.
			this.userPreferences = new UserPreferences("");
			this.databaseModel.addUserPreferences(userPreferences, this);
		}
		((COApplication) this.getApplicationContext()).getTracker(COApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Setting Changed").setLabel("Automatic Location").setValue(!checked ? 1 : 0).build());
	}

	private void adjustSettings() {
		// Codes 1 and 2 mean the stored findMe holds a custom location. Any other code leaves GPS
		// checked and keeps the field's XML-defined enabled state and summary.
		int validation = Tools.validateFindMeField(this.userPreferences.getFindMe());

		// If we have a customized findMe field, use Find-Me by Zip/City/Coords
		if (validation == 1 || validation == 2) {
			this.checkBoxGPS.setChecked(false);
			this.editTextZip.setEnabled(true);
			this.editTextZip.setSummary(Tools.getFindMeTitle(this.userPreferences.getFindMe()));
		} else { // Defaulting to GPS
			this.checkBoxGPS.setChecked(true);
		}

		if (this.version != null)
			this.version.setTitle(this.getString(R.string.preference_version) + " " + Tools.getVersionName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof CheckBoxPreference) {
			CheckBoxPreference tempCheckBox = (CheckBoxPreference) preference;

			if (tempCheckBox.getTitle().equals(this.checkBoxGPS.getTitle())) {
				// isChecked still returns the old value here, because this method returns false
				// and the framework never applies the change; onClickGPS flips the box itself.
				this.onClickGPS(this.checkBoxGPS.isChecked());
			}
		} else if (preference instanceof Preference) {
			// Saves the typed text as the new findMe and closes the screen; the entered value is
			// kept only in the database.
			EditTextPreference tempEditTextPreference = (EditTextPreference) preference;

			this.userPreferences = new UserPreferences(tempEditTextPreference.getEditText().getText().toString());
			this.databaseModel.addUserPreferences(userPreferences, this);
			this.finish();
		}
		return false;
	}
	
 

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		COApplication.isForeground = false;

		// Reset that only GPS location should be used
		COApplication.gpsOnly = true;

		super.onStop();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// During a configuration change such as rotation, this sets the app's isRotating flag
		// while the screen is in the foreground; nothing is retained, because null is returned.
		if (COApplication.isForeground) {
			app.isRotating = true;
		}
		return null;
	}
	
	/**
	 * Opens the given url in a viewer app
	 * 
	 * @param searchTerm
	 *            - the url to open
	 */
	private void urlRedirect(String searchTerm) {
		Uri uri = Uri.parse(searchTerm);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
		this.startActivity(launchBrowser);
		((COApplication) this.getApplicationContext()).getTracker(COApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Launch Url").setLabel(searchTerm).build());
	}

}
