/*
 * Full-screen list of one trade record's fields. The title comes from the "Title" intent extra,
 * and the rows come from the application's shared detail tags and detail map. Each row pairs an
 * orange name with a black value. Leaving through the back button or through destruction sets the
 * application's mTradeNotRequestFlag to true. TradeActivity clears that flag again on the next tab
 * switch.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

public class TradeDetailActivity extends Activity 
{
	public static final String TAG = "TradeDetailActivity";
	Context mContext;
	QLMobile mMyApp;
	private Button		m_btn_Back;
	
	public ListView						mListView;
	public AdapterView.OnItemClickListener 	mListItemClickListener;
	public TradeListAdapter 				mListAdapter;
	public ArrayList<TradeListItemView.ListData> mListDatas;
	
	private View.OnClickListener mBtnBackListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The flag is set before finish(), and onDestroy sets it again.
			mMyApp.mTradeNotRequestFlag = true;
			Log.d(TAG, "mBtnBackListener  NotRequestFlag = " + mMyApp.mTradeNotRequestFlag);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is applied
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.trade_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_setting);
		TextView Title = (TextView)findViewById(R.id.title);
		// The starting intent must carry extras with a "Title" string.
		String titleName = this.getIntent().getExtras().getString("Title");
		Title.setText(titleName);
		
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		
		m_btn_Back  = (Button)findViewById(R.id.button_back);
		m_btn_Back.setOnClickListener(mBtnBackListener);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDivider(null);
		mListDatas = new ArrayList<TradeListItemView.ListData>();
		// The rows are filled before the adapter is built over the same list.
		loadListData();
		mListAdapter = new TradeListAdapter(mMyApp, mContext, null, mListView, mListDatas, 20);
		mListView.setAdapter(mListAdapter);
		mListAdapter.showLoading(false);
	}
		
	@Override
	protected void onDestroy()	
	{
		super.onDestroy();
		mMyApp.mTradeNotRequestFlag = true;
		Log.d(TAG, "onDestroy  NotRequestFlag = " + mMyApp.mTradeNotRequestFlag);
	}
	
	protected void loadListData()
	{
		mListDatas.clear();

		// A non-empty tag array fixes both the row order and which fields appear. Each tag is
		// looked up in the map, and a tag missing from the map gives a null value.
		if( mMyApp.mDetailTag.length > 0 )
		{
			for( int i = 0; i < mMyApp.mDetailTag.length; i++ )
			{
				tagDetailItem item = new tagDetailItem();
				item.name = mMyApp.mDetailTag[i].toString();
				item.value = mMyApp.mDetailDatas.get(item.name);
				
				TradeListItemView.ListData			UnitData; 
				UnitData = new TradeListItemView.ListData();
				// Name and value columns are both 105 wide.
				UnitData.addListField(item.name, 105, Trade_Define_UI.COLOR_TXT_LISTHEADER_ORANGE);
				UnitData.addListField(item.value, 105, Trade_Define_UI.COLOR_TXT_LISTITEM_BLACK);
				mListDatas.add(UnitData);
			}
		}
		else
		{
		   // Without tags, every map entry is shown in the map's own iteration order.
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
