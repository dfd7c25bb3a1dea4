package ralrizo.tytlib.anim;

import android.content.Context;
import android.graphics.PorterDuff;

import ralrizo.tytlib.activity.TYTLibActivity;
import ralrizo.tytlib.utils.TYTLibContants;
import ralrizo.tytlib.view.TYTLibImageView;

/**
 * This plays a list of drawable resources on a TYTLibImageView, one frame every duration ms.
 * Frames are advanced from a worker thread that posts each frame back to the UI thread.
 */
public class TYTLibFrameAnim implements TYTLibContants {
	/* Drawable id list*/
	private int[] drawableId;	
	/* Time to sleep for creating animation*/
	private int duration = 0;
	
	// iteration count in draw function
	private int position;
	/* Color theme*/
	private int theme = 0;	
	/** is animation loop or not */
	private boolean isloop;
	private boolean isPause;
	private boolean isStop;
	private TYTLibImageView view;
	private int processVersion;
	private boolean isFillAfterEnd;
	
	public TYTLibFrameAnim(Context context, TYTLibImageView view){
		this.view = view;
	}
	
	public TYTLibFrameAnim(Context context, TYTLibImageView view, int[] drawableId, int duration, int theme, boolean isloop){
		this(context, view);		
		this.drawableId = drawableId;
		this.duration = duration;
		this.theme = theme;
		this.isloop = isloop;		
	}
	
	public TYTLibFrameAnim(Context context, TYTLibImageView view, int[] drawableId, int duration, int theme, boolean isloop, boolean isFillAfterEnd){
		this(context, view);		
		this.drawableId = drawableId;
		this.duration = duration;
		this.theme = theme;
		this.isloop = isloop;
		setFillAfterEnd(isFillAfterEnd);
	}

	public void resetInfo(int[] drawableId, int duration, int theme, boolean isloop){
		this.drawableId = null;
		
		this.drawableId = drawableId;
		this.duration = duration;
		this.theme = theme;
		this.isloop = isloop;
		
		// Only the frame index is reset. isStop and isPause keep their values.
		position = 0;
	}
	
	/**
	 * the start function. It must be first called to start processing.
	 */
	public final void start(TYTLibActivity activity){
		// A stopped instance stays stopped, because nothing here clears isStop.
		if (view == null || drawableId == null || isStop)
		{
			return;
		}
		
		isPause = false;
		position = 0;
		
		isStop = false;
		
		startDraw(activity);		
	}
	
	/**
	 * stop and free frame animation
	 */
	public final void stop(){
		
		isStop = true;
		
		// With fill-after-end, the last frame and the view are kept.
		if (!isFillAfterEnd && view != null)
		{
			view.setImageDrawable(null);
			view = null;
		}
		
		if (drawableId != null) {
			drawableId = null;
		}		
	}
	
	/**
	 * pause current processing.
	 */
	public final void pause(){
		isPause = true;
	}
	
	/**
	 * restart current processing from paused state.
	 */
	public final void reStart(TYTLibActivity activity){
		if (isStop) {
			return;
		}
		isPause = false;
		draw(activity);		
	}
	
	/**
	 * this function draws a frame list animation
	 */
	public final void draw(final TYTLibActivity activity){
		if (isPause)
		{
			return;
		}
		
		if (isStop)
		{
			return;
		}		
		
		if (drawableId == null || view == null) {
			stop();
			return;
		}
					
		// Each call takes a new version number. A pending callback whose version is stale exits,
		// so calling draw or reStart again never runs two frame chains.
		final int version = ++processVersion;
		
		new Thread(new Runnable()
        {        
        public void run() {         
        	try
        	{
        		// The sleep happens on a worker thread. Only the frame change runs on the UI
        		// thread.
        		Thread.sleep(duration);
        	}
        	catch (InterruptedException e) {}  
        	
        	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if (drawableId == null || view == null)
					{
						stop();
						return;
					}
					
					// At the end a looping animation wraps to 0. Otherwise the image is cleared
					// unless fill-after-end is set, and the animation pauses at index 0.
					if (position >= drawableId.length)
					{
						if (isloop) position = 0;
						else
						{
							if (!isFillAfterEnd && view != null)
							{
								view.setImageDrawable(null);
							}
							
							pause();
							position = 0;
							return;
						}
					}					
					
					// skip if a newer draw cycle has been scheduled
					if (isPause || isStop || version != processVersion) return;
					
					startDraw(activity);
				}
			});
        }
		}).start();
	}
	
	/**
	 * shows the current frame and advances the frame index,
	 * then schedules the next frame when a duration is set.
	 */
	private void startDraw(TYTLibActivity activity){
		
		// The index advances after use. With duration 0 only one frame is shown and nothing is
		// scheduled.
		view.setImageResource(drawableId[position++]);
		
		if (theme != 0)
		{
			// theme 0 means no tint. Any other colour multiplies over the frame.
			view.setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
		}
		else view.clearColorFilter();
		view.invalidate();
		
		if (duration > 0)
		{
			draw(activity);
		}
	}
	
	/**
	 * is fill after end or not
	 * @param isStatus
	 */
	public void setFillAfterEnd(boolean isStatus) {
		isFillAfterEnd = isStatus;
	}
}
