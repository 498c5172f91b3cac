/*
 * Shows account fund balances for one currency type at a time in six text views, filled from the
 * application's shared account info. Constructors fetch the application and its trade request
 * object, and onFinishInflate binds the views and sizes three of them. SendRequest asks the
 * network for a money query; the owning activity passes the reply to proc_MSG_UPDATE_DATA, and
 * updateMoneyInfo copies the matching currency entry into the views.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 资金查询界面
 * 
 */
public class SH_TradeKeep_Fund extends LinearLayout {
	// 变量定义
	public static final String TAG = "SH_TradeKeep_Fund";

	// Net相关的变量
	private SH_Trade_Request mTradeNet; 					// 网络句柄
	private QLMobile mMyApp;
	private Context mContext;
	
    // 对界面元素的定义
	private TextView		m_txt_trade_zjye;	// 总资金余额
	private TextView		m_txt_trade_djye;	// 冻结余额
	private TextView		m_txt_trade_kyje;	// 可用余额
	private TextView		m_txt_trade_zzc;
	private TextView		m_txt_trade_kqje;
	private TextView		m_txt_trade_gpsz;
	/**
	 * Starts at 1 and is replaced on each updateMoneyInfo call, so a later data reply redraws the
	 * last currency shown.
	 */
	private int				mMtype			= 1;		// 币种类型
	
	public SH_TradeKeep_Fund(Context context) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}
	
	public SH_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}

	/**
	 * 自定义的Layout初始化
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initCtrls();
	     
		// Three balance fields get half the screen width minus 100 pixels, e.g. 1080 / 2 - 100 =
		// 440; proc_EVENT_ScreenChange repeats this after a screen change.
		int x = mMyApp.mScreenSize.widthPixels / 2;
		ViewGroup.LayoutParams params = m_txt_trade_zjye.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_zjye.setLayoutParams(params);
		params = m_txt_trade_djye.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_djye.setLayoutParams(params);
		params = m_txt_trade_kyje.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_kyje.setLayoutParams(params);
		
		Log.d(TAG, "onFinishInflate");
	}

	protected void initCtrls()
	{
		// Each view is looked up only while its field is null, so calling this again searches
		// nothing twice.
		if (m_txt_trade_zjye == null)
			m_txt_trade_zjye = (TextView)findViewById(R.id.txt_trade_zjye);
		if (m_txt_trade_djye == null)
			m_txt_trade_djye = (TextView)findViewById(R.id.txt_trade_djye);
		if (m_txt_trade_kyje == null)
			m_txt_trade_kyje = (TextView)findViewById(R.id.txt_trade_kyje);
		if (m_txt_trade_kqje == null)
			m_txt_trade_kqje = (TextView)findViewById(R.id.txt_trade_kqje);
		if (m_txt_trade_gpsz == null)
			m_txt_trade_gpsz = (TextView)findViewById(R.id.txt_trade_gpsz);
		if (m_txt_trade_zzc == null)
			m_txt_trade_zzc = (TextView)findViewById(R.id.txt_trade_zzc);
	}
	
	//--------------------------- 向后台发送请求 ------------------------------------------
	/**
	 * 发送请求数据
	 */
	public void SendRequest(int view){
		// Nothing is sent unless trade login is flagged; a set mTradeNotRequestFlag swallows one
		// request and is cleared.
		if (mMyApp.mTradeLoginFlag)
		{
			// 判断是否存在交易未操作
			if (mMyApp.mTradeNotRequestFlag)
				mMyApp.mTradeNotRequestFlag = false;
			else {
				mTradeNet.Request_QueryMoney();
			}
		}
	}
	
	//---------------------------------- 画面响应处理 ----------------------------------------
	/**
	 * 处理换屏回调 在单独处理Layout大小时
	 */
	public void proc_EVENT_ScreenChange()
	{
		int x = mMyApp.mScreenSize.widthPixels / 2;
		ViewGroup.LayoutParams params = m_txt_trade_zjye.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_zjye.setLayoutParams(params);
		params = m_txt_trade_djye.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_djye.setLayoutParams(params);
		params = m_txt_trade_kyje.getLayoutParams();
		params.width = x - 100;
		m_txt_trade_kyje.setLayoutParams(params);
	}
	
	/**
	 * 处理消息回调
	 * @param msg
	 */
	public void proc_MSG_UPDATE_DATA(Message msg){
		// Only arg1 2 triggers a redraw, and it uses the stored currency type rather than anything
		// from the message.
		if (msg.arg1 == 2)
			updateMoneyInfo(mMtype);
	}
	
	/**
	 * 处理错误提示消息
	 * @param msg
	 */
	public void proc_MSG_RET_ERROR(Message msg){
		// msg.obj must be a String; an empty one shows no prompt.
		String errContent	= (String) msg.obj;
		if (errContent.length() > 0)
			MsgPrompt.showMsg(mContext, "提示", errContent);
	}
	
	/**
	 * 将后台返回数据更新到页面
	 */
	public void updateMoneyInfo(int mtype){
		mMtype = mtype;
		boolean isExist = false;
		AccountInfo.MoneyInfo mi;
		// The first entry whose hbdm equals mtype fills all six views; if the list is empty or has
		// no match, every view gets "---" instead.
		for (int ii=0, count = mMyApp.m_AccountInfo.moneyInfo.size(); ii<count; ii++)
		{
			mi = mMyApp.m_AccountInfo.moneyInfo.get(ii);
			if (mi.hbdm != mtype)
				continue;
			isExist = true;
			setTextValue(m_txt_trade_zjye, mi.zjye);
			setTextValue(m_txt_trade_djye, mi.djzj);
			setTextValue(m_txt_trade_kyje, mi.kyzj);
			setTextValue(m_txt_trade_kqje, mi.kqzj);
			setTextValue(m_txt_trade_gpsz, mi.zsz);
			setTextValue(m_txt_trade_zzc, mi.zzc);
			break;
		}
		if (!isExist)
		{
			setTextValue(m_txt_trade_zjye, "---");
			setTextValue(m_txt_trade_djye, "---");
			setTextValue(m_txt_trade_kyje, "---");
			setTextValue(m_txt_trade_kqje, "---");
			setTextValue(m_txt_trade_gpsz, "---");
			setTextValue(m_txt_trade_zzc, "---");
		}
	}
	
	private void setTextValue(TextView view, String text)
	{
		// All text, placeholders included, goes through STD.ValueString with argument 2 before
		// display.
		view.setText(STD.ValueString(text, 2));
	}
}
