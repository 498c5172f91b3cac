/*
 * Hosts a date-range query form and a paged result list for trade queries, built as a LinearLayout
 * that is filled from an inflated layout. After inflation, onFinishInflate loads the column config
 * from the application, finds the controls and wires their listeners, in that order. Outside code
 * posts result, error, lock, timeout and disconnect codes to mHandler, which refreshes or clears
 * the two parallel row lists and shows prompts through mParent. mHqHandler merges quote names into
 * rows. The request, row-building and detail hooks do nothing in this class, and every dialog
 * needs mParent set first.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 港股交易查询基类(查询条件与结果列表)
 */
public class HK_TradeQuery_Base extends LinearLayout {
	protected QLMobile mMyApp;
	protected Context mContext;
	public static final String TAG = "TradeQuery_Base";
	
	/**
	 * Passed to mMyApp.initConfig each time initConfig runs, so it selects which heads, names and
	 * ids are loaded.
	 */
	public int _func_id;			//功能ID
	
	//ID号数组（下标与显示列trade_cfg_heads相对应）
	public int[] ids;
	
	//显示的列标题
	public CharSequence[] heads;
	
	//字段的名称 (tag)
	public CharSequence[] names;
	
	//查询条件
	protected RelativeLayout m_search_layout;
	protected Button m_btn_Start;			//开始日期
	protected Button m_btn_End;				//结束日期
	protected Button m_btn_Query;			//查询
	protected Button m_btn_Back;			//返回
	
	//查询条件(日期)
	protected String mDate_Start;			//开始日期
	protected String mDate_End;				//结束日期
	
	/**
	 * Button labels as inflated, before any date is appended, so later updates can rebuild the
	 * text instead of appending a second date.
	 */
	protected String mDefaultBtnStartText;
	protected String mDefaultBtnEndText;
	
	//日期
	protected int mYear_Start;		//开始 年
	/**
	 * Months are zero-based as in Calendar, and every label or query string adds 1.
	 */
	protected int mMonth_Start;		//开始 月
	protected int mDay_Start;		//开始 日
	protected int mYear_End;		//结束 年
	protected int mMonth_End;		//结束 月
	protected int mDay_End;			//结束 日
	protected static final int START_DATE_DIALOG_ID = 1;
	protected static final int END_DATE_DIALOG_ID = 2;
	
	//列表标题
	protected TextView mTitleText;
	protected static final int[] headIDs = {
		R.id.listheader_txt_1, R.id.listheader_txt_2,R.id.listheader_txt_3,R.id.listheader_txt_4,R.id.listheader_txt_5,
	};
	
	//列表ListView相关
	protected int mShowNum = 0;
	/**
	 * Set in onScroll to the first visible row, with mShowNum holding the visible row count.
	 */
	protected int mVisiblePos = 0;
	protected int mCount = 0;
	
	protected int mTotalNum = 0;
	protected int mRequestNum = 50;
	/**
	 * Row index where the next page starts, moved forward on each load-more request.
	 */
	protected int mStartPos = 0;
	protected boolean bIsListBottom = false;
	/**
	 * True while a load-more request is pending, which stops new page requests until
	 * refreshUI(false) clears it.
	 */
	protected boolean mLoading;
	protected ListView mListView;
	protected static final int LISTNUM_DEFAULT = 50;
	
	/**
	 * Parallel to mListDetailDatas: the same index holds a display row and its field map, and item
	 * clicks and quote updates depend on that.
	 */
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected ArrayList<Map<String, String>> mListDetailDatas;
	protected TradeDetailDialog mDetailDialog;
	
	public HK_TradeQueryActivity mParent;
	protected Dialog mProgress;
	
	protected MDBF mdbf = new MDBF();
	protected int mMSGID;
	protected int mViewType;
	protected int mmlb;
	
	protected TradeListAdapter mListAdapter;
	
	public HK_TradeQuery_Base(Context context) {
		super(context);
		// The cast throws ClassCastException if the application object is not a QLMobile.
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}

