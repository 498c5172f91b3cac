/*
 * Runs a trading settings screen: a switch image that turns trade password confirmation on or off,
 * a lock-timeout picker, a password change dialog and a button that returns to the login view. The
 * confirm flag and the timeout are kept in the "trade_setting" shared preferences and are also
 * copied into fields of the QLMobile application object. Submitting the password dialog validates
 * the input, shows a progress dialog and gives mHandler to mMyApp.mTradeNet before requesting the
 * change. The network layer then answers through mHandler with message codes, and each handler
 * closes the progress and open dialogs before showing a result or error prompt. When QLMobile.bHS
 * is set, the login password inputs and the confirm row are hidden and only the trade password is
 * changed.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Implements ViewSwitcher.ViewFactory so the ImageSwitcher can ask makeView for its child image
 * views.
 */
public class TradeSettingActivity extends Activity implements ViewSwitcher.ViewFactory{

    
    private static final String TAG = "TradeSettingActivity";
    
    QLMobile 												 mMyApp;
    
    /**
     * Index 0 is shown when password confirmation is on (checked true) and index 1 when it is off;
     * onCreate and doConfirmPwd both index it this way.
     */
    private static final Integer[] imagelist = { R.drawable.on_s, R.drawable.off_s };
    private ImageSwitcher imageSwitcher;
    
    Context 										 mContext;
    private Button 								  	 m_btn_changepwd;
    private Button 									 m_btn_locktime;
    private Button 									 m_btn_relogin;
    
    private EditText 								  	m_edt_Old_login;
    private EditText 								  	m_edt_New_login;
    private EditText 								  	m_edt_Confirm_login;
    private EditText 								  	m_edt_Old_trade;
    private EditText 								  	m_edt_New_trade;
    private EditText 								  	m_edt_Confirm_trade;
    
    private TextView								    m_old_password_text;
    private TextView								    m_new_password_text;     
    private TextView								    m_confirm_password_text;
    
    /**
     * m_dlg_1 is the password dialog, m_dlg_2 the success notice and m_dlg_3 the lock-time picker.
     * Each is rebuilt on every show, and closeAllDlg closes whichever of them is still on screen.
     */
    private Dialog										m_dlg_1;
    private Dialog										m_dlg_2;
    private Dialog										m_dlg_3;

    private final static int							DIALOG_PASSWORD = 0;
    private final static int 							DIALOG_LOCKTIME = 1;
    
    /**
     * Picker row currently selected. onCreate sets it from the stored timeout, and every tap in
     * the picker updates it before 确定 is pressed.
     */
    private int											mSelIndex = 0;
    private String										mTimeoutVal;    
    /**
     * Set only by the password dialog's 确定 button and read by its dismiss listener, so a submit
     * dismissal can be told apart from 取消 or back.
     */
    private boolean										mSubmit = false;  
    /**
     * Non-null only while the dialog from showProgress is up; closeProgress clears it, so a second
     * close does nothing.
     */
    private ProgressDialog  							mProgress = null;
    
    /**
     * Mirrors the stored password-confirm preference; true means confirmation is required.
     */
    private boolean   									checked = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {     
    	
            super.onCreate(savedInstanceState);
            
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.trade_setting);  
            
            // The cast requires QLMobile to be the app's Application class. The activity also
            // registers itself there, so the application object holds a reference to it.
            mMyApp = (QLMobile)getApplication();
            
            mMyApp.mTradeSettingActivity = this;
            
            mContext = this;
            
            
            imageSwitcher = (ImageSwitcher) findViewById(R.id.button_setting_confirmpwd);
            imageSwitcher.setFactory(this);
            imageSwitcher.setOnClickListener(m_ClickListener);
            
            m_btn_changepwd = (Button)findViewById(R.id.button_setting_changepwd);
            m_btn_changepwd.setOnClickListener(m_ClickListener);
                       
            m_btn_locktime = (Button)findViewById(R.id.button_setting_locktime);
            m_btn_locktime.setOnClickListener(m_ClickListener);
            
