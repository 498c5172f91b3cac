/*
 * Shows stock holdings fetched page by page with Request_QueryHoldStock(mStartPos, mRequestNum),
 * using the column configuration for function id 10006. When grid id 10 arrives, loadListData
 * fills three parallel lists per record: detail maps from the configured fields, extended maps
 * from the two fixed fields in ext_ids, and display rows colored by comparing zxj with cbj. It
 * then sends RequestStockData for every loaded code through the activity's quote handler. Clicking
 * a row loads that row's maps into the activity's sell layout and switches to the sell view. An
 * adapter button message opens TradeDetailActivity for the row instead.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.HK_Trade_Request;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class HK_TradeKeep_Stock extends TradeKeep_Base {
	public static final String TAG = "HK_TradeKeep_Stock";
	/**
	 * Passed to mMyApp.initConfig to select this list's heads, names and ids.
	 */
	public int _func_id = 10006;

	protected static final int[] headIDs = { 
			R.id.listheader_txt_1, 
			R.id.listheader_txt_2, 
			R.id.listheader_txt_3, 
			R.id.listheader_txt_4, 
			R.id.listheader_txt_5, 
	};
	private CharSequence[] heads;
	private CharSequence[] names;
	private int[] ids;

	private HK_Trade_Request mTradeNet = (HK_Trade_Request) mMyApp.mTradeNet;

	/**
	 * Paired by index with ext_ids; the resulting keys are what the sell layout receives as
	 * mListExtendData.
	 */
	private static final CharSequence[] ext_names = {
		"股东账号", 
		"市场代码", 
	};
	
	/**
	 * Neither id matches 20 or 60 in loadExtendInfo, so both are read as strings.
	 */
	private static final int[] ext_ids = { 
		5, 
		7,
	};

	public HK_TradeKeep_Stock(Context context) {
		super(context);
	}

	public HK_TradeKeep_Stock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onFinishInflate() {
		// Config must be loaded before the superclass step, since initCtrls divides by
		// heads.length.
		initConfig();
		super.onFinishInflate();

		Log.d("HK_TradeKeep_Stock", "onFinishInflate");
	}

	public void initConfig() {
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	protected void initCtrls() {
		int num = heads.length;

		int width = mMyApp.mScreenSize.widthPixels / num;

		// heads longer than headIDs (five) would overflow headIDs[i].
		for (int i = 0; i < num; i++) {
			TextView headText = (TextView) findViewById(headIDs[i]);
			headText.setText(heads[i]);
			ViewGroup.LayoutParams params = headText.getLayoutParams();
			params.width = width;
			headText.setLayoutParams(params);
		}

		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);

			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler,
					mListView, mListDatas, 30);
			mListView.setAdapter(mListAdapter);

			mListView.setDivider(null);
		}
	}

	protected void initCtrlsListener() {
		super.initCtrlsListener();

		mListItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// All three lists are indexed by the same position because loadListData writes
				// them at the same index mStartPos + i.
				if (position < mListDatas.size()) {
					Log.d("HK_TradeKeep_Stock", "--->Sell");

					// These sell-layout fields are set before initFromKeepStock so that call sees
					// the selected row's data.
					mMyApp.mHK_TradeKeepActivity.m_Layout_Stock_Sell.m_BuySell_FromWhere_flag = 11;

					mMyApp.mHK_TradeKeepActivity.m_Layout_Stock_Sell.mIsSellFromStock = true;
					mMyApp.mHK_TradeKeepActivity.m_Layout_Stock_Sell.mListExtendData = mListExtendDatas
							.get(position);
					mMyApp.mHK_TradeKeepActivity.m_Layout_Stock_Sell.mListDetailData = mListDetailDatas
							.get(position);

					mMyApp.mHK_TradeKeepActivity.m_Layout_Stock_Sell
							.initFromKeepStock();

					// The view-type value and the 6 passed to ChangeViewAnimation are read by the
					// activity.
					mMyApp.mHK_TradeKeepActivity.mViewType_Stock = 13;
					mMyApp.mHK_TradeKeepActivity
							.ChangeViewAnimation(
									6,
									mMyApp.mHK_TradeKeepActivity.m_view_Stock_Sell);
				}
			}
		};

		mListView.setOnItemClickListener(mListItemClickListener);
	}

	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;

		// As in the fund list, the empty view appears only when the total is zero and the adapter
		// is empty; otherwise the loop breaks at once and old rows stay.
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();

			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
		} else {

			int width = mMyApp.mScreenSize.widthPixels / 5;

			int num = mdbf.GetRecNum();

			// 取持仓的几个力量信息
			PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[num];

			for (int i = 0; i < (num); i++) {
				if ((mStartPos + i + 1) > mTotalNum) {
					// Shrinking num to i makes RequestStockData get only filled slots, e.g. total
					// 25, mStartPos 20 and 10 records gives num 5 with stocklist[0..4] set. The
					// early returns below skip that request entirely.
					num = i;
					break;
				}
				if (i >= mMyApp.m_AccountInfo.stockInfo.size()) {
					Log.e("HK_TradeKeep_Stock",
							"loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
					return;
				}

				Map<String, String> map = loadDetailInfo(i);
				if (map == null) {
					Log.e("HK_TradeKeep_Stock", "loadDetailInfo = null");

					return;
				}

				if ((mStartPos + i) < mListDetailDatas.size()) {
					mListDetailDatas.set(mStartPos + i, map);
				} else {
					mListDetailDatas.add(map);
				}

				// Reads the same record again, since loadExtendInfo calls Goto(i) itself.
				Map<String, String> ext_map = loadExtendInfo(i);
				if (ext_map == null) {
					Log.e("HK_TradeKeep_Stock", "loadExtendInfo = null");

					return;
				}

				if ((mStartPos + i) < mListExtendDatas.size()) {
					mListExtendDatas.set(mStartPos + i, ext_map);
				} else {
					mListExtendDatas.add(ext_map);
				}

				AccountInfo.StockInfo mi = (AccountInfo.StockInfo) mMyApp.m_AccountInfo.stockInfo
						.get(i);

				TradeListItemView.ListData data = getListData(map, mi);
				if ((mStartPos + i) < mListDatas.size()) {
					mListDatas.set(mStartPos + i, data);
				} else {
					mListDatas.add(data);
				}
				
				stocklist[i] = new PublicData.STOCKINFO();
				stocklist[i].market = 3;
				// The code comes from the detail map, so it is null if the configured names lack
				// that key.
				stocklist[i].code = map.get("证券代码");

			}

			mListAdapter.notifyDataSetChanged();
			
			//取力量条
			mMyApp.setMainHandler(mMyApp.mHK_TradeKeepActivity.getHqHandler());
			globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);

		}
	}

	protected TradeListItemView.ListData getListData(
			Map<String, String> map, AccountInfo.StockInfo mi) {
		TradeListItemView.ListData data = new TradeListItemView.ListData();

		// Equal prices stay black; a lower zxj gets the sell color and a higher one the buy color,
		// e.g. zxj 10.5 with cbj 12 gives the sell color.
		float zxj = STD.StringToValue(mi.zxj);
		float cbj = STD.StringToValue(mi.cbj);

		int color = Color.BLACK;
		if (zxj < cbj)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		else if (zxj > cbj)
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;

		int width = mMyApp.mScreenSize.widthPixels / heads.length;

		// Columns follow trade_cfg_array_ColItems order, and each key maps to a value in map.
		for (int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++) {
			String key = (String) mMyApp.trade_cfg_table_IdName
					.get(mMyApp.trade_cfg_array_ColItems.get(i));

			data.addListField(map.get(key), width, color);
		}

		return data;
	}

	private Map<String, String> loadDetailInfo(int id) {
		if (mdbf == null || id < 0) {
			return null;
		}

		mdbf.Goto(id);
		Map<String, String> map = new HashMap<String, String>();
		for (int j = 0; j < names.length; j++) {
			String name = names[j].toString();
			String value = new String();

			// Field ids 21 and 22 are read as integers and turned into text; all other fields are
			// read as strings.
			if (ids[j] == 21 || ids[j] == 22) {
				value = String.valueOf(mdbf.GetFieldValueINT(ids[j]));
			} else {
				value = mdbf.GetFieldValueString(ids[j]);
			}
			map.put(name, value);
		}
		return map;
	}

	protected Map<String, String> loadExtendInfo(int id) {
		if (mdbf == null || id < 0) {
			return null;
		}
		
		mdbf.Goto(id);
		Map<String, String> map = new HashMap<String, String>();
		// Same cursor pattern as loadDetailInfo, but over the fixed ext_names/ext_ids pair.
		for(int j = 0; j < ext_names.length; j++) {
			String name = ext_names[j].toString();
			String value = new String();
			
			if(ext_ids[j] == 20 || ext_ids[j] == 60) {
				value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[j]));
			}else{
				value = mdbf.GetFieldValueString(ext_ids[j]);
			}
			map.put(name, value);
		}
		
		return map;
	}
	
	public void SendRequest(int reset) {
		if (mMyApp.mTradeLoginFlag) {
			// One call is swallowed while mTradeNotRequestFlag is set, and the flag is cleared.
			if (mMyApp.mTradeNotRequestFlag) {
				mMyApp.mTradeNotRequestFlag = false;
			} else {
				Log.d("HK_TradeKeep_Stock", "SendRequest");
				mLoading = true;
				mListAdapter.showLoading(true);

				// The reset happens before the request so the query asks for the first page, at
				// start 0.
				if (reset != 0) {
					mListDetailDatas.clear();
					mListDatas.clear();

					mStartPos = 0;
				}

				mTradeNet.Request_QueryHoldStock(mStartPos, mRequestNum);
			}
		}
	}

	protected void proc_EVENT_ScreenChange() {
		// Rows are re-widened to a fixed fifth of the screen width, regardless of heads.length.
		int width = mMyApp.mScreenSize.widthPixels / 5;
		for (int i = 0; i < mListDatas.size(); i++) {
			TradeListItemView.ListData data = mListDatas.get(i);
			data.setFieldWidth(width);

			mListDatas.set(i, data);
		}

		mListAdapter.notifyDataSetChanged();
	}

	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		Log.w("HK_TradeKeep_Stock", "pos: " + msg.arg1);

		// msg.arg1 is the row index. The details reach the activity through mMyApp fields, and
		// only the title goes in the bundle.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;

		stockIntent = new Intent(mMyApp.mHK_TradeKeepActivity,
				TradeDetailActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");

		stockIntent.putExtras(bundle);

		mMyApp.mHK_TradeKeepActivity.startActivity(stockIntent);
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		int grid_id = msg.arg1;
		switch (grid_id) {
		// Only grid id 10 is handled; refreshUI runs before the new MDBF replaces the old one.
		case 10:
			// 持仓股票信息
			refreshUI(false);

			mdbf = (MDBF) msg.obj;

			loadListData();
			break;
		}
	}
}
