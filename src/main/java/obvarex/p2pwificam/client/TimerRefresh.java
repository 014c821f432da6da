/*
 * Calls the callback's onTimerUpdate on a Handler, then reposts itself, repeating every mTimeSpan
 * ms until stopTimer removes the pending post.
 */
package obvarex.p2pwificam.client;

import android.os.Handler;

public class TimerRefresh implements Runnable {

	private Handler handler = new Handler();
	private IUpdate updateMethod;
	private int mTimeSpan = 500;
	private boolean bStarted = false;
	public static final int TIMESPAN = 500;
	
	public TimerRefresh(IUpdate updateMethod){
		this.updateMethod = updateMethod;
	}
	
	public void run() {
		updateMethod.onTimerUpdate();		
		
		// The delay counts from the end of each update, so a slow callback stretches the period.
		handler.postDelayed(this, mTimeSpan);//每隔mTimeSpan毫秒执行一次runnable  
		
	}

	public void startTimer(int nTimeSpan) {
		if(bStarted){
			return;
		}
		bStarted = true;
		// A negative span falls back to 500 ms, while zero is kept and reposts with no delay.
		if(nTimeSpan < 0){
			mTimeSpan = TIMESPAN;
		}
		else{
			mTimeSpan = nTimeSpan;
		}
		handler.post(this);
		
		System.out.println("TimerRefresh.startTimer,mTimeSpan=" + mTimeSpan);
	}
	public void stopTimer() {
		handler.removeCallbacks(this);
		bStarted = false;
	}
	public interface IUpdate{
		public void onTimerUpdate();
	}
}
