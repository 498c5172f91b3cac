/*
 * Popup that takes a phone number and asks the server for an initial password for it. create keeps
 * the instance in the static mPopupRegister. A click validates the number with checkPhone, makes
 * mHandler the app's main handler, shows a progress dialog and sends Request_GetPsw. mHandler then
 * closes the progress and reports the outcome. A success reply closes the popup without changing
 * any login state.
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
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;

public class PopupRegister extends PopupWindow {
	private QLMobile mMyApp;
	private Context mContext;
	private EditText m_edt_PhoneNum;
	private Button m_btn_Register;
	public static PopupRegister mPopupRegister;
	private String m_strPhoneNum;
	private Dialog mProgress;

	public static PopupRegister create(QLMobile mainApp, Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popup = inflater.inflate(R.layout.pop_register, null, false);

		mPopupRegister = new PopupRegister(mainApp, context, popup);
		mPopupRegister.setAnimationStyle(R.style.PopupAnimation);

		return mPopupRegister;
	}

	public PopupRegister(QLMobile mainApp, Context context, View popup) {
		// The base size is overridden by a fixed 380 by 350 pixels, 30 taller than the login
		// popup.
		super(popup, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		mMyApp = mainApp;
		mContext = context;

		int ww = (int) mainApp.getResources().getDimension(R.dimen.popup_login_w);
		int hh = (int) mainApp.getResources().getDimension(R.dimen.popup_login_h);

		this.setWidth(380);
		this.setHeight(350);
		this.setBackgroundDrawable(mMyApp.getResources().getDrawable(R.drawable.bg_popup_login));
		initViews(popup);
	}

	/**
	 * Clears both the field and the stored number so a reopened popup starts empty.
	 */
	public void initData() {
		m_edt_PhoneNum.setText("");
		m_strPhoneNum = "";
	}

	private void initViews(View popup) {

		m_edt_PhoneNum = (EditText) popup.findViewById(R.id.edit_phone);

		m_btn_Register = (Button) popup.findViewById(R.id.btn_getpsw);
		m_btn_Register.setOnClickListener(mBtnListener);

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
			m_strPhoneNum = m_edt_PhoneNum.getText().toString();

			if (checkPhone(m_strPhoneNum)) {
				// 获取初始密码；
				mMyApp.setMainHandler(mHandler);

				showProgress();

				// Only the login data's version and the phone number are sent.
				globalNetProcess.Request_GetPsw(mMyApp.mNetClass, mMyApp.mLoginData.version, m_strPhoneNum);
			}
		}

	};
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 网络连接失败
			case -1:
			// Both -1 and 106 close the progress and show a retry alert. The popup stays open so
			// the user can try again.
			case 106:
				closeProgress();
				AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("连接失败，请重试！")
						.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dlg.show();
				break;
			case 100:
				closeProgress();
				// 提示注册成功；
				dismiss();

				// An empty server text is replaced by a default success message, so code 100
				// always shows an alert.
				String s = (String) msg.obj;
				if (s.length() == 0)
					s = "注册成功！";
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage(s).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				break;
			// A non-empty server text is shown; an empty one only closes the progress.
			case 102:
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
	 * Shows a centered toast and returns false for an empty entry or any length other than 11
	 * characters. Only the length is checked, so a 10-character entry fails while any 11
	 * characters pass.
	 */
	private boolean checkPhone(String strPhone) {
		if (strPhone.length() < 1) {
			Toast toast = Toast.makeText(mContext, "手机号不能为空！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		if (strPhone.length() != 11) {
			Toast toast = Toast.makeText(mContext, "手机号错误！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}

		return true;
	}

	/**
	 * Opens a progress dialog only if none is held; closeProgress drops the reference.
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

	private void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			// 取消对话框
			mProgress = null;
		}
	}
}
