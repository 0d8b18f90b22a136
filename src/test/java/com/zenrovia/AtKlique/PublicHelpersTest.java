/*
 * Exercises helpers one at a time. Each helper's listener writes to the two-slot mResult array:
 * slot 0 on success, slot 1 on error. JUnit creates a new instance for each test, so both slots
 * start null every time. Most tests start the work and then poll with waitUntil until a slot or a
 * recorded request shows the outcome.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zenrovia.AtKlique.adapters.GroupCreationPageAdapter;
import com.zenrovia.AtKlique.connectionhelper.DetailChatHelper;
import com.zenrovia.AtKlique.connectionhelper.RecentChatListHelper;
import com.zenrovia.AtKlique.connectionhelper.UploadImageHelper;
import com.zenrovia.AtKlique.connectionhelper.UserReRegistrationHelper;
import com.zenrovia.AtKlique.helpers.RegistrationIdHelper;
import com.zenrovia.AtKlique.listeners.IDetailChatListener;
import com.zenrovia.AtKlique.listeners.IRecentChatListListener;
import com.zenrovia.AtKlique.listeners.IUserReRegistrationListener;
import com.zenrovia.AtKlique.model.ContactModel;
import com.zenrovia.AtKlique.model.ContactsSectionModel;
import com.zenrovia.AtKlique.services.SyncAddressbookContacts;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The public helpers that no screen calls yet do what their code says. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

	private final String[] mResult = new String[2];

	@Test
	public void groupCreationAdapterKeepsPicksAndMembersThroughAFilter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContactModel ann = new ContactModel("Ann", "", "9800000001", "ann.lee0.1", "Atklique", 0);
		ContactModel bob = new ContactModel("Bob", "", "9800000002", "bob.ray0.2", "Atklique", 0);
		ContactModel cyd = new ContactModel("Cyd", "", "9800000003", "cyd.orr0.3", "Atklique", 0);
		ContactModel ob = new ContactModel("Ob", "", "9800000004", "ob.ray0.2", "Atklique", 0);
		// The two trailing ids are passed in as already picked. The section header at position 0
		// shifts the contacts, so ann, bob, cyd and ob sit at positions 1 to 4.
		final GroupCreationPageAdapter adapter = new GroupCreationPageAdapter(activity,
				new ArrayList<ContactModel>(Arrays.asList(new ContactsSectionModel("A"), ann, bob, cyd, ob)),
				"bob.ray0.2", "cyd.orr0.3");

		View bobRow = adapter.getView(2, null, null);
		assertTrue(((CheckBox) bobRow.findViewById(R.id.selectContactCheckBox)).isChecked());
		// Row 3 holds the second passed id, and its checkbox must be disabled, not just checked.
		assertFalse(adapter.getView(3, null, null).findViewById(R.id.selectContactCheckBox).isEnabled());
		// an id inside a picked id is not picked
		assertFalse(((CheckBox) adapter.getView(4, null, null).findViewById(R.id.selectContactCheckBox)).isChecked());
		View annRow = adapter.getView(1, null, null);
		// Tapping a name toggles the pick: the model's value becomes 1, and the same row's
		// checkbox shows it.
		annRow.findViewById(R.id.contactNameTextView).performClick();
		assertEquals(1, ann.getValue());
		assertTrue(((CheckBox) annRow.findViewById(R.id.selectContactCheckBox)).isChecked());
		// Bob unpicked stays unpicked when his row is drawn again
		bobRow.findViewById(R.id.contactNameTextView).performClick();
		assertFalse(((CheckBox) adapter.getView(2, null, null).findViewById(R.id.selectContactCheckBox)).isChecked());

		// Android's Filter works off the calling thread, so the count is polled. The query "an"
		// should leave only ann, dropping the header and the others.
		adapter.getFilter().filter("an");
		TestSupport.waitUntil("the filter", () -> adapter.getCount() == 1);
		assertEquals(ann, adapter.getItem(0));
	}

	@Test
	public void recentChatListHelperHandsEveryReplyOnAsASentMessage() {
		RecentChatListHelper helper = new RecentChatListHelper(new IRecentChatListListener() {

			public void onRecentChatMsgSendSuccess(String chatRoom) {
				mResult[0] = chatRoom;
			}

			public void onRecentChatListError(String message) {
				mResult[1] = message;
			}

			public void onMsgPacketDeliveryStatusSuccess(String result) {
			}

			public void onMsgPacketDeliveryStatusError(String message) {
			}

			public void onTimeStampServerSuccess(String result) {
			}
		});
		// The success body reaches onRecentChatMsgSendSuccess unchanged.
		helper.onHTTPAsyncResSuccess("GET_CHATLIST_REQ", "{\"status\":\"SUCCESS\"}", null);
		assertEquals("{\"status\":\"SUCCESS\"}", mResult[0]);
		// an error reaches the listener too
		helper.onHTTPAsyncResError("GET_CHATLIST_REQ", 1001, "Network unreachable");
		assertEquals("Network unreachable", mResult[1]);
	}

	@Test
	public void detailChatHelperAsksTheTimestampServletForTheTime() throws Exception {
		// Reading the clock before the request lets the check accept any server timestamp at or
		// after the test's start.
		long before = System.currentTimeMillis();
		new DetailChatHelper(new IDetailChatListener() {

			public void onTimeStampServerSuccess(String result) {
				mResult[0] = result;
			}

			public void onDetailChatMsgSendSuccess(String result) {
			}

			public void onDetailChatError(String message) {
				mResult[1] = message;
			}

			public void onMsgPacketDeliveryStatusSuccess(String result) {
			}

			public void onMsgPacketDeliveryStatusError(String message) {
			}
		}).getTimestampFromServer();
		// Waiting for either callback lets an error end the wait too. In that case slot 0 is still
		// null and the parse below fails the test.
		TestSupport.waitUntil("the reply", () -> mResult[0] != null || mResult[1] != null);
		assertTrue(Long.parseLong(new JSONObject(mResult[0]).getString("timestamp")) >= before);
	}

	@Test
	public void registrationIdHelperStoresAPushId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The id lands in the activity's own RegistrationIdHelper preferences, while the status in
		// the user preferences is expected to read NONE.
		new RegistrationIdHelper().getpushNotificationId(activity);
		TestSupport.waitUntil("the push id", () -> activity.getSharedPreferences("RegistrationIdHelper",
				Context.MODE_PRIVATE).getString("registration_id", "").length() > 0);
		assertEquals("NONE", TestSupport.pref("com.atKlique.user.registrationStatus"));
	}

	@Test
	public void syncAddressbookContactsCountsAndFillsTheContactsJson() throws Exception {
		// a fresh install has no count yet
		Robolectric.buildService(SyncAddressbookContacts.class).create();
		TestSupport.waitUntil("the count", () -> ShadowLog.getLogsForTag("SyncAddressbookContacts ").stream()
				.anyMatch(log -> log.msg.equals("Fetched : 350")));
		TestSupport.app().getSharedPreferences("com.atKlique.user", Context.MODE_PRIVATE).edit()
				.putString("com.atKlique.user.totalContactsFetched", "100").commit();
		SyncAddressbookContacts service = Robolectric.buildService(SyncAddressbookContacts.class).create().get();
		TestSupport.waitUntil("the count", () -> ShadowLog.getLogsForTag("SyncAddressbookContacts ").stream()
				.anyMatch(log -> log.msg.equals("Fetched : 450")));

		// The single fake contact's number has a "+91" prefix and spaces. The stored contacts JSON
		// must hold it as the bare ten digits "9800000001".
		FakeAddressBook.install("Ann Lee", "+91 98000 00001");
		service.getContctsFromAddressBook();
		JSONObject json = new JSONObject(TestSupport.app().getSharedPreferences("com.atKlique.user",
				Context.MODE_PRIVATE).getString("com.atKlique.user.contactsJson", ""));
		assertEquals("9800000001", json.getJSONArray("contacts").getJSONObject(0).getString("contactNumber"));
	}

	@Test
	public void reRegistrationRemovesTheUserFromTheServer() throws Exception {
		String mobile = TestSupport.uniqueMobile();
		JSONObject user = TestSupport.registerActiveUser("Rex", "Old", mobile, "rex" + mobile + "@reg.example");
		// Success is judged by the server's status field, and then by a new registration of the
		// same mobile coming back INACTIVE.
		new UserReRegistrationHelper(new IUserReRegistrationListener() {

			public void onUserReRegistrationSuccess(String response) {
				mResult[0] = response;
			}

			public void onUserReRegistrationError(String message) {
				mResult[1] = message;
			}
		}).postUserReRegistrationDetails(user.getString("SubscriptionId"));
		TestSupport.waitUntil("the reply", () -> mResult[0] != null || mResult[1] != null);
		assertEquals("SUCCESS", new JSONObject(mResult[0]).getString("status"));
		// the mobile number is free again
		assertEquals("INACTIVE", TestSupport.registerActiveUser("Rex", "New", mobile, "rex2" + mobile
				+ "@reg.example").getString("status"));
	}

	@Test
	public void uploadImageHelperUploadsAndReportsOnlyErrors() throws Exception {
		new UploadImageHelper(new IDetailChatListener() {

			public void onTimeStampServerSuccess(String result) {
			}

			public void onDetailChatMsgSendSuccess(String result) {
				mResult[0] = result;
			}

			public void onDetailChatError(String message) {
				mResult[1] = message;
			}

			public void onMsgPacketDeliveryStatusSuccess(String result) {
			}

			public void onMsgPacketDeliveryStatusError(String message) {
			}
		}).uploadImage("ann@upload.example", "iVBORw0KGgo=");
		// First waits until the upload request carrying this email has been recorded.
		TestSupport.waitUntil("the upload", () -> TestSupport.records("requests").stream().anyMatch(r -> r
				.optString("path").endsWith("SendFileServlet")
				&& r.optJSONObject("params").optString("email").equals("ann@upload.example")));
		// A reply then gets two more seconds to arrive. Both slots staying null means the helper
		// reported neither success nor error.
		long repliedBy = System.currentTimeMillis() + 2000;
		TestSupport.waitUntil("the reply", () -> System.currentTimeMillis() > repliedBy);
		assertNull(mResult[0]);
		assertNull(mResult[1]);
	}
}
