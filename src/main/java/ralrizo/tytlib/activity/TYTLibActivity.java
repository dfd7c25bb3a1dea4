package ralrizo.tytlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ralrizo.tytlib.R;
import ralrizo.tytlib.list.TYTLibMediaList;
import ralrizo.tytlib.model.TYTLibMediaModel;
import ralrizo.tytlib.utils.TYTLibContants;
import ralrizo.tytlib.utils.TYTLibUtils;
import ralrizo.tytlib.view.TYTLibImageView;

/**
 * The Class TYTLibActivity.
 * Base activity providing media playback, sharing and web link helpers.
 */
public abstract class TYTLibActivity extends Activity implements TYTLibContants {
	
	/**
	 * used to check this lib is used by release or debug mode, 
	 * default is false ( TRUE is released mode , FALSE is debug mode)
	 */
	public static boolean isAppRelease = false;
	/** used to check whether to show log or not */
	private boolean isShowLog = false;
	/** The main group container. */
	private ViewGroup mainGroup = null;
	/** The main layout container. */
	private RelativeLayout mainLayout = null;	
    /** The current screen size. */
	private Point screenSize = null;
	/** process all start, release sound*/
	private TYTLibMediaList media = null;
	
	/** link to the market en version */
	private String marketLinkEn = "http://games.example/game/default.php";
	/** link to the market vn version */
	private String marketLinkVn = "http://games.example/vn/game/default.php";
	/** link to domain page en version */
	private String domainLinkEn = "http://games.example";
	/** link to domain page vi version */
	private String domainLinkVi = "http://games.example/vn";
	/** link for guide page en version */
	private String guideLinkEn;
	/** link for guide page vn version */
	private String guideLinkVi;
	
	/** 
	 * used to control App when it is going to be terminated or not.
	 * Default is false.
	 */
	private boolean isDestroy = false;
	
	// game language
	/** true if current language is VietNamese, else it false */
	private boolean isVNLanguage = false; 	
	/** store index of current background sound */
	private int curRawBackgroundId = -1;
	/** store count of background sound list */
	private int soundBGListCount = 0;
	/** store count of media list */
	private int mediaListCount = 0;
	
    /** The using to split string */  
    private String splitChar;
    
	/* (non-Javadoc)
     * @see android.view.Window.Callback#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// super.onKeyDown always runs first, and its result is passed to the volume helper, which
    	// returns the final answer.
    	return TYTLibUtils.audioManagerCustomVolume(this, keyCode, super.onKeyDown(keyCode, event));
    }
	
	/**
	 * This is the RelativeLayout built in onCreate unless a subclass replaces it with
	 * TYTLibSetMainLayout.
	 */
	protected RelativeLayout TYTLibGetMainLayout() {
		return mainLayout;
	}
	
	protected void TYTLibSetCurRawBackgroundId(int value) {
		curRawBackgroundId = value;
	}
	
	protected void TYTLibSetMainLayout(RelativeLayout value) {
		mainLayout = value;
	}
	
    protected Point TYTLibGetScreenSize() {
    	return screenSize;
    }
	
	protected boolean TYTLibGetIsDestroy(){
		return isDestroy;
	}
	
	protected void TYTLibSetIsDestroy(boolean value){
		isDestroy = value;
	}
	
	/**
	 * The field is static, so this switches release mode for every activity in the process, not
	 * just this one.
	 */
	protected void TYTLibSetIsAppRelease(boolean value){
		isAppRelease = value;
	}
	
	protected void TYTLibSetMarketEnLink(String value){
		marketLinkEn = value;
	}
	
	protected void TYTLibSetMarketVnLink(String value){
		marketLinkVn = value;
	}
	
	protected void TYTLibSetDomainLinkEn(String value){
		domainLinkEn = value;
	}
	
	protected void TYTLibSetDomainLinkVi(String value){
		domainLinkVi = value;
	}
	
	protected void TYTLibSetGuideLinkEn(String value){
		guideLinkEn = value;
	}
	
	protected void TYTLibSetGuideLinkVi(String value){
		guideLinkVi = value;
	}
	
	protected void TYTLibSetSplitChar(String value){
		splitChar = value;
	}
	
