/*
 * Runs the login screen: it checks the username, password and an on-screen verification code, then
 * drives a chain of network requests whose replies all come back through mHandler. Pressing login
 * calls doLogin, then doTradeLogin. Message 200 with arg1 0 sends Request_Login. Message 200 with
 * arg1 1 starts the globalNetProcess login. Message 100 may show an update dialog, then starts
 * ReadFileThread to load stock dictionaries. Its -10001 message shows the notice and opens
 * MainTabHost. The "App" SharedPreferences hold the two toggle flags and one remembered username
 * per tab, and save/load keep them in step with the views.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.AuthCode;
import obnonia.qlmobile.tools.FileService;

/**
 * Acts as the ViewFactory for both image switchers, so each switcher builds its child ImageViews
 * through makeView.
 */
public class LoginActivity2 extends BaseActivity implements ViewSwitcher.ViewFactory 
{
	private static final String tag = LoginActivity2.class.getSimpleName();
	
	private ImageView iv_authCode;
	private Button btn_login;
	private Button btn_apply;
	private Button btn_active;
	private Button btn_tab_0;
	private Button btn_tab_1;
	private EditText et_user;
	private EditText et_pwd;
	private EditText et_authCode;
	private ImageSwitcher imageSwitcher_0;
	private ImageSwitcher imageSwitcher_1;
	private TextView tv_user;
	private TextView tv_account_type;
	
	/**
	 * Makes the verification code and its picture. The code that is shown is kept in mCode.
	 */
	private AuthCode authCode = new AuthCode();
	
	/**
	 * True when the account field is masked; load overwrites this default from preferences.
	 */
	private boolean checked_0 = true;
	/**
	 * True when the username should be remembered; save reads it to decide whether to store or
	 * clear usernames.
	 */
	private boolean checked_1 = false;
	
	private Dialog mProgress;
	
	/**
	 * Account kind passed first to Request_Login: 1 on the first tab and 16 on the second.
	 */
	static public int accountType = 1;
    
    /**
     * Index 0 is shown when a toggle flag is true, index 1 when it is false.
     */
    static private final Integer[] imagelist = { 
    	R.drawable.on_s, 
    	R.drawable.off_s
    };
	private AlertDialog mUpdateDlg;
	private AlertDialog mNoticeDlg;
	private String mNoticeMsg="";
	/**
	 * Same value that ReadFileThread puts in msg.what, so its message reaches the notice case.
	 */
	private static final int showDialogByThread = -10001;
	private int selectedPosition = 0;
	private final String testAccount = "体验账号";
	private final String[] accountTypes = new String[]{ "资金账号", "客户账号" }; 
	
