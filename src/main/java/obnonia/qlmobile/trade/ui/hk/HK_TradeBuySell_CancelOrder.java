/*
 * Shows a paged list of entrust orders and lets the user cancel one by tapping it. onFinishInflate
 * loads column config, builds headers and the adapter, then hooks scroll and click listeners.
 * sendRequest asks mTradeNet for a page of rows, and mHandler routes the replies. A list result
 * (arg1 7) replaces mdbf, and loadListData copies its records into three index-aligned lists
 * before requesting quotes, which mHqHandler merges back as stock names. A tap leads to
 * procDisEntrust, an optional password dialog, then sendCancelRequest; the cancel reply (arg1 28)
 * shows a notice whose OK button refreshes the list and drops the cancelled row.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class HK_TradeBuySell_CancelOrder extends HK_TradeBuySell_Base {
	public static final String TAG = "HK_TradeBuySell_CancelOrder";
	/**
	 * Function id passed to mMyApp.initConfig, which fills the heads, names and ids arrays that
	 * this view copies.
	 */
	public int _func_id = 10005;

	// 获得控件ID
	protected static final int[] headIDs = { R.id.listheader_txt_1,
			R.id.listheader_txt_2, R.id.listheader_txt_3,
			R.id.listheader_txt_4, R.id.listheader_txt_5 };
	/**
	 * headIDs is indexed by heads in initCtrls, so the configured heads must have between one and
	 * five entries.
	 */
	protected static final int[] listlayoutIDs = { R.id.layout_1, R.id.layout_2,
			R.id.layout_3, R.id.layout_4, R.id.layout_5 };
	/**
	 * Set only by the password dialog's OK button and read and cleared by its dismiss listener, so
	 * cancelling the dialog never submits.
	 */
	protected boolean mSubmit = false;
	
	private CharSequence[] heads;
	private CharSequence[] names;	// 默认显示项名字
	private int[] ids;				// 默认显示项ID

	// 扩展字段
	private static final CharSequence[] ext_names			= {   "市场代码",	 "买卖类别" };
	/**
	 * Paired with ext_names by index, so "市场代码" reads field 7 and "买卖类别" reads field 20.
	 */
	private static final int[]			ext_ids				= {     7,			20      };
	
	/**
	 * The row chosen by the last tap; procDisEntrust and sendCancelRequest read it, and a
	 * post-cancel refresh removes these exact objects.
	 */
	Map<String, String> mListDetailData;	// 当前项详细信息
	Map<String, String> mListExtendData;	// 当前项扩展信息
	TradeListItemView.ListData mListData;	// 当前项列表数据
	
	/**
	 * The three lists are kept parallel, so the same index always describes the same row across
	 * details, extensions and display data.
	 */
	public ArrayList<Map<String, String>> mListDetailDatas;
	public ArrayList<Map<String, String>> mListExtendDatas;
	public ArrayList<TradeListItemView.ListData> mListDatas;

	/**
	 * When true, the next successful list reply first removes the current item's objects from all
	 * three lists.
	 */
	boolean mIsUpdateByDisEntrust = false;
	public int m_BuySell_flag = -1;
	/**
	 * Written by loadDetailInfo from field 20 of the record just read, and read by getListData for
	 * text colour, so loadDetailInfo must run before getListData for the same row.
	 */
	protected int mMmlb;
	
	public ListView mListView;
	
	protected int mShowNum = 0;
	protected int mVisiblePos = 0;
	/**
	 * Server-reported row count, copied from mMyApp.mItemCount on each list reply.
	 */
	protected int mTotalNum; // 总条目数
	protected int mCount = 0;
	protected int mRequestNum = 50; // 请求条目数
	/**
	 * Absolute row index of the first record in the current mdbf page; loadListData stores record
	 * i at mStartPos + i.
	 */
	protected int mStartPos = 0; // 开始位置
	/**
	 * Reset by each successful list reply, so one automatic retry is allowed per run of errors.
	 */
	private boolean mErrorRetried = false; // 出错后已重新请求一次
	/**
	 * Holds the latest page of records and is replaced by the MDBF carried in each list reply.
	 */
	protected MDBF mdbf = new MDBF();
	
	// 事件
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;

	public HK_TradeBuySell_CancelOrder(Context context) {
		super(context);
	}

	public HK_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Log.d(TAG, "onFinishInflate");
		super.onFinishInflate();

		// initConfig must run first because initCtrls reads heads to size and label the headers.
		initConfig();
		initCtrls();
		initCtrlsListener();
	}
	
	/**
	 * 初始化配置文件
	 */
	public void initConfig() {
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	protected void initCtrls() {
		// headeritem
		int num = heads.length;
		// Headers share the screen width equally, e.g. 1080 px over 5 heads gives 216 px each;
		// getListData uses the same width for cells.
		int width = mMyApp.mScreenSize.widthPixels / num;
		TextView head;
		ViewGroup.LayoutParams params;

		for (int i = 0; i < num; i++) {
			head = (TextView) findViewById(headIDs[i]);
			head.setText(heads[i]);
			params = head.getLayoutParams();
			params.width = width;
			head.setLayoutParams(params);
		}
		
		// list data
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);
			mListView.setDivider(null);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			// The adapter is given mListDatas itself, so edits to that list appear after
			// notifyDataSetChanged.
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
	}

	protected void initCtrlsListener() {
		// 底部加载
		mListScrollListener = new ListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops and nothing is loading, it reloads if fewer rows are shown
				// than the server total. For example, with mStartPos 0 and the first visible row
				// 12, it shows the spinner, sets mStartPos to 12 and requests rows 12 to 61.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mLoading == false) {
					mCount = mListAdapter.getCount();
					if (mCount < mTotalNum) {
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

		// 单击
		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions beyond the stored rows are ignored, so no list index is read out of
				// range.
				if (position < mListDatas.size()) {
					mListData = mListDatas.get(position);
					mListDetailData = mListDetailDatas.get(position);
					mListExtendData = mListExtendDatas.get(position);
					if (mListDetailData != null && mListExtendData != null) {
						procDisEntrust();
					}else{
						Log.e(TAG, "mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	protected void loadListData( ) {
		mTotalNum = mMyApp.mItemCount;
		// With no rows on the server and none shown, all three lists are emptied and the adapter
		// shows its empty state.
		if (mTotalNum == 0 && mListAdapter.isEmpty()) {
			mListDetailDatas.clear();
			mListExtendDatas.clear();
			mListDatas.clear();
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
			return;
		}
		
		Log.d(TAG, "loadListData total = " + mTotalNum + " : RecNum = "
				+ mdbf.GetRecNum());
		
		// 订阅当前显示股票行情
		int num = mdbf.GetRecNum();
		Map<String, String> map;
		// Sized to the record count; entries after an early break stay null, but num limits how
		// many are sent.
		PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[num];
		
		for (int i = 0; i < mdbf.GetRecNum(); i++) {
			// Stop once the absolute position passes the server total, e.g. mStartPos 40,
			// mTotalNum 45 gives rows 40..44 only; num then counts the rows stored.
			if (mStartPos + i + 1 > mTotalNum) {
				num = i;
				break;
			}

			map = loadDetailInfo(i);
			if (map == null) {
				Log.e(TAG, "loadDetailInfo = null");
				// Returning here skips both the adapter refresh and the quote request for this
				// page.
				return;
			}
			// An index inside the list overwrites an earlier row, and the first index past the end
			// appends. For example, mStartPos 50 with 50 rows stored appends.
			if (mStartPos + i < mListDetailDatas.size()) {
				mListDetailDatas.set(mStartPos + i, map);
			} else {
				mListDetailDatas.add(map);
			}

			Map<String, String> ext_map = loadExtendInfo(i);
			if (ext_map == null) {
				Log.e(TAG, "loadExtendInfo = null");
				return;
			}

			if (mStartPos + i < mListExtendDatas.size()) {
				mListExtendDatas.set(mStartPos + i, ext_map);
			}else{
				mListExtendDatas.add(ext_map);
			}
			
			TradeListItemView.ListData list = getListData(map);
			if (mStartPos + i < mListDatas.size()) {
				mListDatas.set(mStartPos + i, list);
			}else{
				mListDatas.add(list);
			}
			
			stocklist[i] = new PublicData.STOCKINFO();
			// Every row is subscribed with market 3, whatever the row's own market code.
			stocklist[i].market = 3;
			stocklist[i].code = map.get("证券代码");
		}
		mListAdapter.notifyDataSetChanged();

		// Routes the quote reply to mHqHandler so updateStockData can merge names.
		mMyApp.setMainHandler(mHqHandler);
		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, num);
	}
	
	/**
	 * Builds a display row by walking the configured column ids in order, mapping each id to a
	 * field name and then to the row's value. A name missing from the map gives a null cell.
	 */
	protected TradeListItemView.ListData getListData(Map<String, String> map ) {
		int color = Color.BLACK;
		TradeListItemView.ListData list = new TradeListItemView.ListData();
		
		// 字体颜色
		if (mMmlb == 2) { // 买卖类别 2:卖单
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_SELL;
		}else if (mMmlb == 1) { // 买卖类别 1:买单
			color = Trade_Define_UI.COLOR_TXT_LISTITEM_BUY;
		}
		
		String key;
		String val;
		int width = mMyApp.mScreenSize.widthPixels / heads.length;		
		for (int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++) {
			key = mMyApp.trade_cfg_table_IdName.get(mMyApp.trade_cfg_array_ColItems.get(i));
			val = map.get(key);
			list.addListField(val, width, color);
		}
		
		return list;
	}

	Handler mHqHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// switch消息类型
			switch (msg.what)
			{
			// Message 100 is treated as quote data ready, and the merge runs only if at least one
			// stock arrived.
			case 100:
				if(mMyApp.mTradeStockList.size() >= 1)
				{
					updateStockData();
				}
				break;
			}
		}
		
	};

	/**
	 * Compares every quoted stock with every stored row by code and writes the quoted name into
	 * each match. loadDetailInfo(j) is called for its effect of setting mMmlb, so the rebuilt row
	 * gets that record's buy or sell colour.
	 */
	protected void updateStockData() {
		int size = mMyApp.mTradeStockList.size();
		for(int i=0;i<size;i++)
		{
			tagLocalStockData stockdata = mMyApp.mTradeStockList.get(i);
			for(int j=0;j<mListDetailDatas.size();j++)
			{				
				Map<String, String> map = mListDetailDatas.get(j);
				
				String stockCode = map.get("证券代码");
				int k = stockCode.compareTo(stockdata.code);
				if(k == 0)
				{
					loadDetailInfo(j);
					map.put("证券名称", stockdata.name);
					TradeListItemView.ListData list = getListData(map);
					mListDatas.set(j, list);
				}
			}
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载详细数据，只针对列表中的详细数据，即各种字段，如 证券代码等与业务有关的数据 (与下面函数加载扩展数据差不多)
	 */
	protected Map<String, String> loadDetailInfo(int id)
	{
		// A null return on a missing buffer or negative index makes loadListData stop without
		// refreshing the view.
		if (mdbf == null || id < 0) {
			return null;
		}
		
		mdbf.Goto(id);
		String name;
		String value;
		Map<String, String> map = new HashMap<String, String>();
		
		for (int j = 0; j < names.length; j++) {
			name = names[j].toString();
			value = new String();
			
			// 这些字段按整数读取
			if ((ids[j] == 22)
					|| (ids[j] == 38)) {
				int val = 0;
				val = mdbf.GetFieldValueINT(ids[j]);
				value = String.valueOf(val);
			} else {
				value = mdbf.GetFieldValueString(ids[j]);
			}
			map.put(name, value);
		}
		
		// 买卖类别
		mMmlb = mdbf.GetFieldValueINT(20);

		return map;
	}
	
	/**
	 * 加载扩展数据, 把一些辅助信息，如代码等等
	 */
	protected Map<String, String> loadExtendInfo(int id) {
		if (mdbf == null || id < 0) {
			return null;
		}
		
		mdbf.Goto(id);
		String name;
		String value;
		int val = 0;
		Map<String, String> map = new HashMap<String, String>();
		
		for (int j = 0; j < ext_names.length; j++) {
			name = ext_names[j].toString();
			value = new String();
			
			// 这些字段按整数读取
			if ((ext_ids[j] == 20) ||
					(ext_ids[j] == 60)) {
				val = mdbf.GetFieldValueINT(ext_ids[j]);
				value = String.valueOf(val);
			} else {
				value = mdbf.GetFieldValueString(ext_ids[j]);
			}
			map.put(name, value);
		}

		return map;
	}
	
	public void updateAllData() {

	};

	protected void procDisEntrust() {
		// Closes any earlier confirm dialog so only one is open at a time.
		closeDlg(m_dlg_1);

		String strMsg = new String();
		strMsg += "资金帐号：" + mMyApp.m_AccountInfo.ZJZH + "\n"; // 帐户信息
		// Each key must be present with a non-null value in the tapped row's detail map, or
		// toString throws before the dialog appears.
		strMsg += "委托编号：" + mListDetailData.get("委托编号").toString() + "\n";
		strMsg += "证券代码：" + mListDetailData.get("证券代码").toString() + "\n";
		strMsg += "证券名称：" + mListDetailData.get("证券名称").toString() + "\n";
		strMsg += "委托类别：" + mListDetailData.get("买卖类别").toString() + "\n";
		strMsg += "委托状态：" + mListDetailData.get("委托状态").toString() + "\n";
		strMsg += "委托价格：" + mListDetailData.get("委托价格").toString() + "\n";
		strMsg += "委托数量：" + mListDetailData.get("委托数量").toString() + " 股"
				+ "\n";
		strMsg += "\n您确认要撤单吗？";
		
		m_dlg_1 = new AlertDialog.Builder(mMyApp.mHK_TradeBuySellActivity.getParent())
		.setTitle("撤单确认")
		.setMessage(strMsg)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 委托确认
						if (mMyApp.m_AccountInfo.NeedTradePassword == 0) // 判断是否需要交易密码
						{
							sendCancelRequest();
						} else { // 需要交易密码
							if (mMyApp.mTradeNeedPasswordConfirm
									|| mMyApp.mTradePasswordFirstPopup) {
								showTradeConfirmDlg();
							} else {
								sendCancelRequest();
							}
						}
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						/* User clicked Cancel */
					}
				}).create();
		m_dlg_1.show();
	}

	// 获取当前项委托买卖方向
	protected int getSendOrderTypeOfCurrentItem(int index)
	{
		// Scans the row's extension map for "买卖类别" and returns 1 for buy, 2 for sell and -1 for
		// anything else. Text that is not a number also gives -1.
		if(index < 0)
			return -1;
		
		String key, val;
		int mmlb;
	
		Map<String, String> map = mListExtendDatas.get(index);
		Set<Map.Entry<String, String>> sets = map.entrySet();
		for (Iterator<Map.Entry<String, String>> iter = sets
				.iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			key = entry.getKey().toString();
			val = entry.getValue().toString();

			// An empty key also clears m_BuySell_flag before returning -1.
			if(key.length() <= 0){
				Log.e(TAG, "mmlb is null!");
				m_BuySell_flag = -1;
				return -1;
			}
			
			// 买卖类别 1、买入，2、卖出
			if(key.compareTo("买卖类别") == 0){
				try {
					mmlb = Integer.valueOf(val);
					if(mmlb == 1)// 买入
					{
						return 1;
					}else if(mmlb == 2)// 卖出
					{
						return 2;
					}
				} 
				catch (NumberFormatException e) {
					Log.e(TAG, "mmlb is not number! value = \"" + val + "\"");
					return -1;
				}
			}
			
		}
		
		return -1;
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// arg1 7 carries a list page and arg1 28 carries the cancel reply, as the log text shows.
		if (msg.arg1 == 7) {
			mErrorRetried = false;
			if (mLoading) {
				mLoading = false;
				mListAdapter.showLoading(false);
			}

			if (mIsUpdateByDisEntrust) {
				mIsUpdateByDisEntrust = false;
				// Removal is by object, using the maps and row saved at tap time, before
				// loadListData rewrites rows from mStartPos.
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}

			mdbf = (MDBF) msg.obj;
			loadListData();
			mListAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 28) {
			Log.d(TAG, "proc_MSG_UPDATE_DATA  Func_DisEntrust");
	    	closeProgress();
		        
	        m_dlg_3 = new AlertDialog.Builder(mMyApp.mHK_TradeBuySellActivity.getParent())
		        .setTitle("提示")
		        .setMessage("撤单请求已发送！")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// OK marks the next list reply as post-cancel and clears
		            	// mTradeNotRequestFlag, so sendRequest does not skip the refresh.
		            	mIsUpdateByDisEntrust = true;
		            	mMyApp.mTradeNotRequestFlag = false;
		            	sendRequest();
		            }
		        })
		        .create();
	        m_dlg_3.show();
		}
	}

	// 输入交易密码对话框
	@Override
	protected void showTradeConfirmDlg() {
		LayoutInflater factory = LayoutInflater.from(mMyApp.mHK_TradeBuySellActivity
				.getParent());
		final View textEntryView = factory.inflate(R.layout.trade_confirm_dlg,
				null);
		String strPrompt = new String();
		strPrompt = "您的 " + mMyApp.mTradeUser
				+ " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView tvPrompt = (TextView) textEntryView
				.findViewById(R.id.txt_prompt);
		tvPrompt.setText(strPrompt);
		m_dlg_2 = new AlertDialog.Builder(mMyApp.mHK_TradeBuySellActivity.getParent())
				.setTitle("输入交易密码").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mSubmit = true;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				}).create();

		// On dismiss after OK, and only while the activity is still running, the password is
		// processed. A false result reopens the dialog; success clears the first-popup flag so
		// later cancels skip the prompt.
		m_dlg_2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (mSubmit) {
					if (!mMyApp.mHK_TradeBuySellActivity.isFinishing()) {
						mSubmit = false;
						if (!procConfirmPassword(textEntryView)) {
							((Dialog) dialog).show();
						} else {
							Log.d(TAG, "showTradeConfirmDlg-> PasswordFirstPopup = false");
							mMyApp.mTradePasswordFirstPopup = false;
						}
					}
				}
			}
		});

		m_dlg_2.show();
	}

	@Override
	protected boolean procConfirmPassword(View view) {
		EditText edit = (EditText) view.findViewById(R.id.edit_password);
		// The typed password is written to both the app and the account info before the cancel is
		// sent.
		mMyApp.mTradePassword = edit.getText().toString();
		mMyApp.m_AccountInfo.PassWord = edit.getText().toString();
		sendCancelRequest();
		return true;
	}

	protected void sendCancelRequest()
	{		
		Log.d(TAG, "sendCancelRequest");
		String wtbh;
		String wtrq;
		int wtsl;
		String zqdm;
		int scdm;
		int mmlb;
		String wtjg;

		// Field names are looked up by ids 8, 10, 39 and 38. Quantity, side and market must be
		// numeric text, or parsing throws before the progress view shows.
		zqdm = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(8)).toString();
		// The date argument is sent as an empty string.
		wtrq = new String();
		wtbh = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(10))
				.toString();

		// 买卖类别 1、买入，2、卖出
		mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		wtjg = mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(39)).toString();
		wtsl = Integer.parseInt(mListDetailData.get(mMyApp.trade_cfg_table_IdName.get(38)).toString());
		scdm = Integer.valueOf(mListExtendData.get("市场代码").toString());
			
		// 滚动条等待用
		showProgress();
		// Account type 9 picks the account passed with the cancel.
		String gdzhString = mMyApp.m_AccountInfo.getAccount(9);		// 港股股东账号
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_DisEntrust(gdzhString, wtbh, wtrq,
				zqdm, scdm, mmlb, wtsl, wtjg, 0);

	}	
	
	/**
	 * 发送网络请求
	 */
	protected void sendRequest(){
		// A set flag suppresses exactly one request and is cleared here.
		if(mMyApp.mTradeNotRequestFlag){
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		Log.d(TAG, "SendRequest");
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Asks for mRequestNum rows (50) starting at mStartPos; the reply arrives on mHandler as
		// message 200.
		mMyApp.mTradeNet.Request_QueryEntrustList( mStartPos, mRequestNum);
	}
	
	// 消息处理
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case 200: // 更新数据客户端动作
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201: // 接收错误
				proc_MSG_RET_ERROR(msg);
				break;

			case 202: 
				proc_MSG_LOCK(msg);
				break;
			case 203: 	
				proc_MSG_TIMEOUT(msg);
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void proc_MSG_RET_ERROR(Message msg) {
		// After the base handling, all rows are cleared and paging restarts at 0. The first error
		// in a run retries once; a second error only clears the loading flag.
		super.proc_MSG_RET_ERROR(msg);
		
		// 数据清空
		mListDetailDatas.clear();
		mListExtendDatas.clear();
		mListDatas.clear();
		mListAdapter.showNullList();
		mListAdapter.notifyDataSetChanged();
		
		// 请求刷新
		mStartPos = 0;
		if (!mErrorRetried) {
			mErrorRetried = true;
			// The flag is set so the retry's reply tries to remove the saved item, which the clear
			// above has already taken out of the lists.
			mIsUpdateByDisEntrust = true;
			mMyApp.mTradeNotRequestFlag = false;
			sendRequest();
		} else {
			mLoading = false;
		}
	}
	
}
