/*
 * Shows a message as a long, centered toast built from the mytoast layout, with the text placed in
 * its toast_msg view.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import obnonia.qlmobile.tablet.csco.R;

public final class MyToast {
	/**
	 * @param context 上下文
	 * @param msg	显示的内容
	 */
	public static final void showMsg(Context context, String msg ) {

		View layout = LayoutInflater.from(context)
				.inflate(R.layout.mytoast, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_msg);
		text.setText(msg);
		Toast toast = new Toast(context);
		
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		
		toast.show();
	}
}
