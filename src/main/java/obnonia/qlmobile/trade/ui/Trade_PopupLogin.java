/*
 * Shows a popup login form for the trade connection and drives the login through messages. It
 * loads the saved masking flag and account into the form, then checks the account and password,
 * plus a locally generated captcha when QLMobile.bHS is true. It then opens the trade socket and
 * requests a connect. Results arrive on mHandler: a finished connect sends the login request, and
 * a finished login stores the credentials on the app and either shows the risk notice or hands the
 * trade network's handler to other screens. Quick-trade data and the change flag must be set
 * before the login result arrives, because only that branch reads them.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.AuthCode;
import obnonia.qlmobile.ui.LoginActivity2;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MsgPrompt;

/*
 * 交易登录界面
 */
public class Trade_PopupLogin extends PopupWindow implements ViewSwitcher.ViewFactory {
	private final static String TAG = "Trade_PopupLogin";

	/**
	 * Index 0 is shown while the account is masked (checked_0 true) and index 1 while it is
	 * visible; load and doProcectAccount both index it this way.
	 */
	private final static Integer[] imagelist = { R.drawable.on_s, R.drawable.off_s };

	private QLMobile mMyApp; // 获取APP对象
	private MainTabHost mParent;

	private ImageSwitcher imageSwitcher_0;
	private Button btn_cancel, btn_login;
	private EditText et_user, et_pwd, et_authCode;

	private ImageView iv_authCode;

	/**
	 * Default risk notice; the login-success branch replaces it with the message object only when
	 * that text is non-empty.
	 */
	private String mNoticeMsg = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n"
			+ "\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n"
			+ "\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n"
			+ "\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n"
			+ "\t    ● 未经授权第三方可能获得通讯及个人资料；\n"
			+ "\t    ● 阁下的指示可能不经人手审阅而执行；\n"
			+ "\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n"
			+ "\t    对于因示例金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例金融概不就此向阁下或任何其他人负责。";

	private AlertDialog mNoticeDlg;
	private AlertDialog mUpdateDlg;
	private Dialog mProgress;

	private String mUser;
	private String mPwd;
	private String mAuthCode, mCode;

	/**
	 * Passed as the first argument of Request_Login; nothing here changes it, so every login is
	 * sent with 1, independent of LoginActivity2.accountType.
	 */
	private int accountType = 1;

	/**
	 * True means the account field is masked; save writes it to the "App" preferences under
	 * "checked_0" and load reads it back, defaulting to true.
	 */
	private boolean checked_0 = true;

	private AuthCode authCode = new AuthCode();

	// 快速下单相关数据成员
	private boolean mIsFromQuickTrade = false;
	/**
	 * Used only when popupQuickTradeWnd runs after login; setQuickTradeData overwrites these three
	 * values.
	 */
	private int mQuickTrade_ViewType = 41;
	private tagLocalStockData mStockData;
	private String mPrice;

	/**
	 * Read together with QLMobile.whichPage after login to decide between changeToTrade and
	 * changeToFunds.
	 */
	private boolean changeViewFlag = true;// 登陆成功，跳转界面标记