	/**
	 * The four fields below hold input read by doLogin, which the handler and changeToMainTabHost
	 * use later.
	 */
	private String mUser;
	private String mPwd;
	private String mAuthCode;
	private String mCode;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login2);
        // The handler is created before initViews and load, so it exists before any login can send
        // it replies.
        mHandler = new MyHandler(this) {
			@Override
            public void handleMessage(Message msg) {
            	doHandleMessage(msg);
                super.handleMessage(msg);
            }
        };
        initViews();
        load();
    }
    
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
	public View makeView() {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return i;
	}

	@Override
	protected void initViews() {
		// The views must be found in this order: doGenerateAuthCode needs iv_authCode, and
		// doChangeAccount needs tv_user, tv_account_type and et_user.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		iv_authCode = (ImageView)findViewById(R.id.authCode);
		doGenerateAuthCode();
		iv_authCode.setOnClickListener(listener);
		
		imageSwitcher_0 = (ImageSwitcher) findViewById(R.id.imageSwitcher_0);
        imageSwitcher_0.setFactory(this);
        imageSwitcher_0.setOnClickListener(listener);
        
        imageSwitcher_1 = (ImageSwitcher) findViewById(R.id.imageSwitcher_1);
        imageSwitcher_1.setFactory(this);
        imageSwitcher_1.setOnClickListener(listener);
		
        et_user = (EditText)findViewById(R.id.et_user);
		et_pwd = (EditText)findViewById(R.id.et_pwd);
		et_authCode = (EditText)findViewById(R.id.et_authCode);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(listener);
		btn_apply = (Button)findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(listener);
		btn_active = (Button)findViewById(R.id.btn_active);
		btn_active.setOnClickListener(listener);
		btn_tab_0 = (Button)findViewById(R.id.btn_tab_0);
		btn_tab_0.setOnClickListener(listener);
		btn_tab_1 = (Button)findViewById(R.id.btn_tab_1);
		btn_tab_1.setOnClickListener(listener);
		
		tv_user = (TextView)findViewById(R.id.tv_user);
		tv_account_type = (TextView)findViewById(R.id.tv_account_type);
		doChangeAccount(accountTypes[0]);
		// accountType is static, so it is reset here; otherwise a value from an earlier instance
		// could carry over.
		accountType = 1;
		tv_account_type.setOnClickListener(listener);
	}

	/**
	 * Has no real check; it returns true, so login goes on whenever validation passes.
	 */
	private boolean checkNetwork() {
		return true;
	}
	
	/**
	 * Puts the same label in three places: the type selector, the field caption and the hint after
	 * "请输入".
	 */
	private void doChangeAccount(String accountType) {
		tv_account_type.setText(accountType);
		tv_user.setText(accountType);
		et_user.setHint("请输入" + accountType);
	}
	
	// Toggles whether the account field is masked like a password
	private void doProcectAccount() {
		if(checked_0) {
			checked_0 = false;
			imageSwitcher_0.setImageResource(imagelist[1]);
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			checked_0 = true;
			imageSwitcher_0.setImageResource(imagelist[0]);
			et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
	
	/**
	 * Only flips the flag and its icon; the choice takes effect when save runs after a successful
	 * login.
	 */
	private void doRememberAccount() {
		if(checked_1) {
			checked_1 = false;
			imageSwitcher_1.setImageResource(imagelist[1]);
		} else {
			checked_1 = true;
			imageSwitcher_1.setImageResource(imagelist[0]);
		}
	}
    
	/**
	 * checked=false tells save to use the "et_user" key. The password and code fields are cleared,
	 * and a new code is drawn so an old one cannot be reused.
	 */
	private void doClickTab0(){
		checked = false;
		doChangeAccount(accountTypes[selectedPosition]);
		accountType = 1;
		SharedPreferences data = getSharedPreferences("App", MODE_PRIVATE);
		et_user.setText(data.getString("et_user", ""));
		et_pwd.setText("");
		et_authCode.setText("");
		
		doGenerateAuthCode();
		
		btn_tab_0.setBackgroundResource(R.drawable.shiji_tab_selected);
		btn_tab_0.setTextColor(resources.getColor(R.color.text_login_0));
		btn_tab_0.setTextSize(resources.getDimension(R.dimen.font_bigger));
		
		btn_tab_1.setBackgroundResource(R.drawable.shiji_tab_unselected);
		btn_tab_1.setTextColor(resources.getColor(R.color.text_login_1));
		btn_tab_1.setTextSize(resources.getDimension(R.dimen.font_middler));
	}
	
	/**
	 * Tells which tab is active: false for the first, true for the test-account tab. save uses it
	 * to choose the preference key.
	 */
	private boolean checked = false;
	
	private void doClickTab1(){
		checked = true;
		doChangeAccount(testAccount);
		// Marks the test-account login; this value goes to Request_Login as the account kind.
		accountType = 16;
		SharedPreferences data = getSharedPreferences("App", MODE_PRIVATE);
		et_user.setText(data.getString("et_user_custom", ""));
		et_pwd.setText("");
		et_authCode.setText("");
		doGenerateAuthCode();
		
		btn_tab_1.setBackgroundResource(R.drawable.shiji_tab_selected);
		btn_tab_1.setTextColor(resources.getColor(R.color.text_login_0));
		btn_tab_1.setTextSize(resources.getDimension(R.dimen.font_bigger));
		
		btn_tab_0.setBackgroundResource(R.drawable.shiji_tab_unselected);
		btn_tab_0.setTextColor(resources.getColor(R.color.text_login_1));
		btn_tab_0.setTextSize(resources.getDimension(R.dimen.font_middler));
	}
	
	private void doGenerateAuthCode() {
		// Makes a four-character code and draws it as the background of iv_authCode.
		mCode = authCode.genAuthCode(4);
		iv_authCode.setBackgroundDrawable(authCode.createAuthCode(mCode));
	}
	
	/**
	 * Checks in order: user, password, code; the first empty one shows its message. The code uses
	 * an exact String.equals, so any difference in a character or its case fails. A wrong code
	 * also draws a new one, so a retry must read the new picture.
	 */
	private boolean checkAccount(String user, String pwd, String uAuthCode) {
		if(user.length() < 1) {
			showToast("输入账户不能为空！");
			return false;
		}
		if(pwd.length() < 1) {
			showToast("输入密码不能为空！");
			return false;
		}
		if(uAuthCode.length()<1) {
			showToast("请输入验证码！");
			return false;
		}
		if(!mCode.equals(uAuthCode)){
			showToast("验证码不正确！");
			doGenerateAuthCode();
			return false;
		}
		return true;
	}
	
	private void showToast(String text){
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private void doLogin() {
		mUser = et_user.getText().toString();
		mPwd = et_pwd.getText().toString();
		mAuthCode = et_authCode.getText().toString();
		// && stops after a failed check, so checkNetwork and the connection run only for input
		// that passed.
		if(checkAccount(mUser, mPwd, mAuthCode) && checkNetwork()) {
			doTradeLogin();
		}
	}
	
	private void doTradeLogin() {
		showProgress();
		// The handler is set before the socket thread starts and the connect request is sent, so
		// the connect reply (message 200) reaches this activity.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.initSocketThread();
		mMyApp.mTradeVersion = getResources().getText(R.string.trade_version).toString();
		mMyApp.mTradeNet.Request_Connect(mMyApp.mTradeVersion);
	}
	
	private void doHangQingLogin() {
		if(checkNetwork()) {
			mMyApp.setMainHandler(mHandler);
			// Uses the passport chosen in the arg1 1 branch; the phone number and password fields
			// are emptied after the request is sent.
			globalNetProcess.RequestLogin(mMyApp.mNetClass, mMyApp.mLoginData, "", "", mMyApp.passport);
			mMyApp.mPhoneNum = "";
			mMyApp.mPassWord = "";
		}
	}
	
	/**
	 * Goes straight to the main screen when there is no notice text. Otherwise shows a dialog
	 * whose OK button moves on.
	 */
	private void showNoticeDlg() {
		String textMsg = mNoticeMsg;
		if (textMsg.length() > 0) {
			// If an update dialog exists, it is dismissed and the notice reference dropped, so a
			// fresh notice dialog is built below.
			if (mUpdateDlg != null) {
				mUpdateDlg.dismiss();
				mNoticeDlg = null;
			}
			if (mNoticeDlg == null) {
				mNoticeDlg = new AlertDialog.Builder(mContext).setTitle("通告")
						.setMessage(textMsg).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								changeToMainTabHost();
							}
						}).create();
			} else {
				mNoticeDlg.dismiss();
			}
			mNoticeDlg.show();
		} else {
			changeToMainTabHost();
		}
	}
	
	private void changeToMainTabHost(){
		// Saves first, while et_user still holds the name that save may store. The same password
		// goes into both password fields. finish takes the login screen off the back stack.
		save();
		mMyApp.m_AccountInfo.ZJZH  = mUser;
		mMyApp.m_AccountInfo.DLPassWord = mPwd;
		mMyApp.m_AccountInfo.PassWord = mPwd;
		Intent intent = new Intent (mContext, MainTabHost.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Every message goes to both handlers; their what codes do not overlap, so at most one acts on
	 * it.
	 */
	private void doHandleMessage(Message msg) {
		doHandleTradeMessage(msg);
		doHandleHangQingMessage(msg);
	}
	
	private void doHandleTradeMessage(Message msg) {
		switch (msg.what) {
		case 200:
			if (msg.arg1 == 0) {
				try {
					// Waits one second on the handler's thread after the connect reply, before
					// sending the login request.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// The second argument to Request_Login is 1 when QLMobile.bHS is true and 9
				// otherwise; the other values are the same.
				if (QLMobile.bHS == true) {
					mMyApp.mTradeNet.Request_Login(accountType, 1, mUser, mPwd, 3);
				} else {
					mMyApp.mTradeNet.Request_Login(accountType, 9, mUser, mPwd, 3);
				}
			} else if (msg.arg1 == 1) {
				// A non-empty QL_Passport sets isQL and uses that passport; otherwise the QS
				// passport is used. getAddress(isQL) runs before the second login so it uses the
				// matching address.
				if (mMyApp.m_AccountInfo.QL_Passport.length() > 0) {
					mMyApp.isQL = true;
					mMyApp.passport = mMyApp.m_AccountInfo.QL_Passport;
				}else {
					mMyApp.isQL = false;
					mMyApp.passport = mMyApp.m_AccountInfo.QS_Passport;
				}
				mMyApp.getAddress(mMyApp.isQL);
				doHangQingLogin();
			}
			break;
			
		case 201:
			closeProgress();
			// msg.obj must be a String here. An empty string shows a generic cannot-connect
			// message instead.
			String err = (String) msg.obj;
			if (err.length() > 0) {
				MsgPrompt.showMsg(mContext, "提示", err);
			} else {
				String res = "无法链接服务器，请稍后再试!";
				MsgPrompt.showMsg(mContext, "提示", res);
			}
			break;
			
		case 203:
			// Only shows a toast; the progress dialog stays open on this path.
			Toast.makeText(mContext, "连接超时", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
	
	private void doHandleHangQingMessage(Message msg) {
		switch (msg.what) {
		// These codes end the wait by closing the progress dialog.
		case -1:
		case 102:
		case 104:
			closeProgress();
			break;
		case 100:
			switch (msg.arg1) {
			case 0:
				// Keeps the notice text so showNoticeDlg can show it after the dictionaries load.
				mNoticeMsg = (String) msg.obj;
				if (mMyApp.mUpdateURL.length() > 0) {
					// The update dialog is built once and reused when this message comes again.
					if (mUpdateDlg == null) {
						mUpdateDlg = new AlertDialog.Builder(mContext).setTitle("版本更新提示")
								.setMessage(mMyApp.mUpdateMSG).setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_uri_browsers = Uri.parse(mMyApp.mUpdateURL);
										intent.setData(content_uri_browsers);
										// Targets the stock browser component explicitly, falling back
										// to any viewer when it is missing; the
										// process exits right after the intent is started.
										intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
										try {
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											intent.setComponent(null);
											startActivity(intent);
										}
										// Ends the whole process, so login does not go on after
										// the user accepts an update.
										System.exit(0);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) 
									{
										// Declining the update goes the same way as having no
										// update: the dictionaries load, then the notice shows.
										ReadFileThread readThread = new ReadFileThread(mContext);
										readThread.start();
									}
								}).create();
					}
					mUpdateDlg.show();
				} else {
					ReadFileThread readThread = new ReadFileThread(mContext);
					readThread.start();
				}
				// Set as soon as the dialog shows or the thread starts, before the user chooses.
				mMyApp.mLoginFlag = true;
				break;
			}
			break;
		case showDialogByThread:
			// Reached only after ReadFileThread has loaded all its dictionaries.
			closeProgress();
			showNoticeDlg();
			break;
		default:
			break;
		}

	}
	
	/**
	 * One listener serves every clickable view and picks the action by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tab_0:
				doClickTab0();
				break;
			case R.id.btn_tab_1:
				doClickTab1();
				break;
			case R.id.authCode:
				doGenerateAuthCode();
				break;
			case R.id.imageSwitcher_0:
				doProcectAccount();
				break;
			case R.id.imageSwitcher_1:
				doRememberAccount();
				break;
			case R.id.btn_login:
				doLogin();
				break;
			case R.id.btn_apply:
				doOpenExplorer(QLMobile.address[1]);
				break;
			case R.id.btn_active:
				doOpenExplorer(QLMobile.address[2]);
				break;
			default:
				break;
			}
		}
	};

	// Loads the stock dictionaries, then asks the handler to show the notice
	private class ReadFileThread extends Thread
	{
		FileService service;
		public ReadFileThread(Context context)
		{
			this.service = new FileService(context);
		}

		/**
		 * Runs off the UI thread. Markets 1 and 2 always load; market 3 loads only when m_hkrights
		 * is above zero. The message is sent after all loads return.
		 */
		public void run()
		{
			byte market;
			market = 1;
			this.service.getStockDic(market, mMyApp.getStockDicByMarket(market));
			market = 2;
			this.service.getStockDic(market, mMyApp.getStockDicByMarket(market));
			if (mMyApp.m_hkrights > 0)
			{
				market = 3;
				this.service.getStockDic(market, mMyApp.getStockDicByMarket(market));
			}
			Message msg = new Message();
			msg.what = -10001;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * With remember on, only the current tab's key is written, so the other tab's saved name is
	 * kept. With remember off, both names are emptied. commit writes at once, before the activity
	 * finishes.
	 */
	private void save(){
		SharedPreferences.Editor editor = getSharedPreferences("App", MODE_PRIVATE).edit();
		editor.putBoolean("checked_0", checked_0);
		editor.putBoolean("checked_1", checked_1);
		if(checked_1){
			if(checked){
				editor.putString("et_user_custom", et_user.getText().toString());
			} else {
				editor.putString("et_user", et_user.getText().toString());
			}
		}else{
			editor.putString("et_user_custom","");
			editor.putString("et_user","");
		}
		editor.commit();
	}
	
	private void clear(){
		SharedPreferences.Editor editor = getSharedPreferences("App", MODE_PRIVATE).edit();
		editor.clear().commit();
	}
	
	private void load(){
		SharedPreferences data = getSharedPreferences("App", MODE_PRIVATE);
		// Defaults when nothing is saved: the account field is not masked and remember is on.
		checked_0 = data.getBoolean("checked_0", false);
		checked_1 = data.getBoolean("checked_1", true);
		// Always fills from the "et_user" key, because the screen opens on the first tab.
		et_user.setText(data.getString("et_user", ""));
		et_user.setInputType(checked_0?InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		imageSwitcher_0.setImageResource(imagelist[checked_0?0:1]);
		imageSwitcher_1.setImageResource(imagelist[checked_1?0:1]);
		
		mMyApp.mSP = getSharedPreferences("trade_setting", 0);
		// The timeout is stored as text with "5" as default; Integer.valueOf throws
		// NumberFormatException if the stored text is not a number.
		mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout","5")).intValue();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back. Confirming saves app state, finishes and ends the process;
		// cancelling just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt_exit)
                    .setIcon(android.R.drawable.ic_menu_help)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	mMyApp.doSave();
                        	finish();
                        	System.exit(0);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void showProgress() {
		// Indeterminate and cancelable; each call replaces the reference held in mProgress.
		mProgress = ProgressDialog.show(this, "", "登录中，请稍侯……", true, true);
	}
	
	@Override
	protected void closeProgress() {
		// The null check and reset make repeated calls harmless when several messages close the
		// same dialog.
		if (mProgress != null) {
			mProgress.cancel();
			mProgress = null;
		}
	}
}
