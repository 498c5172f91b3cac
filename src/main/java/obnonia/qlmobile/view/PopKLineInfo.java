/*
 * Fills a popup of nine text fields for one bar of a bar list: time or date, open, high, low,
 * close, volume, amount, change percent, and the HSL value. Fields are bound in onFinishInflate,
 * so updateData only works after the view has been inflated from a layout that holds those ids.
 * Price colors compare each value with a base taken from the previous bar's close, which can be
 * adjusted by a weight entry.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.AnalyFunc;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

public class PopKLineInfo extends LinearLayout {
	
	//日期 开 高 低 收  量 额 涨幅
	private TextView mTextField1, mTextField2, mTextField3, mTextField4, mTextField5,
	mTextField6, mTextField7, mTextField8, mTextField9;

	public PopKLineInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PopKLineInfo(Context context) {
		super(context);

		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTextField1 = (TextView) findViewById(R.id.trend_popinfo_field1);
		mTextField2 = (TextView) findViewById(R.id.trend_popinfo_field2);
		mTextField3 = (TextView) findViewById(R.id.trend_popinfo_field3);
		mTextField4 = (TextView) findViewById(R.id.trend_popinfo_field4);
		mTextField5 = (TextView) findViewById(R.id.trend_popinfo_field5);
		mTextField6 = (TextView) findViewById(R.id.trend_popinfo_field6);
		mTextField7 = (TextView) findViewById(R.id.trend_popinfo_field7);
		mTextField8 = (TextView) findViewById(R.id.trend_popinfo_field8);
		mTextField9 = (TextView) findViewById(R.id.trend_popinfo_field9);
		
	}

	private void initView() {

	}
	
	public void updateData(tagLocalStockData data,
			ArrayList<tagLocalKLineData> datalist, int cycle, int index,int qxflag) {
		
		// An index past the end leaves every field unchanged.
		if (index < datalist.size()) {
			tagLocalKLineData kData = datalist.get(index);
			String value = "";
			// The first bar has no predecessor, so its own close is the base and its change comes
			// out as zero.
			int base = kData.close;
			if (index > 0) {
				base = datalist.get(index -1).close;
			}
			
			if (qxflag <= 1) {
				// qxIndex is one-based: 0 means no weight entry, and n selects weightData entry
				// n-1.
				if (kData.qxIndex > 0) {
					tagLocalKLineData.tagWeightData pweight = data.weightData.get(kData.qxIndex - 1);
					base = AnalyFunc.CalcAfterWeightPrice(base, pweight);
				}
			}
			
			
			// Cycles 4 to 7 show the low four digits of date plus time divided by 100. For
			// example, a time of 93000 becomes 930. Other cycles show the whole date.
			if (cycle == 4 || cycle == 6 || cycle == 7 || cycle == 5) {
				value = STD.getStringDateMin(kData.date % 10000,
						kData.time / 100);
			} else {
				value = STD.getDateSring(kData.date);
			}
			mTextField1.setText(value);
			
			value = ViewTools.getStringByPrice(kData.open, data.now, data.pricedot);
			mTextField2.setText(value);
			mTextField2.setTextColor(ViewTools.getColor(kData.open, base));
			
			value = ViewTools.getStringByPrice(kData.high, data.now, data.pricedot);
			mTextField3.setText(value);
			mTextField3.setTextColor(ViewTools.getColor(kData.high, base));
			
			value = ViewTools.getStringByPrice(kData.low, data.now, data.pricedot);
			mTextField4.setText(value);
			mTextField4.setTextColor(ViewTools.getColor(kData.low, base));
			
			value = ViewTools.getStringByPrice(kData.close, data.now, data.pricedot);
			mTextField5.setText(value);
			mTextField5.setTextColor(ViewTools.getColor(kData.close, base));

			value = ViewTools.getStringByVolume(kData.volume, data.market, data.unit, 6, false);
			mTextField6.setText(value);

			// Amount is formatted with a fixed unit of 100, while volume uses the stock's own
			// unit.
			value = ViewTools.getStringByVolume(kData.amount, data.market, 100, 6, false);
			mTextField7.setText(value);
			
			// The change is close minus base over base, and its color is the same one used for the
			// close.
			value = ViewTools.getZDF(kData.close - base, base, data.now, true, true);
			mTextField8.setText(value);
			mTextField8.setTextColor(ViewTools.getColor(kData.close, base));
			value = ViewTools.getHSL(kData.volume, data.ltgb, true);
			mTextField9.setText(value);
			

		}
	}
}
