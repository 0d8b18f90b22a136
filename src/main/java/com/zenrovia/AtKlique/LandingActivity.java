/*
 * Hosts the Chats and Contacts tabs over a ViewPager fed by TabsPagerAdapter. The tabs and the
 * pager keep each other in step: selecting a tab sets the page, and swiping a page selects its
 * tab. The menu's search box filters the list of the page on show through the shared fragments
 * from AtKliqueApplicationClass. The other menu items open the profile screen, sync contacts, or
 * open the invitation screen.
 */
package com.zenrovia.AtKlique;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.zenrovia.AtKlique.adapters.TabsPagerAdapter;

/**
 * Home screen: the Chats and Contacts tabs over TabsPagerAdapter, with the search, profile, sync
 * and invite menu.
 */
public class LandingActivity extends SherlockFragmentActivity implements ActionBar.TabListener,
		SearchView.OnQueryTextListener {

	/**
	 * Applied before super.onCreate so the window is built with it.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private ViewPager mViewPager;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);

		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeColor)));
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
		// Keeps the selected tab matching the page when the user swipes.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mActionBar.setSelectedNavigationItem(position);
			}
		});

		// Tab order has to match page order, Chats at 0 and Contacts at 1, because
		// onQueryTextChange treats page 0 as Chats.
		mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_chats).setTabListener(this));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.tab_contacts).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Setting the page already shown does not fire onPageSelected, so the two listeners do not
		// call each other in a loop.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.registration, menu);
		// The search item must use an ActionBarSherlock SearchView as its action view, or this
		// cast fails.
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returns true so a submit does nothing more; filtering already happens as the text
		// changes.
		return true;
	}

	/**
	 * Filters the list of the tab on show; an empty text brings the whole list back.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Page 0 is Chats; any other page is taken as Contacts.
		if (mViewPager.getCurrentItem() == 0) {
			AtKliqueApplicationClass.getChatFragment().filterContacts(newText);
		} else {
			AtKliqueApplicationClass.getContactFragment().filterContacts(newText);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_editProfile:
			startActivity(new Intent(this, ProfileSettingActivity.class));
			return true;
		case R.id.menu_sync:
			// Acts on the shared ContactsFragment instance from AtKliqueApplicationClass.
			AtKliqueApplicationClass.getContactFragment().requestToFetchContactsFromServer();
			return true;
		case R.id.menu_invite:
			startActivity(new Intent(this, SendAtkliqueInvitationActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
