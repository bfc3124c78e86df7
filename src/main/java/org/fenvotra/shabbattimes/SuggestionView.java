/*
 * Location search screen. Each edit of searchBar starts a DataLoaderSuggestion for the current
 * text with this activity as listener, and the loader hands results back through
 * getNewSuggestions, which rebuilds the list on the UI thread. Tapping a result compiles its
 * Suggestion into a findMe string, saves it, and sets COApplication.skipSettings so Preferences
 * closes on resume. An empty search box clears the list without starting a loader.
 */
package org.fenvotra.shabbattimes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedList;

import org.fenvotra.tools.Suggestion;
import org.fenvotra.tools.TextViewSuggestion;
import org.fenvotra.tools.Tools;
import org.fenvotra.userPreferences.UserPreferences;

/**
 * An activity that displays suggestions to the user
 * 
 */
public class SuggestionView extends AppCompatActivity implements DataLoaderSuggestion.SuggestionListener, View.OnClickListener, TextWatcher {
	private LinearLayout layoutSearchResults = null;
	private EditText searchBar = null;
	private DataLoaderSuggestion dataLoader = null;
	/**
	 * Used only in onClick to store the chosen location.
	 */
	private DatabaseModel databaseModel = new DatabaseModel(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_view);

		this.instantiateReferences();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Tracker t = ((COApplication) this.getApplication()).getTracker(COApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Suggestions Screen");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Instantiates all references to the View components
	 */
	private void instantiateReferences() {
		this.layoutSearchResults = (LinearLayout) findViewById(R.id.searchResults);
		this.searchBar = (EditText) findViewById(R.id.searchBar);
		this.searchBar.addTextChangedListener(this);
	}

	public void getNewSuggestions(final LinkedList<Suggestion> suggestions) {
		final SuggestionView view = this;
		// The loader may call back from another thread, so view changes are posted to the UI
		// thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Clear any suggestions from last search
				layoutSearchResults.removeAllViews();

				// Add each suggestion along with a divider between each
				for (Suggestion s : suggestions) {
					TextView divider = new TextView(view);
					// -1 is MATCH_PARENT and 1 is the height in pixels, giving a one-pixel white
					// line under each entry; -2 below is WRAP_CONTENT.
					divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
					divider.setBackgroundColor(Color.parseColor("#FFFFFF"));

					// TextViewSuggestion keeps the Suggestion so that onClick can read it back
					// from the tapped view.
					TextViewSuggestion temp = new TextViewSuggestion(s, view);
					temp.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
					temp.setPadding(5, 15, 5, 15);
					temp.setText(s.getTitle());
					temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					temp.setOnClickListener(view);
					temp.setTextColor(Color.parseColor("#FFFFFF"));
					layoutSearchResults.addView(temp);
					layoutSearchResults.addView(divider);
					layoutSearchResults.invalidate();
				}
			}
		});
	}

	public void onClick(View view) {
		// Save the chosen location as the user's preference
		TextViewSuggestion tempTextView = (TextViewSuggestion) view;
		String findMe = Tools.compileFindMeField(tempTextView.getSuggestion());
		databaseModel.addUserPreferences(new UserPreferences(findMe), this);

		// Special case: we want to skip the settings screen if the user chose a
		// suggestion
		COApplication.skipSettings = true;

		((COApplication) this.getApplicationContext()).getTracker(COApplication.TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Suggestion Selected").setLabel(findMe).setValue(Tools.validateFindMeField(findMe)).build());
		this.finish();
	}

	public void afterTextChanged(Editable arg0) {
		if (this.searchBar.getText().toString().equals("")) {
			this.dataLoader = null;
			this.getNewSuggestions(new LinkedList<Suggestion>());
		} else {
			// Every change starts a new loader; the field keeps only the latest one.
			this.dataLoader = new DataLoaderSuggestion(this.searchBar.getText().toString());
			this.dataLoader.addListener(this);
			this.dataLoader.start();
		}
	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
