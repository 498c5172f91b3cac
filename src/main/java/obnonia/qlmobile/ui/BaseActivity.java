/*
 * Base activity that screens extend for shared setup, search, progress and alert handling. On
 * creation it adjusts display metrics and caches the application object, context and resources. It
 * then creates one search popup, stored on the application so every activity shares it. onResume
 * points that popup and the application's current-activity field at whichever activity is in
 * front. Tapping the search button fills the popup from the preference stock list. Picking an
 * entry writes the choice into the application's current stock data and switches the tab view. The
 * proc methods take a Message whose obj carries the error text or result data.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.PopupSearch;

public class BaseActivity extends Activity {
	protected AlertDialog alertDialog;
	private AlertDialog commentDialog;
	public MyHandler mHandler;
	public QLMobile mMyApp;
	public int mOrientation; // 当前屏幕的方向
	private Dialog dialog;
	public Context mContext;
	public Resources resources;
	private ImageButton btnSearch;
	/**
	 * Milliseconds (30 seconds), used by startTimer as both the first delay and the repeat period.
	 */
	private static final long SHOW_TIME = 30000;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewTools.changeMetrics(this);
		mMyApp = (QLMobile) getApplication();
		mContext = this;
		resources = getResources();
		initSearchPopupWindow();
	}

	/**
	 * Call after the content view is set; if the layout has no btn_search view, no click handler
	 * is attached.
	 */
	protected void initViews() {
		btnSearch = (ImageButton) findViewById(R.id.btn_search);
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is rebuilt on every click. Stocks whose market and code are not
					// found in the dictionary are skipped, so five preference stocks with one
					// unknown give four rows.
					List<PublicData.DIC_STOCKINFO> mObjects = new ArrayList<PublicData.DIC_STOCKINFO>();
					PublicData.DIC_STOCKINFO obj;
					int size = mMyApp.getPreferenceStockList().size();

					for (int i = 0; i < size; i++) {
						obj = new PublicData.DIC_STOCKINFO();
						tagLocalStockData stock = mMyApp
								.getPreferenceStockList().get(i);
						obj.market = stock.market;
						obj.zqlb = stock.zqlb;
						PublicData.DIC_STOCKINFO info = mMyApp.getStockInDic(
								stock.market, stock.code);
						if (info == null) {
							continue;
						}
						obj.name = info.name;
						// The code string is stored as bytes in the platform default charset.
						obj.code = stock.code.getBytes();
						mObjects.add(obj);
					}
					mMyApp.mSearchAdapter.setObjects(mObjects);
					mMyApp.popupSearch.showAsDropDown(v, 0, 0);
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The popup lives on the application, so its parent must follow the activity now in front.
		if (mMyApp.popupSearch != null) {
			mMyApp.popupSearch.setParent(this);
		}
		mMyApp.mBaseActivity=this;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewTools.changeMetrics(this);
		mMyApp.getScreenSize();
	}

	protected void showProgress() {
		// Cancels any earlier dialog first, so the field only ever holds the latest one.
		closeProgress();
		dialog = new Dialog(mContext, R.style.Theme_TransparentDialog);
		dialog.setContentView(new ProgressBar(mContext));// 设置填充的布局
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	protected void closeProgress() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	public boolean isShowing() {
		// Returns false when no dialog was made or after closeProgress cleared it.
		return dialog != null ? dialog.isShowing() : false;
	}

	public void onSearchItemClick(View view, int position) {
		mMyApp.popupSearch.dismiss();
		TextView codeText = (TextView) view.findViewById(R.id.item_code);
		TextView nameText = (TextView) view.findViewById(R.id.item_name);
		// The name view's tag must be a byte array holding the market at index 0 and zqlb at index
		// 1. The code view's tag must be a String.
		byte[] tag = (byte[]) nameText.getTag();

		tagLocalStockData curStockData = mMyApp.getCurrStockData();
		// Clearing first stops fields from the previously selected stock from leaking into the new
		// one.
		curStockData.clear();
		curStockData.code = (String) codeText.getTag();
		curStockData.name = nameText.getText().toString();
		curStockData.market = tag[0];
		curStockData.zqlb = tag[1];
		mMyApp.mTabHost.changeToStockInfoView(17);
	}

	protected void procError(Message msg) {
		closeProgress();
		String err = (String) msg.obj;
		// msg.obj must be a non-null String. A positive arg1 shows a centered long toast;
		// otherwise a prompt dialog is shown, and empty text shows nothing.
		if (msg.arg1 > 0 && err.length() > 0) {
			Toast toast = Toast.makeText(mContext, err, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (err.length() > 0)
		{
			// on page 12, "不存在" errors are not shown
			if (QLMobile.pageId == 12) {
				if (err.indexOf("不存在") == -1) {
					MsgPrompt.showMsg(mContext, "提示", err);
				}
			} else {
				MsgPrompt.showMsg(mContext, "提示", err);
			}
		}
	}

	protected void procRT_Comment(Message msg) {
		if (commentDialog != null) {
			commentDialog.cancel();
			commentDialog = null;
		}
		MDBF mdbf = (MDBF) msg.obj;
		// Moves to the first record before fields 23 and 24 are read.
		mdbf.GotoFirst();
		String title = mdbf.GetFieldValueString(23);
		String comment = mdbf.GetFieldValueString(24);
		Log.i("tag", "title=======" + title);
		Log.i("tag", "comment=======" + comment);
	}

	private void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Cancelling the task inside run stops the repeat, so the body runs only once,
				// after 30 seconds.
				this.cancel();
				commentDialog.cancel();
				commentDialog = null;
			}
		}, SHOW_TIME, SHOW_TIME);
	}

	protected void procReLogin(Message msg) {
		// Acts only when accountType is 16 and either the sh or sz right equals 1; otherwise
		// nothing happens.
		if (LoginActivity2.accountType == 16
				&& (mMyApp.m_l2rights_sh == 1 || mMyApp.m_l2rights_sz == 1)) {
			if (alertDialog != null) {
				alertDialog.cancel();
				alertDialog = null;
			}
			// isSchedule stays false while the dialog is up. Confirming sets it back to true, then
			// opens the login screen and finishes this activity.
			mMyApp.isSchedule = false;
			alertDialog = new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("您的帐号已在其它客户端登录！").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mMyApp.isSchedule = true;
							mMyApp.mLoginFlag = false;
							Intent intent = new Intent(BaseActivity.this,
									LoginActivity2.class);
							startActivity(intent);
							BaseActivity.this.finish();
						}
					}).create();
			alertDialog.show();
		}
	}

	protected void procTimeout(Message msg) {
		closeProgress();
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Empty listener, so the button just closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}


	public void initSearchPopupWindow() {
		// Created once per application and reused by later activities. The layout is inflated with
		// no root view.
		if (mMyApp.popupSearch == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.search_popup, null, false);
			mMyApp.popupSearch = new PopupSearch(mMyApp, view);
		}
	}

	public int addToMyStock(PublicData.STOCKINFO data) {
		int result = mMyApp.AddtoMyStock(data);
		// The toast is given the same result code that is returned.
		mMyApp.showToast(result, Toast.LENGTH_LONG);
		return result;
	}

	/**
	 * Empty here; subclasses may override it to redraw their data.
	 */
	public void Refresh() {

	}

	protected void updateIndexPush() {
		if (mMyApp.mIndexMarquee != null) {
			mMyApp.mIndexMarquee.updateData(mMyApp.mMarqueeIndexList);
		}
	}
	public void doOpenExplorer(String url) {
		if (url == null || url.length() < 8)
			return;
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
}
