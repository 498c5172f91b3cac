/*
 * Sends a transfer from the broker account to the bank and shows the reply as a list. SendRequest
 * points mTradeNet at this view's handler and passes the selected bank entry, the typed amount, a
 * fixed 0 and both passwords. This class has no initHandle override, so the adapter built in
 * initCtrls gets whatever mHandler the base class holds. loadListData copies mdbf records into
 * mListDetailDatas and mListDatas at matching indexes, up to mTotalNum.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;

public class SH_TradeTransfer_StocktoBank extends SH_TradeTransfer_Base {
	public static final String TAG = "SH_TradeTransfer_QueryBank";
	
	public SH_TradeTransfer_StocktoBank(Context context) {
		super(context);
		_func_id = 10024;
	}

	public SH_TradeTransfer_StocktoBank(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10024;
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
		// Equal shares by integer division: a width of 1000 with 3 heads gives 333 each.
		int headwidth = mMyApp.mViewWidth / headsnum;
		for(int i=0;i<headsnum;i++)
		{
			TextView text = (TextView)this.findViewById(headIDs[i]);
			text.setText(heads[i]);
			ViewGroup.LayoutParams param = text.getLayoutParams();
			param.width = headwidth;
			text.setLayoutParams(param);
		}
		
		mTitleText.setText("券商->银行");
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
			// Here the money password comes before the bank password, the reverse of their order
			// in Request_YZZZ_QueryBankMoney. The amount is passed as the raw edit text.
			mMyApp.mTradeNet.Request_YZZZ_Transfer(m_cur_BankInfo.yhbm, m_cur_BankInfo.yhzh, m_cur_BankInfo.hbdm, 
					m_edit_money.getText().toString(), 0, m_edit_money_password.getText().toString(), m_edit_bank_password.getText().toString());
		}
	
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		// A zero count with rows already shown keeps those rows, because the loop breaks on i 0
		// when mStartPos is 0 or more.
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
				// Stops without notifyDataSetChanged when loadDetailInfo returns null, and the
				// rows written so far stay.
				if(oneItem == null)
					return;
				
				if (mStartPos + i < mListDetailDatas.size()) {
					mListDetailDatas.set(mStartPos + i, oneItem);
				} else {
					mListDetailDatas.add(oneItem);
				}
				
				ListData listItem = getListData(oneItem);

				// Slots below the list size are overwritten and others are appended, so a refresh
				// at the same mStartPos replaces rows in place.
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
	 * 券商->银行
	 * 
	 * 画面文本转换-根据画面取出的数据组包显示
	 * 
	 * @param oneItem
	 *            一条数据包含的名称-值的映射表
	 * @return 包括一行文本信息列表
	 */
	protected ListData getListData(Map<String, String> oneItem) {
		ListData onelistitem = new ListData();
		// Each field gets a third of the screen width, 360 pixels on 1080, whatever the number of
		// configured columns.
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
			if (ids[col]==22) {
				v = String.valueOf(mdbf.GetFieldValueINT(ids[col]));
			} else {
				v = mdbf.GetFieldValueString(ids[col]);
			}

			oneItem.put(k, v);
		}
		
		return oneItem;
	}
}
