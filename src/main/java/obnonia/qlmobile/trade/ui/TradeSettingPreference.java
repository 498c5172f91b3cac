/*
 * Runs the trade settings screen and its change-password flow. It loads one of two preference
 * layouts depending on mMyApp.bHS and copies the lock-timeout and password-confirm preferences
 * into the "trade_setting" shared preferences and onto mMyApp fields. Submitting the password
 * dialog validates the input in procChangePassword, shows a progress dialog, and sends the request
 * through mMyApp.mTradeNet with mHandler as the reply handler. mHandler routes the replies to the
 * success, failure, lock, timeout or disconnect handlers. Those handlers first close the progress
 * and any open dialogs, then usually finish the screen and switch the tab host to the login view.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeSettingPreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "TradeSettingPreference";

	private static final int PASSWORD = 0;

	/**
	 * m_dlg_1 holds the change-password dialog and m_dlg_2 the success prompt; closeAllDlg closes
	 * whichever of them is showing.
	 */
	private Dialog m_dlg_1, m_dlg_2;
	private EditText m_edt_Old_login, m_edt_New_login, m_edt_Confirm_login;
	private EditText m_edt_Old_trade, m_edt_New_trade, m_edt_Confirm_trade;
	private TextView m_old_password_text, m_new_password_text,m_confirm_password_text;

	private ListPreference mTimeout;
	private CheckBoxPreference mPasswordCommit;
	private String mTimeoutVal;
	private boolean mPasswordCommitVal;
	QLMobile mMyApp;
	/**
	 * Only the dialog's OK button sets this, and the dismiss listener clears it, so closing the
	 * dialog by Cancel or Back never submits.
	 */
	private boolean mSubmit = false;
	Context mContext;
	/**
	 * Non-null only between showProgress and closeProgress.
	 */
	private ProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMyApp = (QLMobile) getApplication();
		int settingXMLId = R.xml.hk_trade_setting;
		if (mMyApp.bHS) {
			settingXMLId = R.xml.sh_trade_setting;
		}
		addPreferencesFromResource(settingXMLId);

		// The success prompt finishes the screen through this reference.
		this.mMyApp.mTradeSettingPreference = this;
		this.mContext = (Context) this;
		mTimeout = (ListPreference) findPreference("list_trade_setting_lock_password_timeout");
		// Reads from the "trade_setting" file, which onSharedPreferenceChanged keeps in step, and
		// falls back to "5" when nothing is stored, giving the summary "5分钟".
		mTimeoutVal = getSharedPreferences(
				"trade_setting", 0).getString(
				"list_trade_setting_lock_password_timeout", "5");

		mTimeout.setSummary(mTimeoutVal + "分钟");

		mPasswordCommit = (CheckBoxPreference) findPreference("checkbox_trade_setting_password_commit");
		// Guards against a layout that lacks this checkbox.
		if (mPasswordCommit != null) {
			mPasswordCommitVal = getSharedPreferences(
					"trade_setting", 0).getBoolean(
					"checkbox_trade_setting_password_commit",
					true);
			mPasswordCommit.setChecked(mPasswordCommitVal);
		}

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so preference changes are only handled while
		// the screen is in front.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// FirstLogin is reset right after the dialog is shown, so the forced password prompt
		// appears only once.
		if (mMyApp.m_AccountInfo.FirstLogin == 1) {
			showPasswordDialog(PASSWORD);
			mMyApp.m_AccountInfo.FirstLogin = 0;
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference

	) {
		String key = preference.getKey();
		if (key.equals("change_password_preference")) {
			showPasswordDialog(PASSWORD);
		} else if (key.equals("lock_password_preference")) {
		} else if (key.equals("relogin_preference")) {
			// Switches the tab host to the login view and closes this screen.
			mMyApp.mTradePasswordFirstPopup = true;
			mMyApp.mTabHost.changeToLoginView();
			finish();
		} else if (key.equals("checkbox_trade_setting_password_commit")) {
			mMyApp.mTradePasswordFirstPopup = true;
		} else if (key.equals("list_trade_setting_lock_password_timeout")) {

		}
		// Calls super for every key, so the default click handling (such as toggling the checkbox
		// or opening the list) still happens.
		return super.onPreferenceTreeClick(preferenceScreen, preference

		);
	}

	private void showPasswordDialog(int type) {
		View view = View.inflate(this, R.layout.trade_setting_changepassword,
				null);
		initPasswordDlgCtrls(view);
		m_dlg_1 = new AlertDialog.Builder(this)
				.setView(view)
				.setTitle("密码修改")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mSubmit = true;
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		m_dlg_1
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Skips the submit when the dialog was cancelled or the activity is
						// finishing, so no dialog is re-shown on a dying window.
						if (!mSubmit || TradeSettingPreference.this.isFinishing()) {
							return;
						}
						mSubmit = false;
						// AlertDialog buttons always dismiss the dialog, so invalid input re-shows
						// the same dialog with the typed text kept; true means the request went
						// out.
						if (!procChangePassword()) {
							((Dialog) dialog).show();
						}
					}
				});
		m_dlg_1.show();

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("list_trade_setting_lock_password_timeout")) {
			String lockTimeout = sharedPreferences.getString(key, "5");
			// The stored value must be decimal digits, or Integer.valueOf throws
			// NumberFormatException; for example "10" sets mTradeLockTimeout to 10 and the summary
			// to "10分钟".
			mMyApp.mTradeLockTimeout = Integer.valueOf(lockTimeout);

			// Mirrors the value into "trade_setting", the file onCreate reads, so the next visit
			// shows the new value.
			SharedPreferences settings = getSharedPreferences(
					"trade_setting", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(
					"list_trade_setting_lock_password_timeout",
					lockTimeout);
			editor.commit();

			mTimeout.setSummary(lockTimeout + "分钟");
		} else if (key
				.equals("checkbox_trade_setting_password_commit")) {
			// A missing value defaults to requiring confirmation, the same default that onCreate
			// uses.
			mMyApp.mTradeNeedPasswordConfirm = sharedPreferences.getBoolean(
					"checkbox_trade_setting_password_commit",
					true);

			Log.d(TAG, "onSharedPreferenceChanged : password_commit = "
					+ mMyApp.mTradeNeedPasswordConfirm);

			SharedPreferences settings = getSharedPreferences(
					"trade_setting", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(
					"checkbox_trade_setting_password_commit",
					mMyApp.mTradeNeedPasswordConfirm);
			editor.commit();
		}
	}

	private void initPasswordDlgCtrls(View vChangePassword) {
		if (vChangePassword != null) {

			m_edt_Old_login = (EditText) vChangePassword
					.findViewById(R.id.old_password_login);
			m_edt_New_login = (EditText) vChangePassword
					.findViewById(R.id.new_password_login);
			m_edt_Confirm_login = (EditText) vChangePassword
					.findViewById(R.id.confirm_password_login);

			m_edt_Old_trade = (EditText) vChangePassword
					.findViewById(R.id.old_password_trade);
			m_edt_New_trade = (EditText) vChangePassword
					.findViewById(R.id.new_password_trade);
			m_edt_Confirm_trade = (EditText) vChangePassword
					.findViewById(R.id.confirm_password_trade);

			// In bHS mode only the three trade-password fields stay visible; procChangePassword
			// still reads the hidden login fields but ignores them there.
			if (mMyApp.bHS) {
				m_edt_Old_login.setVisibility(View.GONE);
				m_edt_New_login.setVisibility(View.GONE);
				m_edt_Confirm_login.setVisibility(View.GONE);


				m_old_password_text = (TextView) vChangePassword
						.findViewById(R.id.old_password_text);
				m_new_password_text = (TextView) vChangePassword
						.findViewById(R.id.new_password_text);
				m_confirm_password_text=(TextView)vChangePassword
						.findViewById(R.id.confirm_password_text);
				// 隐藏掉登陆密码文本
				m_old_password_text.setVisibility(View.GONE);
				m_new_password_text.setVisibility(View.GONE);
				m_confirm_password_text.setVisibility(View.GONE);

			}

		}

	}

	private boolean procChangePassword() {
		String strOld_login = m_edt_Old_login.getText().toString();
		String strNew_login = m_edt_New_login.getText().toString();
		String strConfirm_login = m_edt_Confirm_login.getText().toString();

		String strOld_trade = m_edt_Old_trade.getText().toString();
		String strNew_trade = m_edt_New_trade.getText().toString();
		String strConfirm_trade = m_edt_Confirm_trade.getText().toString();

		// Stays true only if every required field is non-empty: the three trade fields in bHS
		// mode, all six fields otherwise.
		boolean emptyTip = true;
		if (mMyApp.bHS) {// 沪
			if (strOld_trade.length() == 0 || strNew_trade.length() == 0
					|| strConfirm_trade.length() == 0) {
				emptyTip = false;
			}
		} else {
			if (strOld_login.length() == 0 || strNew_login.length() == 0
					|| strConfirm_login.length() == 0
					|| strOld_trade.length() == 0 || strNew_trade.length() == 0
					|| strConfirm_trade.length() == 0) {
				emptyTip = false;
			}
		}
		if (!emptyTip) {
			Toast toast = Toast.makeText(mContext, "请填写完整！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		if (!mMyApp.bHS) {
			// compareTo returns 0 only for identical strings, so any difference rejects the input.
			if (strNew_login.compareTo(strConfirm_login) != 0) {
				Toast toast = Toast.makeText(mContext, "确认登录密码不正确！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return false;
			}
		}

		if (strNew_trade.compareTo(strConfirm_trade) != 0) {
			Toast toast = Toast.makeText(mContext, "确认交易密码不正确！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		// The handler is installed before the request is sent, so the reply reaches this screen
		// and can close the progress dialog.
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		if (mMyApp.bHS) {
			// bHS mode sends only the trade passwords; otherwise both the login and trade pairs
			// are sent.
			mMyApp.mTradeNet.Request_ChangePsw(strOld_trade, strNew_trade, 1);
		} else {
			mMyApp.mTradeNet.Request_ChangePsw(strOld_login, strNew_login,
					strOld_trade, strNew_trade);
		}
		return true;
	}

	private void showProgress() {
		// Indeterminate and cancelable, so Back closes the spinner; closeProgress still works
		// afterwards because it checks the field.
		mProgress = ProgressDialog.show(this, "", "请稍侯……", true, true);
	}

	private void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}

	private static final int MSG_GET_TRADECENTER_DATA = 200;
	private static final int MSG_GET_DATA_FAILED = 201;
	private static final int MSG_LOCK = 202;
	private static final int MSG_TIMEOUT = 203;
	private static final int MSG_DISCONNECT = 204;
	private static final int MSG_BACK_TO_LOGIN_VIEW = 207;

	/**
	 * Created during field initialisation on the activity's thread, so messages from mTradeNet are
	 * handled on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_TRADECENTER_DATA: {
				// Both arg1 values lead to the success prompt; any other arg1 is ignored and the
				// progress dialog stays up.
				if (msg.arg1 == 30) {
					proc_MSG_UPDATE_DATA(msg);
				} else if (msg.arg1 == 25) {
					proc_MSG_UPDATE_DATA(msg);
				}
				break;
			}
			case MSG_GET_DATA_FAILED:// 数据取错误包
				closeProgress();
				// obj must be a String; an empty string closes the progress without showing a
				// prompt.
				String str = (String) msg.obj;

				if (str.length() > 0) {
					MsgPrompt.showMsg(mContext, "提示", str);
				}
				break;
			case MSG_LOCK: {
				proc_MSG_LOCK(msg);
				break;
			}
			case MSG_TIMEOUT: {
				proc_MSG_TIMEOUT(msg);
				break;
			}
			case MSG_DISCONNECT: {
				proc_MSG_DISCONNECT(msg);
				break;
			}
			case MSG_BACK_TO_LOGIN_VIEW: {
				finish();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the progress and the password dialog before prompting. OK stores the new trade
	 * password from the still-inflated field into mMyApp, and outside bHS mode also into the
	 * account info.
	 */
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		closeProgress();

		closeAllDlg();

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		m_dlg_2 = ad.setTitle("提示").setMessage("密码修改成功！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTradePasswordFirstPopup = true;
						mMyApp.mTradePassword = m_edt_New_trade.getText()
								.toString();
						if (!mMyApp.bHS) {
							mMyApp.m_AccountInfo.PassWord = m_edt_New_trade
									.getText().toString();
						}
						mMyApp.mTradeSettingPreference.finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create();
		m_dlg_2.show();
	}

	protected void proc_MSG_TIMEOUT(Message msg) {
		Log.d(TAG, "proc_MSG_TIMEOUT");
		closeProgress();

		closeAllDlg();

		// When another tab is active, the dialogs are still closed but no prompt is shown.
		if (mMyApp.mTabHost.IsInOtherTabNotTrade()) {
			return;
		}

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		AlertDialog d = ad
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeSettingPreference.this.finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create();

		d.show();
		// The OK handler finishes the activity and then switches to the login view.
	}

	protected void proc_MSG_LOCK(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");
		closeProgress();

		closeAllDlg();

		if (mMyApp.mTabHost.IsInOtherTabNotTrade()) {
			return;
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
		AlertDialog d = ad.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Posts MSG_BACK_TO_LOGIN_VIEW so this screen finishes after the lock
						// prompt is confirmed.
						sendmsg();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create();

		d.show();
	}

	/**
	 * The message is queued rather than calling finish directly, so finish runs only after the
	 * click handler has returned, including its changeToLoginView call.
	 */
	void sendmsg() {
		Message Msg = mHandler.obtainMessage(MSG_BACK_TO_LOGIN_VIEW,
				0, 0, Integer.valueOf(0));
		mHandler.sendMessage(Msg);
	}

	protected void proc_MSG_DISCONNECT(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");
		closeProgress();

		closeAllDlg();

		if (mMyApp.mTabHost.IsInOtherTabNotTrade()) {
			return;
		}
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// Not cancelable, so only OK can dismiss it, and that always leads back to login.
		AlertDialog d = ad
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeSettingPreference.this.finish();
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create();

		d.show();
	}

	protected void closeAllDlg() {
		Log.d(TAG, "closeAllDlg");
		closeDlg(m_dlg_1);
		closeDlg(m_dlg_2);
	}

	/**
	 * Checks for null and showing first, so it can be called on a dialog that was never created or
	 * is already closed.
	 */
	protected void closeDlg(Dialog dlg) {
		if (dlg != null) {
			if (dlg.isShowing()) {
				dlg.cancel();
				dlg.dismiss();
			}
		}
	}
}
