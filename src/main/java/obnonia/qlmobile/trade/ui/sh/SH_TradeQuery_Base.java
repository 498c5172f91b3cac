package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import obnonia.qlmobile.trade.ui.hk.HK_TradeQuery_Base;

/**
 * 沪深交易查询基类：查询条件与结果列表沿用港股基类；超时、锁定、断开的提示交给所在的查询界面
 * (mParent，即 SH_TradeQueryActivity)。
 */
public class SH_TradeQuery_Base extends HK_TradeQuery_Base
{
	public SH_TradeQuery_Base(Context context)
	{
		super(context);
	}

	public SH_TradeQuery_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The positions page's replies (146/10, then 146/2) reach the list that was opened right after
	 * it asked, as 查看 does on its way to today's bargains; they are not this list's data.
	 */
	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg)
	{
		if (msg.arg1 != 10 && msg.arg1 != 2)
			super.proc_MSG_UPDATE_DATA(msg);
	}

	@Override
	protected void proc_MSG_TIMEOUT(Message msg)
	{
		// The controls are reset whenever trade login holds. The dialog appears only when the
		// trade tab is not behind another tab.
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
				mParent.showTimeoutDlg();
		}
	}

	@Override
	protected void proc_MSG_LOCK(Message msg)
	{
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
				mParent.showLockDlg();
		}
	}

	@Override
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		if (mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			if (!mMyApp.mTabHost.IsInOtherTabNotTrade())
				mParent.showDisconnectDlg();
		}
	}
}
