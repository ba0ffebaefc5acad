/*
 * Walks the app from its launcher through login to the following screen and prints each screen's
 * visible text. show builds whichever activity an intent names and prints its view tree, and print
 * recurses through that tree.
 */
package elvadex.lifecube;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import elvadex.lifecube.activity.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubs.CameraServer;

/**
 * The start example (mvn -q test -Dtest=StartApp): starts the stand-in controller and camera,
 * launches the app, prints the login screen, logs in as the stand-in's administrator and prints
 * the home screen.
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		CameraServer camera = CameraServer.start();
		Activity launcher = Robolectric.setupActivity(LaunchActivity.class);
		// The launcher only starts the login screen, so the login activity is built from the
		// intent the launcher started.
		Activity login = show(Shadows.shadowOf(launcher).getNextStartedActivity());
		typeLogin(login, "127.0.0.1", "admin", "admin123");
		waitFor(() -> nextStarted(login) != null);
		show(Shadows.shadowOf(login).getNextStartedActivity());
		camera.close();
	}

	private static Activity show(Intent intent) throws ClassNotFoundException {
		// The class is resolved from the intent's component name, so any started screen can be
		// built and set up with its own intent.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("== Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(View view) {
		// A hidden view's children are skipped as well, because the return comes before the
		// recursion.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint in parentheses; a view with neither prints
			// nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty())
				System.out.println("  " + view.getClass().getSimpleName() + (view instanceof EditText ? " field" : "") + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
