/*
 * Fills the inherited HK_TradeQueryActivity with the Shanghai and Shenzhen layout, list layout,
 * button ids and page layouts, and register stores this instance on the application object.
 */
package obnonia.qlmobile.trade.ui.sh;

import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.hk.HK_TradeQueryActivity;

/**
 * 沪深交易查询：与港股查询同一结构，按钮为当日成交、历史成交、资金明细。
 */
public class SH_TradeQueryActivity extends HK_TradeQueryActivity
{
	public SH_TradeQueryActivity()
	{
		mLayout = R.layout.sh_trade_query;
		mLayoutList = R.layout.sh_trade_query_list;
		mBtnIds = new int[] { R.id.button_DRCJ, R.id.button_LSCJ, R.id.button_ZJMX };
		mPageLayouts = new int[] { R.layout.sh_trade_query_bargain, R.layout.sh_trade_query_hisbargain,
				R.layout.sh_trade_query_transfund };
	}

	@Override
	protected void register()
	{
		mMyApp.mSH_TradeQueryActivity = this;
	}

	/**
	 * Opens today's bargains, as the order confirmation's 查看 asks.
	 */
	public void changeToDRCJ()
	{
		// Page 0 matches the first entries of the arrays: button_DRCJ and sh_trade_query_bargain.
		openPage(0);
	}
}
