/*
 * Shows a service-center screen with a row of segment buttons built from HomePageActivity2's
 * shared button list. When the first entry's id is -1 and segment 0 is selected, it shows a paged,
 * chat-style list of records fetched over the network; every other segment loads its url in the
 * WebView. onCreate builds the views and requests the first page, and the replies come back
 * through mHandler to doCommand30, which turns each record into two ChatMessage rows for
 * ChattingAdapter. onResume rebuilds the buttons and reads the selected index and url from
 * HomePageActivity2's static fields, so those must already be filled. Scrolling to the last row
 * while idle requests the next page, starting at the running record count.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.ChatMessage;
import obnonia.qlmobile.net.QS_NetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MyWebChromeClient;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.ButtonGroupListView;

public class ServiceActivity extends BaseActivity {
	/**
	 * Shared list taken from HomePageActivity2 and reread on every createSelector call.
	 */
	private ArrayList<HomePageActivity2.ButtomGroupData> buttomList;
	/**
	 * One entry per button, in button order; when entry 0 has id -1, segment 0 shows the record
	 * list.
	 */
	private ArrayList<ButtonGroupListView.IconText> iconTextList = null;

	/**
	 * Set when a page is requested by scrolling to the end, so doCommand30 leaves the scroll
	 * position alone; initValues clears it.
	 */
	private boolean isDrag = false;
	/**
	 * Index into btns of the shown segment; oldPosition holds the last applied index so a click on
	 * the same segment does nothing.
	 */
	private int selectedPosition = 0;
	private int oldPosition = selectedPosition;

	/**
	 * startPos is the record offset of the next request, count is the page size, and lastPos is
	 * the last visible row index kept by onScroll.
	 */
	private int startPos = 0;
	private int count = 30;
	private int lastPos = 0;

	private String url;

	private LinearLayout selections;
	private ListView listview;
	private TextView emptyView;
	private WebView webview;
	private TextView tv_0, tv_1, tv_2;

	/**
	 * Parallel to iconTextList and rebuilt by createSelector; initSelectorValues indexes it, so
	 * createSelector must run first.
	 */
	private Button[] btns;

	private ChattingAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiji_service_center);
		mContext = this;
		// Request30 registers this handler as the info handler, so network replies arrive here.
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(android.os.Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		initViews();
		// The first page is requested at offset 0; the reply can land before or after onResume has
		// chosen a segment.
		Request30(startPos, count);
	}

	@SuppressWarnings("deprecation")
	private void doHandleMessage(Message msg) {
		// Codes 100 and 101 are handled alike and routed by arg1; only arg1 30 is handled, and it
		// also closes the progress shown by Request30.
		switch (msg.what) {
		case 100:
		case 101:
			switch (msg.arg1) {
			case 30:
				doCommand30(msg);
				closeProgress();
				break;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		createSelector();
		// The selection is only refreshed when buttons exist. When entry 0 has id -1, the home
		// index is shifted by one: for example, home index 2 becomes 3 here.
		if (iconTextList != null && iconTextList.size() > 0) {
			if (iconTextList.get(0).getId() == -1) {
				selectedPosition = HomePageActivity2.selectedPosition + 1;
			} else {
				selectedPosition = HomePageActivity2.selectedPosition;
			}
		}
		// Syncing oldPosition means a click on the segment now shown is ignored.
		oldPosition = selectedPosition;
		url = HomePageActivity2.url;
		initValues();
	}

	@Override
	protected void initViews() {
		super.initViews();
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		createAccountInfo();
		selections = (LinearLayout) findViewById(R.id.selections);
		listview = (ListView) findViewById(R.id.service_listview);
		adapter = new ChattingAdapter(this, messages);
		listview.setAdapter(adapter);
		listview.setSelector(R.drawable.list_select_bg);
		listview.setOnScrollListener(onScrollListener);
		webview = (WebView) findViewById(R.id.service_webview);
		// 0 is fully transparent, so the layout behind the page shows through.
		webview.setBackgroundColor(0);

		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		emptyView = (TextView) findViewById(R.id.emptyView);
	}

	/**
	 * Fills the three header labels from the account info in white; resetPage later refreshes only
	 * their text.
	 */
	private void createAccountInfo() {
		tv_0 = (TextView) findViewById(R.id.simple_tv_0);
		tv_1 = (TextView) findViewById(R.id.simple_tv_1);
		tv_2 = (TextView) findViewById(R.id.simple_tv_2);
		tv_0.setText(mMyApp.m_AccountInfo.ZJZH);
		tv_1.setText(mMyApp.m_AccountInfo.YYB_name);
		tv_2.setText(mMyApp.m_AccountInfo.Service_type_name);
		tv_0.setTextColor(Color.WHITE);
		tv_1.setTextColor(Color.WHITE);
		tv_2.setTextColor(Color.WHITE);
	}

	/**
	 * Used after a re-login so the header and buttons reflect the new account.
	 */
	private void resetPage() {
		tv_0.setText(mMyApp.m_AccountInfo.ZJZH);
		tv_1.setText(mMyApp.m_AccountInfo.YYB_name);
		tv_2.setText(mMyApp.m_AccountInfo.Service_type_name);
		createSelector();
	}

	@SuppressWarnings("deprecation")
	private void createSelector() {
		// Old buttons are removed first, so repeated onResume calls do not stack duplicate rows.
		selections.removeAllViews();
		buttomList = HomePageActivity2.buttomList;
		if (iconTextList == null) {
			iconTextList = new ArrayList<ButtonGroupListView.IconText>();
		} else {
			iconTextList.clear();
		}
		for (int i = 0; i < buttomList.size(); i++) {
			HomePageActivity2.ButtomGroupData instance = buttomList.get(i);
			// IconText is an inner class of ButtonGroupListView, so it needs an enclosing
			// instance; a null HomePageActivity2.layout_0_listview throws NullPointerException
			// here.
			ButtonGroupListView.IconText iconText = HomePageActivity2.layout_0_listview.new IconText(
					instance.style, instance.url, instance.tubiao,
					instance.text);
			iconTextList.add(iconText);
		}

		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 on every button splits the row width equally.
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER;
		int count = iconTextList.size();
		btns = new Button[count];
		for (int i = 0; i < count; i++) {
			ButtonGroupListView.IconText instance = iconTextList.get(i);
			Button child = new Button(this);
			child.setId(instance.getId());
			// The tag packs "index|url", e.g. index 2 with url u gives "2|u"; the click listener
			// splits it back on '|'.
			child.setTag(i + "|" + instance.getUrl());
			child.setText(instance.getText());
			child.setTextColor(Color.BLACK);
			child.setTextSize(15);
			// With a single button, the i == 0 branch wins. initSelectorValues replaces these
			// backgrounds right after.
			if (i == 0) {
				child.setBackgroundResource(R.drawable.sh_trade_bt1);
			} else if (i == count - 1) {
				child.setBackgroundResource(R.drawable.sh_trade_bt3);
			} else {
				child.setBackgroundResource(R.drawable.sh_trade_bt2);
			}
			child.setOnClickListener(listener);
			btns[i] = child;
			selections.addView(child, params);
		}
	}

	/**
	 * Handles a pending re-login reset, repaints the segment states, then shows either the list or
	 * the WebView.
	 */
	private void initValues() {
		isDrag = false;
		// The re-login flag is consumed once: rows, counter and startPos are cleared and the first
		// page is fetched again.
		if (mMyApp.isReLogin_for_ServicePage) {
			mMyApp.isReLogin_for_ServicePage = false;
			resetPage();
			messages.clear();
			adapter.setChatMessages(messages);
			adapter.notifyDataSetChanged();
			counter = 0;
			startPos = 0;
			Request30(startPos, count);
		}
		initSelectorValues();
		if (iconTextList != null && iconTextList.size() > 0) {
			if ((selectedPosition == 0) && (iconTextList.get(0).getId() == -1)) {
				listview.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				initListView();
				// counter 0 means no records have arrived yet; doCommand30 hides the empty view
				// once a non-empty page comes in.
				if (counter == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				webview.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				initWebView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webview != null) {
			webview.stopLoading();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void doBack() {
		mMyApp.mTabHost.Back();
	}

	/**
	 * Parses the button tag; only a different index updates url and reapplies the view, and
	 * oldPosition is set afterwards.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] datas = ((String) v.getTag()).split("\\|");
			selectedPosition = Integer.parseInt(datas[0]);
			if (oldPosition != selectedPosition) {
				url = datas[1];
				initValues();
				oldPosition = selectedPosition;
			}
		}
	};

	/**
	 * The selected button gets the highlighted left, middle or right background and black text,
	 * and the rest get plain ones and white text. For example, with three buttons and selection 1:
	 * seg_left, seg_mid_h, seg_right.
	 */
	@SuppressWarnings("deprecation")
	private void initSelectorValues() {
		for (int i = 0; i < btns.length; i++) {
			if (selectedPosition == i) {
				if (selectedPosition == 0) {
					btns[selectedPosition]
							.setBackgroundResource(R.drawable.seg_left_h);
				} else if (selectedPosition == btns.length - 1) {
					btns[selectedPosition]
							.setBackgroundResource(R.drawable.seg_right_h);
				} else {
					btns[selectedPosition]
							.setBackgroundResource(R.drawable.seg_mid_h);
				}
				btns[selectedPosition].setTextColor(Color.BLACK);
			} else {
				if (i == 0) {
					btns[i].setBackgroundResource(R.drawable.seg_left);
				} else if (i == btns.length - 1) {
					btns[i].setBackgroundResource(R.drawable.seg_right);
				} else {
					btns[i].setBackgroundResource(R.drawable.seg_mid);
				}
				btns[i].setTextColor(Color.WHITE);
			}
		}
	}

	private void initListView() {
		setSelection();
	}

	private void initWebView() {
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.requestFocus();
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled without calling the superclass.
		return false;
	}

	// /////////////////////////////// ListView
	// //////////////////////////////////
	private int counter = 0;
	/**
	 * Holds all rows, two per record; the adapter keeps this same list reference.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();

	/**
	 * Shows progress, points replies at mHandler and asks for count records starting at record
	 * start.
	 */
	private void Request30(int start, int count) {
		showProgress();
		mMyApp.setInfoHandler(mHandler);
		QS_NetProcess.Request30(mMyApp.mInfoClass,
				mMyApp.m_AccountInfo.QS_Passport, start, count);
	}

	/**
	 * Each record yields a direction-1 row (title, content and date/time from fields 23, 24, 21,
	 * 20) followed by a direction-0 row (content and date/time from fields 59, 60, 61).
	 */
	private void doCommand30(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		int num = mdbf.GetRecNum();
		// counter counts records, not rows: a 30-record page adds 30 here and 60 rows to messages,
		// and the next page starts at counter.
		counter += num;
		for (int i = 0; i < num; i++) {
			mdbf.Goto(i);
			ChatMessage instance = new ChatMessage();
			instance.direction = 1;
			instance.title = mdbf.GetFieldValueString(23);
			instance.content = mdbf.GetFieldValueString(24);
			String date = ViewTools
					.formatDate(mdbf.GetFieldValueString(21));
			String time = ViewTools
					.formatTime(mdbf.GetFieldValueString(20));
			instance.dateTime = date + " " + time;
			messages.add(instance);

			instance = new ChatMessage();
			instance.direction = 0;
			instance.content = mdbf.GetFieldValueString(59);
			date = ViewTools
					.formatDate(mdbf.GetFieldValueString(60));
			time = ViewTools
					.formatTime(mdbf.GetFieldValueString(61));
			instance.dateTime = date + " " + time;
			messages.add(instance);
		}
		if (num != 0) {
			emptyView.setVisibility(View.GONE);
		}
		adapter.setChatMessages(messages);
		adapter.notifyDataSetChanged();
		if (!isDrag) {
			// Two rows per record, so savePosition 5 selects row 10, the first row of the sixth
			// record.
			listview.setSelection(HomePageActivity2.savePosition * 2);
		}
	}

	private void setSelection() {
		// Selects only when the list already has child views laid out.
		if (listview.getChildCount() > 0) {
			listview.setSelection(HomePageActivity2.savePosition * 2);
		}
	}

	OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first visible row 10 with 8 visible gives lastPos 17.
			lastPos = (firstVisibleItem + visibleItemCount) - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// The next page is requested only when scrolling has stopped, no progress is
				// showing, and the last visible row is the adapter's last row.
				if (!isShowing() && (lastPos == adapter.getCount() - 1)) {
					isDrag = true;
					startPos = counter;
					Request30(startPos, count);
				}
			}
		}

	};

	/**
	 * Renders the chat rows with one of two layouts chosen by each message's direction.
	 */
	public class ChattingAdapter extends BaseAdapter {

		protected static final String TAG = "ChattingAdapter";
		private Context context;
		private List<ChatMessage> chatMessages;

		/**
		 * Swaps the backing list; callers follow it with notifyDataSetChanged.
		 */
		public void setChatMessages(List<ChatMessage> chatMessages) {
			this.chatMessages = chatMessages;
		}

		public ChattingAdapter(Context context, List<ChatMessage> data) {
			this.context = context;
			this.chatMessages = data;
		}

		@Override
		public int getCount() {
			return chatMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return chatMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage entity = chatMessages.get(position);
			ViewHolder holder;
			// A recycled view is reused only if its holder's flag matches this row's direction;
			// otherwise the layout for that direction is inflated.
			if (convertView == null
					|| (holder = (ViewHolder) convertView.getTag()).flag != entity
							.getDirection()) {
				holder = new ViewHolder();
				if (entity.getDirection() == 0) {
					holder.flag = 0;
					convertView = LayoutInflater.from(context).inflate(
							R.layout.chatting_item_from, null);
				} else {
					holder.flag = 1;
					convertView = LayoutInflater.from(context).inflate(
							R.layout.chatting_item_to, null);
				}

				// The title view exists in only one of the layouts; a null title later selects the
				// unlabeled text format.
				View temp = convertView.findViewById(R.id.chatting_title);
				if (temp != null) {
					holder.title = (TextView) temp;
				} else {
					holder.title = null;
				}
				holder.content = (TextView) convertView
						.findViewById(R.id.chatting_content);
				holder.dateTime = (TextView) convertView
						.findViewById(R.id.chatting_dateTime);
				convertView.setTag(holder);
			}
			// Rows with a title view get label prefixes, and an empty title or content is replaced
			// by a placeholder.
			if (holder.title != null) {
				holder.title.setText("标题："
						+ ((entity.title.length() > 0) ? entity.title
								: "（无）"));
				holder.content
						.setText("内容："
								+ ((entity.content.length() > 0) ? entity
										.content : "（无）"));
				holder.dateTime.setText(entity.dateTime);
			} else {
				holder.content
						.setText(((entity.content.length() > 0) ? entity
								.content : "（无）"));
				holder.dateTime.setText(entity.dateTime);
			}
			return convertView;
		}

		/**
		 * Caches the row's views; flag records which layout was inflated (0 or 1).
		 */
		class ViewHolder {
			TextView title;
			TextView content;
			TextView dateTime;
			int flag;
		}
	}

	// /////////////////////////////// WebView
	// //////////////////////////////////
	public class MyWebViewClient extends WebViewClient {

		/**
		 * Logs the url, loads it in the same WebView and returns true.
		 */
		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			L.i("shouldOverviewUrlLoading");
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			L.i("onPageStarted");
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			L.i("onPageFinished");
			closeProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			L.i("onReceivedError");
			closeProgress();
		}
	}
}
