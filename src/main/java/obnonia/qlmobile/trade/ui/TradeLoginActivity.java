/*
 * Runs the trade login screen: it loads a local binary profile of checkbox states and a saved
 * account name, then connects and logs in when the user taps login. Replies come back as Messages
 * on mHandler, where what 200 drives connect-then-login and then the notice step, 201 shows a
 * login error, and 202 to 204 show lock, timeout and disconnect dialogs. After a successful login,
 * showNoticeDlg publishes the account to the QLMobile application object, switches tabs or shows
 * the acceptance dialog, and calls saveConfig. The static checkbox flags and the iLen/iStrLen
 * fields are shared between the file reader in onCreate, Encrypt and saveConfig.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeLoginActivity extends Activity {
	
	private static final String TAG = "TradeLoginActivity";
	
	/**
	 * The profile path is absolute, so onCreate and saveConfig both build the same File from these
	 * two constants.
	 */
	private static final String FILE_PATH = "/data/data/obnonia.qlmobile.tablet/";
	private static final String FILE_NAME = "trade_profile.txt";
	private static final String TEXT_ENCODING = "UTF-8";
	private static final String DEFAULT_USER = "USER_PLACEHOLDER";
	private static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";
	
	/**
	 * Encrypt and Decrypt work in a 40-byte buffer, so encrypted fields are stored at this padded
	 * size; saveConfig writes a 200-byte profile.
	 */
	private static final int BUF_SIZE_MIN = 40;
	private static final int BUF_SIZE_MAX = 200;
	/**
	 * Tells Encrypt which iLen field receives the encrypted length.
	 */
	private static final int TYPE_USER = 1;
	private static final int TYPE_PASSWORD = 2;
	private static final int TYPE_REMIND = 3;
	private static final int TYPE_PROTECT = 4;
	
	QLMobile mMyApp;
	Context mContext;
	
	private EditText m_edt_User;
	private EditText m_edt_Password;
	private String m_strUser;
	private String m_strPassword;
	private Button m_btn_Login;
	private Button m_btn_Remind;
	private Button m_btn_Protect;
	
	private ProgressDialog mProgress;
	private AlertDialog mNoticeDlg;
	private AlertDialog mUpdateDlg;
	
	/**
	 * Static, so the values outlive a single activity instance; onCreate overwrites them only when
	 * the profile file has content.
	 */
	private static boolean m_bIsChecked_Remind = true;
	private static boolean m_bIsChecked_Protect = false;
	/**
	 * The iLen fields hold encrypted byte counts. The iStrLen fields hold String.length() of the
	 * plain text and are used to trim decrypted padding.
	 */
	private int iLen_User;
	private int iLen_PW;
	private int iLen_Remind;
	private int iLen_Protect;
	private int iStrLen_User;
	private int iStrLen_PW;
	private int iStrLen_Remind;
	private int iStrLen_Protect;
	/**
	 * The default risk notice text, which a non-empty login reply in msg.obj can replace before
	 * showNoticeDlg shows it.
	 */
	private String mNoticeMsg = 
			"\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n" +
			"\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n" +
			"\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n" +
			"\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n" +
			"\t    ● 未经授权第三方可能获得通讯及个人资料；\n" +
			"\t    ● 阁下的指示可能不经人手审阅而执行；\n" +
			"\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n" +
			"\t    对于因示例公司、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例概不就此向阁下或任何其他人负责。";
	
	Handler mHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			switch(msg.what)
			{
				// Case 200 carries two steps: arg1 0 follows the connect request and sends the
				// login, and arg1 1 is the login reply.
				case 200:
					{
						if(msg.arg1 == 0)
						{
					    	try
					        { 
					    		// The sleep runs on the thread that owns the Handler, so the UI
					    		// stays blocked for one second before the login request goes out.
					    		Thread.sleep(1000);
					        } 
					        catch (InterruptedException e)
					        { 
					        } 
					    	
					    	// The same user and password are sent either way; only the second
					    	// argument differs, 1 or 9, chosen by QLMobile.bHS.
					    	if(QLMobile.bHS)
					    		mMyApp.mTradeNet.Request_Login(1, 1, m_strUser, m_strPassword);
					    	else	
					    		mMyApp.mTradeNet.Request_Login(1, 9, m_strUser, m_strPassword);
						}
						else if(msg.arg1 == 1)
						{
							// The progress dialog closes before the notice step, so a new login
							// tap is not blocked by the isShowing guard.
							closeProgress();
							
							String MsgText = (String)msg.obj;
							// An empty or null reply keeps the previous notice text.
							if ( null != MsgText && MsgText.length() > 0 )
								mNoticeMsg = (String)msg.obj;
							
							showNoticeDlg();
						}
					}
					break;

				case 201:
					{
						closeProgress();
						
						String err = (String)msg.obj;
						// msg.obj must be a non-null String here, or length() throws; an empty
						// string closes the progress dialog and shows nothing.
						if(err.length() > 0)
							MsgPrompt.showMsg(mContext, "提示", err);
					}
					break;
					
				case 202:
					proc_MSG_LOCK(msg);
					break;
					
				case 203:
					proc_MSG_TIMEOUT(msg);
					break;

				case 204:
					proc_MSG_DISCONNECT(msg);
					break;
			}
			super.handleMessage(msg); 
		} 
	};

	/**
	 * Toggles masking of the user name field, not the password field, and saves the new state
	 * right away.
	 */
	private View.OnClickListener mBtnProtectListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(m_bIsChecked_Protect)
			{
				m_btn_Protect.setBackgroundResource(R.drawable.checkbox_normal);
				m_edt_User.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			else
			{
				m_btn_Protect.setBackgroundResource(R.drawable.checkbox_check);
				m_edt_User.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			// The flag flips only after the UI update, so the branch above reads the state from
			// before the click.
			m_bIsChecked_Protect = !m_bIsChecked_Protect;
			
			Log.d(TAG, "protect->onClick  m_bIsChecked_Protect = " + m_bIsChecked_Protect);
			
			m_strUser = m_edt_User.getText().toString();
			m_strPassword =m_edt_Password.getText().toString();
			
			// The fields are read from the edit boxes first because saveConfig writes m_strUser.
			saveConfig();
		}
	};

	/**
	 * Registered on both the remind button and the rem_user view, so tapping either one toggles
	 * the same flag.
	 */
	private View.OnClickListener mBtnRemindListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(m_bIsChecked_Remind)
				m_btn_Remind.setBackgroundResource(R.drawable.checkbox_normal);
			else
				m_btn_Remind.setBackgroundResource(R.drawable.checkbox_check);
			
			m_bIsChecked_Remind = !m_bIsChecked_Remind;
			
			m_strUser = m_edt_User.getText().toString();
			m_strPassword =m_edt_Password.getText().toString();
			
			saveConfig();
		}
	};
	
	private View.OnClickListener mBtnLoginListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Blocks a second connect while one attempt is showing progress; closeProgress clears
			// mProgress so a later tap goes through.
			if ( null != mProgress && mProgress.isShowing() )
			{
				Log.d(TAG, "Loading already!");
				return;
			}
		
			m_strUser = m_edt_User.getText().toString();
			m_strPassword =m_edt_Password.getText().toString();
			
			// The account info is set before validation, so even a rejected empty input replaces
			// the stored values.
			mMyApp.m_AccountInfo.ZJZH = m_strUser;
			mMyApp.m_AccountInfo.DLPassWord = m_strPassword;
			
			if(m_strUser.length() < 1)
			{
				Toast.makeText(mContext, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			if(m_strPassword.length() < 1)
			{
				Toast.makeText(mContext, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
				return ;
			}
	
			showProgress();
			
			// The handler is registered before the socket thread starts and the connect request is
			// sent.
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.initSocketThread();
			mMyApp.mTradeVersion = getResources().getText(R.string.trade_version).toString();
			mMyApp.mTradeNet.Request_Connect(mMyApp.mTradeVersion);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    	Log.d(TAG, "onCreate");
    	
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tradelogin);
		
		mMyApp = (QLMobile)getApplication();
		mMyApp.mTradeLoginActivity = TradeLoginActivity.this;
		mContext = this;
		
		mProgress = null;
		m_strUser = new String();
		m_strPassword = new String();
		
        try 
		{
			File checkfile = new File(FILE_PATH,FILE_NAME);
			// createNewFile does nothing if the file already exists; on first launch it makes an
			// empty file, so len is 0 and the saved flags are not read.
			checkfile.createNewFile();

			FileInputStream inputStream = new FileInputStream(checkfile);
			int len = (int)checkfile.length();
			if(len > 0)
			{
				byte[] input_buf = new byte[len];
				inputStream.read(input_buf,0,len);
				
				// Profile layout, as four-byte ints: 0 remind flag, 4 protect flag, 8 encrypted
				// user length, 12 encrypted password length, 16 user char count, 20 password char
				// count; encrypted user bytes start at 24.
				int value_temp = MyByteBuffer.getInt(input_buf,0);
				m_bIsChecked_Remind = (value_temp == 1);
				
				Log.d(TAG, "onCreate  m_bIsChecked_Remind = " + m_bIsChecked_Remind);
				
				value_temp = MyByteBuffer.getInt(input_buf,1*4);
				m_bIsChecked_Protect = (value_temp == 1);
				
				Log.d(TAG, "onCreate  m_bIsChecked_Protect = " + m_bIsChecked_Protect);
				
				if(m_bIsChecked_Remind)
				{
					iLen_User = MyByteBuffer.getInt(input_buf,2*4);
					iLen_PW = MyByteBuffer.getInt(input_buf,3*4);
					iStrLen_User = MyByteBuffer.getInt(input_buf,4*4);
					iStrLen_PW = MyByteBuffer.getInt(input_buf,5*4);
					
					byte[] user_buf = new byte[iLen_User];
					// Decrypt returns a padded 40-byte buffer, so the substring keeps only the
					// first iStrLen_User characters. For example, a stored char count of 6 trims
					// the decoded text to 6 characters.
					MyByteBuffer.getBytes(input_buf,6*4,user_buf,0,iLen_User);
					m_strUser = EncodingUtils.getString(Decrypt(user_buf), TEXT_ENCODING);
					m_strUser = m_strUser.substring(0,iStrLen_User);
					
					byte[] pw_buf = new byte[iLen_PW];
					// The password bytes follow the user bytes: with iLen_User 40 they start at
					// offset 24 + 40 = 64.
					MyByteBuffer.getBytes(input_buf,6*4+iLen_User,pw_buf,0,iLen_PW);
					m_strPassword = EncodingUtils.getString(Decrypt(pw_buf), TEXT_ENCODING);
					m_strPassword = m_strPassword.substring(0,iStrLen_PW);
					
					Log.d(TAG, "save  m_strUser = " + m_strUser);

					// A remembered password is cleared after reading, so only the user name is
					// restored.
					m_strPassword = "";
				}
				else
				{
					// With remind off the profile holds only the two flags, so the lengths and
					// strings reset.
					iLen_User = 0;
					iLen_PW = 0;
					iStrLen_User = 0;
					iStrLen_PW = 0;
					
					m_strUser = "";
					m_strPassword = "";
				}
			}

			inputStream.close();
		}
		catch (IOException e) 
		{
			Log.e("EEEEError",e.toString());
		}
		
		// the fixed account replaces whatever was loaded from the profile
		m_strUser = DEFAULT_USER;
		m_strPassword = DEFAULT_PASSWORD;
		mMyApp.m_AccountInfo.ZJZH = m_strUser;
		mMyApp.m_AccountInfo.DLPassWord = m_strPassword;
		
		m_edt_User = (EditText)findViewById(R.id.edit_user);
		m_edt_User.setText(m_strUser);
		m_edt_Password = (EditText)findViewById(R.id.edit_password);
		m_edt_Password.setText(m_strPassword);
		
		m_btn_Remind = (Button)findViewById(R.id.button_remind);
		m_btn_Remind.setBackgroundResource(m_bIsChecked_Remind?R.drawable.checkbox_check:R.drawable.checkbox_normal);
		m_btn_Remind.setOnClickListener(mBtnRemindListener);
		View rem_User = (View)findViewById(R.id.rem_user);
		rem_User.setOnClickListener(mBtnRemindListener);
		
		m_btn_Protect = (Button)findViewById(R.id.button_protect);
		if(m_bIsChecked_Protect)
		{
			m_btn_Protect.setBackgroundResource(R.drawable.checkbox_check);
			m_edt_User.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		else
		{
			m_btn_Protect.setBackgroundResource(R.drawable.checkbox_normal);
			m_edt_User.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		m_btn_Protect.setOnClickListener(mBtnProtectListener);
		rem_User = (View)findViewById(R.id.protect_user);
		rem_User.setOnClickListener(mBtnProtectListener);
		
		m_btn_Login = (Button)findViewById(R.id.button_login);
		m_btn_Login.setOnClickListener(mBtnLoginListener);
		
		mMyApp.mSP = getSharedPreferences("trade_setting", MODE_PRIVATE);
		// The timeout is stored as a string preference, so a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		mMyApp.mTradeLockTimeout = Integer.valueOf(mMyApp.mSP.getString("list_trade_setting_lock_password_timeout", "5"));
		mMyApp.mTradeNeedPasswordConfirm = mMyApp.mSP.getBoolean("checkbox_trade_setting_password_commit", true);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	Log.d(TAG, "onDestroy");
    }
	   
    @Override
    protected void onResume()
    {
    	super.onResume();

    	Log.d(TAG, "onResume");
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
   	
    	Log.d(TAG, "onRestart");
    }
    
	@Override
	protected void onPause() 
	{
		super.onPause();
		
        // Clears focus and hides the soft keyboard for both fields when the screen leaves the
        // foreground.
        InputMethodManager in = (android.view.inputmethod.InputMethodManager) 
                getSystemService(Context.INPUT_METHOD_SERVICE); 
                if(m_edt_User!=null){ 
                	m_edt_User.clearFocus(); 
                    in.hideSoftInputFromWindow(m_edt_User.getApplicationWindowToken(), 
                                                InputMethodManager.HIDE_NOT_ALWAYS); 

                } 
                if(m_edt_Password!=null){ 
                	m_edt_Password.clearFocus(); 
                    in.hideSoftInputFromWindow(m_edt_Password.getApplicationWindowToken(), 
                                                InputMethodManager.HIDE_NOT_ALWAYS); 

                } 
	}
	   
	private void showProgress()
	{
		// The last argument makes the dialog cancelable, and cancelling it leaves mProgress
		// non-null but not showing, so the login guard still allows a retry.
		mProgress = ProgressDialog.show(TradeLoginActivity.this, "", "登录中，请稍侯……", true, true);
	}
	
	private void closeProgress()
	{
		if(mProgress != null)
		{
	        mProgress.cancel();
	        mProgress.dismiss();
	        mProgress = null;
		}
	}
	
	/**
	 * The input must be at most 40 bytes, or arraycopy throws IndexOutOfBoundsException.
	 * Encryption happens in place in the padded buffer, and the returned length goes into the
	 * field chosen by iType, which saveConfig reads right after the call.
	 */
	private byte[] Encrypt(byte[] strIn,int iType)
	{
		byte[] out_buf = new byte[BUF_SIZE_MIN]; 
		System.arraycopy(strIn, 0, out_buf, 0, strIn.length);
		//
		int iLenOut;
		iLenOut = CDataEncrypt.Encrypt(out_buf, 0, strIn.length, out_buf, 0, BUF_SIZE_MIN, CDataEncrypt.HQ_DEFAULT_KEY);
		if(iType == TYPE_USER)
		{
			iLen_User = iLenOut;
		}
		else if(iType == TYPE_PASSWORD)
		{
			iLen_PW = iLenOut;
		}
		else if(iType == TYPE_REMIND)
		{
			iLen_Remind = iLenOut;
		}
		else if(iType == TYPE_PROTECT)
		{
			iLen_Protect = iLenOut;
		}
		//
		return out_buf;
	}
	
	/**
	 * The whole 40-byte buffer is decrypted, padding included, so callers trim the result by the
	 * stored char count.
	 */
	private byte[] Decrypt(byte[] strIn)
	{
		byte[] out_buf = new byte[BUF_SIZE_MIN]; 
		System.arraycopy(strIn, 0, out_buf, 0, strIn.length);
		//
		CDataEncrypt.Decrypt(out_buf, 0, out_buf.length, out_buf, 0, out_buf.length, CDataEncrypt.HQ_DEFAULT_KEY);
		//
		return out_buf;
	}
	
	/**
	 * Copies the logged-in user into the application account info, then either switches straight
	 * to the trade tabs and resets the open trade views, or asks the user to accept the notice;
	 * saveConfig runs after either path.
	 */
	private void showNoticeDlg()
	{
		mMyApp.mTradeUser = m_strUser;
		
		mMyApp.m_AccountInfo.ZJZH = m_strUser;
		mMyApp.m_AccountInfo.DLPassWord = m_strPassword;
		mMyApp.m_AccountInfo.PassWord = m_strPassword;
		
		//
		if(QLMobile.bHS)
		{
			mMyApp.mTradeLoginIsReady = true;
			mMyApp.mTradeLoginFlag = true;
			mMyApp.mTabHost.setCurrentTabByMenuId(6);
			mMyApp.mTradeActivity.setCurrentTab(0);
			// Each trade sub-activity may not have been created yet, so each one is reset only
			// when it is non-null.
			if(mMyApp.mSH_TradeKeepActivity != null)
				mMyApp.mSH_TradeKeepActivity.clickTab(mMyApp.mSH_TradeKeepActivity.m_btn_1);
			
			if(mMyApp.mSH_TradeBuySellActivity != null)
			{
				mMyApp.mSH_TradeBuySellActivity.clickTab(mMyApp.mSH_TradeBuySellActivity.m_btn_1);
				mMyApp.mSH_TradeBuySellActivity.mViewType = 1;
				mMyApp.mSH_TradeBuySellActivity.resetAllPages();
			}
			
			if(mMyApp.mSH_TradeQueryActivity != null)
			{
				mMyApp.mSH_TradeQueryActivity.backToMain();
				mMyApp.mSH_TradeQueryActivity.resetAllPages();
			}
			
			if(mMyApp.mSH_TradeTransferActivity != null)
			{
				mMyApp.mSH_TradeTransferActivity.backToMain();
			}
		}
		else
		{
		String textMsg = mNoticeMsg;
    	// The text always starts non-empty and is replaced only by non-empty text, so this branch
    	// shows the dialog.
    	if ( textMsg.length() > 0 )
    	{
    		if ( null != mUpdateDlg )
    			mUpdateDlg.dismiss();
    		
    		View textEntryView = LayoutInflater.from(this).inflate(R.layout.trade_login_msg_dlg, null);
    		TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_msg);
    		tvPrompt.setText(textMsg);
    		
    		//checkBox of password confirm
    		Log.d(TAG, "showNoticeDlg : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);
    		// The checkbox mirrors mTradeNeedPasswordConfirm and writes each change to the same
    		// trade_setting key that onCreate reads.
    		CheckBox checkBox = (CheckBox)textEntryView.findViewById(R.id.checkbox);
    		checkBox.setChecked(mMyApp.mTradeNeedPasswordConfirm);
    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
    		{
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    			{
    				mMyApp.mTradeNeedPasswordConfirm = isChecked;
    				Log.d(TAG, "showNoticeDlg->OnCheckedChange : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);
    				
    				SharedPreferences sp = getSharedPreferences("trade_setting", MODE_PRIVATE);
    				SharedPreferences.Editor editor = sp.edit();
    				editor.putBoolean("checkbox_trade_setting_password_commit", mMyApp.mTradeNeedPasswordConfirm);
    				editor.commit();
    			}
    		});
    		
    		// The dialog is not cancelable, so the user must pick accept or decline.
    		mNoticeDlg = new AlertDialog.Builder(this)
    		.setTitle("风险披露说明")
    		.setView(textEntryView)
    		.setCancelable(false)
    		.setPositiveButton("接受", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    				// Accepting sends the expense query and marks the login ready before switching
    				// to the trade tab.
    				mMyApp.mTradeNet.Request_QueryExpense();
    				mMyApp.mTradeLoginIsReady = true;
    				mMyApp.mTradeLoginFlag = true;
    				mMyApp.mTabHost.changeToTrade();
    				//首次登陆弹出选择界面
    				if(mMyApp.m_AccountInfo.FirstLogin == 1)
    				{
	    				// The settings screen opens only when the account info reports FirstLogin
	    				// as 1.
	    				Intent it = new Intent(mMyApp.mTradeActivity, TradeSettingPreference.class);
	    				startActivity(it);
    				}
    			}
    		})
    		.setNegativeButton("不接受", new DialogInterface.OnClickListener() {
    			// Declining closes the connection but leaves the ready flags unset.
    			public void onClick(DialogInterface dialog, int whichButton)
    			{
    				if ( null != mMyApp.mTradeNet )
    					mMyApp.mTradeNet.closeConnect();
    			}
    		})
    		.create();
    		mNoticeDlg.show();
    	}
    	else
    	{
			mMyApp.mTradeLoginIsReady = true;
			mMyApp.mTabHost.setCurrentTab(5);
		}
		}
    	///////////////
		
		saveConfig();
	}
    
	/**
	 * Rewrites the 200-byte profile in the layout onCreate reads. Only the user name is encrypted
	 * and saved, and the password lengths are always written as 0.
	 */
	protected void saveConfig()
	{
        try 
		{
			File checkfile = new File(FILE_PATH,FILE_NAME);
			if(!checkfile.exists())
			{
				checkfile.createNewFile();
			}
			//
			byte[] out_buf = new byte[BUF_SIZE_MAX];
			FileOutputStream outputStream = new FileOutputStream(checkfile);
			
			// The flags are written even when remind is off; the rest of the buffer stays zero.
			MyByteBuffer.putInt(out_buf,0, m_bIsChecked_Remind?1:0);
			MyByteBuffer.putInt(out_buf,1*4, m_bIsChecked_Protect?1:0);
			
			iStrLen_User = m_strUser.length();
			iStrLen_PW = 0;
			
			if(m_bIsChecked_Remind)
			{
				// An empty user name leaves the length ints at 0, so onCreate reads zero-length
				// buffers.
				if(iStrLen_User > 0)//实际存储时加密
				{
					MyByteBuffer.putInt(out_buf,4*4, iStrLen_User);
					MyByteBuffer.putInt(out_buf,5*4, iStrLen_PW);
					//
					byte[] user_encrypt = null;
					// Encrypt must run before iLen_User is used, because Encrypt sets it.
					user_encrypt = Encrypt(m_strUser.getBytes(),TYPE_USER);	
					MyByteBuffer.putBytes(out_buf,6*4,user_encrypt,0,iLen_User);
					MyByteBuffer.putInt(out_buf,2*4, iLen_User);
					iLen_PW = 0;
					MyByteBuffer.putInt(out_buf,3*4, iLen_PW);
					
					Log.d(TAG, "save  m_strUser = " + m_strUser);
				}
			}
			//
			outputStream.write(out_buf);
			outputStream.close();
		}
		catch (IOException e) 
		{
			Log.e("EEEEError",e.toString());
		}
	}
	
	/**
	 * The timeout dialog appears only when IsInOtherTabNotTrade returns false; its button just
	 * dismisses it.
	 */
	protected void proc_MSG_TIMEOUT(Message msg)
	{
		closeProgress();
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
			.create()
			.show();
		}
	}
	/**
	 * After a lock, confirming returns to the login view.
	 */
	protected void proc_MSG_LOCK(Message msg)
	{
		closeProgress();
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							mMyApp.mTabHost.changeToLoginView();
						}
					})
			.create()
			.show();
		}
	}
	/**
	 * Not cancelable, so the user must confirm and return to the login view.
	 */
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		closeProgress();
		if(!mMyApp.mTabHost.IsInOtherTabNotTrade())
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							mMyApp.mTabHost.changeToLoginView();
						}
					})
			.create()
			.show();
		}
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event)
    { 
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        { 
        	// The dialog is built on the parent activity, which hosts this screen. Confirming
        	// closes the trade connection and ends the whole process with System.exit.
        	new AlertDialog.Builder(TradeLoginActivity.this.getParent())
    		.setTitle(R.string.prompt_exit)
    		.setIcon(android.R.drawable.ic_menu_help)
    		.setCancelable(false)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    				if ( null != mMyApp.mTradeNet )
    					mMyApp.mTradeNet.closeConnect();
    				
    				TradeLoginActivity.this.finish();// 直接推出
    				System.exit(0);
    			}
    		})
    		.setNegativeButton("取消", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    			}
    		})
    		.show(); 
           
            // Returning true consumes the back key, so the default finish does not run.
            return true; 
        } 
        else 

        { 
                return super.onKeyDown(keyCode, event); 
        } 
    }
}
