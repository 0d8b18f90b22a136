/*
 * Backs a contact list view whose rows are either section headers or contacts, drawing each
 * contact with its name, number and a presence color. The adapter holds two references: the shown
 * list, which getCount, getItem and getView read, and the full list that every search starts from.
 * Both point at the same list after construction or after updateContactsList, and the filter later
 * replaces only the shown one. updateListforPresence fetches the presence map from the application
 * class again and redraws, and the matching rule depends on which tab the list serves.
 */
package com.zenrovia.AtKlique.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovia.AtKlique.AtKliqueApplicationClass;
import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.dbhelpers.ContactsDataSource;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.ContactsSectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter implements Filterable {

	private Activity mContext;
	/**
	 * Shown rows. Each filter result replaces this list, so after a search it is a different list
	 * from the full one.
	 */
	private ArrayList<ContactModel> mlistOfContactsArray;
	/**
	 * Full list that every search, and an empty search text, start from.
	 */
	private ArrayList<ContactModel> mlistOfSortedContactsArray;
	/**
	 * Maps a presence address to a status string. Only getView reads it, and the key format is
	 * built there.
	 */
	private Map<String, String> userPresenceStatusList;
	private ContactsDataSource mContactsDataSrc;
	/**
	 * Compared with the phonebook tab constant to choose the matching rule in the filter.
	 */
	private String mContactsForTab;

	private View.OnClickListener _listClickListener;

	public View.OnClickListener get_listClickListener() {
		return _listClickListener;
	}

	public void set_listClickListener(View.OnClickListener _listClickListener) {
		this._listClickListener = _listClickListener;
	}

	public ContactListAdapter(Activity context,
			ArrayList<ContactModel> listofContactsArray,String contactslistForTab) {
		this.mContext = context;
		this.mlistOfContactsArray = listofContactsArray;
		this.mContactsForTab=contactslistForTab;
		// The data source is opened once here and is then used for every contact row drawn.
		mContactsDataSrc = new ContactsDataSource(
				mContext);
		mContactsDataSrc.open();
		this.mlistOfSortedContactsArray = listofContactsArray;
		this.userPresenceStatusList = AtKliqueApplicationClass
				.getUserPresenceList();
	}

	/**
	 * The references are replaced and the old lists are left as they are, so a caller may pass
	 * the same list again after refilling it.
	 */
	public void updateContactsList(ArrayList<ContactModel> updatedlistofContactsArray,String contactsForTab) {
		try {
			this.mlistOfContactsArray = updatedlistofContactsArray;
			this.mContactsForTab=contactsForTab;
			this.mlistOfSortedContactsArray = updatedlistofContactsArray;
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateListforPresence() {
		Log.d("TAG", "###### updateListforPresence");
		userPresenceStatusList.size();
		
		// Fetches the map from the application class again, so the rows redrawn next read the
		// status it holds now.
		userPresenceStatusList = AtKliqueApplicationClass
				.getUserPresenceList();
		
		Log.d("TAG", "######  userPresenceStatusList :"
				+ userPresenceStatusList.size());

		notifyDataSetChanged();

	}

	public ArrayList<ContactModel> getMlistOfContactsArray() {
		return mlistOfContactsArray;
	}

	public void setMlistOfContactsArray(
			ArrayList<ContactModel> mlistOfContactsArray) {
		this.mlistOfContactsArray = mlistOfContactsArray;
	}

	/**
	 * Holds the widgets of one row. Section rows fill only name, so the other fields stay null for
	 * them.
	 */
	static class ViewHolder {
		protected TextView name;
		protected TextView registerStatus;
		protected TextView mob;
		protected ImageView contactImg;
		protected ImageView addContact;

	}

	@Override
	public int getCount() {
		// Counts the shown list, so the count drops while a search narrows it.
		return mlistOfContactsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistOfContactsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the shown list, so the same contact can get a different id
		// once a filter is applied.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactModel contactDetails = mlistOfContactsArray.get(position);
		View view = null;
		// A new row view is inflated on every call, with the layout chosen by whether the item is
		// a section header or a contact, and the holder is attached as its tag.
		final ViewHolder viewHolder = new ViewHolder();
		if (contactDetails instanceof ContactsSectionModel) {
			view = mContext.getLayoutInflater().inflate(
					R.layout.contacts_list_item_section, null);
			viewHolder.name = (TextView) view.findViewById(R.id.sectionHeader);
			view.setTag(viewHolder);
		} else {

			view = mContext.getLayoutInflater().inflate(
					R.layout.contact_list_item, null);

			viewHolder.name = (TextView) view
					.findViewById(R.id.contactNameText);

			viewHolder.registerStatus = (TextView) view
					.findViewById(R.id.contactRegisterStatusText);

			viewHolder.mob = (TextView) view.findViewById(R.id.contactNumberText);
			viewHolder.contactImg = (ImageView) view
					.findViewById(R.id.contactImage);

			viewHolder.addContact = (ImageView) view.findViewById(R.id.addContact);

			view.setTag(viewHolder);

		}

		ViewHolder holder = (ViewHolder) view.getTag();

		if (contactDetails instanceof ContactsSectionModel) {

			holder.name.setText(contactDetails.getName());

		} else {
			
			holder.name.setText(contactDetails.getName());
			holder.mob.setText(contactDetails.getMob());

			// Each contact row starts red with empty text. Only a presence of available turns it
			// green.
			holder.registerStatus.setTextColor(Color.parseColor("#FF0000"));
			holder.registerStatus.setText("");
			// The map key is the sip id followed by a fixed suffix, so sip id 1001 gives
			// 1001@server/Client. An empty map, a missing key or any status other than available
			// or unavailable leaves the red set above.
			if (this.userPresenceStatusList.size() != 0) {

				
				String presence = this.userPresenceStatusList.get(contactDetails.getSipId() + "@server/Client");
						

				if (presence != null) {
					if (presence.equals("available")) {
					
						holder.registerStatus.setTextColor(Color
								.parseColor("#00FF00"));
					} else if (presence.equals("unavailable")) {
				
						holder.registerStatus.setTextColor(Color
								.parseColor("#FF0000"));
					}
				}

			}

			// Looks up the contact's number in the open data source each time a contact row is
			// drawn.
			mContactsDataSrc.checkIfContactPresent(contactDetails.getMob());

		}

		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					Filter.FilterResults results) {
				// Both branches make the result list the shown list and redraw. A search that
				// matches nothing leaves an empty list shown, while an empty text brings back the
				// full list itself.
				if (results.count == 0) {
					mlistOfContactsArray = (ArrayList<ContactModel>) results.values;
					notifyDataSetChanged();
				} else {
					mlistOfContactsArray = (ArrayList<ContactModel>) results.values;
					notifyDataSetChanged();
				}
			}

			@Override
			protected Filter.FilterResults performFiltering(
					CharSequence constraint) {
				FilterResults results = new Filter.FilterResults();

				if (constraint == null || constraint.length() == 0) {
					results.values = mlistOfSortedContactsArray;

					results.count = mlistOfSortedContactsArray.size();
				} else {
					List<ContactModel> filteredRowItems = new ArrayList<ContactModel>();
					// Matching always starts from the full list, so a narrower text does not
					// search only inside the last result. The shown list changes only in
					// publishResults, on the UI thread.
					for (ContactModel p : mlistOfSortedContactsArray) {

						// On the phonebook tab a contact matches when its name, register flag or
						// number contains the text, ignoring case. Any other tab matches name or
						// number by contains, but domain name and register flag only by prefix.
						// For example, with text "AB" there, domain "abc.net" matches while
						// "xab.net" does not.
						if (mContactsForTab.equals(Constants.PHONEBOOK_CONTACTS_DISPLAYED)) {

							if (p.getName().toUpperCase()
									.contains(constraint.toString().toUpperCase())
									|| p.getIsRegister()
											.toUpperCase()
											.contains(
													constraint.toString()
															.toUpperCase())
											|| p.getMob()
													.toUpperCase()
													.contains(constraint.toString().toUpperCase()) ||

													

													p.getName()
															.toUpperCase()
															.startsWith(
																	constraint
																			.toString()
																			.toUpperCase())
													|| p.getIsRegister()
															.toUpperCase()
															.startsWith(
																	constraint
																			.toString()
																			.toUpperCase())
													|| 

													p.getMob()
															.toUpperCase()
															.startsWith(
																	constraint
																			.toString()
																			.toUpperCase())) {

								filteredRowItems.add(p);

							}
							
						} else {

							if (p.getName().toUpperCase()
									.contains(constraint.toString().toUpperCase())
									||

									p.getMob()
											.toUpperCase()
											.contains(constraint.toString().toUpperCase()) ||

											p.getName()
													.toUpperCase()
													.startsWith(
															constraint
																	.toString()
																	.toUpperCase())
													|| p.getRegisteredWithDomainName()
													.toUpperCase()
													.startsWith(
															constraint
																	.toString()
																	.toUpperCase())
													|| p.getIsRegister()
													.toUpperCase()
													.startsWith(
															constraint
																	.toString()
																	.toUpperCase())
													|| 

													p.getMob()
															.toUpperCase()
															.startsWith(
																	constraint
																			.toString()
																			.toUpperCase())) {

								filteredRowItems.add(p);

							}
							
						}

					}

					results.values = filteredRowItems;
					results.count = filteredRowItems.size();
				}
				return results;

			}
		};
	}

}
