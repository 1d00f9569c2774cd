/*
 * Shows a read-only about screen. onCreate builds a fixed HTML string and renders it into the
 * layout's text view through Html.fromHtml. The action-bar up arrow returns to this activity's
 * declared parent through NavUtils.
 */
package com.MinoLia.Maktoobat_e_Ishq;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

public class About extends Activity {

	TextView mTextView;
	String About;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// Turns on the action-bar up arrow, whose clicks arrive in onOptionsItemSelected as
		// android.R.id.home. getActionBar needs API 11, which is why the method carries the
		// TargetApi annotation.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		 About= "<html><p><b>Version:2.3</b></p>"+ "</br>" +"<p>" +
		 		"<pre><b>Maktoobat e Ishq مکتوبات عشق</b>Sufi Poetry by <b>Hazrat Peer Sayyad Sher Muhammad Gillani</b>." +
		 		"<pre> also known as" +
		 		"<b>Hazrat Sheran Pak Rahmatullah Alaeh.</b> This book consists of those Poetic letters toward " +
		 		"Hazrat Sayyad Qutab Ali Shah Bukhari of Peer Mahal, Punjab Pakistan.  These letters in itself are " +
		 		"a great Treasure or Repertory for those who want to know and study about Sufism or Taswwaf.  " +
		 		"Ishq, Tauheed and Islam are expressed from every verse of this book.  A unique style and art " +
		 		"set in Punjabi literature as well.</p>" + "</br>" + "<p>All Credit goes to Sir <b>Prof. Jane Doe</b> (Example College) for " +
      "presenting this public service product.</p>" + "</br>" + "<p>" +
      "Wallet Book – an android app project of Sample Apps for readers to " +
      "give a smooth and natural reading experience. </p>" + "</br>" + "<p><b>Sample Apps</b></p>" + 
		"<p>" +"</br>" +"www.sampleapps.example"+"</p></html>";

		mTextView = findViewById(R.id.text);
		// Html.fromHtml turns the tags into styled spans, so bold text and paragraphs show as
		// formatting rather than as literal markup.
		mTextView.setText(Html.fromHtml(About));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; every other item falls through to the Activity
		// default.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
