package gr.zaltelin.di.madgik.gcubesearch.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: where the search service is (host, port, https).
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
