/*
 * Shows the account's open orders in a paged list and lets the user cancel one. A list query goes
 * out through the shared trade network object, and its reply arrives on mHandler. There
 * proc_MSG_UPDATE_DATA copies each MDBF record into three parallel lists at matching positions:
 * display rows, detail maps built from the configured field ids, and extended maps holding the
 * market and buy/sell fields. Tapping a row takes the entries at that index from all three lists
 * and opens a confirmation dialog, and confirming sends a cancel request. The cancel
 * acknowledgement shows a notice whose button re-queries the list, and the next list reply first
 * removes the cancelled entry.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeBuySell_CancelOrder extends SH_TradeBuySell_Base {
	public static final String TAG = "SH_TradeBuySell_CancelOrder";

	/**
	 * Passed to mMyApp.initConfig, after which the heads, names and ids for this view are read
	 * back from the app's trade_cfg fields.
	 */
	public int _func_id = 10005;

	public SH_TradeBuySell_CancelOrder(Context context) {
		super(context);
	}

	public SH_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * initCtrls indexes these arrays by the configured head count, so the configuration must
	 * supply at most five heads.
	 */
	protected static final int[] headIDs = { R.id.listheader_txt_1,
			R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4,
			R.id.listheader_txt_5 };
	protected static final int[] listlayoutIDs = { R.id.layout_1,
			R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };

	protected boolean mSubmit = false;
	/**
	 * Copied from mMyApp.mItemCount on each list reply; scrolling asks for more rows only while
	 * the adapter holds fewer than this.
	 */
	protected int mTotalNum;
	/**
	 * The three lists are kept in step: index n in each holds the display row, the detail map and
	 * the extended map of the same order, and the click handler and the removal after a cancel
	 * both rely on this.
	 */
	public ArrayList<TradeListItemView.ListData> mListDatas;
	/**
	 * The row picked by the last tap; procDisEntrust and sendCancelRequest read the selected trio,
	 * and the reload after a cancel removes it from the lists.
	 */
	TradeListItemView.ListData mListData;
	protected ArrayList<Map<String, String>>mListDetailDatas;
	Map<String, String> mListDetailData;
	protected ArrayList<Map<String, String>> mListExtendDatas;
	Map<String, String> mListExtendData;
	public ListView mListView;
	/**
	 * Buy/sell value of the record last read by loadDetailInfo, which getListData uses right after
	 * to colour that same record's row.
	 */
	protected int mMmlb;

	/**
	 * Set when the user acknowledges a cancel, or after a server error, so that the next list
	 * reply drops the selected entry before reloading.
	 */
	boolean mIsUpdateByDisEntrust = false;

	/**
	 * Set when an error starts a re-query so that a second error does not start another; cleared
	 * by a list reply or a new cancel.
	 */
	private boolean mRequeryAfterError = false;

	private CharSequence[] heads;
	private CharSequence[] names;
	private int[] ids;

	/**
	 * Labels for the extended map, paired by index with the record field ids in ext_ids.
	 */
	private static final CharSequence[] ext_names = { "市场代码", "买卖类别", };
	private static final int[] ext_ids = { 7, 20, };

	/**
	 * Configuration must load first because initCtrls sizes the headers from it, and
	 * initCtrlsListener needs the ListView that initCtrls looks up.
	 */
	@Override
	protected void onFinishInflate() {
		Log.d(TAG, "onFinishInflate");
		super.onFinishInflate();
		initConfig();
		initCtrls();
		initCtrlsListener();
	}

	public void initConfig() {
		mMyApp.initConfig(_func_id);

		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	protected void initCtrls() {
		int num = heads.length;
		// Each header gets an equal share of the screen width; for example, a 1280-pixel screen
		// with 5 heads gives 256 pixels each.
		int width = mMyApp.mScreenSize.widthPixels / num;
		for (int i = 0; i < num; i++) {
			TextView headText = (TextView) findViewById(headIDs[i]);
			headText.setText(heads[i]);

			ViewGroup.LayoutParams params = headText.getLayoutParams();
			params.width = width;

			headText.setLayoutParams(params);
		}

		// The ListView and its backing lists are created only once, so a second call resizes the
		// headers without dropping loaded rows.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);
			mListView.setDivider(null);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			
			mListDetailDatas = new ArrayList<Map<String,String>>();
			mListExtendDatas = new ArrayList<Map<String,String>>();
			
			// The adapter is handed mListDatas itself, so rows added to or removed from that list
			// appear after notifyDataSetChanged.
			mListAdapter = new TradeListAdapter(mMyApp,mContext, mHandler, mListView,
					mListDatas, 30);

			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}

	}

	protected void initCtrlsListener() {
		// onScroll records the first visible row and the row count; when scrolling stops with no
		// request in flight and fewer rows than mTotalNum, a page is requested from the first
		// visible row.
		mListScrollListener = new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mLoading == false) {
					mCount = mListAdapter.getCount();
					if (mCount < mTotalNum) {
						// The loading footer shows only when the view has moved forward from the
						// last start position, but mStartPos follows the first visible row either
						// way. For example, start 0 and first visible 40 shows the footer and
						// requests 50 rows from index 40.
						if (mStartPos <= mVisiblePos) {
							mLoading = true;
							mListAdapter.showLoading(true);
						}
						mStartPos = mVisiblePos;
						sendRequest();
					}
				}

			}
		};
		mListView.setOnScrollListener(mListScrollListener);

		mListItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Positions at or past the last data row, such as a loading footer, are ignored.
				if (pos < mListDatas.size()) {
					mListData = mListDatas.get(pos);
					mListDetailData = mListDetailDatas.get(pos);
					mListExtendData = mListExtendDatas.get(pos);
					if (mListDetailData != null && mListExtendData != null) {
						procDisEntrust();
					} else {
						Log.e(TAG, "mListDetailData==null || mListExtendData==null");
					}
				}

			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);

	}

	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	/**
	 * Number of entries asked of the server per list request.
	 */
	protected int mRequestNum = 50;
	protected int mStartPos = 0;

	/**
	 * Records of the last list reply, replaced by msg.obj in proc_MSG_UPDATE_DATA.
	 */
	protected MDBF mdbf = new MDBF();

	protected void loadListData()
	{
		mTotalNum = mMyApp.mItemCount;

		// With nothing on the server and nothing shown, all three lists are cleared and the
		// adapter shows its empty state instead.
		if(mTotalNum==0&&mListAdapter.isEmpty())
		{
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
			
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
			return;
		}
		
		Log.d(TAG, "loadListData total = "+mTotalNum+" : RecNum = "+mdbf.GetRecNum());
		Map<String, String> map = null;
		Map<String, String> ext_map = null;
		TradeListItemView.ListData lData = null;
		int rec = mdbf.GetRecNum();

		PublicData.STOCKINFO[] info = new PublicData.STOCKINFO[rec];
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			// Record i goes to list index mStartPos + i, overwriting an existing entry or
			// appending. Copying stops once that index reaches mTotalNum: with start 40, total 45
			// and 50 records, records 0 to 4 fill indexes 40 to 44.
			if ((mStartPos + i + 1) <= mTotalNum) {
				map = loadDetailInfo(i);
				if (map == null) {
					Log.e(TAG, "loadDetailInfo = null");
					return;
				}
				
				if (mStartPos + i < mListDetailDatas.size()) {
					mListDetailDatas.set(mStartPos + i, map);
				} else {
					mListDetailDatas.add(map);
				}
				
				ext_map = loadExtendInfo(i);
				if (ext_map == null) {
					Log.e(TAG, "loadExtendInfo = null");
					return;
				}
				
				if (mStartPos + i < mListExtendDatas.size()) {
					mListExtendDatas.set(mStartPos + i, ext_map);
				} else {
					mListExtendDatas.add(ext_map);
				}
				
				lData = getListData(map);
				if (mStartPos + i < mListDatas.size()) {
					mListDatas.set(mStartPos + i, lData);
				} else {
					mListDatas.add(lData);
				}

				info[i] = new PublicData.STOCKINFO();
				info[i].market = 3;
				info[i].code = map.get("证券代码");
			} else {
				return;
			}

		}
		mListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Builds one display row: each configured column id is turned into its field name through
	 * trade_cfg_table_IdName and looked up in the map. The row's colour comes from mMmlb, so the
	 * same record's loadDetailInfo must run first.
	 */
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		TradeListItemView.ListData data = new TradeListItemView.ListData();

		int color = Color.BLACK;
		if (mMmlb == 2) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		} else if (mMmlb == 1) {
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		// Cell width matches the header width set in initCtrls so that the columns line up.
		int width = mMyApp.mScreenSize.widthPixels / heads.length;
		for (int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++) {
			String name = (String) mMyApp.trade_cfg_table_IdName
					.get((Integer) mMyApp.trade_cfg_array_ColItems.get(i));

			data.addListField(map.get(name), width, color);
		}

		return data;
	}

	/**
	 * Moves mdbf to record m_iCurrentItem and stores each configured field under its configured
	 * name, so names and ids must pair up by index.
	 */
	protected Map<String, String> loadDetailInfo(int m_iCurrentItem) {
		if (mdbf != null && m_iCurrentItem >= 0) {
			mdbf.Goto(m_iCurrentItem);
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				String name = names[i].toString();
				String value = new String();

				// these two fields are stored as integers
				if (ids[i] == 22
						|| ids[i] == 38) {
					value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
				} else {
					value = mdbf.GetFieldValueString(ids[i]);
				}

				map.put(name, value);
			}

			// As a side effect, mMmlb takes field 20 of this record, the same field the extended
			// map keeps under 买卖类别.
			mMmlb = mdbf.GetFieldValueINT(20);

			return map;

		} else {
			return null;
		}
	}
	
	/**
	 * Works like loadDetailInfo but for the fixed ext_names/ext_ids pairs.
	 */
	protected Map<String, String> loadExtendInfo(int m_iCurrentItem) {
		if (mdbf != null && m_iCurrentItem >= 0) {
			mdbf.Goto(m_iCurrentItem);
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < ext_names.length; i++) {
				String name = ext_names[i].toString();
				String value = new String();

				if (ext_ids[i] == 20
						|| ext_ids[i] == 60) {
					value = String.valueOf(mdbf.GetFieldValueINT(ext_ids[i]));
				} else {
					value = mdbf.GetFieldValueString(ext_ids[i]);
				}

				map.put(name, value);
			}

			return map;

		} else {
			return null;
		}
	}
	
	public void updateAllData() {
	}

	/**
	 * Builds the confirmation text from the selected detail map, looking up each field by the
	 * configured name of its id. The configuration must name ids 5, 8, 9, 10, 38, 39 and 41, or
	 * toString fails on the missing value.
	 */
	protected void procDisEntrust() {
		closeDlg(m_dlg_1);

		String str = new String();
		str = "资金帐号：  " + mMyApp.m_AccountInfo.ZJZH + "\n"
				+ "股东帐号：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(5)).toString() + "\n"
				+ "委托编号：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(10)).toString() + "\n"
				+ "委托状态：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(41)).toString() + "\n"
				+ "证券代码：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(8)).toString() + "\n"
				+ "证券名称：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(9)).toString() + "\n";
		String temp = "委托";
		// The buy/sell value picks the label for the price and quantity lines: 1 gives 买入, 2 gives
		// 卖出, and anything else keeps 委托.
		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		if (mmlb == 1) {
			temp = "买入";
		} else if (mmlb == 2) {
			temp = "卖出";
		}
		str = str
				+ temp
				+ "价格：  "
				+ mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(39)).toString() + "\n";
		str = str
				+ temp
				+ "数量：  "
				+ mListDetailData.get(
						mMyApp.trade_cfg_table_IdName.get(38)).toString() + " 股" + "\n";
		str = str + "\n您确认要撤单吗？";

		// Only the positive button sends the cancel; the negative one just dismisses the dialog.
		m_dlg_1 = new AlertDialog.Builder(mMyApp.mSH_TradeBuySellActivity.getParent())
				.setTitle("撤单确认")
				.setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendCancelRequest();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		m_dlg_1.show();

	}

	/**
	 * Asks for mRequestNum list entries from mStartPos. When mMyApp.mTradeNotRequestFlag is set,
	 * that one call is skipped and the flag is cleared.
	 */
	protected void sendRequest()
	{
		if(mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
		}
		else
		{
			Log.d(TAG, "SendRequest");
	
			mLoading = true;
			mListAdapter.showLoading(true);
	
			// The trade network object is shared, so the handler is set on every request to route
			// the reply here.
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryEntrustList(mStartPos, mRequestNum);
		}
	}

	/**
	 * Parses the buy/sell value, quantity and market as integers, so non-numeric text throws
	 * NumberFormatException. The acknowledgement comes back as reply code 28 in
	 * proc_MSG_UPDATE_DATA.
	 */
	protected void sendCancelRequest() {
		Log.d(TAG, "sendCancelRequest");
		String zqdm = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(8)).toString();
		String gdzh = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(5)).toString();
		String wtrq = new String();
		String wtbh = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(10)).toString();
		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		String wtjg = mListDetailData.get(
				mMyApp.trade_cfg_table_IdName.get(39)).toString();
		int wtsl = Integer.parseInt(mListDetailData.get(
				mMyApp.trade_cfg_table_IdName.get(38)).toString());
		int scdm = Integer.valueOf(mListExtendData.get("市场代码").toString());

		// A new cancel clears the re-query guard so that an error answering it can start one fresh
		// re-query.
		mRequeryAfterError = false;
		showProgress();

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_DisEntrust(gdzh, wtbh, wtrq, zqdm, scdm, mmlb,
											wtsl, wtjg, 0);

	}

	/**
	 * Sends codes 200 to 204 to the matching proc_ method; other codes only reach the base
	 * Handler.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				proc_MSG_UPDATE_DATA(msg);
			}
				break;
			case 201: {
				proc_MSG_RET_ERROR(msg);
			}
				break;
			case 202: {
				proc_MSG_LOCK(msg);
			}
				break;
			case 203: {
				proc_MSG_TIMEOUT(msg);
			}
				break;
			case 204: {
				proc_MSG_DISCONNECT(msg);
			}
				break;
			default: {
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void proc_MSG_UPDATE_DATA(Message msg)
	{
		// Reply code 7 carries a page of list records as the MDBF in msg.obj.
		if (msg.arg1 == 7) {
			mRequeryAfterError = false;
			if (mLoading == true) {
				mLoading = false;
				mListAdapter.showLoading(mLoading);
			}

			// drop the cancelled entry before the list is reloaded
			if (mIsUpdateByDisEntrust) {
				mIsUpdateByDisEntrust = false;
				
				// All three lists lose their selected entry together, so their indexes stay
				// aligned for the reload that follows.
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				
				mListDatas.remove(mListData);
			}

			mdbf = (MDBF) msg.obj;

			loadListData();

			mListAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 28) {
			// Reply code 28 answers the cancel; the list is re-queried only after the user presses
			// the notice's button.
			Log.d(TAG, "proc_MSG_UPDATE_DATA  Func_DisEntrust");

			closeProgress();

			m_dlg_3 = new AlertDialog.Builder(
					(mMyApp.mSH_TradeBuySellActivity.getParent()))
					.setTitle("提示")
					.setMessage("撤单请求已发送！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Clearing mTradeNotRequestFlag keeps the sendRequest call
									// below from being skipped, and the set flag makes that reply
									// drop the cancelled row.
									mIsUpdateByDisEntrust = true;
									mMyApp.mTradeNotRequestFlag = false;

									sendRequest();
								}
							}).create();
			m_dlg_3.show();
		}

	}

	@Override
	protected void proc_MSG_RET_ERROR(Message msg)
	{
		// After a server error the list is wiped and re-queried from the start, unless the error
		// answers such a re-query. mIsUpdateByDisEntrust is set so
		// that the next list reply also removes the selected entry.
		super.proc_MSG_RET_ERROR(msg);
		
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		mListDatas.clear();
		
		mListAdapter.showNullList();
		mListAdapter.notifyDataSetChanged();
		
		mIsUpdateByDisEntrust = true;
		mMyApp.mTradeNotRequestFlag = false;

		// For example, a failed cancel sets the guard and re-queries from 0; if that re-query also
		// fails, the guard is already set, so the list stays empty instead of looping.
		if (!mRequeryAfterError) {
			mRequeryAfterError = true;
			mStartPos = 0;
			sendRequest();
		}
	}

}
