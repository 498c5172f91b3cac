/*
 * Shows a vertical ticker of stock index entries. initData inflates one item per entry into the
 * ViewFlipper found after inflation, then starts it advancing every three seconds with push-up
 * animations. updateData rewrites each item's price, change and percentage in place, matching
 * entries by position and coloring them by comparing the current value with the previous close. A
 * click is mapped back, by view identity, to the entry from the initData list and passed to the
 * item listener. initData needs onFinishInflate to have run first, so that the flipper has been
 * found.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

public class IndexMarqueeView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Delay between flips, in milliseconds.
	 */
	private static final int FLIPPER_TIME = 3000;
	private Context mContext;
	private ViewFlipper mFlipper;
	private ArrayList<tagLocalStockData> mStockList;
	/**
	 * One inflated item per entry, in the same order as mStockList; onClick and updateData both
	 * rely on that order.
	 */
	private View[] mChildView;
	private int mChildNum;	//ViewFlipper子view数目
	
	public IndexMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IndexMarqueeView(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mFlipper = (ViewFlipper)findViewById(R.id.index_flipper);
	}
	
	// 加载的数据要保存好，点击回调的时候用
	public void initData(ArrayList<tagLocalStockData> stocklist) {
		// Kept so that a click can hand back the same object that was shown.
		mStockList = stocklist;
		mChildNum = stocklist.size();
		mChildView = new View[mChildNum];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		TextView tv0;
		
		for (int i = 0; i < mChildNum; i++) {
			// Inflated without a parent; the flipper gives it default layout params in addView.
			mChildView[i] = inflater.inflate(R.layout.index_marquee_item, null);
			tv0 = (TextView)mChildView[i].findViewById(R.id.index_item_name);
			tv0.setText(stocklist.get(i).name);
			mChildView[i].setOnClickListener(this);
			mFlipper.addView(mChildView[i]);
		}
		// Each start reapplies the animations and the interval before flipping.
		startFlipper();
	}

	public void startFlipper() {
		if (mFlipper != null) {
			mFlipper.setInAnimation(mContext, R.anim.push_up_in);
			mFlipper.setOutAnimation(mContext, R.anim.push_up_out);
			mFlipper.setFlipInterval(FLIPPER_TIME);
			mFlipper.startFlipping();
		}
	}
	
	public void stopFlipper() {
		if (mFlipper != null) {
			mFlipper.stopFlipping();
		}
	}
	
	/**
	 * @param stocklist 要和上次调initData的stocklist的结构相同
	 */
	public void updateData(ArrayList<tagLocalStockData> stocklist) {
		int color;
		String temp;
		TextView tv;
		tagLocalStockData data;
		// Loops over the item count from initData, so stocklist needs at least that many entries
		// in the same order; any extra entries are ignored.
		for (int i = 0; i < mChildNum; i++) {
			data = stocklist.get(i);
			color = ViewTools.getColor(data.now, data.yesterday);

			tv = (TextView)mChildView[i].findViewById(R.id.index_item_1);
			temp = ViewTools.getStringByPrice(data.now, data.now, data.pricedot);
			tv.setText(temp);
			tv.setTextColor(color);

			temp = "";
			// The plus sign is added only on a rise: with now 3050 and yesterday 3000, the change
			// text is "+" followed by the formatted 50.
			if(data.now > data.yesterday) temp = "+";
			tv = (TextView)mChildView[i].findViewById(R.id.index_item_2);
			// A current value of 0 or less is shown as "----" in place of a change.
			if(data.now > 0) temp = temp + ViewTools.getStringByPrice(data.now - data.yesterday, data.now, data.pricedot);
			else temp = "----";
			tv.setText(temp);
			tv.setTextColor(color);
			
			temp = "";
			if(data.now > data.yesterday) temp = "+";
			tv = (TextView)mChildView[i].findViewById(R.id.index_item_3);
			if(data.now > 0) temp = temp +ViewTools.getZDF(data.now - data.yesterday, data.yesterday, data.now, true, true);
			else temp = "----";
			tv.setText(temp);
			tv.setTextColor(color);
		}
	}

	/**
	 * 对应上次调initData的stocklist的对应stock
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by reference rather than by id, since every item shares the same
		// layout ids.
		int index = -1;
		for (int i = 0; i < mChildNum; i++) {
			if (v == mChildView[i]) {
				index = i;
				break;
			}
		}
		// Nothing happens without a listener or when the view is not one of the items.
		if (index > -1 && itemClickListener != null) {
			itemClickListener.onClick(mStockList.get(index));
		}
	}
	
	public interface onItemClickListener {
		void onClick(tagLocalStockData stock);
	}
	
	private onItemClickListener itemClickListener;
	
	public void setOnItemClickListener(onItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
