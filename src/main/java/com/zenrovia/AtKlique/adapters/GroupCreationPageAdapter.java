/*
 * Backs a contact picker list for building a group, with section headers and checkbox rows. The
 * pick state lives on each contact as its value, 1 for picked and 0 for not, and clicks on the
 * checkbox or the name write it there so it lasts through redraws and filtering. Contacts in the
 * starting sip id list are picked when their row is first drawn, and contacts already in the group
 * are shown disabled. Like the other list adapters, it keeps a shown list and a full list, and
 * searches match on the name.
 */
package com.zenrovia.AtKlique.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.ContactsSectionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupCreationPageAdapter extends BaseAdapter implements Filterable{

	private Activity mContext;
	private ArrayList<ContactModel> mContactList;
	private ArrayList<ContactModel> mContactSortedList;
	/**
	 * Sip ids still waiting to be marked picked. Each one is removed once its row is drawn.
	 */
	private List<String> mSipIDList;
	/**
	 * Comma-separated sip ids of the current members. It is split again on every contact row
	 * drawn.
	 */
	private String mListOfExsitingMemInGroup;

	public GroupCreationPageAdapter(Activity context,
			ArrayList<ContactModel> contactList,String sipIds, String exsitingMemberList) {
		this.mContext = context;
		this.mContactList = contactList;
		// sipIds and the member list are comma-separated sip ids, and membership is tested on
		// whole ids.
		this.mSipIDList = new ArrayList<String>(Arrays.asList(sipIds.split(",")));
		this.mListOfExsitingMemInGroup=exsitingMemberList;
		this.mContactSortedList=contactList;

	}

	static class ViewHolder {
		protected TextView contactName;
		protected CheckBox selected;
	}

	/**
	 * The references are replaced and the old lists are left as they are, so the same list may be
	 * passed again.
	 */
	public void updateContactList(ArrayList<ContactModel> updatedContactList) {
		try {
			this.mContactList = updatedContactList;
			this.mContactSortedList = updatedContactList;

			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ContactModel contactDetails = mContactList.get(position);
		View view = null;

		// Contacts named in the sip id list are marked as picked when their row is first drawn;
		// each id is used once, so a later unpick stays.
		if (!(contactDetails instanceof ContactsSectionModel)) {
			// remove returns true only the first time an id is found. With "11,12", drawing the
			// row for 12 sets its value to 1 and leaves only 11 in the list, so a later redraw of
			// that row does not pick it again.
			if (mSipIDList.remove(contactDetails.getSipId())) {

				contactDetails.setValue(1);

			}
		}
		final ViewHolder viewHolder = new ViewHolder();
		if (contactDetails instanceof ContactsSectionModel) {
			view = mContext.getLayoutInflater().inflate(
					R.layout.contacts_list_item_section, null);
			viewHolder.contactName = (TextView) view
					.findViewById(R.id.sectionHeader);
			view.setTag(viewHolder);
		} else {
			view = mContext.getLayoutInflater().inflate(
					R.layout.add_contact_list_item, null);
			viewHolder.contactName = (TextView) view
					.findViewById(R.id.contactNameTextView);

			viewHolder.selected = (CheckBox) view
					.findViewById(R.id.selectContactCheckBox);

			// A contact already in the group gets a disabled box and name, so its pick cannot be
			// changed. Matching is on whole ids, so 1 does not match 11.
			if (Arrays.asList(mListOfExsitingMemInGroup.split(",")).contains(contactDetails.getSipId())) {
				viewHolder.selected.setEnabled(false);
				viewHolder.contactName.setEnabled(false);
				viewHolder.contactName.setTextColor(Color.BLACK);
			}
			

			// The box has already flipped by the time this runs, so the model value follows the
			// new checked state.
			viewHolder.selected.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (viewHolder.selected.isChecked()) {
						contactDetails.setValue(1);
					} else {
						contactDetails.setValue(0);
					}

				}

			});
			viewHolder.contactName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Toggle the selection.
					if (viewHolder.selected.isChecked()) {
						contactDetails.setValue(0);
					} else {
						contactDetails.setValue(1);
					}

					// The model was set from the state before the flip and the box is flipped
					// afterwards, so both end up agreeing.
					viewHolder.selected.setChecked(!viewHolder.selected
							.isChecked());
				}
			});

			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		if (contactDetails instanceof ContactsSectionModel) {
			holder.contactName.setText(contactDetails.getName());
		} else {

			// This only sets the box to checked. A row whose value is 0 keeps the box as the
			// layout inflated it.
			if (contactDetails.getValue() == 1) {
				holder.selected.setChecked(true);
			}
			holder.contactName.setText(contactDetails.getName());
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
				// Both branches swap in the result list and redraw. An empty search text brings
				// back the full list.
				if (results.count == 0) {
					mContactList = (ArrayList<ContactModel>) results.values;
					notifyDataSetChanged();
				} else {
					mContactList = (ArrayList<ContactModel>) results.values;
					notifyDataSetChanged();
				}
			}

			@Override
			protected Filter.FilterResults performFiltering(
					CharSequence constraint) {
				FilterResults results = new Filter.FilterResults();

				if (constraint == null || constraint.length() == 0) {
					results.values = mContactSortedList;
					results.count = mContactSortedList.size();
				} else {
					List<ContactModel> filteredRowItems = new ArrayList<ContactModel>();

					Log.d("%%%%", "Count contactList : " + mContactList.size());
					Log.d("%%%%", "Sorted contactList : "
							+ mContactSortedList.size());
					// Filtering always searches the full list; only the name is matched, ignoring
					// case. The shown list changes only in publishResults, on the UI thread.
					Log.d("%%%%", "Count contactList : " + mContactList.size());
					Log.d("%%%%", "Sorted contactList : "
							+ mContactSortedList.size());

					for (ContactModel p : mContactSortedList) {

						if (p.getName()
								.toUpperCase()
								.contains(constraint.toString().toUpperCase())) {

							filteredRowItems.add(p);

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