	public HK_TradeQuery_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}
	
	protected void initCtrls() {
		m_search_layout = (RelativeLayout)findViewById(R.id.search_btn_layout);

		// Each lookup is skipped when the field is already set, and the list and its data holders
		// are created only once, so repeated calls keep loaded rows.
		if (m_btn_Query == null)	m_btn_Query = (Button)findViewById(R.id.btn_query);
		if (m_btn_Start == null)	m_btn_Start = (Button)findViewById(R.id.btn_date_start);
		if (m_btn_End == null)	m_btn_End = (Button)findViewById(R.id.btn_date_end);
		if (m_btn_Back == null)	m_btn_Back = (Button)findViewById(R.id.btn_back);
		
		//查询结果列表
	    if (mListView == null) {
	    	mListView = (ListView)this.findViewById(R.id.listview);
	    	mListView.setDivider(null);
	    	mListDatas = new ArrayList<TradeListItemView.ListData>();
	    	mListDetailDatas = new ArrayList<Map<String, String>>();
	    }
		
		//设置查询条件日期
		getCurrDate();
		Button btn = (Button)findViewById(R.id.btn_date_start);
		// The label is saved before the default date is appended, so it can serve as the base text
		// for later updates.
		mDefaultBtnStartText = btn.getText().toString();
		btn.setText(btn.getText()+""+String.valueOf(mYear_Start)+"年"+STD.getNumString(mMonth_Start+1)+"月"+STD.getNumString(mDay_Start)+"日");
		btn = (Button)findViewById(R.id.btn_date_end);
		mDefaultBtnEndText = btn.getText().toString();
		btn.setText(btn.getText()+""+String.valueOf(mYear_End)+"年"+STD.getNumString(mMonth_End+1)+"月"+STD.getNumString(mDay_End)+"日");
	}
	
	protected void initCtrlsListener() {
		// These listeners attach to views found by initCtrls, so that method must run first.
		mBtnBackListener = new OnClickListener() {
			public void onClick(View v) {
				//返回主界面
				mParent.backToMain();
			}
		};
		
		mBtnQueryListener = new OnClickListener() {
			public void onClick(View v) {
				//查询
				initConfig();
				mMyApp.mTradeNotRequestFlag = false;
				// Flag 1 asks for a fresh result set, while the scroll listener uses 0 to load
				// more rows.
				SendRequest(1);// 1: 刷新
			}
		};
		
		m_btn_Query.setOnClickListener(mBtnQueryListener);
		m_btn_Back.setOnClickListener(mBtnBackListener);
		
		mBtnStartListener = new OnClickListener() {		//开始日期
			public void onClick(View v) {
				// The picker opens on the current start date, and its context comes from mParent,
				// so mParent must be set before a click.
				DatePickerDialog dateDialog = new DatePickerDialog(mParent.getParent(), StartDateSetListener, mYear_Start, mMonth_Start, mDay_Start);
				dateDialog.show();
			}
		};
		
		mBtnEndListener = new OnClickListener() {		//结束日期
			public void onClick(View v) {
				DatePickerDialog dateDialog = new DatePickerDialog(mParent.getParent(), EndDateSetListener, mYear_End, mMonth_End, mDay_End);
				dateDialog.show();
			}
		};
		
		//滚动条
		mListScrollListener = new AbsListView.OnScrollListener() {
		    public void onScroll(AbsListView view,
		    		int firstVisibleItem, int visibleItemCount, int totalItemCount)
		    {
		    	mShowNum = visibleItemCount;
		    	mVisiblePos = firstVisibleItem;
		    	mTotalNum = totalItemCount;
				// The list is at the bottom when the last visible index reaches the total, for
				// example first 40 plus 10 visible equals 50 rows.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					bIsListBottom = true;
				} else {
					bIsListBottom = false;
				}
		    }
		
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More rows are requested only when scrolling stops at the bottom and no earlier
				// page is still loading.
				if (bIsListBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (!mLoading)) {
					mCount = mListAdapter.getCount();
					mTotalNum = mMyApp.mItemCount;
					// Adapter rows are compared with the count held in mMyApp.mItemCount, and no
					// request is sent once all rows are present.
					if (mCount < mTotalNum) {
						if (mStartPos <= mVisiblePos) {
							mLoading = true;
							mListAdapter.showLoading(true);
						}
						// The next page starts just past the visible rows, for example first 40
						// plus 10 visible gives 50. The request is sent even when the spinner
						// branch above was skipped.
						mStartPos = mVisiblePos + mShowNum;
						SendRequest(0);//0: 加载更多
					}
				}
            }
        };
        
        mListView.setOnScrollListener(mListScrollListener);

        //列表Item点击事件
        mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks beyond the loaded data, such as on a trailing loading row, are ignored.
				if (position < mListDatas.size()) {
					cancelDetailDialog();
					// The detail dialog reads the row map and field names through these
					// application fields, so they are set before it is built.
					mMyApp.mDetailDatas = mListDetailDatas.get(position);
					mMyApp.mDetailTag = names;
					mDetailDialog = new TradeDetailDialog(mParent.getParent(), mMyApp);
					mDetailDialog.show();
				}
			}
        };
        
		mListView.setOnItemClickListener(mListItemClickListener);
	}
	
	//设置查询条件函数
	public void updateDisplay(int ctrlID, int year, int month, int day) {		
		// For the two date buttons, the saved label is restored before the date is appended. Any
		// other id appends to the button's current text.
		Button btn = (Button)findViewById(ctrlID);
		if (btn != null) {
			//恢复按钮文字
			if (ctrlID == R.id.btn_date_start) {
				btn.setText(mDefaultBtnStartText);
			} else if (ctrlID == R.id.btn_date_end) {
				btn.setText(mDefaultBtnEndText);
			}
			btn.setText(btn.getText()+""+String.valueOf(year)+"年"+STD.getNumString(month+1)+"月"+STD.getNumString(day)+"日");
		}
	}
	
	protected OnClickListener mBtnBackListener;
	protected OnClickListener mBtnQueryListener;
	protected OnClickListener mBtnStartListener;
	protected OnClickListener mBtnEndListener;
	protected AbsListView.OnScrollListener mListScrollListener;
	protected AdapterView.OnItemClickListener mListItemClickListener;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The config is loaded first, then the views, then the listeners, since the listeners need
		// the views.
		initConfig();
		initCtrls();
		initCtrlsListener();
	}
	
	public void initConfig() {
		// The application fills its trade_cfg arrays for _func_id, and the three fields take them.
		// A Query click repeats this.
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}
	
	/**
	 * The base version does nothing. proc_MSG_UPDATE_DATA calls it after storing the new MDBF.
	 */
	protected void loadListData() {
		
	}
	
	protected Map<String, String> loadDetailInfo(int position) {
		// The base version returns null. updateStockData calls it for each row whose code matches
		// a quote.
		return null;
	}
	
	//获取默认查询日期
	protected void getCurrDate() {
		Calendar c = Calendar.getInstance();
		
		// The end date is yesterday.
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear_End = c.get(Calendar.YEAR);
		mMonth_End = c.get(Calendar.MONTH);
		mDay_End = c.get(Calendar.DAY_OF_MONTH);	//默认结束时间为当前的前一天
		
		// Stepping forward a day returns to today, so the start date is one month before today,
		// with Calendar clamping the day when the earlier month is shorter.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		mYear_Start = c.get(Calendar.YEAR);
		mMonth_Start = c.get(Calendar.MONTH);
		mDay_Start = c.get(Calendar.DAY_OF_MONTH);
		
		mDate_Start = String.valueOf(mYear_Start) + "/" + STD.getNumString(mMonth_Start+1) + "/" + STD.getNumString(mDay_Start);
		mDate_End = String.valueOf(mYear_End) + "/" + STD.getNumString(mMonth_End+1) + "/" + STD.getNumString(mDay_End);
		Log.d(TAG, "mDate_Start=" + mDate_Start + ", mDate_End=" + mDate_End);
	}
	
	//重置查询条件
	public void resetCtrls() {
		//重置查询条件日期
		getCurrDate();
		// The saved default labels are used directly, so resetting never stacks dates.
		Button btn = (Button)findViewById(R.id.btn_date_start);
		btn.setText(mDefaultBtnStartText+""+String.valueOf(mYear_Start)+"年"+STD.getNumString(mMonth_Start+1)+"月"+STD.getNumString(mDay_Start)+"日");
		btn = (Button)findViewById(R.id.btn_date_end);
		btn.setText(mDefaultBtnEndText+""+String.valueOf(mYear_End)+"年"+STD.getNumString(mMonth_End+1)+"月"+STD.getNumString(mDay_End)+"日");
	}
	
	public DatePickerDialog.OnDateSetListener StartDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
			@Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	// Stores the picked date as numbers and as the slash-separated query string, then
            	// redraws the button label.
            	mYear_Start = year;
            	mMonth_Start = monthOfYear;
            	mDay_Start = dayOfMonth;
            	mDate_Start = String.valueOf(mYear_Start) + "/" + STD.getNumString(mMonth_Start+1) + "/" + STD.getNumString(mDay_Start);
            	updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
            }
    };
    
	public DatePickerDialog.OnDateSetListener EndDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
			@Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	mYear_End = year;
            	mMonth_End = monthOfYear;
            	mDay_End = dayOfMonth;
            	
            	mDate_End = String.valueOf(mYear_End) + "/" + STD.getNumString(mMonth_End+1) + "/" + STD.getNumString(mDay_End);
            	updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
            }
    };
    
    protected void SendRequest(int flag) {
	}
    
    protected void showProgressDialog() {
    	// A new dialog is created only when none exists, so repeated calls show just one, and
    	// closeProgress clears the reference so the next call can create another.
    	if (mProgress == null) {
    		mProgress = new Dialog(mParent.getParent(), R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
    	}
	}
    
    protected void closeProgress() {
    	if (mProgress != null) {
    		mProgress.cancel();
    		mProgress = null;
    	}
	}
    
    protected void refreshUI(boolean bShowProgress) {
		// A false argument ends any pending load, closes the progress dialog and hides the
		// adapter's loading row. Either argument closes the detail dialog.
		if (!bShowProgress) {
			if (mLoading) mLoading = false;
			closeProgress();
			if (mListAdapter != null) mListAdapter.showLoading(false);
		}
		cancelDetailDialog();
	}
    
    protected TradeListItemView.ListData getListData(Map<String, String> map) {
    	return null;
    }
    
    protected void updateStockData() {
		// Every quoted stock is compared with every detail row by its "证券代码" value. Each row map
		// needs that key, or compareTo fails on null.
		int size = mMyApp.mTradeStockList.size();
		for (int i = 0; i < size; i++) {
			tagLocalStockData stock = mMyApp.mTradeStockList.get(i);
			for (int j = 0; j < mListDetailDatas.size(); j++) {
				Map<String, String> map = mListDetailDatas.get(j);
				String code = map.get("证券代码");
				if (code.compareTo(stock.code) == 0) {
					loadDetailInfo(j);
					map.put("证券名称", stock.name);
					// The display row is rebuilt from the updated map so that it shows the new
					// name.
					mListDatas.set(j, getListData(map));
				}
			}
		}
		// The adapter is notified once after all rows are updated.
		mListAdapter.notifyDataSetChanged();
	}
	
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
	}
    
    protected void proc_MSG_UPDATE_DATA(Message msg) {
		Log.d(TAG, "proc_MSG_UPDATE_DATA");
		refreshUI(false);
		// The result set arrives as an MDBF in msg.obj and replaces the previous one before the
		// rows are rebuilt.
		mdbf = (MDBF)msg.obj;
		loadListData();
	}
    
    protected void proc_MSG_RET_ERROR(Message msg) {
		Log.d(TAG, "proc_MSG_RET_ERROR");
		refreshUI(false);
		//清空数据
		mListDetailDatas.clear();
		mListDatas.clear();
		mListAdapter.showNullList();
		mListAdapter.notifyDataSetChanged();

		//显示错误信息
		String err = (String)msg.obj;
		if (err.length() > 0) {
			MsgPrompt.showMsg(mParent.getParent(), "提示", err);
		}
	}
    
    protected void proc_MSG_TIMEOUT(Message msg) {
		Log.d(TAG, "proc_MSG_TIMEOUT");
		// These handlers act only while mTradeLoginFlag is set, and the dialog is skipped when
		// IsInOtherTabNotTrade returns true.
		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()) {
				mMyApp.mHK_TradeQueryActivity.showTimeoutDlg();
			}
		}
	};

	protected void proc_MSG_LOCK(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");
		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()) {
				mMyApp.mHK_TradeQueryActivity.showLockDlg();
			}
		}
	}
	
	protected void proc_MSG_DISCONNECT(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");
		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()) {
				mMyApp.mHK_TradeQueryActivity.showDisconnectDlg();
			}
		}
	};
	
	public void cancelDetailDialog() {
		// Only a showing dialog is closed and dropped, and a hidden one is kept.
		if (mDetailDialog != null && mDetailDialog.isShowing()) {
			mDetailDialog.cancel();
			mDetailDialog.dismiss();
			mDetailDialog = null;
		}
	}
    
	/**
	 * Created without a Looper, so it runs on the thread that builds this view. Codes 200–204 and
	 * 210 go to the proc methods, and other codes are ignored.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200://刷新数据
					proc_MSG_UPDATE_DATA(msg);
					break;
				case 201:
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
				case 210:
					proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
				default:
					break;
			}

			super.handleMessage(msg); 
		}
	};
	
	Handler mHqHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
				case 100://行情数据更新
					// Code 100 updates rows only when at least one quoted stock is present.
					if (mMyApp.mTradeStockList.size() >= 1) {
						updateStockData();
					}
					break;
				default:
					break;
			}
		}
	};
	
}
