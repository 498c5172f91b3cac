package obnonia.qlmobile.trade.fund;

import android.os.Handler;
import android.os.Message;

/**
 * Routes trade replies by their what code to the owning TradeBaseActivity: 201 error, 202 lock,
 * 203 timeout, 204 disconnect. Every reply, 200 included, first closes the progress dialog;
 * screens read their own 200 data in a subclass.
 */
public class MyHandler extends Handler {

	private TradeBaseActivity mParent = null;

	public MyHandler(TradeBaseActivity pActivity)
	{
		super();
		mParent = pActivity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Only codes 200 to 204 close the progress dialog; any other code leaves it open.
		if (msg.what >= 200 && msg.what <= 204)
			mParent.closeProgress();

		switch(msg.what)
		{
		case 201:
			mParent.procError(msg);
			break;

		case 202:
			mParent.proc_MSG_LOCK(msg);
			break;

		case 203:
			mParent.procTimeout(msg);
			break;

		case 204:
			mParent.proc_MSG_DISCONNECT(msg);
			break;

		default:
			break;
		}

		super.handleMessage(msg);
	}
}
