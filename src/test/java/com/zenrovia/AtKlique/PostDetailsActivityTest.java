/*
 * Writes a 30 by 20 PNG into an Atklique folder on external storage, then opens the post details
 * screen with an image location, a sender and a time in its intent. It checks that the image view
 * shows a bitmap of that width, and that the sender and time labels hold the expected text.
 */
package com.zenrovia.AtKlique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovia.AtKlique.helpers.UIHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An image row opens the stored image with its sender and time. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

	@Test
	public void showsTheStoredImageWithSenderAndTime() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Atklique");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The location's last part, after the sender and number prefix, is photo.png, the same
		// name the file was written under.
		Intent intent = new Intent(TestSupport.app(), PostDetailsActivity.class)
				.putExtra("image_location", "/sdcard/Atklique/ann.lee0.1@server_1700000000_photo.png")
				.putExtra("sender_name", "ann.lee0.1").putExtra("time", "1700000000000");
		PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();

		ImageView image = (ImageView) activity.findViewById(R.id.post_detail_imageview);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// From the sender id "ann.lee0.1", the label is expected to read "ANN LEE, ". The time
		// label must match UIHelper's own formatting of the same millisecond value.
		assertEquals("ANN LEE, ", ((TextView) activity.findViewById(R.id.senderName)).getText().toString());
		assertEquals(UIHelper.writeActualDate(1700000000000L, ""),
				((TextView) activity.findViewById(R.id.time)).getText().toString());
	}
}
