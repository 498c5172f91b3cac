/*
 * Shows five sell and five buy levels as twenty text views bound once in the constructor.
 * updateData fills them from a reply, and doReset blanks them. A tap on any cell reads that
 * level's current texts back and hands them to the registered listener.
 */
package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Five sell and five buy levels of the SanBan screen, filled from the stock-query reply. Level n
 * (1-5) shows its price in sell_/buy_simple_txt_(2n-2) and its volume in _(2n-1); a tap on either
 * reports that level's price and volume. An empty level reads EMPTY.
 */
public class BuySell5Panel extends LinearLayout {
	public static final String EMPTY = "----";
	private static final int LEVELS = 5;
	/**
	 * Level i (0-based) uses entries 2i for the price and 2i+1 for the volume. For example, i = 2
	 * uses sell_simple_txt_4 and sell_simple_txt_5.
	 */
	private static final int[] SELL_IDS = { R.id.sell_simple_txt_0, R.id.sell_simple_txt_1,
		R.id.sell_simple_txt_2, R.id.sell_simple_txt_3, R.id.sell_simple_txt_4, R.id.sell_simple_txt_5,
		R.id.sell_simple_txt_6, R.id.sell_simple_txt_7, R.id.sell_simple_txt_8, R.id.sell_simple_txt_9 };
	private static final int[] BUY_IDS = { R.id.buy_simple_txt_0, R.id.buy_simple_txt_1,
		R.id.buy_simple_txt_2, R.id.buy_simple_txt_3, R.id.buy_simple_txt_4, R.id.buy_simple_txt_5,
		R.id.buy_simple_txt_6, R.id.buy_simple_txt_7, R.id.buy_simple_txt_8, R.id.buy_simple_txt_9 };
	private TextView[] sellPrice = new TextView[LEVELS];
	private TextView[] sellVolume = new TextView[LEVELS];
	private TextView[] buyPrice = new TextView[LEVELS];
	private TextView[] buyVolume = new TextView[LEVELS];
	private OnBuyClickListener onBuyClickListener;
	private OnSellClickListener onSellClickListener;

	public BuySell5Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.buy_sell_5_panel, this);
		for (int i = 0; i < LEVELS; i++) {
			// The tag holds the 0-based level, so a listener can index the four arrays from the
			// tapped view alone.
			sellPrice[i] = initText(SELL_IDS[2 * i], sellListener, i);
			sellVolume[i] = initText(SELL_IDS[2 * i + 1], sellListener, i);
			buyPrice[i] = initText(BUY_IDS[2 * i], buyListener, i);
			buyVolume[i] = initText(BUY_IDS[2 * i + 1], buyListener, i);
		}
		// Every cell shows EMPTY until the first updateData.
		doReset();
	}

	private TextView initText(int id, OnClickListener l, int level) {
		TextView tv = (TextView) findViewById(id);
		tv.setTag(level);
		tv.setOnClickListener(l);
		return tv;
	}

	private OnClickListener sellListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reported price and volume are the displayed texts, so a tap on an empty level
			// reports EMPTY for both.
			int i = (Integer) v.getTag();
			if (onSellClickListener != null) {
				onSellClickListener.onSellClick(v, sellPrice[i].getText().toString(), sellVolume[i].getText().toString());
			}
		}
	};

	private OnClickListener buyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			if (onBuyClickListener != null) {
				onBuyClickListener.onBuyClick(v, buyPrice[i].getText().toString(), buyVolume[i].getText().toString());
			}
		}
	};

	/**
	 * Reads the first record of the reply: sell level n is fields 48+2n (price) and 49+2n
	 * (volume), buy level n fields 38+2n and 39+2n; field 21 is yesterday's close for the colours.
	 */
	public void updateData(MDBF mdbf) {
		// Moves to the first record first, so the field reads below come from it whatever record
		// was current.
		mdbf.GotoFirst();
		String yest = mdbf.GetFieldValueString(21);
		for (int i = 0; i < LEVELS; i++) {
			int n = i + 1;
			// For n = 1, sell uses fields 50 and 51 and buy uses 40 and 41. For n = 5, sell uses
			// 58 and 59 and buy uses 48 and 49.
			setLevel(sellPrice[i], sellVolume[i], mdbf.GetFieldValueString(48 + 2 * n), mdbf.GetFieldValueString(49 + 2 * n), yest);
			setLevel(buyPrice[i], buyVolume[i], mdbf.GetFieldValueString(38 + 2 * n), mdbf.GetFieldValueString(39 + 2 * n), yest);
		}
	}

	private void setLevel(TextView price, TextView volume, String p, String v, String yest) {
		// An empty price blanks the volume too, even if the reply has one. Only the price colour
		// depends on yest.
		if (isEmptyPrice(p)) {
			price.setText(EMPTY);
			price.setTextColor(Color.BLACK);
			volume.setText(EMPTY);
		} else {
			price.setText(p);
			price.setTextColor(ViewTools.getTradeColor(p, yest));
			volume.setText(v);
		}
		volume.setTextColor(Color.BLACK);
	}

	/**
	 * A price of zero ("0", "0.00") or text that is not a number, such as "", counts as empty.
	 */
	private static boolean isEmptyPrice(String p) {
		try {
			return Float.parseFloat(p) == 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void doReset() {
		for (int i = 0; i < LEVELS; i++) {
			// Empty strings make every level take the EMPTY branch, so yest is never used here.
			setLevel(sellPrice[i], sellVolume[i], "", "", "");
			setLevel(buyPrice[i], buyVolume[i], "", "", "");
		}
	}

	public void setOnBuyClickListener(OnBuyClickListener l) {
		onBuyClickListener = l;
	}

	public void setOnSellClickListener(OnSellClickListener l) {
		onSellClickListener = l;
	}

	public interface OnBuyClickListener {
		void onBuyClick(View v, String price, String volume);
	}

	public interface OnSellClickListener {
		void onSellClick(View v, String price, String volume);
	}
}
