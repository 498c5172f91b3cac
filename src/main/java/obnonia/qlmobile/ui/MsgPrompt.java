package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a modal prompt with a title, a message and one "确定" button.
 */
public final class MsgPrompt {
	/**
	 * @param context 上下文（Activity）
	 * @param title	标题
	 * @param msg	显示的内容
	 */
	public static final void showMsg(Context context, String title, String msg) {
		// Not cancelable, so the back key does not close it. Only 确定 dismisses it.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.show();
	}
}
