/*
 * Displays page images from ImageAdapter in a swipeable ViewPager. An options menu lets the user
 * jump to a printed page number, save the current image as a PNG, bookmark pages in a DBAdapter
 * table, share the store link or open the about screen. Pager indices run in reverse against
 * printed page numbers and skip the missing pages 58-59 and 94-95, so gotoPage, savePage and
 * showBookmarks each repeat the same three-band conversion. The current index and a sound flag
 * persist in the "myPrefs" preferences between sessions. The nested AppRater decides on each
 * launch whether to show a rating prompt.
 */
package com.MinoLia.Maktoobat_e_Ishq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class Book extends Activity
{
	/**
	 * Holds the result of the last isBookmarked check; only the bookmark toggle in
	 * onOptionsItemSelected reads it.
	 */
	boolean found;
	/**
	 * Created with this activity as its context; every bookmark method opens it, runs one query
	 * and closes it again.
	 */
	DBAdapter db = new DBAdapter(this);
	Menu mMenu;
    ViewPager viewPager;
    /**
     * Sound setting, "on" or "off". It is loaded in onCreate and written back to preferences by
     * muteUnmute and onStop.
     */
    static String strSound;
    private float mDownX;
    private float mDownY;
    /**
     * Pixels a finger may drift on either axis before a press stops counting as a stationary long
     * press.
     */
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;
    /**
     * Press start time, release time and their difference in milliseconds, all set by
     * dispatchTouchEvent.
     */
    long timedown;
    long timeup;
    long ttime;
    File file;
    EditText etgoto;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Counts this launch for the rating prompt, which may show its dialog over this activity
        // at once.
        AppRater.app_launched(Book.this);
        ImageAdapter adapter = new ImageAdapter(this);
        // Must run before setAdapter because it is what assigns viewPager.
        Initialization();
        viewPager.setAdapter(adapter);
        SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
        strSound = settings.getString("sound", "off");
        // Restores the last viewed index, or index 147 when nothing is saved. The page-change
        // listener is attached after this jump, so it is not told about it.
        viewPager.setCurrentItem(Integer.parseInt(settings.getString("lPage", "147")));
        viewPager.setOnPageChangeListener(adapter);
    }
    /**
     * Saves the sound flag and current index on every stop so onCreate can reopen at the same
     * page; commit writes synchronously.
     */
    protected void onStop() {
        super.onStop();	
        SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sound", strSound);
        editor.putString("lPage", String.valueOf(viewPager.getCurrentItem()));
        editor.commit();
    }
    
    private void Initialization() 
    {
        viewPager = findViewById(R.id.view_pager);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
     getMenuInflater().inflate(R.menu.main, menu);
     configureActionItem(menu);
     mMenu = menu;
     return super.onCreateOptionsMenu(menu);
    }
    private void configureActionItem(Menu menu) 
    {
     // Keeps the page-number field from the menu item's action view. gotoPage reads it, so the
     // menu must already be created before a search click arrives.
     etgoto = menu.findItem(R.id.action_edittext).getActionView().findViewById(R.id.EtGotoPage);
    }
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	 {
	   switch (item.getItemId()) 
	   {
	     case R.id.action_search:
	    	 gotoPage();
	      break;  
	     case R.id.action_download:
	    	 Toast.makeText(this, "Downloading...", Toast.LENGTH_LONG).show();
	    	 savePage();
	         break;
	     case R.id.action_first:
	    	 // Pages run in reverse, so the book's start sits at a high index (151) and its end at
	    	 // index 0.
	    	 Toast.makeText(this, "Page No: 2", Toast.LENGTH_SHORT).show();
	    	 viewPager.setCurrentItem(151);
	    	 break;
	     case R.id.action_last:
	    	 Toast.makeText(this, "Page No: 975", Toast.LENGTH_SHORT).show();
	    	 viewPager.setCurrentItem(0);
	    	 break;
	     case R.id.action_share:
	    	 shareIt();
	         break;
	     case R.id.action_bookmark:
	    	 // Acts as a toggle: a page already in the table is removed, otherwise it is added.
	    	 found = isBookmarked();
	         if(!found)
	         {
	        	 saveToDB();	 
	         }
	         else
	         {
	        	 deleteBookmark();
	         }
	         break;
	     case R.id.action_bookmarkList:
	   	     showBookmarks();
	   	     break;
	     case R.id.action_toggleSound:
	   	     muteUnmute();
	   	     break;
	     case R.id.action_rate:
	         RateThisApp();
	         break;
	     case R.id.action_about:
	         about();
	         break;
	     case R.id.action_exit:
	    	 super.onDestroy();
	    	 finish();
	    	 break;
	     default:
	    	 return super.onOptionsItemSelected(item);
	   }
	   return true;
	 }
	 private void savePage() {
		 // the pages' drawables follow the first one's resource id in order
		 Bitmap bm = BitmapFactory.decodeResource(getResources(), ImageAdapter.FIRST_PAGE+viewPager.getCurrentItem());
         // Files go to the Download folder of the primary external storage and are named after the
         // printed page number.
         String extStorageDirectory = Environment.getExternalStorageDirectory()+"/Download";
         // Converts the index back to a printed page using the same three bands as gotoPage. For
         // example, index 100 gives page 47, index 70 gives 79 and index 10 gives 141.
         if(viewPager.getCurrentItem()>89){
        	 
        	 file = new File(extStorageDirectory, String.valueOf(147-viewPager.getCurrentItem())+".PNG");
         }
         else if(viewPager.getCurrentItem()>55 && viewPager.getCurrentItem()<=89){
        	 file = new File(extStorageDirectory, String.valueOf(149-viewPager.getCurrentItem())+".PNG");
         }
         else{
			file = new File(extStorageDirectory, String.valueOf(151-viewPager.getCurrentItem())+".PNG");
		}
		
			// try-with-resources closes the stream even when compress or flush throws. Both
			// failure types only print the trace and show the message in a toast.
			try (OutputStream outStream = new FileOutputStream(file)) {
				
		        // PNG is lossless, so the quality value 100 does not change the output.
		        bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		        outStream.flush();
		        outStream.close();
		        Toast.makeText(this, "Saved to"+ extStorageDirectory + " Successfully", Toast.LENGTH_SHORT).show();
		        
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
	        
	}

	/**
	 * Flips the sound flag and saves it, together with the current index, immediately rather than
	 * waiting for onStop.
	 */
	private void muteUnmute() 
	 {
	    if(strSound.equals("off"))
	    {
	     Toast.makeText(this, "Sound On", Toast.LENGTH_SHORT).show();
	     strSound = "on";
	     SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putString("sound", strSound);
	     editor.putString("lPage", String.valueOf(viewPager.getCurrentItem()));
	     editor.commit();
	    }
	    else
	    {
	     Toast.makeText(this, "Sound Off", Toast.LENGTH_SHORT).show();
	     strSound ="off";
	     SharedPreferences settings = getSharedPreferences("myPrefs", MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putString("sound", strSound);
	     editor.putString("lPage", String.valueOf(viewPager.getCurrentItem()));
	     editor.commit();
	    }
	 }

	private void deleteBookmark() 
	 {
	    db.open();        
	    // Bookmarks are keyed by pager index, not by printed page number.
	    db.deleteBookmark(viewPager.getCurrentItem());
	    db.close();
	    Toast.makeText(getBaseContext(),"Bookmarked Removed", Toast.LENGTH_SHORT).show();
	 }

	 /**
	  * Stores the current pager index as a string without checking for an existing row; the menu
	  * handler calls isBookmarked first to avoid duplicates.
	  */
	 public void saveToDB() 
	 {
	    db.open();
	    db.insertBookmark(String.valueOf(viewPager.getCurrentItem()));
	    db.close();
	    Toast.makeText(getBaseContext(),"Page Bookmarked", Toast.LENGTH_SHORT).show();
	 }

	    
	    /*
	     * Returns whether the current page is already bookmarked.
	     */
	    
	    public boolean isBookmarked() 
	    {

	     db.open();
	     // Any returned row means the index is bookmarked; the cursor and database are closed on
	     // both paths before returning.
	     Cursor c = db.findBookmark(viewPager.getCurrentItem());
	     if (c.moveToFirst())
	     {
	     c.close();
	     db.close();  
	     return true;
	     }
	     else
	     {
	         c.close();
	         db.close();
	         return false;
	     }
	     
	}
	 /**
	  * Lists every bookmark as a printed page number in a dialog and jumps to the one tapped.
	  * Stored indices are converted to labels here and converted back to indices in the click
	  * handler.
	  */
	 public void showBookmarks()
	 {
	    AlertDialog.Builder builderSingle = new AlertDialog.Builder(Book.this, R.style.CustomDialog);
	    
	    builderSingle.setIcon(R.drawable.ic_launcher);
	    builderSingle.setTitle("Select Page: ");
	    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Book.this, android.R.layout.select_dialog_item);
	    db.open();
	    Cursor c = db.loadAllBookmarks();
	    if (c.moveToFirst())
	    {
	     do 
	     {
	    	 // Column 1 holds the stored index, and 147 minus it gives the page before band
	    	 // correction. For example, index 70 gives 77, which lies in 58-91 and is shown as 79;
	    	 // an index of 55 or less gets 4 added instead.
	    	 int pagenumber=147-Integer.parseInt(loadToList(c));
	    	
	    	 if(pagenumber>2 && pagenumber<58){
	    		
	    		 arrayAdapter.add(String.valueOf(pagenumber));
	    	 }
	    	 else if(pagenumber>=58 && pagenumber<=91){
	    		 arrayAdapter.add(String.valueOf(pagenumber +2));
	    	 }
	    	 else
	    		 arrayAdapter.add(String.valueOf(pagenumber+4));
	       
	          
	     } while (c.moveToNext());
	    }
	    c.close();
	    db.close();
	    builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() 
	     {
	         public void onClick(DialogInterface dialog, int which) 
	         {
	          String strName = arrayAdapter.getItem(which);
	          // Reverses the label mapping: 79 lies in 60-93, so 149-79 gives index 70 again.
	          // Labels falling in the gap bands reach the error toast.
	          int pageindex=Integer.parseInt(strName);
	          Log.d("page",String.valueOf(pageindex));
	          if (pageindex <= 57)
	          {
	       	   	   pageindex=147-pageindex;       	    
		    	   viewPager.setCurrentItem(pageindex);
	    	   }
		       else if(pageindex>=60 && pageindex<=93) 
		       {
			    		pageindex=149-pageindex;
			    		viewPager.setCurrentItem(pageindex);     
			   }
		        else if(pageindex>=96 && pageindex <=151)
		        {
		        pageindex=  151-pageindex ;  
		    	viewPager.setCurrentItem(pageindex);
		        }
		      else
		      {
		       Toast.makeText(getBaseContext(), "Unexpected Error", Toast.LENGTH_SHORT).show();
		      }
	       }
	     });
	       
	    AlertDialog alertDialog = builderSingle.create();
	    // Clears the window's default background so only the styled dialog content is drawn.
	    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	    alertDialog.show();
	    
	}
	 private String loadToList(Cursor c) {
		    // Returns column 1 of the current row as text; the cursor must already be positioned
		    // on a row.
		    return c.getString(1);
		   }
	    private void RateThisApp() 
	    {
	    	
		 // Opens the store listing only when some installed activity handles the market scheme;
		 // otherwise the click does nothing.
		 Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		 Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

		 if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) 
		 {
		     startActivity(rateAppIntent);
		 }
	    }
       private void gotoPage() 
	 {
	      // Empty input becomes "0", which then fails the range check and shows the invalid-page
	      // dialog.
	      String value = etgoto.getText().toString().trim();
	      if ((value.length() == 0) || (value.equals("")) || (value == null)) 
	      {
	       value = "0";
	      }
	      
	     int pageNo =  Integer.parseInt(value) ;
	     
	     int page= Integer.parseInt(value) ;
	     // Pages after each missing pair shift down so indices stay contiguous: 60-93 lose 2 and
	     // pages above 93 lose 4. Then 147 minus the result is the index, so page 3 gives 144, 60
	     // gives 89, 96 gives 55 and 151 gives 0.
	     if(pageNo>=60 && pageNo<=93){
	    	 pageNo=pageNo-2;
	     }
	     else if(pageNo>93){
	    	 pageNo=pageNo - 4;
	     }
	    
	     int pageIndex = 147 - pageNo;
	     // The check uses the unshifted input. The missing pages 58, 59, 94 and 95 get a toast;
	     // pages of 2 or less, or above 151, get a dialog.
	     if((page <= 2) || (page > 151) || (page == 58) || (page == 59) || (page == 94) || (page == 95)) 
	     { 
	      if((page==58)||(page==59)||(page==94)||(page==95)){
	       
	       
	       Toast.makeText(this, "(58-59),(94-95) pages are missing please try another one ", Toast.LENGTH_LONG).show();
	   
	      }
	      else
	      {
	          AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	          alertDialog.setTitle("Invalid Page Number..."); 
	          alertDialog.setMessage("Please Enter Page No. in Between (03 to 151)");
	          alertDialog.setIcon(R.drawable.ic_launcher);
	          alertDialog.show();
	      }
	     }
	     else 
	     {
	         viewPager.setCurrentItem(pageIndex); 
	         
	         Toast.makeText(this, "Page No: "+page, Toast.LENGTH_SHORT).show();
	     } //end if else
	 }

	    private void about() 
	    {
	     Toast.makeText(this, "About", Toast.LENGTH_SHORT).show();
	     Intent intent = new Intent(Book.this,About.class);
	     startActivity(intent);
	     
	    }
	    public void shareIt() 
	    {
	    	// Shares the store link as plain text through a chooser. The chooser starts only if
	    	// some activity accepts ACTION_SEND; otherwise nothing happens.
	    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.MinoLia.Maktoobat_e_Ishq");
	        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        String title = "Share App Via";

	        // Create intent to show chooser
	        Intent chooser = Intent.createChooser(shareIntent, title);

	        // Verify the intent will resolve to at least one activity
	        if (shareIntent.resolveActivity(getPackageManager()) != null) {
	            startActivity(chooser);
	            }
	    }
	   
	    /**
	     * Sees every touch before the views do. A press released after more than 1.5 and under 2.5
	     * seconds, without drifting past SCROLL_THRESHOLD, opens the share chooser. The event is
	     * always passed on to super, so swipes still reach the pager.
	     */
	    public boolean dispatchTouchEvent(MotionEvent motionEvent) 
	    {
	    	switch (motionEvent.getAction()&MotionEvent.ACTION_MASK) 
	    	{
	    	  case MotionEvent.ACTION_DOWN:
	    	    mDownX = motionEvent.getX();
	    	    mDownY = motionEvent.getY();
	    	    timedown = System.currentTimeMillis();
	    	    isOnClick = true;
	    	    
	    	    break;
	    	  case MotionEvent.ACTION_CANCEL:
	    	  // A cancelled gesture is timed like a release, so it can also trigger sharing.
	    	  case MotionEvent.ACTION_UP:
	    	    
	    	    timeup = System.currentTimeMillis();
	    	    ttime = timeup - timedown;
	    	    // a press held between 1.5 and 2.5 seconds without moving opens the share dialog
	    	    if (ttime >1500 && ttime < 2500 )
	    	    {
	    	    	
	    	    	if(isOnClick){  shareIt();  }
	    	    }
	    	    break;
	    	  case MotionEvent.ACTION_MOVE:
	    	    
	    	    // Once movement exceeds 10 pixels on either axis, the press stops being a
	    	    // long-press candidate until the next ACTION_DOWN.
	    	    if (isOnClick && (Math.abs(mDownX - motionEvent.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - motionEvent.getY()) > SCROLL_THRESHOLD)) 
	    	    {
	    	      
	    	      isOnClick = false;
	    	    }
	    	    break;
	    	  default:
	    	    break;
	    	}
	    	return super.dispatchTouchEvent(motionEvent);
	    	}
	    
	/**
	 * Decides on each launch whether to prompt for a rating, keeping its counters in the separate
	 * "apprater" preferences file.
	 */
	public static class AppRater  {

	    final static String APP_TITLE = "مکتوبات عشق";
	    private final static String APP_PNAME = "com.MinoLia.Maktoobat_e_Ishq";

	    private final static int DAYS_UNTIL_PROMPT = 7;
	    private final static int LAUNCHES_UNTIL_PROMPT = 7;

	    public static void app_launched(final Context mContext) {
	    	final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	    	// Once the user has chosen "No, thanks", launches are no longer counted and the prompt
	    	// never appears again.
	    	if (prefs.getBoolean("dontshowagain", false)) { 
	    		return ; }
	    	
	    	final SharedPreferences.Editor editor = prefs.edit();
	    	
	    	// Increment launch counter
	    	long launch_count = prefs.getLong("launch_count", 0) + 1;
	    	editor.putLong("launch_count", launch_count);
	    	
	    	// Get date of first launch
	    	Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	    	// Zero means no first-launch time is stored yet, so this launch becomes the reference
	    	// point.
	    	if (date_firstLaunch == 0) {
	    		date_firstLaunch = System.currentTimeMillis();
	    		editor.putLong("date_firstlaunch", date_firstLaunch);
	    	}
	    	
	    	// Wait at least n days before opening
	    	if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
	    		// Both conditions must hold: at least 7 launches, and 7 days (604,800,000 ms,
	    		// which still fits in an int) since the first launch. After that, every launch
	    		// prompts until the user declines.
	    		if (System.currentTimeMillis() >= date_firstLaunch + 
	    				(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
	    			showRateDialog(mContext, editor);
	    		}
	    	}
	    	
	    	// Commits the new count and first-launch time. showRateDialog only builds and shows
	    	// the dialog, so this commit runs before any button is pressed.
	    	editor.commit();	
	    	
	    }
	    
	    /**
	     * Builds the prompt in code as a vertical layout holding a message and three buttons; only
	     * "No, thanks" changes stored state, through the editor passed in.
	     */
	    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	    	
	    	final Dialog dialog = new Dialog(mContext);
	    	dialog.setTitle("Rate Our App\t\t\t\t\t\t\t\t\t\t\t\t\t"+ APP_TITLE);
	    	
	    	LinearLayout ll = new LinearLayout(mContext);
	    	ll.setOrientation(LinearLayout.VERTICAL);
	    	
	    	TextView tv = new TextView(mContext); 
	    
	    	tv.setText("If you love our app, please take a moment to rate it in the App Store."
	    			+"Thanks for your support!");
	    	tv.setWidth(240);
	    	tv.setPadding(4, 0, 4, 10);
	    	ll.addView(tv);
	    	
	    	Button b1 = new Button(mContext);
	    	b1.setText("Rate "+APP_TITLE);
	    	
	    	b1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					dialog.dismiss();
				}
			});
	    	
	    	ll.addView(b1);
	    	
	    	Button b2 = new Button(mContext);
	    	// Dismisses without saving anything, so the thresholds stay met and the prompt returns
	    	// on the next launch.
	    	b2.setText("Remind me later");
	    	b2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					
				}
			});
	    	
	    	ll.addView(b2);
	     	
	    	
	    	Button b3 = new Button(mContext);
	    	b3.setText("No, thanks");
	    	b3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets dontshowagain so that app_launched returns early from then on.
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
					dialog.dismiss();
				}
			});
	    	
	    	ll.addView(b3);
	      		
	    	dialog.setContentView(ll);     
	    	dialog.show();
	   
	    }
	    
	}
}
