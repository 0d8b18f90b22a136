/*
 * Supplies the two pages of a tabbed pager. Index 0 is the chat fragment and index 1 the contact
 * fragment, both taken from the application class, and any other index gives null.
 */
package com.zenrovia.AtKlique.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		switch (index) {
		case 0:
			return AtKliqueApplicationClass.getChatFragment();
		case 1:
			return AtKliqueApplicationClass.getContactFragment();

		}

		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 2;
	}

}
