/*
 * Dialog form of the trade detail list, titled "详细信息". It builds the same two-column rows from the
 * application's detail tags and detail map, in the same order. The OK button closes it. Unlike
 * TradeDetailActivity, it does not touch the request flag.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class TradeDetailDialog extends Dialog 
{
	private QLMobile						mMyApp;
	private Context							mContext;
	private ListView						mListView;	
	private TradeListAdapter 				mListAdapter;	
	private ArrayList<TradeListItemView.ListData> mListDatas;
	
	private Button		m_btn_OK;
	
	private View.OnClickListener onBtnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Only the OK button is wired to this listener.
			if( v == m_btn_OK )
			{
				dismiss();
			}
		}
	};
	
	/**
	 * Only stores the references; the list is built when Dialog calls onCreate on first show.
	 */
	public TradeDetailDialog(Context context, QLMobile app)
	{
		super(context);

		mMyApp = app;
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trade_detail_dialog);
		setTitle("详细信息");
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDivider(null);
		mListDatas = new ArrayList<TradeListItemView.ListData>();
		// The rows are filled before the adapter is built over the same list.
		loadListData();
		mListAdapter = new TradeListAdapter(mMyApp, mContext, null, mListView, mListDatas, 20);
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(false);
		
		m_btn_OK = (Button)findViewById(R.id.button_ok);
		m_btn_OK.setOnClickListener(onBtnClickListener);		
	}
	
	protected void loadListData()
	{
		mListDatas.clear();

		// With tags, rows follow tag order and values are looked up in the map. Without tags,
		// every map entry is shown in iteration order.
		if( mMyApp.mDetailTag.length > 0 )
		{
			for( int i = 0; i < mMyApp.mDetailTag.length; i++ )
			{
				tagDetailItem item = new tagDetailItem();
				item.name = mMyApp.mDetailTag[i].toString();
				item.value = mMyApp.mDetailDatas.get(item.name);
				
				TradeListItemView.ListData			UnitData; 
				UnitData = new TradeListItemView.ListData();
				UnitData.addListField(item.name, 105, Trade_Define_UI.COLOR_TXT_LISTHEADER_ORANGE);
				UnitData.addListField(item.value, 105, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
				mListDatas.add(UnitData);
			}
		}
		else
		{
		   Set set = mMyApp.mDetailDatas.entrySet();  
		   for (Iterator iter = set.iterator(); iter.hasNext();) 
		   {
		        Map.Entry entry = (Map.Entry) iter.next();
		        Object key = entry.getKey();
		        Object val = entry.getValue(); 
		        
				TradeListItemView.ListData			UnitData; 
				UnitData = new TradeListItemView.ListData();
				UnitData.addListField(key.toString(), 105, Trade_Define_UI.COLOR_TXT_LISTHEADER_ORANGE);
				UnitData.addListField(val.toString(), 105, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
				mListDatas.add(UnitData);
		   }
		}
	}
	
	/**
	 * Holds one name/value pair while a row is built.
	 */
	public class tagDetailItem
	{
		public String		name = new String();
		public String		value = new String();
	}
}