	/**
	 * init string list need for playing media
	 * @param soundBGList
	 * @param mediaList
	 */
	protected void TYTLibInitMedia(String soundBGList, String mediaList){
		String[] soundStringList = null;
		String[] mediaStringList = null;
		// get list count & init data soundStringList
		if (TextUtils.equals(soundBGList, ""))
		{
			soundBGListCount = 0;
		}
		else
		{
			// splitChar must be set before this call. String.split treats it as a regular
			// expression, so a character such as "|" needs escaping.
			soundStringList = soundBGList.split(splitChar);
			soundBGListCount = soundStringList.length;
		}
		
		// get list count & init data mediaStringList
		if (TextUtils.equals(mediaList, ""))
		{
			mediaListCount = 0;
		}
		else
		{
			mediaStringList = mediaList.split(splitChar);
			mediaListCount = mediaStringList.length;
		}
		
		ArrayList<TYTLibMediaModel> mediaArray = new ArrayList<TYTLibMediaModel>();
		// set data for sound bg
		for (int i = 0 ; i < soundBGListCount; i++){
			// Background entries are flagged true and action entries false. ".ogg" is appended, so
			// the list holds bare names.
			mediaArray.add(new TYTLibMediaModel(soundStringList[i]+".ogg",true, TYTLibMediaModel.TYTLIB_MEDIA_TYPE.BACKGROUND));			
		}
		
		// set data for sound action
		for (int i = 0 ; i < mediaListCount; i++){
			mediaArray.add(new TYTLibMediaModel(mediaStringList[i]+".ogg",false, TYTLibMediaModel.TYTLIB_MEDIA_TYPE.ACTION));			
		}
		// Background sounds take indexes 0..soundBGListCount-1 and action sounds follow them. The
		// play methods rely on this order.
		media = new TYTLibMediaList(this, mediaArray);
	}
	
	protected void TYTLibCreateActivity(){
		
	}
	
	protected void TYTLibPlayMedia(int position){
		// action sounds are stored after the background sounds
		if (position > -1 && position < this.mediaListCount)
		{
			// With 3 background sounds, action position 1 maps to media index 4. Out-of-range
			// positions are ignored.
			TYTLibMediaList.startMediaFromBroadcast(this, this.soundBGListCount + position);
		} 
	}
	
	/**
	 * print string content to logcat
	 * @param content the contents that will be printed
	 */
	protected void TYTLibLog(String content){
		if (this.isShowLog) {
			Log.i("tytLibLog", content);
		}		
	}
	
	/**
	 * Allow to set show hidden log function
	 * @param status if true, log will be showed contrast will be hided
	 */
	protected void TYTLibSetIsShowLog(boolean status) {
		isShowLog = status;
	}
	
    /**
     * Play a background music.
     * @param lineIndex the background sound index which will be played.
     */
    protected void TYTLibPlaySoundBG(int lineIndex){
    	// An out-of-range index, such as the initial -1, does nothing and leaves
    	// curRawBackgroundId unchanged.
    	if (lineIndex > -1 && lineIndex < this.soundBGListCount) {
    		// Every background sound is paused first, so at most one plays at a time.
    		TYTLibStopSoundBG();
    		this.curRawBackgroundId = lineIndex;
    		TYTLibMediaList.startMediaFromBroadcast(this, lineIndex);
		}
    }
    
    /**
	 * Stop all sound background.
	 */
	protected void TYTLibStopSoundBG() {
		// This pauses every background index, not only the current one. It stays safe if the
		// current index was never set.
		for (int i = 0 ; i < this.soundBGListCount; i++){
			TYTLibMediaList.pauseMediaFromBroadcast(this, i);
		}
	}
	
