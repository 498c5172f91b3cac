/*
 * Lists the items of the column held in HomePageActivity2.the_jcrs, asking the info server for 30
 * items at a time with Request21 and adding each reply's records to the end of items. onResume
 * empties the list and starts again from 0. The scroll listener asks for the next page when
 * scrolling stops on the last row, and counter, the number of records received so far, gives the
 * start of that page. On the first page the list jumps to HomePageActivity2.savePosition when that
 * row has already arrived.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.JCRS;
import obnonia.qlmobile.model.JCRS_SUB;
import obnonia.qlmobile.net.QS_NetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Items of the column chosen on the client portal (HomePageActivity2.the_jcrs), paged from the
 * info server; a tap opens the item's address in the browser.
 */
public class JCRS_SubActivity extends BaseActivity {
	private int startPos = 0;
	private int count = 30;
	/**
	 * The total of records from all replies since the last reset; every record is appended to
	 * items, so it always equals items.size().
	 */
	private int counter = 0;
	private int lastPos = 0;
	/**
	 * Stays false until the first request made by the scroll listener, and it controls the jump to
	 * savePosition.
	 */
	private boolean isDrag = false;

	private TextView title;
	private ListView listview;
	private JCRSSubAdapter adapter;
	private ArrayList<JCRS_SUB> items = new ArrayList<JCRS_SUB>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiji_jcrs_sub);
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Replies are handled here first, and then the base handler processes them.
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the column may differ from the last visit, so the list starts over
		JCRS jcrs = HomePageActivity2.the_jcrs;
		title.setText(jcrs.lmmc);
		items.clear();
		adapter.notifyDataSetChanged();
		counter = 0;
		startPos = 0;
		isDrag = false;
		Request21(startPos, count);
	}

	@Override
	protected void initViews() {
		super.initViews();
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyApp.mTabHost.Back();
			}
		});
		title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new JCRSSubAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doOpenExplorer(items.get(position).addr);
			}
		});
		listview.setOnScrollListener(onScrollListener);
	}

	private void doHandleMessage(Message msg) {
		switch (msg.what) {
		case 100:
		case 101:
			// Only replies with arg1 21 are parsed, and the progress indicator closes after the
			// rows have been added.
			if (msg.arg1 == 21) {
				doCommand21(msg);
				closeProgress();
			}
			break;
		}
	}

	private void Request21(int start, int count) {
		showProgress();
		JCRS jcrs = HomePageActivity2.the_jcrs;
		// The info handler is set again before every request, so the reply reaches this screen's
		// handler.
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request21(mMyApp.mInfoClass, mMyApp.m_AccountInfo.QS_Passport,
				jcrs.lmid, jcrs.additional, start, count, "");
	}

	private void doCommand21(Message msg) {
		MDBF bf = (MDBF) msg.obj;
		int num = bf.GetRecNum();
		// For example, a first reply with 30 records makes counter 30, so the next page starts at
		// 30; a reply with 12 more records makes it 42.
		counter += num;
		for (int i = 0; i < num; i++) {
			// The record cursor has to move to row i before any field of that row is read.
			bf.Goto(i);
			JCRS_SUB its = new JCRS_SUB();
			its.title = bf.GetFieldValueString(23);
			its.addtional = bf.GetFieldValueString(36);
			its.time = bf.GetFieldValueString(20);
			its.date = bf.GetFieldValueString(21);
			its.btlb = bf.GetFieldValueINT(62);
			its.addr = bf.GetFieldValueString(50);
			items.add(its);
		}
		adapter.notifyDataSetChanged();
		// only the first page jumps to the row tapped on the portal
		if (!isDrag && HomePageActivity2.savePosition < items.size()) {
			listview.setSelection(HomePageActivity2.savePosition);
		}
	}

	OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The index of the last visible row; for example, a first visible row of 20 with 10
			// rows visible gives 29.
			lastPos = (firstVisibleItem + visibleItemCount) - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// the next page is asked for once scrolling stops on the last row
			if (scrollState == SCROLL_STATE_IDLE && !isShowing() && lastPos == adapter.getCount() - 1) {
				isDrag = true;
				startPos = counter;
				Request21(startPos, count);
			}
		}
	};

	class JCRSSubAdapter extends BaseAdapter {
		private Context context;

		JCRSSubAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.shiji_jcrs_sub_body, null);
			}
			// Each row shows the title on its first line and the formatted date and time on its
			// second.
			JCRS_SUB item = items.get(position);
			((TextView) convertView.findViewById(R.id.simple_item_0)).setText(item.title);
			((TextView) convertView.findViewById(R.id.simple_item_1)).setText(
					ViewTools.formatDate(item.date) + " " + ViewTools.formatTime(item.time));
			return convertView;
		}
	}
}
