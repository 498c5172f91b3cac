package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of segments of which one is selected (the chart views' day and cycle bars). Each segment
 * carries an id given to newButton, and the listener is told that id, not the position.
 */
public class SegmentControl extends LinearLayout {
	private int mPadding;
	/**
	 * Until setWidth is called, segments wrap their text and fill the bar's height.
	 */
	private int mItemWidth = LayoutParams.WRAP_CONTENT;
	private int mItemHeight = LayoutParams.MATCH_PARENT;
	private float mTextSize = 14;
	private int mSelectedIndex = -1;
	private ArrayList<TextView> mButtons = new ArrayList<TextView>();
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private OnSegmentChangedListener onSegmentChangedListener;

	/**
	 * padding is the inset, in pixels, of the segments inside the bar's background.
	 */
	public SegmentControl(Context context, int padding) {
		super(context);
		mPadding = padding;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Splits the bar of w by h pixels into count equal segments.
	 */
	public void setWidth(int w, int h, int count) {
		// count must be above 0. Example: w=300, padding 3, count 4 gives 294 / 4 = 73 pixels
		// each, and the remainder is dropped. Only segments added after this call get the size.
		mItemWidth = (w - 2 * mPadding) / count;
		mItemHeight = h - 2 * mPadding;
	}

	public void setTextSize(float px) {
		mTextSize = px;
		// Segments added earlier are resized too.
		for (TextView tv : mButtons) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		}
	}

	public void setBackground(int res) {
		setBackgroundResource(res);
	}

	public void newButton(String text, int bgNormal, int bgSelected, int bgPressed, int id) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		tv.setSingleLine();
		StateListDrawable sd = new StateListDrawable();
		// Pressed is added before selected, so a pressed segment that is already selected shows
		// the pressed image.
		sd.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(bgPressed));
		sd.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(bgSelected));
		sd.addState(new int[] {}, getResources().getDrawable(bgNormal));
		tv.setBackgroundDrawable(sd);
		tv.setClickable(true);
		// The position is captured when the segment is added: its index in mButtons and mIds.
		final int position = mButtons.size();
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedIndex(position);
			}
		});
		mButtons.add(tv);
		mIds.add(id);
		addView(tv, new LayoutParams(mItemWidth, mItemHeight));
	}

	/**
	 * Selects the segment at pos and, once a listener is set, reports its id. Listeners decide
	 * themselves whether the id means a change.
	 */
	public void setSelectedIndex(int pos) {
		if (pos < 0 || pos >= mButtons.size()) {
			return;
		}
		// Selecting the current segment again still reports its id.
		if (mSelectedIndex >= 0) {
			mButtons.get(mSelectedIndex).setSelected(false);
		}
		mSelectedIndex = pos;
		mButtons.get(pos).setSelected(true);
		if (onSegmentChangedListener != null) {
			onSegmentChangedListener.onSegmentChanged(mIds.get(pos));
		}
	}

	public void setSelectedID(int id) {
		// An unknown id gives indexOf -1, which setSelectedIndex ignores.
		setSelectedIndex(mIds.indexOf(id));
	}

	public void setOnSegmentChangedListener(OnSegmentChangedListener l) {
		this.onSegmentChangedListener = l;
	}

	public interface OnSegmentChangedListener {
		void onSegmentChanged(int id);
	}
}