	protected void TYTLibShareDialog(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tytlib_share_via));
		if (isVNLanguage) {
			sharingIntent.putExtra(Intent.EXTRA_TEXT, marketLinkVn);
		}
		else{
			sharingIntent.putExtra(Intent.EXTRA_TEXT, marketLinkEn);
		}
		// Request code 0 is used. Nothing here reads a result.
		startActivityForResult(Intent.createChooser(sharingIntent, getString(R.string.tytlib_share_via)), 0);
	}
	
	/**
	 * open a web link, falling back to the market link
	 * @param webLink
	 */
	protected void TYTLibShowWebLink(String webLink) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(webLink));
			startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
        	
        	// This fallback runs only when no activity can open webLink. If the market link also
        	// fails, the error is swallowed.
        	try {
        		Intent myIntent = new Intent(Intent.ACTION_VIEW);
        		if (isVNLanguage) {
        			myIntent.setData(Uri.parse(marketLinkVn));
        		} else {
        			myIntent.setData(Uri.parse(marketLinkEn));
        		}
            	startActivity(myIntent);
            } catch (ActivityNotFoundException e1) {}
        }
	}
	
	/**
	 * show help guide
	 */
	protected void TYTLibShowWebGuide() {
        
        // The outer try catches a failure of the domain-link fallback, so neither failure reaches
        // the caller.
        try {
        	try {
        		Intent myIntent = new Intent(Intent.ACTION_VIEW);
        		if (isVNLanguage) {
        			myIntent.setData(Uri.parse(guideLinkVi));
        		} else {
        			myIntent.setData(Uri.parse(guideLinkEn));
        		}
        		startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
            	Intent myIntent = new Intent(Intent.ACTION_VIEW);
				if( isVNLanguage ) {
					myIntent.setData(Uri.parse(domainLinkVi));
				} else {
					myIntent.setData(Uri.parse(domainLinkEn));
				}
            	startActivity(myIntent);
            }
        } catch (ActivityNotFoundException e1) {}
	}
	
	/**
	 * exit app
	 */
	protected void TYTLibExitApp(){
		isDestroy = true;
		finish();
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
     */
    protected void setContentView(View view, RelativeLayout.LayoutParams params) {
    	super.setContentView(view, params);
    	mainGroup = (ViewGroup)view;
    }
    
    /**
     * TYTLibInit: get screen size when the activity is created.
     */
	protected void TYTLibInit(){
		// get screen size
		screenSize = TYTLibUtils.getScreenSize(this);
	}
	
	/**
	 * <b>private TYTLibNullViewDrawablesRecursive</b><br/> : a recursive function for loop over a parent view to get <br/>
	 * all of out the drawable background image<br/>
	 * @param view
	 */
	private void TYTLibNullViewDrawablesRecursive(View view) {		
	    if (view != null)
	    {
	    	try
	    	{
		    	// A leaf view is not a ViewGroup, so this cast throws and is swallowed. The view's
		    	// own drawables are still cleared below.
		    	final ViewGroup group = (ViewGroup)view;
		    	final int count = group.getChildCount();
		    	for (int i = 0; i < count; i++)
		    	{
		            View child = group.getChildAt(i);
		            // Children are cleared before their parent.
		            TYTLibNullViewDrawablesRecursive(child);
		        }
	    	}catch (Exception e) {}
	    	TYTLibNullViewDrawable(view);
	    }
	}

	/**
	 * <b>private TYTLibNullViewDrawable</b><br/> : clears the background and image drawables of a view <br/>
	 * @param view
	 */
	private void TYTLibNullViewDrawable(View view){
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {}
		
		// Each cast sits in its own try, so a view of the wrong type skips only that step.
		try {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		} catch (Exception e) {}
		
		try {
			TYTLibImageView imageView = (TYTLibImageView) view;
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		} catch (Exception e) {}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// This is set before any release, so code that checks TYTLibGetIsDestroy sees the flag
		// during teardown.
		isDestroy = true;
		
		if (media != null) {
			// Media is released and dropped first, so a second call skips it.
			media.destroyAllList(this);
			media = null;
		}
		
		// release view drawables
	    TYTLibNullViewDrawablesRecursive(mainGroup);
		
	    mainGroup = null;
	    getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    System.gc();
	    
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get current language
		isVNLanguage = TextUtils.equals(getString(R.string.tytlib_cur_language), "vi");
		
		// set main layout
		mainLayout = new RelativeLayout(this);
		// This goes through the setContentView(View) override below, which records mainLayout as
		// mainGroup for cleanup in onDestroy.
		setContentView(mainLayout);
		TYTLibInit();
		// This subclass hook runs after the main layout and screen size are ready.
		TYTLibCreateActivity();
	}

	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		// play current sound bg if have.
		TYTLibPlaySoundBG(this.curRawBackgroundId);
	}
	
	@Override
	protected void onPause() {
		// Background sounds are paused before the activity is paused and resumed again in
		// onResume.
		TYTLibStopSoundBG();
		super.onPause();
		System.gc();
	}

	@Override
	public void setContentView(int layoutResID) {
		// With a null root, the layout_ attributes of the inflated root element are not applied.
		mainGroup = (ViewGroup)LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(mainGroup);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// The view must be a ViewGroup, or this cast throws.
		mainGroup = (ViewGroup)view;
	}
}
