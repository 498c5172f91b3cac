/*
 * Routes messages posted to this Android Handler to callbacks on the owning BaseActivity, chosen
 * by their what code; code -1 instead shows a centered long toast. Each branch does nothing when
 * no activity was given.
 */
package obnonia.qlmobile.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import obnonia.qlmobile.data.PublicData;

public class MyHandler extends Handler  {

	/**
	 * Stays null with the no-argument constructor.
	 */
	private BaseActivity mParent = null;


	public MyHandler() {
		super();
	}
	
	public MyHandler(BaseActivity pActivity)
	{
		super();

		mParent = pActivity;
	}
	

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case -1:
			if(mParent  == null)
				break;
			Toast toast = Toast.makeText(mParent, "连接失败，请重试！", Toast.LENGTH_LONG);   
			toast.setGravity(Gravity.CENTER, 0, 0);   
			toast.show(); 
			break;

		case 106:
			if(mParent  != null)
				mParent.procTimeout(msg);
			break;

		case 80:
		{
			// The cast runs before the null check, so a non-STOCKINFO obj throws
			// ClassCastException even without a parent.
			PublicData.STOCKINFO stock =(PublicData.STOCKINFO) msg.obj;
			if(mParent  != null)
				mParent.addToMyStock(stock);
		}
			break;

		// Codes 102 and -100 both reach procError.
		case 102:
		{
			if(mParent  != null)
				mParent.procError(msg);
			
			break;
		}

		case 104:
		{
			if(mParent  != null)
				mParent.procReLogin(msg);

			break;
		}

		case -100:
		{
			if(mParent  != null)
				mParent.procError(msg);

			break;
		}

		case 109:
		{
			if(mParent  != null)
				mParent.updateIndexPush();

			break;
		}

		case 108:
		{
			if(mParent  != null)
				mParent.procRT_Comment(msg);

			break;
		}

		default:
			break;
		}
		
		// Runs after dispatch for every code, including unmatched ones.
		super.handleMessage(msg);		
	}

}
