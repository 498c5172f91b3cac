/*
 * Feeds stock search results to a list and lets each row post a chosen stock to a handler.
 * ArrayFilter runs on the filter's worker thread and searches the stock dictionaries of markets 1,
 * 2 and 3 in that order, stopping once RESULT_MAX matches are collected; publishResults then swaps
 * in the new list and notifies the view. getView binds each DIC_STOCKINFO to a search_list_item
 * row. The row's add button sends message 80 carrying a STOCKINFO through the handler given to
 * setHandler, so setHandler must run before any row is clicked.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData.DIC_STOCKINFO;
import obnonia.qlmobile.data.PublicData.STOCKINFO;
import obnonia.qlmobile.data.PublicData.STOCK_DIC;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.ui.MyHandler;

public class SearchAdapter<T> extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	/**
	 * Null until setObjects is called or the first filter result is published; getCount treats
	 * null as an empty list.
	 */
	private List<DIC_STOCKINFO> mObjects;
	private QLMobile mMyApp;
	private ArrayFilter mFilter;
	private MyHandler handler;
	/**
	 * Caps the combined result count across all three markets, not each market separately.
	 */
	private final int RESULT_MAX = 20;

	public List<DIC_STOCKINFO> getObjects() {
		return mObjects;
	}

	public void setObjects(List<DIC_STOCKINFO> mObjects) {
		this.mObjects = mObjects;
	}

	public SearchAdapter(QLMobile app) {
		this.mMyApp = app;
		mInflater = (LayoutInflater) app
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	public DIC_STOCKINFO getItem(int position) {
		return mObjects.get(position);
	}

	public int getPosition(T item) {
		// Looks up by equals, so an item that is not a DIC_STOCKINFO from the list returns -1.
		return mObjects.indexOf(item);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				R.layout.search_list_item);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		final TextView codeText = (TextView) view.findViewById(R.id.item_code);
		final TextView nameText = (TextView) view.findViewById(R.id.item_name);
		ImageView iv;
		final DIC_STOCKINFO stock = getItem(position);
		// Uses only the first STD.strlen(stock.code) bytes, decoded with the platform default
		// charset.
		final String code = new String(stock.code, 0,
				STD.strlen(stock.code));
		codeText.setText(stock.getMarket()+" "+code);
		final String name = STD.strcpy(stock.name, 0, 8);
		// A stock with an empty name shows its code in the name column.
		if (name.length() < 1)
			nameText.setText(code);
		else
			nameText.setText(name);
		codeText.setTag(code);
		final byte[] tag = { stock.market, stock.zqlb };
		nameText.setTag(tag);
		iv = (ImageView) view.findViewById(R.id.item_add);
		
		// A new listener is bound on every call and captures this row's values, so a recycled row
		// never sends the previous stock.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				STOCKINFO data = new STOCKINFO();
				data.code = (String) code;
				data.name = (String) name;
				data.market = tag[0];
				data.zqlb = tag[1];
				Message mMsg = handler.obtainMessage(80, data);
				handler.sendMessage(mMsg);
			}
		});
		// The first row always gets a fixed highlighted background; the rest use a state selector.
		if (position == 0) {
			view.setBackgroundResource(R.drawable.bg_search_list_h);
		} else
			view.setBackgroundResource(R.drawable.selector_search_list);
		return view;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * 按输入的拼音或代码在各市场码表中查找股票
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// An empty or null prefix yields an empty list instead of every stock.
			if (prefix == null || prefix.length() <= 0) {
				ArrayList<DIC_STOCKINFO> list = new ArrayList<DIC_STOCKINFO>();
				results.values = list;
				results.count = list.size();
			} else {
				// Lower-casing lets upper-case input match the lower-case letter test in isLetter
				// and the pinyin search.
				String prefixString = prefix.toString().toLowerCase();
				byte[] fixStr = prefixString.getBytes();
				List<DIC_STOCKINFO> list = new ArrayList<DIC_STOCKINFO>();
				STOCK_DIC stockDic = mMyApp
						.getStockDicByMarket(1);
				boolean bfinished = false;
				boolean flag = isLetter(fixStr);
				// doByteFilter returns 1 only when the cap is reached, which skips later markets;
				// for example, five matches in market 1 return 0, so market 2 is searched and its
				// matches are appended to the same list.
				if (doByteFilter(stockDic, fixStr, list, flag) > 0) {
					bfinished = true;
				}
				if (!bfinished) {
					stockDic = mMyApp.getStockDicByMarket(2);
					if (doByteFilter(stockDic, fixStr, list, flag) > 0)
						bfinished = true;
				}
				if (!bfinished) {
					stockDic = mMyApp.getStockDicByMarket(3);
					doByteFilter(stockDic, fixStr, list, flag);
				}
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; an empty result invalidates the list instead of just
			// refreshing it.
			mObjects = (List<DIC_STOCKINFO>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		/**
		 * flag为true时按pinyin字段过滤，否则按code字段过滤；结果达到上限时返回1
		 */
		private int doByteFilter(STOCK_DIC stockDic, byte[] fixStr,
				List<DIC_STOCKINFO> list, boolean flag) {
			int count = stockDic.mStockList.size();

			// In pinyin mode, stock.pinyin is read as 6-byte slots (for example, 12 bytes give
			// slots 0 and 6), and a stock is added once, at its first matching slot; stocks with
			// null pinyin are skipped.
			if (flag) {
				for (int i = 0; i < count; i++) {
					DIC_STOCKINFO stock = stockDic.mStockList.get(i);
					if (stock.pinyin != null) {

						for (int j = 0; j < stock.pinyin.length / 6; j++) {
							if (STD.bytechr(stock.pinyin, j * 6, fixStr,
									6) != -1) {
								list.add(stock);
								break;
							}
						}
						if (list.size() >= RESULT_MAX)
							return 1;
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					DIC_STOCKINFO stock = stockDic.mStockList.get(i);
					// Code mode compares the code bytes from offset 0 with a length of 6, and
					// checks the cap after every stock.
					if (STD.bytechr(stock.code, 0, fixStr, 6) != -1) {
						list.add(stock);
					}
					if (list.size() >= RESULT_MAX)
						return 1;

				}
			}
			return 0;
		}

		// 判断输入字串是否拼音输入
		private boolean isLetter(byte[] str) {
			boolean ret = false;
			// Scans up to the first zero byte and returns true as soon as it meets a letter a to z
			// or '*'; for example, "60a" selects pinyin search and "600" selects code search.
			for (int i = 0; i < str.length; i++) {
				if (str[i] == 0)
					break;
				else if ((str[i] >= 'a' && str[i] <= 'z') || str[i] == '*') {
					ret = true;
					break;
				}
			}
			return ret;
		}
	}

	public MyHandler getHandler() {
		return handler;
	}

	public void setHandler(MyHandler handler) {
		this.handler = handler;
	}
}
