/*
 * Fills a popup of seven text fields for one trend point: time, price, average price, change,
 * change percent, volume and amount. Fields are bound in onFinishInflate, so updateData needs the
 * view to have been inflated from a layout that holds those ids. Every color and change figure is
 * measured against the stock's yesterday value instead of a previous point.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

public class PopTrendInfo extends LinearLayout {

	//时间 现价，均价，涨跌 涨跌幅  现量 额
	private TextView mTextField1, mTextField2,mTextField3, mTextField4, mTextField5, mTextField6, mTextField7;

	public PopTrendInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PopTrendInfo(Context context) {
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
		
	}

	private void initView() {

	}

	public void updateData(tagLocalStockData data, tagLocalTrendData trendData, String time) {
		// The time string is shown exactly as the caller passes it.
		mTextField1.setText(time);
		String value = "";
		
		value = ViewTools.getStringByPrice(trendData.now, data.now, data.pricedot);
		mTextField2.setText(value);
		mTextField2.setTextColor(ViewTools.getColor(trendData.now, data.yesterday));
		
		value = ViewTools.getStringByPrice(trendData.average, data.now, data.pricedot);
		mTextField3.setText( value );
		mTextField3.setTextColor(ViewTools.getColor(trendData.average, data.yesterday));
		
		// The change value is trendData.now minus yesterday. It is passed with 1 where the price
		// fields pass data.now.
		value = ViewTools.getStringByPrice(trendData.now - data.yesterday, 1, data.pricedot);
		mTextField4.setText(value);
		mTextField4.setTextColor(ViewTools.getColor(trendData.now, data.yesterday));
		
		// The percent is that same difference over yesterday, colored like the price.
		value = ViewTools.getZDF(trendData.now - data.yesterday, data.yesterday, 1, true, true);
		mTextField5.setText(value);
		mTextField5.setTextColor(ViewTools.getColor(trendData.now, data.yesterday));
		
		value = ViewTools.getStringByVolume(trendData.volume, data.market, data.unit, 6, false);
		mTextField6.setText(value);
		
		// As with volume, but the amount uses a fixed unit of 100 instead of data.unit.
		value = ViewTools.getStringByVolume(trendData.amount, data.market, 100, 6, false);
		mTextField7.setText(value);
		
	}
}
