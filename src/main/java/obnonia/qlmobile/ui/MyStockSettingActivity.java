/*
 * Lets the user reorder, delete and add entries in the saved stock list held by mMyApp, and saves
 * the list when leaving. onResume wraps the app's current list in DraggableArrayAdapter and hooks
 * DraggableListView's drop and delete callbacks to doDrop and doDelete. Those methods change the
 * list through mMyApp and then call doFlush to redraw it. New stocks arrive either from a tapped
 * search row through onSearchItemClick or as message 80 from the search adapter. The back button
 * writes the list with SaveMyStockData before returning through the tab host.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.view.DraggableListView;

public class MyStockSettingActivity extends BaseActivity {

	private final static String tag = "MyStockSettingActivity";

	private ArrayList<tagLocalStockData> stockList;
	private DraggableArrayAdapter adapter = null;
	private DraggableListView mListView;

	/**
	 * initViews gives this listener only to the back button.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				doCompleted();
				break;
			default:
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mystocksetting);

		// Message 80 carries a PublicData.STOCKINFO. The rows are redrawn and the search text
		// cleared only when addToMyStock returns 0. Every other code falls through to MyHandler.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 80:
					PublicData.STOCKINFO data = (PublicData.STOCKINFO) msg.obj;
					if (addToMyStock(data) == 0) {
						doFlush();
						mMyApp.popupSearch.clearText();
					}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}

		};

		initViews();
		
	}

	@Override 
	protected void initViews() {

		 super.initViews();
		 
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(listener);

		 mListView = (DraggableListView) findViewById(R.id.draggable_list);

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "==============onResume==================");
		
		 // The adapter and drop listener are rebuilt on every resume, so the rows show the list
		 // mMyApp holds at that moment.
		 stockList = mMyApp.getMyStockList();
		 adapter = new DraggableArrayAdapter(this, stockList);
		 mListView.setAdapter(adapter);
		 mListView.setDropListener(onDrop);

		QLMobile.pageId = 30;

		// Clearing the main handler and handing mHandler to the search adapter sends search
		// selections to this screen while it is in front.
		mMyApp.setMainHandler(null);
		
		mMyApp.mSearchAdapter.setHandler(mHandler);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void doDrop(int from, int to) {
		mMyApp.MoveMyStock(from, to);
		doFlush();
	}

	/**
	 * The stock is looked up before the dialog opens so that its code and name can be shown. It is
	 * removed only if the user confirms; cancelling leaves the list unchanged.
	 */
	private void doDelete(int index) {
		tagLocalStockData stockData = mMyApp.getMyStock(index);

		String prompt = "删除 " + stockData.code + " " + stockData.name + " ?";

		new AlertDialog.Builder(MyStockSettingActivity.this).setTitle("确认")
				.setMessage(prompt).setCancelable(true)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.RemoveFromMyStock(index);
						doFlush();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Skips the base class key handling and reports every key as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Redraws all rows and selects the last one; for an empty list the position passed is -1.
	 */
	private void doFlush() {
		adapter.notifyDataSetChanged();
		mListView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Row ids are plain positions, so they change whenever rows are moved or removed.
	 */
	class DraggableArrayAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<tagLocalStockData> models;

		DraggableArrayAdapter(Context context, ArrayList<tagLocalStockData> models) {
			this.context = context;
			this.models = models;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.row_simple_list_item_4, parent, false);
			}
			tagLocalStockData stock = models.get(position);

			TextView code = (TextView) row.findViewById(R.id.code);
			code.setText(stock.code);

			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(stock.name);

			return row;
		}

		@Override
		public int getCount() {
			return (models.size());
		}

		@Override
		public Object getItem(int position) {
			return (models.get(position));
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

	}

	/**
	 * The tapped search row stores the stock code as the code view's tag and a byte array as the
	 * name view's tag. The first two bytes of that array become market and zqlb. The add result
	 * always goes to showToast, but the list is redrawn only when the result is 0.
	 */
	@Override
	public void onSearchItemClick(View v, int position) {

		TextView code = (TextView) v.findViewById(R.id.item_code);
		TextView name = (TextView) v.findViewById(R.id.item_name);

		byte[] tag = (byte[]) name.getTag();
		PublicData.STOCKINFO data = new PublicData.STOCKINFO();

		data.code = (String) code.getTag();
		data.name = name.getText().toString();
		data.market = tag[0];
		data.zqlb = tag[1];

		int result = mMyApp.AddtoMyStock(data);
		if (result == 0)
			doFlush();
		mMyApp.showToast(result, 1);
		mMyApp.popupSearch.clearText();
	}

	private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() {

		@Override
		public void drop(int from, int to) {

			doDrop(from, to);

		}

		@Override
		public void onDeleteClicked(int index) {
			doDelete(index);

		}

	};

	/**
	 * Saving before going back keeps the edits after the screen is left.
	 */
	private void doCompleted() {
		mMyApp.SaveMyStockData();
		mMyApp.mTabHost.Back();
	}

}