	public Trade_PopupLogin(QLMobile context, View layout, MainTabHost parent) {
		// The fill-parent size given here is replaced right away by the two dimension resources
		// below.
		super(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

		mMyApp = context;
		mParent = parent;

		int w = (int) context.getResources().getDimension(R.dimen.popup_login_w);
		int h = (int) context.getResources().getDimension(R.dimen.popup_login_h);
		this.setWidth(w);
		this.setHeight(h);

		// 注册监听器
		initViews(layout);// 获取取控件 id

		// Must follow initViews, because load writes into et_user and imageSwitcher_0, which are
		// bound there.
		load();// 载入保存的账号设置
	}

	// 设置快速下单标志
	public void setQuickTradeFlag(boolean isQuickTrade) {
		// Takes effect only in the login-success branch, and there only when QLMobile.bHS is also
		// true.
		mIsFromQuickTrade = isQuickTrade;
	}

	// 设置快速下单数据
	public void setQuickTradeData(int viewType, tagLocalStockData stk, String price) {
		mQuickTrade_ViewType = viewType;
		mStockData = stk;
		mPrice = price;
	}

	public void setChangeFlag(boolean change) {
		changeViewFlag = change;
	}

	// 重写ViewFactory
	@Override
	public View makeView() {
		// ImageSwitcher calls this to build its child views, so setFactory in initViews has to run
		// before load sets any image.
		ImageView i = new ImageView(mMyApp);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return i;
	}

	private void initViews(View view) {
		iv_authCode = (ImageView) view.findViewById(R.id.authCode);
		iv_authCode.setOnClickListener(listener);

		imageSwitcher_0 = (ImageSwitcher) view.findViewById(R.id.imageSwitcher_0);
		imageSwitcher_0.setFactory(this);
		imageSwitcher_0.setOnClickListener(listener);

		et_user = (EditText) view.findViewById(R.id.et_user);
		et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		et_authCode = (EditText) view.findViewById(R.id.et_authCode);

		btn_login = (Button) view.findViewById(R.id.btn_trade_login);
		btn_login.setOnClickListener(listener);

		btn_cancel = (Button) view.findViewById(R.id.btn_trade_cancel);
		btn_cancel.setOnClickListener(listener);

		// Without QLMobile.bHS the captcha row is hidden, and checkAccount skips the captcha check
		// in the same case, so the hidden field is never required.
		if (!QLMobile.bHS) {
			// 易赢版，隐藏账户类型、验证码布局
			View temp = view.findViewById(R.id.tr_layout_zhlx);
			temp.setVisibility(View.GONE);
			temp = view.findViewById(R.id.tr_layout_zhlx_seperator);
			temp.setVisibility(View.GONE);

			temp = view.findViewById(R.id.tr_layout_yzm);
			temp.setVisibility(View.GONE);
			temp = view.findViewById(R.id.tr_layout_yzm_seperator);
			temp.setVisibility(View.GONE);

			TextView tv_usr = (TextView) view.findViewById(R.id.tv_user);
			tv_usr.setText("资金账号");
			et_user.setHint("请输入资金账号");
		}

	}

	/*
	 * 载入保存的数据
	 */
	private void load() {
		SharedPreferences data = mMyApp.getSharedPreferences("App", Context.MODE_PRIVATE);

		// 账号是否以密文显示标记
		checked_0 = data.getBoolean("checked_0", true);

		// Type 1 fills in the saved account, type 16 clears the field, and any other value leaves
		// the current text unchanged.
		if (LoginActivity2.accountType == 1) {// 普通账户登录
			// 账号
			String user = "";
			user = data.getString("et_user", "");
			et_user.setText(user);
		} else if (LoginActivity2.accountType == 16) {// 该账户类型不载入保存的账号
			// 账号
			String user = "";
			et_user.setText(user);
		}

		// The visible-password variation shows the text in plain form; the plain password
		// variation masks it with dots.
		et_user.setInputType(checked_0 ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				: (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
		imageSwitcher_0.setImageResource(imagelist[checked_0 ? 0 : 1]);

		// 读取交易设置数据
		mMyApp.mSP = mMyApp.getSharedPreferences("trade_setting", 0);

		// 锁定等待超时时间
		mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout", "5"));
	}

	/*
	 * 产生并显示验证码
	 */
	public void doGenerateAuthCode() {
		// Four characters are generated, and the text is kept in mCode so checkAccount can compare
		// it; clearing the input forces the user to type the new code.
		mCode = authCode.genAuthCode(4);
		iv_authCode.setBackgroundDrawable(authCode.createAuthCode(mCode));
		et_authCode.setText("");
	}

	/*
	 * 保护账号
	 */
	private void doProcectAccount() {
		// 账号是否以密文显示标记
		if (checked_0) {
			// Toggling only changes the view; the new flag is written to preferences only when a
			// successful login calls save.
			checked_0 = false;

			// EditText 明码显示
			imageSwitcher_0.setImageResource(imagelist[1]);
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			checked_0 = true;

			// EditText 显示*号
			imageSwitcher_0.setImageResource(imagelist[0]);
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	/*
	 * 判定输入账号、密码、验证码的有效性
	 */
	private boolean checkAccount(String user, String pwd, String authCode) {
		// 账号
		if (user.length() < 1) {
			Toast toast = Toast.makeText(mParent, "输入账户不能为空！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			return false;
		}

		// 密码
		if (pwd.length() < 1) {
			Toast toast = Toast.makeText(mParent, "输入密码不能为空！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			return false;
		}

		// 验证码
		// 易赢版无需输入验证码功能
		if (QLMobile.bHS) {
			if (authCode.length() < 1) {
				Toast toast = Toast.makeText(mParent, "请输入验证码！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				return false;
			} else if (!mCode.equals(authCode)) {
				Toast toast = Toast.makeText(mParent, "验证码不正确！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				doGenerateAuthCode();

				return false;
			}
		}

		return true;
	}

	/*
	 * 保存当前设置
	 */
	private void save() {
		SharedPreferences data = mMyApp.getSharedPreferences("App", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;

		editor = data.edit();
		// 账号是否以密文显示标记
		editor.putBoolean("checked_0", checked_0);
		editor.commit();
	}

	/*
	 * 启动交易登录
	 */
	private void doTradeLogin() {
		showProgress();

		// The handler is attached before the socket thread starts and the connect request goes
		// out, so the connect result reaches this popup.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.initSocketThread();

		mMyApp.mTradeVersion = mMyApp.getResources().getText(R.string.trade_version).toString();
		mMyApp.mTradeNet.Request_Connect(mMyApp.mTradeVersion);
	}

	/*
	 * 重置所有内容
	 */
	public void reset() {
		doGenerateAuthCode();
		et_pwd.setText("");// 清空密码显示
		// Focus goes to whichever field still needs input: the account field if it is empty,
		// otherwise the cleared password field.
		if (et_user.getText().toString().length() == 0) {
			et_user.requestFocus();
		} else {
			et_pwd.requestFocus();
		}

		// 读取登录设置
		load();
	}

	/*
	 * 风险披露提示
	 */
	private void showNoticeDlg() {
		if (!QLMobile.bHS) {
			String textMsg = mNoticeMsg;

			// When the text is non-empty, which the default notice always is, a disclosure dialog
			// is built; otherwise login is marked ready and tab 5 is selected directly.
			if (textMsg.length() > 0) {
				if (mUpdateDlg != null) {
					mUpdateDlg.dismiss();
				}

				LayoutInflater factory = LayoutInflater.from(mParent);
				View textEntryView = factory.inflate(R.layout.trade_login_msg_dlg, null);

				TextView tvPrompt = (TextView) textEntryView.findViewById(R.id.txt_msg);
				tvPrompt.setText(textMsg);

				Log.d(TAG, "showNoticeDlg : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);

				CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.checkbox);
				// The checkbox mirrors mTradeNeedPasswordConfirm, and each change is written at
				// once to "trade_setting" under "checkbox_trade_setting_password_commit".
				checkBox.setChecked(mMyApp.mTradeNeedPasswordConfirm);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mMyApp.mTradeNeedPasswordConfirm = isChecked;
						Log.d(TAG, "showNoticeDlg->OnCheckedChange : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);

						SharedPreferences.Editor edit = mParent.getSharedPreferences("trade_setting", 0).edit();
						edit.putBoolean("checkbox_trade_setting_password_commit", mMyApp.mTradeNeedPasswordConfirm);
						edit.commit();
					}
				});

				// setCancelable(false) forces the user to pick accept or reject before continuing.
				mNoticeDlg = new AlertDialog.Builder(mParent).setTitle("风险披露说明").setView(textEntryView).setCancelable(false)
						.setPositiveButton("接受", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Login is marked ready and done only after acceptance; FirstLogin
								// == 1 also opens the trade settings screen.
								mMyApp.mTradeNet.Request_QueryExpense(); // 查询费用信息

								mMyApp.mTradeLoginIsReady = true; // 免责声明后方可设置登录为完成
								mMyApp.mTradeLoginFlag = true;
								mMyApp.mTabHost.changeToTrade();

								// 第一次登录
								if (mMyApp.m_AccountInfo.FirstLogin == 1) {
									Intent it = new Intent(mMyApp.mTradeActivity, TradeSettingPreference.class);
									mParent.startActivity(it);
								}
							}
						}).setNegativeButton("不接受", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Rejecting closes the connection and leaves both login flags
								// untouched.
								if (mMyApp.mTradeNet != null) {
									mMyApp.mTradeNet.closeConnect();
								}
							}
						}).create();
				mNoticeDlg.show();
			} else {
				mMyApp.mTradeLoginIsReady = true;
				mMyApp.mTabHost.setCurrentTab(5);
			}
		}
	}

	public void showProgress() {
		// The null guard stops repeated calls from stacking dialogs; closeProgress resets the
		// field so the next login gets a new one.
		if (mProgress == null) {
			mProgress = ProgressDialog.show(mParent, "", "交易登录中，请稍侯……", true, true);
		}
	}

	public void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress = null;
		}
	}

	/*
	 * 按钮监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.authCode:
				doGenerateAuthCode();
				break;

			case R.id.imageSwitcher_0:
				doProcectAccount();
				break;

			case R.id.btn_trade_login:
				// Stored in fields rather than locals because mHandler sends mUser and mPwd later,
				// when the connect result arrives.
				mUser = et_user.getText().toString();
				mPwd = et_pwd.getText().toString();
				mAuthCode = et_authCode.getText().toString();

				if (checkAccount(mUser, mPwd, mAuthCode)) {
					doTradeLogin();
				}
				break;

			case R.id.btn_trade_cancel:
				// Cancel closes the popup and refreshes the current tab without changing any login
				// state.
				Trade_PopupLogin.this.dismiss();
				mMyApp.mTabHost.UpdateCurrentTab();
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 消息回调
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: // 连接成功更新界面
				// arg1 0 marks a finished connect, which triggers the login request; arg1 1 marks
				// a finished login.
				if (msg.arg1 == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					mMyApp.mTradeNet.Request_Login(accountType, 1, mUser, mPwd, 3);
				} else if (msg.arg1 == 1) // 登录
				{
					// The same password fills both DLPassWord and PassWord; save then stores only
					// the masking flag.
					mMyApp.m_AccountInfo.ZJZH = mUser;
					mMyApp.m_AccountInfo.DLPassWord = mPwd;
					mMyApp.m_AccountInfo.PassWord = mPwd;
					save();

					if (!QLMobile.bHS) {
						String NoticeMsg = (String) msg.obj;
						if (NoticeMsg != null && NoticeMsg.length() > 0) {
							mNoticeMsg = (String) msg.obj;
						}
						showNoticeDlg();
					} else {
						// 如果是好顺，需要请求可用余额
						if (mMyApp.mSH_TradeTransferActivity != null) {
							// When both screens exist, the handler is switched twice and the
							// holdings screen's handler is set last, so it stays the main handler
							// afterwards.
							mMyApp.mTradeNet.setMainHandler(mMyApp.mSH_TradeTransferActivity.getHandler());
							mMyApp.mSH_TradeTransferActivity.SendRequest();// 发送可用资金请求
						} else
							Log.e("tag", "Trade_PopupLogin : mMyApp.mSH_TradeTransferActivity==null");

						// 如果是好顺，需要请求持仓
						if (mMyApp.mSH_TradeKeepActivity != null) {
							mMyApp.mTradeNet.setMainHandler(mMyApp.mSH_TradeKeepActivity.getHandler());
							mMyApp.mSH_TradeKeepActivity.m_view_Stock.initConfig();
							mMyApp.mSH_TradeKeepActivity.m_view_Stock.SendRequest(1); // 请求股票持仓
						} else
							Log.e("tag", "Trade_PopupLogin : mMyApp.mSH_TradeKeepActivity==null");
					}

					// Both branches end here, so the progress dialog and this popup close before
					// the view changes below.
					closeProgress();
					dismiss();

					// From quick trade, the order window opens again only when QLMobile.bHS is
					// true; otherwise no view change happens.
					if (mIsFromQuickTrade) {
						if (QLMobile.bHS) {
							mMyApp.mTabHost.popupQuickTradeWnd(mQuickTrade_ViewType, mStockData, mPrice);
						}
					} else {
						// For example, bHS true, changeViewFlag true and whichPage 0 switch to
						// trade; changeViewFlag false with whichPage 1 switches to funds; any
						// other combination keeps the current view.
						if (QLMobile.bHS && changeViewFlag && QLMobile.whichPage == 0) {
							mMyApp.mTabHost.changeToTrade();
						} else if (!changeViewFlag && QLMobile.whichPage == 1) {
							mMyApp.mTabHost.changeToFunds();
						}
					}
				}
				break;

			case 201:
				// The error text from the message object is shown only when it is non-empty.
				closeProgress();
				String err = (String) msg.obj;
				if (err.length() > 0) {
					MsgPrompt.showMsg(mParent, "提示", err);
				}
				break;

			case 203:
				// Timeout (203) and disconnect (204) only close the progress dialog and show a
				// long centered toast; the form stays open for a retry.
				closeProgress();
				Toast toast = Toast.makeText(mParent, "连接超时", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			case 204:
				closeProgress();
				toast = Toast.makeText(mParent, "连接断开", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Runs after every case, including message codes the switch does not handle.
			super.handleMessage(msg);
		}
	};
}
