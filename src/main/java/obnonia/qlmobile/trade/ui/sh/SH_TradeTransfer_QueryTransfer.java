/*
 * Queries bank transfers and lists them, and row clicks go to mListItemClickListener. SendRequest
 * can be skipped once by an app-wide flag, clears the list when pageid is nonzero, and asks
 * mTradeNet for the transfer list on this view's handler. loadListData fills mListDetailDatas and
 * mListDatas at matching indexes from mdbf. loadDetailInfo leaves field 36 of the last record read
 * in mmlb.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.ListData;

public class SH_TradeTransfer_QueryTransfer extends SH_TradeTransfer_Base {
	
	public static final String TAG = "SH_TradeTransfer_QueryTransfer";
    
	public SH_TradeTransfer_QueryTransfer(Context context) {
		super(context);
		_func_id = 10022;
	}

	public SH_TradeTransfer_QueryTransfer(Context context, AttributeSet attrs) {
		super(context, attrs);
		_func_id = 10022;
	}
	
	@Override
	protected void initCtrls() {
		super.initCtrls();
		mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas, 30);
		
		mListView.setOnItemClickListener(mListItemClickListener);
		mListView.setAdapter(mListAdapter);
		mListView.setDivider(null);
		mListAdapter.showLoading(true);
		
		//设置列表标题
		int headsnum = heads.length;
		int headwidth = mMyApp.mViewWidth / headsnum;
		for (int i = 0; i < headsnum; i++) {
			TextView text = (TextView) this.findViewById(headIDs[i]);
			text.setText(heads[i]);
			ViewGroup.LayoutParams param = text.getLayoutParams();
			param.width = headwidth;
			text.setLayoutParams(param);
		}
		
		mTitleText.setText("转账查询");
		m_btn_Query.setText("刷新");
		
	}
	
	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();
	}
	
	@Override
	public void SendRequest(int pageid) {
		
		// 标志置位时跳过本次请求并清除标志
		if (mMyApp.mTradeNotRequestFlag) {
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		Log.d(TAG, "SendRequest");
		
		// A nonzero pageid restarts the list at position 0. With pageid 0 the rows and mStartPos
		// are kept, so new records overwrite from that position.
		if(pageid!=0)
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		mLoading = true;
		mListAdapter.showLoading(true);
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_YZZZ_QueryTransfer(null);
	}
	
	@Override
	protected void loadListData() {
		mTotalNum = mMyApp.mItemCount;
		// The empty view appears only if the adapter is also empty. With a zero count and old
		// rows, the loop breaks on its first pass and the old rows stay.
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
				// Stops at the reported total: with mStartPos 0, mTotalNum 3 and 5 records, only
				// records 0 to 2 are copied.
				if(mStartPos+i+1 > mTotalNum)
					break;
				
				Map<String, String> oneItem = loadDetailInfo(i);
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
	 * 功能ID10022
	 * 
	 * 转账查询
	 * 
	 * 画面文本转换-根据画面取出的数据组包显示
	 * 
	 * @param oneItem
	 *            一条数据包含的名称-值的映射表
	 * @return 包括一行文本信息列表
	 */
	protected ListData getListData(Map<String, String> oneItem) {
		ListData onelistitem = new ListData();
		// Each field gets a fifth of the screen width, 216 pixels on a 1080 screen, whatever the
		// configured column count.
		int widthcolum = mMyApp.mScreenSize.widthPixels / 5;
		for (int i = 0; i < mMyApp.trade_cfg_array_ColItems.size(); i++) {
			// 根据配置的画面号-列ID来取列名
			String curName = mMyApp.trade_cfg_table_IdName
					.get(mMyApp.trade_cfg_array_ColItems.get(i));
			String curval = oneItem.get(curName);
			int color = Color.BLACK;
			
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
			if (ids[col]==36||ids[col]==6||ids[col]==38) {
				v = String.valueOf(mdbf.GetFieldValueINT(ids[col]));
			} else {
				v = mdbf.GetFieldValueString(ids[col]);
			}

			oneItem.put(k, v);
		}
		// Read from the record that Goto(id) selected, so after loadListData runs, mmlb holds
		// field 36 of the last record copied.
		mmlb = mdbf.GetFieldValueINT(36);
		
		return oneItem;
	}
}