            m_btn_relogin = (Button)findViewById(R.id.button_setting_relogin);
            m_btn_relogin.setOnClickListener(m_ClickListener);
            
            View view_confirm = findViewById(R.id.layout_setting_confirmpwd);
    		// In bHS mode the whole password-confirm toggle row is hidden.
    		view_confirm.setVisibility(QLMobile.bHS ? View.GONE:View.VISIBLE);
            
            SharedPreferences pref =  getSharedPreferences("trade_setting",MODE_PRIVATE);	           			
            // Defaults to "5" when nothing has been stored. Integer.valueOf throws
            // NumberFormatException if the stored string is not a decimal integer.
            mTimeoutVal = pref.getString("list_trade_setting_lock_password_timeout","5");	            
            mMyApp.mTradeLockTimeout = Integer.valueOf(mTimeoutVal);
            
            String[] items = this.getResources().getStringArray(R.array.trade_setting_lock_password_timeout_values);
            // Finds the picker row whose value equals the stored timeout, ignoring case. For
            // example, if the values array held "1","5","10" and "5" were stored, mSelIndex would
            // become 1; with no match it stays 0.
            for (int i=0; i<items.length; i++){
            	if (mTimeoutVal.compareToIgnoreCase(items[i]) == 0){
            		mSelIndex = i;
            		break;
            	}
            }      
    
