/*
 * Follows the app's start path. Starting from the launcher intent, it builds and sets up each
 * activity and runs the main looper for three seconds of its clock. Any activity started in that
 * time becomes the next one to build. When a screen starts nothing more, the loop ends, and the
 * texts visible on that screen are printed by walking its view tree.
 */
package com.zenrovia.AtKlique;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): starts the app's launcher activity as Android
 * would, follows the screens it opens, and prints the screen it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Intent intent = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// getNextStartedActivity returns null when no activity was started, and that null ends
			// the loop.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		StringBuilder screen = new StringBuilder("\nScreen: " + activity.getClass().getName() + "\n");
		printTexts(activity.getWindow().getDecorView(), screen);
		System.out.println(screen);
	}

	private static void printTexts(View view, StringBuilder out) {
		// Because this check comes before the recursion, a hidden view and all of its children are
		// left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A text view with empty text is shown by its hint in parentheses. One with neither
			// text nor hint is skipped.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (text.getText().length() > 0 || text.getHint() != null) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
