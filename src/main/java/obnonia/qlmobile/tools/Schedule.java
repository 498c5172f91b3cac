package obnonia.qlmobile.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener on the main thread after delay ms, then every period ms, until stop().
 */
public class Schedule {
	public interface OnScheduleTaskListener {
		void run();
	}

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnScheduleTaskListener mListener;
	private long mPeriod;
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			// Reposting before calling the listener lets the listener call stop() to cancel the
			// next run.
			mHandler.postDelayed(this, mPeriod);
			if (mListener != null)
				mListener.run();
		}
	};

	public void setOnScheduleTaskListener(OnScheduleTaskListener listener) {
		mListener = listener;
	}

	public void start(long delay, long period) {
		// Stopping first means a restart never leaves two chains running.
		stop();
		mPeriod = period;
		mHandler.postDelayed(mTask, delay);
	}

	public void stop() {
		mHandler.removeCallbacks(mTask);
	}
}
