/*
 * Shows the application's index list in seven columns: code and name, price, change and change
 * rate, volume and amount, high and low, lb, and a TrendMiniView. The rows live in
 * mMyApp.getIndexDataList(), which the network requests fill in place, and the handler redraws the
 * adapter when a reply arrives. After a reply with what 100 and arg1 12, the handler also requests
 * the mini trends for the same window of rows. Only the rows on screen are requested: the scroll
 * listener records the first visible row and the visible count, and these become mStartPos and
 * mRequestNum once scrolling stops. Column widths are worked out again when the orientation has
 * changed since the last layout.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.TrendMiniView;

/**
 * 指数列表: the application's index list with quotes and a mini trend per row, requested for the
 * rows on screen.
 */
public class IndexListActivity extends BaseActivity {
	/**
	 * A cell with two lines joins its parts with this separator, and setText colours the part on
	 * each side differently.
	 */
	private static final String split = "\n";
	/**
	 * The number of columns; tv, widths and the row's cells all have exactly this many entries.
	 */
	private static final int cols = 7;

	private String[] titles;
	private int[] widths;
	private ListView listview;
	private TextView[] tv;
	private IndexListAdapter adapter;

	/**
	 * mShowNum and mVisiblePos change on every scroll callback but are copied into the request
	 * values only when scrolling stops, so a fling produces a single request.
	 */
	private int mShowNum = 0;
	private int mVisiblePos = 0;
	/**
	 * Used for the first request before any scroll has been reported, so the first request covers
	 * rows 0 to 11.
	 */
	private int mRequestNum = 12;
	private int mStartPos = 0;
	private int textSize = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexlist);

		// Replies with what 100 and 101 are handled the same way, except that only 100 requests
		// the mini trends; arg1 13 only redraws, and super.handleMessage runs for every message.
		mHandler = new MyHandler(this){
			public void handleMessage(Message msg){
				switch (msg.what){
				case 100:
				case 101:
					switch (msg.arg1){
					case 12:
						adapter.notifyDataSetChanged();
						closeProgress();
						// the quote reply is followed by the mini trends of the same rows
						if (msg.what == 100)
							globalNetProcess.RequestSimpleTrendData(mMyApp.mNetClass, mMyApp.getIndexDataList(), mStartPos, mRequestNum, 21);
						break;
					case 13:
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		initMF();
		initViews();
		setHeaderStyle();
		adapter = new IndexListAdapter(this);
		listview.setAdapter(adapter);
		// Adapter positions are indexes into the shared list, so the tapped stock is copied into
		// the current stock data before the view changes.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tagLocalStockData stockinfo = mMyApp.getCurrStockData();
				stockinfo.copy(mMyApp.getIndexDataList().get(position));
				mMyApp.mTabHost.changeToStockInfoView(21);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mRequestNum = mShowNum;
					mStartPos = mVisiblePos;
					RequestIndexList(mStartPos, mRequestNum);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mOrientation is set by initMF, so a rotation while this screen was away recomputes the
		// widths and the header before the rows are redrawn.
		if (mOrientation != getResources().getConfiguration().orientation){
			initMF();
			setHeaderStyle();
			adapter.notifyDataSetChanged();
		}
		// Set on every resume; the request then refreshes whatever window was last shown.
		QLMobile.pageId = 21;
		showProgress();
		RequestIndexList(mStartPos, mRequestNum);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The main handler set by RequestIndexList is cleared on pause; each request sets it
		// again.
		mMyApp.setMainHandler(null);
	}

	public void Refresh(){
		super.Refresh();
		RequestIndexList(mStartPos, mRequestNum);
	}

	private void RequestIndexList(int start, int num){
		// Both the application and its search adapter are pointed at this handler before each
		// request.
		mMyApp.setMainHandler(mHandler);
		mMyApp.mSearchAdapter.setHandler(mHandler);
		globalNetProcess.RequestIndexList(mMyApp.mNetClass, mMyApp.getIndexDataList(), start, num);
	}

	/**
	 * The first column and the mini trend have fixed widths; the five quote columns share the rest.
	 */
	private void initMF(){
		titles = getResources().getStringArray(R.array.index_titles);
		mOrientation = getResources().getConfiguration().orientation;
		int width0 = ViewTools.dip2px(this, 100);
		int width6 = ViewTools.dip2px(this, 150);
		// For example, a 1280 px view at density 1.5 has width0 = 150 and width6 = 225, so each of
		// the five middle columns is (1280 − 375) / 5 = 181 px, with the remainder dropped.
		int width = (mMyApp.mViewWidth - width0 - width6) / 5;
		widths = new int[]{width0, width, width, width, width, width, width6};
	}

	protected void initViews() {
		super.initViews();
		listview = (ListView) findViewById(R.id.listview);
		listview.setDividerHeight(0);
		tv = new TextView[cols];
		tv[0] = (TextView)findViewById(R.id.simple_item_0);
		tv[1] = (TextView)findViewById(R.id.simple_item_1);
		tv[2] = (TextView)findViewById(R.id.simple_item_2);
		tv[3] = (TextView)findViewById(R.id.simple_item_3);
		tv[4] = (TextView)findViewById(R.id.simple_item_4);
		tv[5] = (TextView)findViewById(R.id.simple_item_5);
		tv[6] = (TextView)findViewById(R.id.simple_item_6);
	}

	private void setHeaderStyle(){
		for (int i = 0; i < tv.length; i++) {
			// The header cells get the same widths as the row cells in getView, which keeps the
			// columns lined up.
			tv[i].setLayoutParams(new LayoutParams(widths[i], LayoutParams.FILL_PARENT));
			tv[i].setText(titles[i]);
			tv[i].setTextColor(Color.WHITE);
			tv[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

	class IndexListAdapter extends BaseAdapter {
		private Context context;

		IndexListAdapter(Context context){
			this.context = context;
		}

		public int getCount() {
			// The count follows the shared list, so the rows grow and shrink with it after
			// notifyDataSetChanged.
			return mMyApp.getIndexDataList().size();
		}

		public Object getItem(int position) {
			return mMyApp.getIndexDataList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every cell's width, text and colour are set again on each call
			// and nothing carries over from the previous stock.
			if (convertView == null){
				convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
						).inflate(R.layout.row_simple_list_item_5_for_index, null);
			}
			tagLocalStockData stock = mMyApp.getIndexDataList().get(position);
			View[] cells = new View[cols];
			cells[0] = convertView.findViewById(R.id.simple_item_0);
			cells[1] = convertView.findViewById(R.id.simple_item_1);
			cells[2] = convertView.findViewById(R.id.simple_item_2);
			cells[3] = convertView.findViewById(R.id.simple_item_3);
			cells[4] = convertView.findViewById(R.id.simple_item_4);
			cells[5] = convertView.findViewById(R.id.simple_item_5);
			cells[6] = convertView.findViewById(R.id.simple_item_6);
			for (int i = 0; i < cols; i++) {
				// The params are cast to LinearLayout.LayoutParams, so the row layout must place
				// its cells in a LinearLayout.
				LayoutParams params = (LayoutParams) cells[i].getLayoutParams();
				params.width = widths[i];
				cells[i].setLayoutParams(params);
			}
			// The same colour is used for both lines of the price cell.
			int color = ViewTools.getColor(stock.zd);
			setText(cells[0], stock.code + split + stock.name, 0xffeeec81, 0xff38bbff);
			setText(cells[1], ViewTools.getStringByPrice(stock.now, stock.now, stock.pricedot), color, color);
			((TextView)cells[2]).setBackgroundResource(ViewTools.getBackground(stock.zd));
			setText(cells[2], ViewTools.getStringByPrice(stock.zd, stock.now, stock.pricedot) + split
					+ ViewTools.getZDF(stock.zdf, stock.now, true, true), Color.WHITE, Color.WHITE);
			// Volume uses the stock's own unit, while amount always uses 100.
			setText(cells[3], ViewTools.getStringByVolume(stock.volume, stock.market, stock.unit, 6, false) + split
					+ ViewTools.getStringByVolume(stock.amount, stock.market, 100, 6, false), 0xff38bbff, 0xffeeec81);
			setText(cells[4], ViewTools.getStringByPrice(stock.high, stock.now, stock.pricedot) + split
					+ ViewTools.getStringByPrice(stock.low, stock.now, stock.pricedot),
					ViewTools.getColor(stock.high, stock.yesterday), ViewTools.getColor(stock.low, stock.yesterday));
			setText(cells[5], ViewTools.getStringByInt(stock.lb, 2, 10000, true), 0xffeeec81, 0xffeeec81);
			((TrendMiniView)cells[6]).setStockData(stock);
			return convertView;
		}

		/**
		 * Text without the separator gets color1 only; text with it goes to highlightColorSize
		 * with both colours and textSize for both parts.
		 */
		private void setText(View cell, String text, int color1, int color2) {
			TextView view = (TextView) cell;
			view.setGravity(Gravity.CENTER);
			if (text.indexOf(split) < 0) {
				view.setText(text);
				view.setTextColor(color1);
			} else {
				view.setText(ViewTools.highlightColorSize(split, text, color1, color2, textSize, textSize));
			}
		}
	}
}
