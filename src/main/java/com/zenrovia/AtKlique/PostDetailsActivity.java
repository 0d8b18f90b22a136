/*
 * Shows one post's image and sender details from the intent extras "image_location", "sender_name"
 * and "time". It reduces the image location to a bare file name and loads that file from the
 * Atklique folder on external storage, or else from its ".Sent" subfolder. A PhotoViewAttacher
 * wraps the image view so it can be zoomed. The sender name and the formatted time fill two text
 * views.
 */
package com.zenrovia.AtKlique;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovia.AtKlique.helpers.UIHelper;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PostDetailsActivity extends Activity {
	/** The color theme of application. */
	public static int THEME = R.style.Theme_Sherlock_Light_DarkActionBar;
	private ImageView post_imageview;
	private TextView senderName, time;
	/**
	 * Wraps post_imageview for zooming and must be updated each time a new bitmap is set.
	 */
	PhotoViewAttacher mAttacher;
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_details);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.themeColor)));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		post_imageview = (ImageView) findViewById(R.id.post_detail_imageview);
		mAttacher = new PhotoViewAttacher(post_imageview);
		
		senderName = (TextView) findViewById(R.id.senderName);
		time = (TextView) findViewById(R.id.time);
		
		String iamge_location = getIntent().getStringExtra("image_location");
		// split takes a regex, so "0." matches a '0' followed by any character. For example
		// "jane.doe05abc" splits to "jane.doe" and becomes "jane doe".
		String sender_name = getIntent().getStringExtra("sender_name").split("0.")[0].replace(".", " ");
		String time_str_ms = getIntent().getStringExtra("time");
		/* Strip the path, the sender prefix up to '@' and two '_'-separated parts to get the stored file name. */
		String file_name = iamge_location;
		file_name = file_name.substring(file_name.lastIndexOf("/")+1);
		file_name = file_name.substring(file_name.indexOf("@")+1);
		file_name = file_name.substring(file_name.indexOf("_")+1);
		file_name = file_name.substring(file_name.indexOf("_")+1);
		File post_image = new File(Environment.getExternalStorageDirectory()+"/Atklique/"+file_name);
		if (post_image.exists()) {
			post_imageview.setImageBitmap(BitmapFactory.decodeFile(post_image.getAbsolutePath()));
			mAttacher.update();
		} else {
			File post_image_sent = new File(Environment.getExternalStorageDirectory()+"/Atklique/.Sent/"+file_name);
			if (post_image_sent.exists()) {
				post_imageview.setImageBitmap(BitmapFactory.decodeFile(post_image_sent.getAbsolutePath()));
				mAttacher.update();
			}
		}
		senderName.setText(sender_name.toUpperCase()+", ");
		// The extra is parsed as epoch milliseconds, and text that is not a number makes
		// Long.valueOf throw NumberFormatException.
		time.setText(UIHelper.writeActualDate(Long.valueOf(time_str_ms), ""));
	}

}
