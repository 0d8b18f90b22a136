package com.zenrovia.AtKlique;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog prepares a managed dialog before the dialog has created its views;
 * Android creates them first. This runs Android's own showDialog.
 */
@Implements(Activity.class)
public class FrameworkShowDialogShadow extends ShadowActivity {

	@RealObject
	private Activity mActivity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// @Direct runs Activity's real showDialog and skips this shadow; calling
		// mActivity.showDialog here would come straight back into this method.
		return reflector(ActivityReflector.class, mActivity).showDialog(id, args);
	}

	@Implementation
	protected void showDialog(int id) {
		// Goes through the two-argument form so both overloads get Android's own order.
		showDialog(id, null);
	}

	@ForType(Activity.class)
	interface ActivityReflector {

		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
