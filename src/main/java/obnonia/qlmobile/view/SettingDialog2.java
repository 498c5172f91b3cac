/*
 * Shows the installed version next to the newest known version and, when the two differ, enables
 * an update button that opens the update URL. The version strings and the URL come from shared
 * fields on the QLMobile app object and are read when the dialog is created. Cancelling the dialog
 * makes the parent tab host refresh its current tab.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MainTabHost;

public class SettingDialog2 extends Dialog {
	private Context context;
	private MainTabHost mParent;
	private QLMobile mMyApp;

	public SettingDialog2(Context context, MainTabHost parent, QLMobile mMyApp) {
		super(context);
		this.context = context;
		this.mParent = parent;
		this.mMyApp = mMyApp;
		init();
	}

	public SettingDialog2(Context context, int theme, MainTabHost parent,
			QLMobile mMyApp) {
		super(context, theme);
		this.context = context;
		this.mParent = parent;
		this.mMyApp = mMyApp;
		init();
	}

	private void init() {
		this.setOnCancelListener(onCancelListener);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog2);
		initViews();
	}

	private void initViews() {
		TextView version = (TextView) this.findViewById(R.id.version);
		version.setText(mMyApp.mLoginData.version);
		TextView newest_version = (TextView) this
				.findViewById(R.id.newest_version);
		// Writes the fallback into the shared app field, so later readers also see "未知"; as it
		// differs from any real version, the update button is then enabled.
		if (mMyApp.mNewestVersion.length() == 0) {
			mMyApp.mNewestVersion = "未知";
		}
		Button update = (Button) this.findViewById(R.id.update);
		// Exact string equality, so "2.1" and "2.1.0" count as different and the button stays
		// enabled.
		if (mMyApp.mLoginData.version.equals(mMyApp.mNewestVersion)) {
			update.setEnabled(false);
			update.setClickable(false);
			update.setBackgroundResource(R.drawable.bg_setting_gay);
			newest_version.setText("当前是最新版本，无需升级。");
		} else {
			newest_version.setText(mMyApp.mNewestVersion);
			update.setClickable(true);
			update.setEnabled(true);
			update.setBackgroundResource(R.drawable.bg_setting_blue);
			update.setOnClickListener(onClickListener);
		}
	}

	private void initValues() {

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("tag", "mMyApp.mUpdateURL====" + mMyApp.mUpdateURL);
			// With an empty URL the click does nothing; otherwise ACTION_VIEW lets the system pick
			// an app that can open the URI.
			if (mMyApp.mUpdateURL.length() > 0) {
				Uri uri = Uri.parse(mMyApp.mUpdateURL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
		}
	};
	OnCancelListener onCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			mParent.UpdateCurrentTab();
		}
	};

	@SuppressWarnings("unused")
	private String getCurVersion() {
		String packageName = context.getPackageName();
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "未知";
		}
		return versionName;
	}
}
