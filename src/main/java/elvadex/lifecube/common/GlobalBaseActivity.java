/*
 * Base of every screen. Before the screen builds, it stores the application in mGApp and applies
 * the saved language index to the resources; setLanguageIndex saves a new index and applies it at
 * once.
 */
package elvadex.lifecube.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

/**
 * Base of every screen: the application in mGApp, and the chosen language (index in the order
 * English, Simplified Chinese, Traditional Chinese, Russian, Thai) applied to the resources.
 */
public class GlobalBaseActivity extends Activity {
	/**
	 * The index order matches the stored "language" values; an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException in applyLanguage.
	 */
	private static final Locale[] LOCALES = { Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE,
			Locale.TRADITIONAL_CHINESE, new Locale("ru"), new Locale("th") };

	protected GlobalApp mGApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mGApp = (GlobalApp) getApplication();
		// Applied before super.onCreate so that the resources the screen loads are in the saved
		// language.
		applyLanguage(getLanguageIndex());
		super.onCreate(savedInstanceState);
	}

	public int getLanguageIndex() {
		// Defaults to 0, English, until a language is saved.
		return SingletonCommon.getInstance(this).getAppIntData("language", 0);
	}

	public void setLanguageIndex(int index) {
		SingletonCommon.getInstance(this).saveAppIntData("language", index);
		// Resources change at once, but views already on screen keep their text until they are
		// built again.
		applyLanguage(index);
	}

	@SuppressWarnings("deprecation")
	private void applyLanguage(int index) {
		Configuration config = getResources().getConfiguration();
		config.setLocale(LOCALES[index]);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