            checked = pref.getBoolean("checkbox_trade_setting_password_commit", true);  
            // The default is true, so with no stored value the switch shows imagelist[0].
            imageSwitcher.setImageResource(imagelist[checked?0:1]);  
    }    
    
    @Override
    protected void onDestroy() {
            
            super.onDestroy();
    }

    @Override
    protected void onPause() {
            
            super.onPause();
    }

    @Override
    protected void onResume() {
            
            super.onResume();
            
            // A FirstLogin of 1 forces the password dialog on this resume. It is reset to 0 so
            // later resumes do not show the dialog again.
            if (mMyApp.m_AccountInfo.FirstLogin == 1){                
                showCustomDialog(DIALOG_PASSWORD);
                mMyApp.m_AccountInfo.FirstLogin = 0;
            }
    }    
    
    @Override
    public View makeView() {
            
            // Built on the application context. ImageSwitcher calls this for each child it needs,
            // and each image is centred at its own size.
            ImageView i = new ImageView(mMyApp);
            
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            return i;
    }
        
    Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {        
            
        	// Code 200 is acted on only when arg1 is 30 or 25, and both go to the success handler.
        	// Any other arg1, and any code outside 200 to 204, reaches only super.handleMessage.
        	switch(msg.what)
        	{
        		case 204:
        			proc_MSG_DISCONNECT(msg);
        			break;        		
        		case 201:
        			proc_MSG_ERROR(msg);
        			break;   
        		case 200:
        			if (msg.arg1 == 30){
        				proc_MSG_UPDATE_DATA(msg);
        			}else if (msg.arg1 == 25){
        				proc_MSG_UPDATE_DATA(msg);
        			}
        			break;  
        		case 202:  
        			proc_MSG_LOCK(msg);  					
        			break;
        		case 203:  
        			proc_MSG_TIMEOUT(msg);
        			break;
        	}
            super.handleMessage(msg);
        }
    }; 
    
    /**
     * Shared by the switch image and the three buttons; the clicked view is matched by identity.
     */
    private View.OnClickListener m_ClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {

            	if(v==m_btn_changepwd)
            	{
            		showCustomDialog(DIALOG_PASSWORD);
            	}
            	else if(v == imageSwitcher)
            	{
            		mMyApp.mTradePasswordFirstPopup = true;
            		doConfirmPwd();

            	}
            	else if(v == m_btn_locktime)
            	{
            		showCustomDialog(DIALOG_LOCKTIME);
            	}
            	else if(v == m_btn_relogin)
            	{
            		mMyApp.mTradePasswordFirstPopup = true;
            		mMyApp.mTabHost.changeToLoginView();
            	}
            }           
    };
            
    /**
     * Flips checked, swaps the switch image to match, copies the value to
     * mMyApp.mTradeNeedPasswordConfirm and commits it under the key onCreate reads. Example:
     * checked true becomes false, imagelist[1] is shown and false is stored.
     */
    private void doConfirmPwd() {
    	
    	if(checked)
    	{
    		checked = false;
    		imageSwitcher.setImageResource(imagelist[1]);
    	}
    	else
    	{
    		checked = true;
    		imageSwitcher.setImageResource(imagelist[0]);
    	}
            
                mMyApp.mTradeNeedPasswordConfirm = checked;        
                Log.d(TAG, "onSharedPreferenceChanged : password_commit = " + mMyApp.mTradeNeedPasswordConfirm);

                SharedPreferences pref =  getSharedPreferences("trade_setting",MODE_PRIVATE);
        	    SharedPreferences.Editor editor = pref.edit();  
        	         
        	    editor.putBoolean("checkbox_trade_setting_password_commit", mMyApp.mTradeNeedPasswordConfirm);    
        	    // commit writes synchronously, so the value is saved before the click handler
        	    // returns.
        	    editor.commit();
    }
    
    private void showCustomDialog(int id)
    {       	    
    	
    	if (id == DIALOG_LOCKTIME){
	    	// The dialogs here are built on getParent(), so this activity must run inside a parent
	    	// activity that can host them.
	    	m_dlg_3  = new AlertDialog.Builder(getParent()) 
	        			.setTitle("请选择锁定时间") 		        			 
	        			.setSingleChoiceItems(R.array.trade_setting_lock_password_timeout, mSelIndex,
						new DialogInterface.OnClickListener() { 
							
						    @Override
							public void onClick(DialogInterface dialog, int whichButton) { 
						    		mSelIndex = whichButton;
							}	 
										 
			        			}) 
						        
			          .setPositiveButton("确定", new DialogInterface.OnClickListener() { 		             
			        	  @Override
			        	  public void onClick(DialogInterface dialog, int whichButton) { 
			        		  	String[] items = getResources().getStringArray(R.array.trade_setting_lock_password_timeout_values);
			        		  
			        		  	// Reads mSelIndex when 确定 is pressed, so the last tapped row wins.
			        		  	// The value string is parsed into mMyApp.mTradeLockTimeout and
			        		  	// also stored as-is, in the form onCreate reads back.
			        		  	mMyApp.mTradeLockTimeout = Integer.valueOf(items[mSelIndex]);
    			        	  	
    		                    SharedPreferences pref =  getSharedPreferences("trade_setting",MODE_PRIVATE);	
    			        	            
    		                    //Get the editor
    		                    SharedPreferences.Editor editor = pref.edit();  

    		                    //Now edit the value
    		                    editor.putString("list_trade_setting_lock_password_timeout",items[mSelIndex]);       

    		                    //commit the edits!
    		                    editor.commit();
    			        }})		       

			          .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			        	    @Override
			        	    public void onClick(DialogInterface dialog, int whichButton) { 
			        	    }
		        	  })		        			
        			.create();
	    	m_dlg_3.show();
    	}
    	else if(id == DIALOG_PASSWORD)
    	{
    		// Each show inflates a fresh layout, and initPasswordDlgCtrls rebinds the EditText
    		// fields to it, so earlier input does not carry into a new dialog.
    		View view = View.inflate(getParent(), R.layout.trade_setting_changepassword, null);  	
	    	initPasswordDlgCtrls(view);
	    	
	    	m_dlg_1  = new AlertDialog.Builder(getParent()) 
	        			.setView(view)
	        			.setTitle("密码修改") 		        			 
			          .setPositiveButton("确定", new DialogInterface.OnClickListener() { 		             
			        	  @Override
			        	  public void onClick(DialogInterface dialog, int whichButton) { 
			        		  	mSubmit = true;
			        	  }})		       

			          .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
			        	    @Override
			        	    public void onClick(DialogInterface dialog, int whichButton) { 
			        	    }
		        	  })		        			
        			.create();
	    	// AlertDialog closes itself when any button is pressed, so validation runs here after
	    	// the dismissal. mSubmit is reset before validating. On failure the same dialog is
	    	// shown again with the typed text still in its fields, and the isFinishing check stops
	    	// it from reappearing on a closing activity.
	    	m_dlg_1.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					
					if (mSubmit 
							&& !TradeSettingActivity.this.isFinishing()){
						mSubmit = false;
						
	                       if (procChangePassword() == false)
	                       {   		                                                           
	                               ((Dialog)dialog).show(); 
	                       }    					
					}	        	      
				}
	    		
	    	});
	    	  m_dlg_1.show();
    	}
    }
    
    /**
     * Must run before procChangePassword, which reads the six EditText fields bound here. In bHS
     * mode the login inputs and their three labels are hidden, and procChangePassword ignores the
     * login fields.
     */
    private void initPasswordDlgCtrls(View view)
    {
		if (view != null){
			
			m_edt_Old_login =(EditText) view.findViewById(R.id.old_password_login);
			m_edt_New_login =(EditText) view.findViewById(R.id.new_password_login);
			m_edt_Confirm_login =(EditText) view.findViewById(R.id.confirm_password_login);
			
			m_edt_Old_trade =(EditText) view.findViewById(R.id.old_password_trade);
			m_edt_New_trade =(EditText) view.findViewById(R.id.new_password_trade);
			m_edt_Confirm_trade =(EditText) view.findViewById(R.id.confirm_password_trade);
			
			if(QLMobile.bHS)
			{
				//隐藏原来的登录输入框
				m_edt_Old_login.setVisibility(View.GONE);
				m_edt_New_login.setVisibility(View.GONE);
				m_edt_Confirm_login.setVisibility(View.GONE);
				
				// 获取原来的提示文字
				m_old_password_text = (TextView) view.findViewById(R.id.old_password_text);
				m_new_password_text = (TextView) view.findViewById(R.id.new_password_text);
				m_confirm_password_text  = (TextView) view.findViewById(R.id.confirm_password_text);
				

				// 隐藏提示文字
				m_old_password_text.setVisibility(View.GONE);
				m_new_password_text.setVisibility(View.GONE);
				m_confirm_password_text.setVisibility(View.GONE);
			}
		}
	}
    
    /**
     * Returns false after a centred toast when input is incomplete or a confirmation does not
     * match, which gets the dialog reshown. Returns true once the request has been sent, not when
     * it has succeeded; the outcome arrives later through mHandler.
     */
    private boolean  procChangePassword() { 
    		   	
    	String strOld_login = m_edt_Old_login.getText().toString();
    	String strNew_login = m_edt_New_login.getText().toString();
    	String strConfirm_login = m_edt_Confirm_login.getText().toString();
    	
    	String strOld_trade = m_edt_Old_trade.getText().toString();
    	String strNew_trade = m_edt_New_trade.getText().toString();
    	String strConfirm_trade = m_edt_Confirm_trade.getText().toString();
    	
		// bHS mode needs only the three trade fields to be filled; otherwise all six must be
		// non-empty.
		if(QLMobile.bHS)
		{
	    	// 1 判空
	    	if (strOld_trade.length() == 0 || strNew_trade.length() == 0
	    			|| strConfirm_trade.length() == 0){
	    		Toast toast = Toast.makeText(mContext, "请填写完整！", Toast.LENGTH_SHORT);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    		toast.show();	    		
	    		return false;
	    	}
		}
		else
		{	
			// 1 判空
	    	if (strOld_login.length() == 0 || strNew_login.length() == 0 
	    			|| strConfirm_login.length() == 0 || strOld_trade.length() == 0
	    			|| strNew_trade.length() == 0 || strConfirm_trade.length() == 0){
	    		Toast toast = Toast.makeText(mContext, "请填写完整！", Toast.LENGTH_SHORT);
	    		toast.setGravity(Gravity.CENTER, 0, 0);
	    		toast.show();	    		
	    		return false;
	    	}
		}
    	
    	if (!QLMobile.bHS && strNew_login.length() >= 8 && strConfirm_login.length() >= 8 && strNew_trade.length() >= 8){
    		strConfirm_trade.length();
    	}

    	// 2 确认密码
    	if (!QLMobile.bHS && strNew_login.compareTo(strConfirm_login) != 0){
    		Toast toast = Toast.makeText(mContext, "确认登录密码不正确！", Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();	
    		return false;
    	}
    	else if (strNew_trade.compareTo(strConfirm_trade) != 0){
    		Toast toast = Toast.makeText(mContext, "确认交易密码不正确！", Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();	
    		return false;
    	}
    	
    	// 3 通知网络层进行提交
    	showProgress();
    	// Registers mHandler with the network layer before requesting, so its replies can reach
    	// the proc_ handlers below.
    	mMyApp.mTradeNet.setMainHandler(mHandler);
    	
    	// In bHS mode only the trade password pair is sent, with a trailing 1; otherwise both the
    	// login and the trade pairs go in one request.
    	if (QLMobile.bHS){
    		//登录密码同交易密码   		
    		mMyApp.mTradeNet.Request_ChangePsw(strOld_trade, strNew_trade, 1);
    	}
    	else{
    		mMyApp.mTradeNet.Request_ChangePsw(strOld_login, strNew_login, strOld_trade, strNew_trade);
    	}
    	
    	return true;
    }
    
    private void showProgress(){    
    		
    	// Indeterminate and cancelable; each result handler closes it through closeProgress.
    	mProgress = ProgressDialog.show(getParent(), "", "请稍侯……", true, true);
    }
    
    private void closeProgress(){
    	
    		if (mProgress != null){
    	            mProgress.cancel() ;
    	            mProgress.dismiss();        	
    	            mProgress = null;
    		}
    }
    
    /**
     * On success it clears the progress and any open dialogs, then asks the user to acknowledge
     * before switching to login. The new trade password is read from m_edt_New_trade at that
     * click, which still points at the last inflated password layout; outside bHS it is also
     * copied into m_AccountInfo.PassWord.
     */
    protected void proc_MSG_UPDATE_DATA(Message msg) { 
    	
    	closeProgress();
    	closeAllDlg();    	
    	
    	m_dlg_2 = new AlertDialog.Builder(getParent()) 
    		   .setTitle("提示") 			        			 
		       .setMessage("密码修改成功！") 
		          
		          // "确定"按钮的点击事件处理	        	
		          .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		              @Override
		              public void onClick(DialogInterface dialog, int whichButton) {
		            	  mMyApp.mTradePasswordFirstPopup = true;
	       			 	  
		            	  //交易密码缓存一份
			              mMyApp.mTradePassword = m_edt_New_trade.getText().toString();
			              
			              if (QLMobile.bHS == false){
			            	  
			            	  mMyApp.m_AccountInfo.PassWord = m_edt_New_trade.getText().toString();
			              }
			              
		            	  mMyApp.mTabHost.changeToLoginView();		          
		                          
		            }
		            }).create();
    	
    		m_dlg_2.show();
    }
    
  /**
   * Like the other failure handlers, it always closes the progress and the dialogs, but shows its
   * own prompt only when mTabHost.IsInOtherTabNotTrade() returns false.
   */
  protected void proc_MSG_TIMEOUT(Message msg) {   
	    
	    	Log.d(TAG,"proc_MSG_TIMEOUT");
	    	
	    	closeProgress();
	    	closeAllDlg();    	
			
			if (mMyApp.mTabHost.IsInOtherTabNotTrade() == false){
			
		    	AlertDialog dialog = new AlertDialog.Builder(getParent()) 
	    			 	  .setTitle(R.string.trade_timeout_title) 			        			 
	    		          .setMessage(R.string.trade_timeout_msg) //"确定"按钮的点击事件处理	        	
			    		  .setPositiveButton("确定", new DialogInterface.OnClickListener(){
			    		        @Override
			    		        public void onClick(DialogInterface dialog, int whichButton) {
			    		              	mMyApp.mTabHost.changeToLoginView();
			   			 }
	    		         })
	    		         .create();
	    	
	    		dialog.show();             
			}
	 }  
    	
	protected void proc_MSG_LOCK(Message msg) {   
		    
		Log.d(TAG,"proc_MSG_LOCK");
		
	    	closeProgress();
	    	closeAllDlg();    	
			
			if (mMyApp.mTabHost.IsInOtherTabNotTrade() == false){
				
			     // This prompt is built on mContext, the activity itself, while the other handlers
			     // build on getParent().
			     AlertDialog dialog = new AlertDialog.Builder(mContext) 
			        		  		.setTitle(R.string.trade_lock_title) 			        			 
			    		         	.setMessage(R.string.trade_lock_msg) 
			    		            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
			    		            @Override
			    		            public void onClick(DialogInterface dialog, int whichButton) {
				    		          	// Posts code 207 to mHandler before switching to the login
				    		          	// view.
				    		          	sendmsg();	    		              	 
				    		          	mMyApp.mTabHost.changeToLoginView();    		                          
			    		            }
			    		            })
			    		            .create();
		    	  dialog.show();             
			}
	 }   
    			
		void sendmsg(){
		    	
		    	Message Msg = mHandler.obtainMessage(207, 0, 0, 0);
		        mHandler.sendMessage(Msg);      
		    }    
	
    protected void proc_MSG_DISCONNECT(Message msg) {    
    	
        	Log.d(TAG,"proc_MSG_DISCONNECT");
        	
        	closeProgress();
        	closeAllDlg();
            		
    		if (mMyApp.mTabHost.IsInOtherTabNotTrade() == false){
    		    
    	    	// setCancelable(false) means only 确定 closes this prompt, and that always leads to
    	    	// the login view.
    	    	AlertDialog dialog = new AlertDialog.Builder(getParent()) 
		    			.setTitle(R.string.trade_disconnect_title) 			        			
		    		    .setMessage(R.string.trade_disconnect_msg) //"确定"按钮的点击事件处理	        	
    		            .setCancelable(false)
		    		    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
		    	                @Override
		    	                public void onClick(DialogInterface dialog, int whichButton) {
		    	                    mMyApp.mTabHost.changeToLoginView();    	                   		                        
		    	                }
		    	            })
		    	            .create();
    	
    	            dialog.show();                
    		}
    }
    
    protected void proc_MSG_ERROR(Message msg) {  
    	
    	Log.d(TAG,"proc_MSG_ERROR");
    	
    	closeProgress();
    	closeAllDlg();
    	
    	if (mMyApp.mTabHost.IsInOtherTabNotTrade() == false){
	    	// msg.obj must hold a String. An empty one closes the dialogs but shows no message.
	    	String err = (String)msg.obj;
	    	if (err.length() > 0){	    		
	    		MsgPrompt.showMsg(this.getParent(), "提示", err);
	    	}
    	}              
    }
    
    /**
     * Called by every result handler, so no stale password, success or picker dialog stays open
     * behind the next prompt.
     */
    protected void closeAllDlg(){
    	
    	Log.d(TAG,"closeAllDlg");
    	
    	closeDlg(m_dlg_1);
    	closeDlg(m_dlg_2);
    	closeDlg(m_dlg_3);
    }
    
    protected  void closeDlg(Dialog dlg){
		
		// Skips dialogs that were never created or are already closed; cancel runs any cancel
		// listener before dismiss.
		if (dlg != null && dlg.isShowing()){
			
			dlg.cancel();
			dlg.dismiss();		
		} 		
    }
}
