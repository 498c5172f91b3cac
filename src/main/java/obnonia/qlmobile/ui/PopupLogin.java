/*
 * Login popup that collects an account and password, sends a login request and handles the reply.
 * create inflates the layout and keeps the instance in the static mPopupLogin, and initData fills
 * the fields from the saved user info. Pressing login validates both fields, makes mHandler the
 * app's main handler, shows a progress dialog and sends RequestLogin, so the reply reaches
 * mHandler as a message. On code 100 it marks the app logged in, saves the credentials, notifies
 * the LoginEventListener and resets whichever trade screens exist.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;

public class PopupLogin extends PopupWindow {
	private QLMobile mMyApp;
	private Context mContext;
	private EditText m_edt_User;
	private EditText m_edt_Password;
	private Button m_btn_Login;
	private PublicData.UserInfo mUserInfo;
	private Dialog mProgress;
	public static PopupLogin mPopupLogin;

	public static PopupLogin create(QLMobile mainApp, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popup = inflater.inflate(R.layout.pop_login, null, false);

		mPopupLogin = new PopupLogin(mainApp, context, popup);
		mPopupLogin.setAnimationStyle(R.style.PopupAnimation);

		return mPopupLogin;
	}

	public PopupLogin(QLMobile mainApp, Context context,	View popup) {
		// The FILL_PARENT size passed to the base constructor is replaced straight after by a
		// fixed 380 by 320 pixels. The last argument makes the popup focusable so the text fields
		// can take input.
		super(popup, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		mMyApp = mainApp;
		mContext = context;

		int ww = (int) mainApp.getResources().getDimension(R.dimen.popup_login_w);
		int hh = (int) mainApp.getResources().getDimension(R.dimen.popup_login_h);

		this.setWidth(380);
		this.setHeight(320);
		this.setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.bg_popup_login));

		mUserInfo = new PublicData.UserInfo();

		initViews(popup);
	}

	/**
	 * Call this before showing the popup: readUserInfo fills mUserInfo, whose values then preset
	 * both fields.
	 */
	public void initData() {
		mMyApp.readUserInfo(mUserInfo);
		
		m_edt_User.setText(mUserInfo.user);
		m_edt_Password.setText(mUserInfo.password);
		
		m_edt_User.requestFocus();
	}

	private void initViews(View popup) {

		m_edt_User = (EditText) popup.findViewById(R.id.edit_user);
		m_edt_Password = (EditText) popup.findViewById(R.id.edit_password);

		m_btn_Login = (Button) popup.findViewById(R.id.btn_login);
		m_btn_Login.setOnClickListener(mBtnListener);

		ImageButton btn_close = (ImageButton) popup.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	private View.OnClickListener mBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mUserInfo.user = m_edt_User.getText().toString();
			mUserInfo.password = m_edt_Password.getText().toString();

			// An empty account or password shows a centered toast and returns before any request
			// is sent.
			if (mUserInfo.user.length() < 1) {
				Toast toast = Toast.makeText(mContext, "输入账户不能为空！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (mUserInfo.password.length() < 1) {
				Toast toast = Toast.makeText(mContext, "输入密码不能为空！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			// 登录
			mMyApp.setMainHandler(mHandler);

			// mHandler was just made the main handler, so the reply to RequestLogin arrives there
			// and closes this progress dialog.
			showProgress();

			globalNetProcess.RequestLogin(mMyApp.mNetClass, mMyApp.mLoginData, mUserInfo.user, mUserInfo.password, mMyApp.passport);
			
			// The login flags are reset and the typed credentials stored while the request is
			// pending. The failure codes clear mPhoneNum and mPassWord again.
			mMyApp.mLoginFlag = false;
			mMyApp.mPhoneNum = mUserInfo.user;
			mMyApp.mPassWord = mUserInfo.password;
			mMyApp.mTradeLoginFlag = false;
			mMyApp.mTradeLoginIsReady = false;
		}

	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes -1 and 106 both clear the stored credentials, close the progress and show a
			// retry alert.
			case -1:
			case 106:
				mMyApp.mPhoneNum = "";
				mMyApp.mPassWord = "";
				closeProgress();
				AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("连接失败，请重试！")
						.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				// 显示对话框
				dlg.show();
				break;
			case 100:
				closeProgress();
				dismiss();
				// msg.obj must be a String here; an empty one skips the notice dialog.
				String s = (String) msg.obj;
				if (s.length() > 0) {
					AlertDialog dlg1 = new AlertDialog.Builder(mContext).setTitle("通告").setMessage(s)
							.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					dlg1.show();
				}

				mMyApp.mLoginFlag = true;
				
				mMyApp.saveUser(mUserInfo.user, mUserInfo.password);
				
				// loginListener is called without a null check, so setLoginEventListener must be
				// called before a login succeeds.
				loginListener.onLoginEvent();
				
				// QLMobile.bHS selects which set of trade screens is reset. Screens not yet
				// created are null and are skipped.
				if (!QLMobile.bHS) {
					if (mMyApp.mHK_TradeBuySellActivity != null)
						mMyApp.mHK_TradeBuySellActivity.resetAllPages();
					if (mMyApp.mHK_TradeQueryActivity != null)
						mMyApp.mHK_TradeQueryActivity.resetAllPages();
				} else {
					if (mMyApp.mSH_TradeBuySellActivity != null)
						mMyApp.mSH_TradeBuySellActivity.resetAllPages();
					if (mMyApp.mSH_TradeQueryActivity != null)
						mMyApp.mSH_TradeQueryActivity.resetAllPages();
					if (mMyApp.mSH_TradeTransferActivity != null)
						mMyApp.mSH_TradeTransferActivity.resetAllPages();
				}
				break;
			case 102:
				mMyApp.mPhoneNum = "";
				mMyApp.mPassWord = "";
				closeProgress();
				String strMsg = (String) msg.obj;
				if (strMsg.length() > 0) {
					MsgPrompt.showMsg(mContext, "提示", strMsg);
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Creates and shows the dialog only when none is held, so repeated clicks do not stack
	 * dialogs.
	 */
	private void showProgress() {
		if (mProgress == null) {
			mProgress = new Dialog(mContext, R.style.Theme_TransparentDialog);
			mProgress.setContentView(new ProgressBar(mContext));
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(true);

			mProgress.show();
		}
	}

	/**
	 * Nulling the field lets the next showProgress build a new dialog.
	 */
	private void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			// 取消对话框
			mProgress = null;
		}
	}

	// 登录成功后消息处理部分
	private LoginEventListener   loginListener;
	public interface LoginEventListener {
		void onLoginEvent();
	}
	public void setLoginEventListener(LoginEventListener l) {
		loginListener = l;
	}
	
	
	
}
