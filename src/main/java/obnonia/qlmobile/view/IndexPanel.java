/*
 * Shows a panel of index quote figures. onFinishInflate looks up fifteen TextViews by id, and
 * updateData writes one tagLocalStockData into them through ViewTools formatters. Price fields are
 * colored against the previous close, the change and percentage by the sign of zd, and the bid
 * ratio and bid-ask volume by the sign of index_wb. The panel must be inflated from a layout
 * containing all these ids, and updateData can be used only after that inflation.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

/**
 * 指标面板
 */
public class IndexPanel extends LinearLayout {
	
	private static final String TAG = "IndexPanel";
	private TextView mZuixinzhishu;	//最新指数
	private TextView mZhishzhangdie;	//指数涨跌
	private TextView mZhangdiefudu;	//涨跌幅度
	private TextView mZuorishoupan;	//昨日收盘
	private TextView mJinrikaipan;	//今日开盘
	private TextView mJinrizuigao;	//今日最高
	private TextView mJinrizuidi;	//今日最低
	private TextView mZongchengjiaoliang;	//总成交量
	private TextView mZongchengjiaoe;	//总成交额
	private TextView mHsl;	//换手率

	private TextView mWeibi;	//委比
	private TextView mWeibimaimai;	//委买卖
	private TextView mShangzhangjiashu;	//上涨家数
	private TextView mPingpanjiashu;	//平盘家数
	private TextView mXiadiejiashu;	//下跌家数

	/**
	 * 代码中创建时的构造函数
	 */
	public IndexPanel(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * 布局中inflate后的构造函数
	 */
	public IndexPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
	}
	
	/**
	 * Children exist only once inflation ends, so the lookups happen here rather than in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mZuixinzhishu = (TextView)findViewById(R.id.zuixinzhishu);
		mZhishzhangdie = (TextView)findViewById(R.id.zhishuzhangdie);
		mZhangdiefudu = (TextView)findViewById(R.id.zhangdiefudu);
		mZuorishoupan = (TextView)findViewById(R.id.zuorishoupan);
		mJinrikaipan = (TextView)findViewById(R.id.jinrikaipan);
		mJinrizuigao = (TextView)findViewById(R.id.jinrizuigao);
		mJinrizuidi = (TextView)findViewById(R.id.jinrizuidi);
		mZongchengjiaoliang = (TextView)findViewById(R.id.zongchengjiaoliang);
		mZongchengjiaoe = (TextView)findViewById(R.id.zongchengjiaoe);
		mHsl = (TextView)findViewById(R.id.hsl);
		mWeibi = (TextView)findViewById(R.id.weibi);
		mWeibimaimai = (TextView)findViewById(R.id.weibimaimai);
		mShangzhangjiashu = (TextView)findViewById(R.id.shangzhangjiashu);
		mPingpanjiashu = (TextView)findViewById(R.id.pingpanjiashu);
		mXiadiejiashu = (TextView)findViewById(R.id.xiadiejiashu);
	}
	
	/**
	 * 更新指标面板的数据(含文字和颜色)
	 */
	public void updateData(tagLocalStockData data) {
		// The latest value passes yesterday as the second formatter argument, while the close,
		// open, high and low below pass now.
		mZuixinzhishu.setText(ViewTools.getStringByPrice(data.now, data.yesterday, data.pricedot));
		// The color compares the latest value with the previous close.
		mZuixinzhishu.setTextColor(ViewTools.getColor(data.now, data.yesterday));
		mZhishzhangdie.setText(ViewTools.getStringByPrice(data.zd, data.yesterday, data.pricedot));
		mZhangdiefudu.setText(ViewTools.getZDF(data.zdf, data.now, true, true));
		// The change and its percentage share one color, taken from the sign of zd alone.
		mZhishzhangdie.setTextColor(ViewTools.getColor(data.zd));
		mZhangdiefudu.setTextColor(ViewTools.getColor(data.zd));
		mZuorishoupan.setText(ViewTools.getStringByPrice(data.yesterday, data.now, data.pricedot));
		mJinrikaipan.setText(ViewTools.getStringByPrice(data.open, data.now, data.pricedot));
		mJinrizuigao.setText(ViewTools.getStringByPrice(data.high, data.now, data.pricedot));
		mJinrizuidi.setText(ViewTools.getStringByPrice(data.low, data.now, data.pricedot));
		// Open, high and low are each colored against the previous close, so a high above it and a
		// low below it can show different colors.
		mJinrikaipan.setTextColor(ViewTools.getColor(data.open, data.yesterday));
		mJinrizuigao.setTextColor(ViewTools.getColor(data.high, data.yesterday));
		mJinrizuidi.setTextColor(ViewTools.getColor(data.low, data.yesterday));
		// Volume uses the record's own unit, while the amount below passes a fixed 100 in that
		// place; both pass 6 and false.
		mZongchengjiaoliang.setText(ViewTools.getStringByVolume(data.volume, data.market, data.unit, 6, false));
		mZongchengjiaoe.setText(ViewTools.getStringByVolume(data.amount, data.market, 100, 6, false));
		mHsl.setText(ViewTools.getHSL(data.hsl, true));
		// The bid ratio is formatted with the same function as the turnover rate.
		mWeibi.setText(ViewTools.getHSL(data.index_wb, true));
		mWeibi.setTextColor(ViewTools.getColor(data.index_wb));
		// The bid-ask volume is formatted like total volume, with the record's market and unit.
		mWeibimaimai.setText(ViewTools.getStringByVolume(data.index_wc, data.market, data.unit, 6, false));
		mWeibimaimai.setTextColor(ViewTools.getColor(data.index_wb));	// 颜色和委比同步
		// Prepending an empty string turns the integer counts into text.
		mShangzhangjiashu.setText("" + data.index_up);
		mPingpanjiashu.setText("" + data.index_same);
		mXiadiejiashu.setText("" + data.index_down);
	}
}
