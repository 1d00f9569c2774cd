/*
 * Robolectric tests that drive Book through its menu, the goto-page field, touches and dialogs,
 * then check the pager item, toasts, drawn pages, started intents, saved files and sounds. Each
 * test starts from a Book built in launch(). menu() and goTo() run the main looper afterwards, so
 * posted work lands before the asserts. Calling launch() again keeps the app's stored data within
 * a test, and the reading-position, bookmark and rate-prompt tests rely on that.
 */
package com.MinoLia.Maktoobat_e_Ishq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTest {

	static final String STORE = "market://details?id=com.MinoLia.Maktoobat_e_Ishq";
	ActivityController<Book> controller;
	Book book;

	@Before
	public void launch() {
		// setup() runs create through resume and visible, so the pager is laid out before any test
		// reads it.
		controller = Robolectric.buildActivity(Book.class).setup();
		book = controller.get();
	}

	void menu(int id) {
		shadowOf(book).clickMenuItem(id);
		// Runs whatever the click posted to the main looper before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void goTo(String page) {
		((EditText) book.findViewById(R.id.EtGotoPage)).setText(page);
		menu(R.id.action_search);
	}

	int item() {
		return book.viewPager.getCurrentItem();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	Intent started() {
		return shadowOf(book).getNextStartedActivity();
	}

	/**
	 * Registers an outside handler so the package manager resolves the intent; before this the
	 * share and rate tests expect nothing to start.
	 */
	void handle(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "other.app.Handler";
		shadowOf(book.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	int shownDrawable() {
		// Picks the child whose left edge equals the pager's scroll offset, which is the page on
		// screen, or returns 0 if none lines up.
		for (int i = 0; i < book.viewPager.getChildCount(); i++) {
			View page = book.viewPager.getChildAt(i);
			if (page.getLeft() == book.viewPager.getScrollX()) {
				return shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId();
			}
		}
		return 0;
	}

	@Test
	public void opensOnPage147ThenWhereTheReaderStopped() {
		assertEquals(152, book.viewPager.getAdapter().getCount());
		assertEquals(147, item());
		assertEquals(R.drawable.book_147, shownDrawable());
		goTo("60");
		controller.pause().stop().destroy();
		launch();
		assertEquals(89, item());
	}

	@Test
	public void goToPage() {
		goTo("3");
		assertEquals(144, item());
		assertEquals("Page No: 3", toast());
		goTo("151");
		assertEquals(0, item());
		goTo("59");
		assertEquals(0, item());
		assertTrue(toast().startsWith("(58-59),(94-95) pages are missing"));
		goTo("");
		assertEquals("Invalid Page Number...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void firstAndLastPage() {
		menu(R.id.action_first);
		assertEquals(151, item());
		assertEquals("Page No: 2", toast());
		menu(R.id.action_last);
		assertEquals(0, item());
		assertEquals("Page No: 975", toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savePageAsPng() throws IOException {
		menu(R.id.action_download);
		// Download does not exist yet, so the first save fails and the toast carries the exception
		// name.
		assertTrue(toast().contains("FileNotFoundException"));
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		goTo("93");
		menu(R.id.action_download);
		assertTrue(toast().startsWith("Saved to"));
		byte[] png = Files.readAllBytes(new File(download, "93.PNG").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Page 93 is expected to show drawable book_056, and the saved file is checked against it
		// by size and top-left pixel.
		Bitmap page = BitmapFactory.decodeResource(book.getResources(), R.drawable.book_056);
		assertEquals(page.getWidth(), saved.getWidth());
		assertEquals(page.getHeight(), saved.getHeight());
		assertEquals(page.getPixel(0, 0), saved.getPixel(0, 0));
	}

	@Test
	public void pageTurnSoundFollowsTheSwitch() {
		ShadowSoundPool sounds = shadowOf(((ImageAdapter) book.viewPager.getAdapter()).sounds);
		// A 500-pixel leftward drag turns to the next item, and idle() lets the pager settle; with
		// sound off by default, nothing plays.
		book.viewPager.beginFakeDrag();
		book.viewPager.fakeDragBy(-500);
		book.viewPager.endFakeDrag();
		idle(1000);
		assertEquals(148, item());
		assertFalse(sounds.wasResourcePlayed(R.raw.page_turn));
		menu(R.id.action_toggleSound);
		assertEquals("Sound On", toast());
		menu(R.id.action_last);
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.page_turn).size());
		menu(R.id.action_toggleSound);
		assertEquals("Sound Off", toast());
		menu(R.id.action_first);
		// Sound was switched off before action_first, so the count stays at the one play from
		// action_last.
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.page_turn).size());
	}

	ArrayList<Cursor> cursors = new ArrayList<>();

	// keeps each cursor that Book gets from its DBAdapter
	void watchCursors() {
		// Swaps in an adapter that records the cursors from both query methods, so a test can
		// check that each one was closed.
		book.db = new DBAdapter(book) {
			@Override
			public Cursor findBookmark(int page) {
				return watch(super.findBookmark(page));
			}

			@Override
			public Cursor loadAllBookmarks() {
				return watch(super.loadAllBookmarks());
			}
		};
	}

	Cursor watch(Cursor cursor) {
		cursors.add(cursor);
		return cursor;
	}

	void assertCursorsClosed() {
		// Fails if nothing was recorded, so a test cannot pass without a query going through the
		// watcher.
		assertFalse(cursors.isEmpty());
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void bookmarkToggles() {
		watchCursors();
		menu(R.id.action_bookmark);
		assertEquals("Page Bookmarked", toast());
		menu(R.id.action_bookmark);
		assertEquals("Bookmarked Removed", toast());
		menu(R.id.action_bookmark);
		assertEquals("Page Bookmarked", toast());
		assertCursorsClosed();
	}

	@Test
	public void bookmarksListTurnsToThePickedPage() {
		goTo("3");
		menu(R.id.action_bookmark);
		goTo("96");
		menu(R.id.action_bookmark);
		controller.pause().stop().destroy();
		launch();
		// This must come after the relaunch, because launch() makes a new Book with its own db
		// field.
		watchCursors();
		menu(R.id.action_bookmarkList);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Entries follow bookmark order, and picking "3" lands on item 144, the same as goTo("3").
		assertEquals("3", list.getAdapter().getItem(0));
		assertEquals("96", list.getAdapter().getItem(1));
		list.clickOnItem(0);
		assertEquals(144, item());
		assertCursorsClosed();
	}

	@Test
	public void aboutShowsTheTextAndUpReturnsToTheBook() {
		menu(R.id.action_about);
		// Robolectric only records started intents, so the test builds About from the one the menu
		// sent.
		About about = Robolectric.buildActivity(About.class, started()).setup().get();
		String text = ((TextView) about.findViewById(R.id.text)).getText().toString();
		assertTrue(text.startsWith("Version:2.3"));
		assertTrue(text.contains("Maktoobat e Ishq"));
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertEquals(Book.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertTrue(about.isFinishing());
	}

	// Book times a press by the wall clock
	void press(long millis, float move) throws InterruptedException {
		// All three events carry zero timestamps. The move shifts x by the given amount, which
		// tells a press that wandered from one held still.
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + move, 100, 0));
		Thread.sleep(millis);
		book.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + move, 100, 0));
	}

	@Test
	public void shareFromMenuAndLongPress() throws InterruptedException {
		menu(R.id.action_share);
		assertNull(started());
		handle(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		menu(R.id.action_share);
		Intent chooser = started();
		assertEquals("Share App Via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.MinoLia.Maktoobat_e_Ishq"));
		// A press held for two seconds without moving opens the chooser. A short press, and a held
		// press that moved 30 pixels, start nothing.
		press(2000, 0);
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		press(0, 0);
		press(2000, 30);
		assertNull(started());
	}

	@Test
	public void rateOpensTheStoreWhenAnAppTakesIt() {
		menu(R.id.action_rate);
		assertNull(started());
		handle(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
		menu(R.id.action_rate);
		assertEquals(STORE, started().getDataString());
	}

	int prompts() {
		return ShadowDialog.getShownDialogs().size();
	}

	Dialog prompt() {
		return ShadowDialog.getShownDialogs().get(prompts() - 1);
	}

	void click(String button) {
		ArrayList<View> found = new ArrayList<>();
		prompt().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void ratePromptFromTheSeventhLaunchAfterSevenDays() {
		// setUp was launch one, so the loop brings the total to seven with no prompt.
		for (int launch = 2; launch <= 7; launch++) {
			launch();
		}
		assertEquals(0, prompts());
		long week = Duration.ofDays(7).toMillis();
		// Backdates the stored first-launch time by a week so the next launch passes the time
		// check.
		book.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", System.currentTimeMillis() - week).commit();
		launch();
		assertTrue(shadowOf(prompt()).getTitle().toString().startsWith("Rate Our App"));
		click("Rate مکتوبات عشق");
		assertEquals(STORE, started().getDataString());
		launch();
		// Shown dialogs add up over the test, so 2 means the prompt came back after choosing to
		// rate.
		assertEquals(2, prompts());
		click("No, thanks");
		launch();
		assertEquals(2, prompts());
	}

	@Test
	public void exitClosesTheBook() throws InterruptedException {
		menu(R.id.action_exit);
		assertTrue(book.isFinishing());
		// Only a weak reference survives once the test's own fields are cleared, so the Book can
		// be collected if nothing else holds it.
		WeakReference<Book> closed = new WeakReference<>(controller.pause().stop().destroy().get());
		controller = null;
		book = null;
		// System.gc is only a request, so it is tried up to ten times, 50 ms apart.
		for (int i = 0; i < 10 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(closed.get());
	}
}
