package org.fenvotra.shabbattimes.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every activity: an AppCompat activity, so the screens can use SwitchCompat,
 * DialogFragment and the support fragment manager.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
