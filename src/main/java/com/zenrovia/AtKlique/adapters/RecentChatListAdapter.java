/*
 * Backs the recent chats list, with one row per conversation showing members, subject, last
 * message, time and a seen mark. It keeps a shown list and a full list. The constructor and
 * updateRecentChatsList point both at the same list, and the filter replaces only the shown one
 * with a new list. Deleting by message id walks both lists, and every search starts from the full
 * list. The current user's sip id is read from shared preferences at construction.
 */
package com.zenrovia.AtKlique.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovia.AtKlique.R;
import com.zenrovia.AtKlique.constants.Constants;
import com.zenrovia.AtKlique.helpers.SharedPrefHelpers;
import com.zenrovia.AtKlique.helpers.UIHelper;
import com.zenrovia.AtKlique.model.RecentChatMessageModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentChatListAdapter extends BaseAdapter implements Filterable {
	private Activity mContext;
	private String userSip;
	/**
	 * Shown rows, which getCount, getItem and getView read.
	 */
	private ArrayList<RecentChatMessageModel> mRecentChatMsgList;
	/**
	 * Full list, restored when the search text is empty.
	 */
	private ArrayList<RecentChatMessageModel> mRecentChatSortedMsgList;

	public RecentChatListAdapter(Activity context,
			ArrayList<RecentChatMessageModel> recentMsgList) {
		mContext = context;
		mRecentChatMsgList = recentMsgList;
		mRecentChatSortedMsgList = recentMsgList;
		userSip = SharedPrefHelpers.getValueFromStoredSharedPrefrence(context, Constants.SHARED_PREF_FILENAME,
				Constants.SHARED_PREF_USER_SIP_ID);

	}

	public void updateRecentChatsList(ArrayList<RecentChatMessageModel> chatList) {
		try {
			Log.d("RecentChatListAdapter", "updateRecentChatsList 1: "
					+ chatList.size());
			// The references are replaced and the old lists are left as they are, so the same
			// list may be passed again.
			mRecentChatMsgList = chatList;
			Log.d("RecentChatListAdapter", "updateRecentChatsList 2 : "
					+ mRecentChatMsgList.size());
			mRecentChatSortedMsgList = chatList;
			Log.d("RecentChatListAdapter", "updateRecentChatsList 3 : "
					+ mRecentChatMsgList.size());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every entry with this message id from the shown list and from the full list that an
	 * empty search restores.
	 */
	public void deleteRecentChatListItem(String msgID){
		try {
			// Removes through the iterator so the list is not changed underneath the loop.
			for (Iterator<RecentChatMessageModel> iter = mRecentChatMsgList.iterator(); iter
					.hasNext();) {

				RecentChatMessageModel recentChatObj = iter.next();
				if (recentChatObj.getMessageId().equals(msgID)) {
					iter.remove();
				}
			
			}
			// When both fields hold the same list, the first loop has already removed the matches
			// and this pass finds none. After a search they differ, and this pass cleans the full
			// list. An exception in either loop is printed and no redraw follows.
			for (Iterator<RecentChatMessageModel> iter = mRecentChatSortedMsgList.iterator(); iter.hasNext();) {
				if (iter.next().getMessageId().equals(msgID)) {
					iter.remove();
				}
			}
			notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	static class ViewHolder {
		protected TextView conversationWith;
		protected TextView conversationSubject;
		protected TextView conversationRecentMsg;
		protected TextView recentMsgTimestamp;
		protected ImageView msgIsSeenImageView;
	}

	@Override
	public int getCount() {
		return mRecentChatMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecentChatMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecentChatMessageModel recentChatDetails = mRecentChatMsgList
				.get(position);
		Log.d("%%%%%%%%%%%%% ", "%%%%%%%%%%%% GetView:" + recentChatDetails.getMsgSubject());
		
		View view = null;

		// Reuses a recycled row when one is offered, so every field below is set on each call to
		// replace the previous chat's values.
		if (convertView == null) {
			view = mContext.getLayoutInflater().inflate(
					R.layout.recent_chats_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.conversationWith = (TextView) view
					.findViewById(R.id.conversationWithText);
			viewHolder.conversationSubject = (TextView) view
					.findViewById(R.id.conversationSubject);
			viewHolder.conversationRecentMsg = (TextView) view
					.findViewById(R.id.recentMsgText);

			viewHolder.recentMsgTimestamp = (TextView) view
					.findViewById(R.id.recentMsgTimeStampText);
			viewHolder.msgIsSeenImageView = (ImageView) view
					.findViewById(R.id.msgReadImage);

			view.setTag(viewHolder);
		} else {
			view = convertView;

		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// A seen flag of 0 hides the mark, and any other value shows it.
		if (recentChatDetails.getMsgIsSeen() == 0)
			holder.msgIsSeenImageView.setVisibility(View.GONE);
		else
			holder.msgIsSeenImageView.setVisibility(View.VISIBLE);
		holder.conversationWith.setText(recentChatDetails.getMembers());
		// The encoded quote %22 is turned back into a double quote before the helper replaces
		// other special characters.
		holder.conversationSubject.setText(UIHelper
				.replaceSpecialCharaterInTheString(recentChatDetails.getMsgSubject().replace("%22", "\"")));
		holder.conversationRecentMsg.setText(UIHelper
				.replaceSpecialCharaterInTheString(recentChatDetails.getMessage().replace("%22", "\"")));
		// The timestamp string is parsed as a long, so a non-numeric value throws here.
		holder.recentMsgTimestamp.setText(UIHelper.writeActualDate(Long
				.parseLong(recentChatDetails.getTimeStamp()),Constants.CHAT_LIST_ACTIVITY));

		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					Filter.FilterResults results) {
				// Both branches swap in the result list and redraw. An empty text brings back the
				// full list itself.
				if (results.count == 0) {
					mRecentChatMsgList = (ArrayList<RecentChatMessageModel>) results.values;
					notifyDataSetChanged();
				} else {
					mRecentChatMsgList = (ArrayList<RecentChatMessageModel>) results.values;
					notifyDataSetChanged();
				}
			}

			@Override
			protected Filter.FilterResults performFiltering(
					CharSequence constraint) {
				FilterResults results = new Filter.FilterResults();

				if (constraint == null || constraint.length() == 0) {
					results.values = mRecentChatSortedMsgList;

					results.count = mRecentChatSortedMsgList.size();
				} else {
					List<RecentChatMessageModel> filteredRowItems = new ArrayList<RecentChatMessageModel>();
					// Searches from the full list, ignoring case, so results never narrow earlier
					// results. The shown list changes only in publishResults, on the UI thread.
					for (RecentChatMessageModel p : mRecentChatSortedMsgList) {
						// A chat matches when its members, message or subject contain the text,
						// ignoring case. For example, text "lunch" matches the subject "Lunch
						// plans".
						if (p.getMembers().toUpperCase()
								.contains(constraint.toString().toUpperCase())

								|| p.getMessage()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase())
								|| p.getMsgSubject()
										.toUpperCase()
										.contains(
												constraint.toString()
														.toUpperCase())) {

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
