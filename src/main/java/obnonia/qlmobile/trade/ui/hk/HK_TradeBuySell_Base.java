/*
 * Hong Kong trade form base that holds the application object and the shared dialogs for its
 * subclasses. It shows a loading spinner and a trade-password dialog on the parent of the host tab
 * activity. Server error, timeout, lock and disconnect messages each reset the loading state and
 * close every tracked dialog before telling the user. Timeout, lock and disconnect act only while
 * logged in, and their prompts lead back to the login view. Subclasses override
 * procConfirmPassword to check the typed password, since this version returns false.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * HK. 交易类型对话框、调窗、子菜单 基类。
 */
public class HK_TradeBuySell_Base extends RelativeLayout {

	public static final String TAG = "HK_TradeBuySell_Base";

	QLMobile mMyApp;
	Context mContext;

	TradeListAdapter mListAdapter;

	public HK_TradeBuySell_Base(Context context) {
		super(context);
		// The cast requires the application object to be QLMobile, or construction throws
		// ClassCastException.
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	public HK_TradeBuySell_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	/**
	 * The tab whose host shows this form's dialogs: the buy/sell tab, or the positions tab for an
	 * order from a holding while the buy/sell tab has not been opened yet.
	 */
	Activity hostActivity() {
		// Falls back to the positions tab only when the buy/sell tab reference is null.
		return mMyApp.mHK_TradeBuySellActivity != null ? mMyApp.mHK_TradeBuySellActivity : mMyApp.mHK_TradeKeepActivity;
	}

	/**
	 * Only cleared here, by refreshUI(false).
	 */
	boolean mLoading;

	/**
	 * Holds at most one spinner, so a new request replaces the previous one instead of stacking.
	 */
	ProgressDialog mProgress;

	protected void showProgress() { // 半透明窗口，转圈圈
		// A spinner that is still showing is closed before a new one is created. A non-null one
		// that is no longer showing is simply overwritten.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}

		// Uses the buy/sell tab directly, not hostActivity(), so no spinner appears before that
		// tab is opened. The arguments make it indeterminate and cancelable with the back key.
		if (mMyApp.mHK_TradeBuySellActivity != null) {
			mProgress = ProgressDialog.show(
					mMyApp.mHK_TradeBuySellActivity.getParent(), "", "请稍侯……",
					true, true);
		}
	}

	protected void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * Set only by the confirm dialog's OK button and consumed by its dismiss listener, so other
	 * ways of closing the dialog skip the password check.
	 */
	protected boolean mSubmit = false;
	// 编辑框对话框
	Dialog m_dlg_1;
	Dialog m_dlg_2;
	Dialog m_dlg_3;
	Dialog m_dlg_4;
	Dialog m_dlg_5;
	// 交易确认对话框
	Dialog m_dlg_confirm;

	protected boolean procConfirmPassword(View view) {
		return false;
	}

	protected void showTradeConfirmDlg() {
		// Closes any earlier confirm dialog so only one is on screen.
		closeDlg(m_dlg_confirm);

		LayoutInflater factoryinflater = LayoutInflater
				.from(hostActivity().getParent());
		final View textEntryView = factoryinflater.inflate(
				R.layout.trade_confirm_dlg, null);

		String strPrompt = new String();
		strPrompt = "您的 " + mMyApp.mTradeUser + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView tvPrompt = (TextView) textEntryView
				.findViewById(R.id.txt_prompt);
		tvPrompt.setText(strPrompt);

		m_dlg_confirm = new AlertDialog.Builder(
				hostActivity().getParent())
				.setTitle("输入交易密码")
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// OK only raises the flag. The password is checked after the
								// dialog has closed, in the dismiss listener.
								mSubmit = true;
								Log.d("TradeBuySell_Base",
										"showTradeConfirmDlg-> PasswordFirstPopup = false");
								mMyApp.mTradePasswordFirstPopup = false;
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();

		m_dlg_confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Skipped when the host is finishing, so a failed check does not reopen the dialog
				// on a dying window.
				if (mSubmit
						&& !hostActivity().isFinishing()) {
					mSubmit = false;
					// 密码校验失败时重新弹出对话框
					if (!procConfirmPassword(textEntryView)) {
						((Dialog) dialog).show();
					}
				}
			}
		});

		m_dlg_confirm.show();

	}

	/**
	 * Only the false case does anything: it clears the loading flag, closes the spinner and hides
	 * the list's loading row.
	 */
	protected void refreshUI(boolean isReady) {
		if (!isReady) {
			if (mLoading) {
				mLoading = false;
			}

			closeProgress();

			if (mListAdapter != null) {
				mListAdapter.showLoading(false);
			}
		}
	}

	public static final String ERR_TRADE_PASSWORD_UNCORRECT = "委托密码有误";

	protected void proc_MSG_RET_ERROR(Message msg) {
		Log.d(TAG, "proc_MSG_RET_ERROR");

		refreshUI(false);

		closeAllDlg();

		// msg.obj must be a String. Empty text closes everything without a prompt.
		String err = (String) msg.obj;
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		Log.d(TAG, "proc_MSG_TIMEOUT");

		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			closeAllDlg();

			// The prompt appears only while a trade tab is current and the buy/sell tab exists.
			// Otherwise the form is reset silently.
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()
					&& null != mMyApp.mHK_TradeBuySellActivity) {
				new AlertDialog.Builder(
						mMyApp.mHK_TradeBuySellActivity.getParent())
						.setTitle(R.string.trade_timeout_title)
						.setMessage(R.string.trade_timeout_msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mMyApp.mTabHost.changeToLoginView();
									}
								}).create().show();
			}
		}
	}

	protected void proc_MSG_LOCK(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");

		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			closeAllDlg();

			// Same rule as the timeout case: no prompt outside trade tabs or before the buy/sell
			// tab exists.
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()
					&& null != mMyApp.mHK_TradeBuySellActivity) {
				new AlertDialog.Builder(
						mMyApp.mHK_TradeBuySellActivity.getParent())
						.setTitle(R.string.trade_lock_title)
						.setMessage(R.string.trade_lock_msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mMyApp.mTabHost.changeToLoginView();
									}
								}).create().show();
			}
		}
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");

		if (mMyApp.mTradeLoginFlag) {
			refreshUI(false);
			closeAllDlg();

			if (!mMyApp.mTabHost.IsInOtherTabNotTrade()
					&& mMyApp.mHK_TradeBuySellActivity != null) {
				new AlertDialog.Builder(
						mMyApp.mHK_TradeBuySellActivity.getParent())
						.setTitle(R.string.trade_disconnect_title)
						.setMessage(R.string.trade_disconnect_msg)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mMyApp.mTabHost.changeToLoginView();
									}
								}).create().show();
			}
		}
	}

	/**
	 * Closes all six tracked dialogs but keeps the references, so each can be shown again.
	 */
	protected void closeAllDlg() {
		Log.d("trade", "closeAllDlg");
		closeDlg(m_dlg_1);
		closeDlg(m_dlg_2);
		closeDlg(m_dlg_3);
		closeDlg(m_dlg_4);
		closeDlg(m_dlg_5);
		closeDlg(m_dlg_confirm);
	}

	protected void closeDlg(Dialog dlg) {
		// A null or hidden dialog is skipped. cancel runs before dismiss so cancel listeners fire
		// too.
		if (null != dlg && dlg.isShowing()) {
			dlg.cancel();
			dlg.dismiss();
		}
	}

}
