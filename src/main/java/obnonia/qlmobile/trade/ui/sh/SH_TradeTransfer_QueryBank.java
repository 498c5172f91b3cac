/*
 * Queries the bank balance and shows it as a list. SendRequest points mTradeNet at this view's
 * handler and passes it the selected bank entry and the two typed passwords; that handler sends
 * messages with what 200 to proc_MSG_UPDATE_DATA. loadListData copies each mdbf record into a
 * name-to-value map and a display row, and keeps the two at the same index in mListDetailDatas and
 * mListDatas.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeTransfer_QueryBank extends SH_TradeTransfer_Base {
	public static final String TAG = "SH_TradeTransfer_QueryBank";
	
	public SH_TradeTransfer_QueryBank(Context context) {
		super(context);
		_func_id = 10024;
	}

	public SH_TradeTransfer_QueryBank(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10024;
	}
	
	
	protected void initHandle()
	{
		// Replaces mHandler with a handler bound to the calling thread's looper. Every message,
		// whether handled here or not, is then passed on to Handler.handleMessage.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				//公共请求
				case 200:
					proc_MSG_UPDATE_DATA(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void initCtrls()
	{
		super.initCtrls();
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null);
		mListAdapter.showLoading(true);
		
		int headsnum = heads.length;
		// Integer division drops the remainder: a width of 1080 with 7 heads gives 154 each and
		// leaves 2 pixels unused. heads must not be empty.
		int headwidth = mMyApp.mViewWidth / headsnum;
		Log.d(TAG,"=========screenwidth="+ mMyApp.mViewWidth + ", width="+headwidth);
		for(int i=0;i<headsnum;i++)
		{
			TextView text = (TextView)this.findViewById(headIDs[i]);
			text.setText(heads[i]);
			ViewGroup.LayoutParams param = text.getLayoutParams();
			param.width = headwidth;
			text.setLayoutParams(param);
		}
		
		mTitleText.setText("银行资金查询");
		m_btn_Query.setText("刷新");
	}
	
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
	}
	

	@Override
		public void SendRequest(int pageid) {
			Log.d(TAG, "SendRequest");
		
			showProgress();
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_YZZZ_QueryBankMoney(m_cur_BankInfo.yhbm, m_cur_BankInfo.yhzh, m_cur_BankInfo.hbdm, 
					m_edit_bank_password.getText().toString(), m_edit_money_password.getText().toString());
		}
	
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		// The empty-list view appears only when the count is zero and the adapter also has no
		// rows. With a zero count and old rows, the loop below breaks on i 0 and the old rows
		// stay.
		if (mTotalNum == 0 && mListAdapter.isEmpty())
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mListAdapter.showNullList();
			mListAdapter.notifyDataSetChanged();
		}
		else
		{
			int size = mdbf.GetRecNum();
			for(int i=0;i<size;i++)
			{
				//防止数据错乱。
				if(mStartPos+i+1 > mTotalNum)
					break;
				
				Map<String, String> oneItem = loadDetailInfo(i);
				// A null map ends loading without notifyDataSetChanged and keeps the rows already
				// written.
				if(oneItem == null)
					return;
				
				if (mStartPos + i < mListDetailDatas.size()) {
					mListDetailDatas.set(mStartPos + i, oneItem);
				} else {
					mListDetailDatas.add(oneItem);
				}
				
				ListData listItem = getListData(oneItem);

				if (mStartPos + i < mListDatas.size()) {
					mListDatas.set(mStartPos + i, listItem);
				} else {
					mListDatas.add(listItem);
				}
			}
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 功能ID10024
	 * 
	 * 银行资金查询
	 * 
	 * 画面文本转换-根据画面取出的数据组包显示
	 * 
	 * @param oneItem
	 *            一条数据包含的名称-值的映射表
	 * @return 包括一行文本信息列表
	 */
	protected ListData getListData(Map<String, String> oneItem) {
		ListData onelistitem = new ListData();
		// Each field gets a third of the screen width whatever the configured column count, for
		// example 360 pixels on a 1080 screen.
		int widthcolum = mMyApp.mScreenSize.widthPixels / 3;
		for (int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++) {
			// 根据配置的画面号-列ID来取列名
			String curName = mMyApp.trade_cfg_table_IdName
					.get(mMyApp.trade_cfg_array_ColItems.get(i));
			String curval = oneItem.get(curName);
			int color = Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK;
			
			onelistitem.addListField(curval, widthcolum, color);
		}
		return onelistitem;
	}

	/**
	 * 返回一条记录的数据
	 */
	private Map<String, String> loadDetailInfo(int id) {
		if (mdbf == null || id < 0)
			return null;

		mdbf.Goto(id);
		Map<String, String> oneItem = new HashMap<String, String>();
		for (int col = 0; col < names.length; col++) {
			String k = names[col].toString();
			String v = new String();

			// 整数字段按数值取出后转为字符串
			if (ids[col]==6) {
				v = String.valueOf(mdbf.GetFieldValueINT(ids[col]));
			} else {
				v = mdbf.GetFieldValueString(ids[col]);
			}

			oneItem.put(k, v);
		}
		
		return oneItem;
	}
}
