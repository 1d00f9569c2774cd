/*
 * Feeds the book's pages to a ViewPager as one ImageView per item and plays a page-turn sound when
 * a page is selected. The constructor loads the sound into a one-stream SoundPool. instantiateItem
 * and destroyItem add and remove the views, and onPageSelected plays the sound only while
 * Book.strSound is "on".
 */
package com.MinoLia.Maktoobat_e_Ishq;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/* The book's pages: pager item i shows drawable FIRST_PAGE + i, as Book.savePage saves it. */
@SuppressWarnings("deprecation")
public class ImageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * Item i shows resource FIRST_PAGE + i, so the page drawables need consecutive IDs from
	 * book_000; item 151 uses FIRST_PAGE + 151.
	 */
	static final int FIRST_PAGE = R.drawable.book_000;
	static final int PAGES = 152;
	final Context context;
	final SoundPool sounds = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	final int pageTurn;

	public ImageAdapter(Context context) {
		this.context = context;
		pageTurn = sounds.load(context, R.raw.page_turn, 1);
	}

	@Override
	public int getCount() {
		return PAGES;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(FIRST_PAGE + position);
		container.addView(imageView, 0);
		// The view itself is the key, which isViewFromObject matches by identity.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageSelected(int position) {
		// Written with the literal first so a null strSound counts as off.
		if ("on".equals(Book.strSound)) {
			// Full volume on both sides, priority 0, no loop, normal rate.
			sounds.play(pageTurn, 1, 1, 0, 0, 1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
