/*
 * Lists registered domain names in a settings screen, one title row per string. updateDomainList
 * replaces the whole list. The row count field has a getter and a setter, but getCount reads the
 * list size instead.
 */
package com.zenrovia.AtKlique.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrovia.AtKlique.R;

import java.util.ArrayList;

public class ProfileSettingsAdapter  extends BaseAdapter {

	private Activity mContext;
	private ArrayList<String> mRegisteredDomains;
	private int listRowCount;

	public int getListRowCount() {
		return listRowCount;
	}

	public void setListRowCount(int listRowCount) {
		this.listRowCount = listRowCount;
	}

	public ProfileSettingsAdapter(Activity context, ArrayList<String> domainList) {

		this.mContext = context;
		this.mRegisteredDomains = domainList;

	}

	public void updateDomainList(ArrayList<String> domainList) {
		try {
			// Empties the list held so far before swapping in the new one. Any other holder of
			// that list sees it cleared, and passing the held list itself leaves the adapter
			// empty.
			this.mRegisteredDomains.clear();
			this.mRegisteredDomains = domainList;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
			return mRegisteredDomains.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an object, not the domain string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = mContext.getLayoutInflater();

		
		
			String domainname = mRegisteredDomains.get(position);
			View view = inflator.inflate(R.layout.general_settings_listitem, null);
			TextView titleTextField = (TextView) view
					.findViewById(R.id.titleText);
			titleTextField.setText(domainname);
		 
		
		return view;

	}

}
