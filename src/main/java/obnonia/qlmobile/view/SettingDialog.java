/*
 * Shows a settings dialog with three radio buttons, each revealing its own ViewStub page. onCreate
 * finds the stubs and buttons, shows the page whose button the layout marks as checked, and
 * attaches a shared listener that, on each new check, shows the matching page and hides the
 * others. The field initializers create the listeners before the constructor body calls init, so
 * init can register them. Cancelling by back or by an outside touch makes the parent tab host
 * refresh its current tab.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MainTabHost;

public class SettingDialog extends Dialog {
	private Context context;
	private MainTabHost mParent;
	private QLMobile mMyApp;
	/**
	 * Loops run to ITEMS, so it must not exceed the length of stubsId or radiosId.
	 */
	private final int ITEMS = 3;
	private RadioButton[] radios;
	private ViewStub[] stubs;
	private int[] stubsId = new int[] { R.id.stub_0, R.id.stub_1, R.id.stub_2 };
	private int[] radiosId = new int[] { R.id.btn_0, R.id.btn_1, R.id.btn_2 };

	public SettingDialog(Context context, int theme, MainTabHost parent,
			QLMobile mMyApp) {
		super(context, theme);
		this.context = context;
		this.mParent = parent;
		this.mMyApp = mMyApp;
		init();
	}

	public SettingDialog(Context context, MainTabHost parent, QLMobile mMyApp) {
		super(context);
		this.context = context;
		this.mParent = parent;
		this.mMyApp = mMyApp;
		init();
	}

	private void init() {
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.setOnCancelListener(onCancelListener);
		this.setOnDismissListener(onDismissListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog);
		radios = new RadioButton[stubsId.length];
		stubs = new ViewStub[stubsId.length];
		for (int i = 0; i < ITEMS; i++) {
			stubs[i] = (ViewStub) findViewById(stubsId[i]);
			radios[i] = (RadioButton) findViewById(radiosId[i]);
			// A ViewStub inflates its layout the first time it is made visible; later visibility
			// calls act on the inflated view.
			if (radios[i].isChecked()) {
				stubs[i].setVisibility(View.VISIBLE);
			}
			radios[i].setOnCheckedChangeListener(onCheckedChangeListener);
		}
	}

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			// 只显示选中按钮对应的页面
			if (isChecked) {
				for (int i = 0; i < ITEMS; i++) {
					stubs[i].setVisibility((id == radiosId[i]) ? View.VISIBLE
							: View.GONE);
				}
			}
		}
	};

	OnCancelListener onCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.i("tag", "===onCancel====");
			// Refreshes only on cancel; a plain dismiss() goes to the empty dismiss listener below
			// and leaves the parent tab as it is.
			mParent.UpdateCurrentTab();

		}
	};
	OnDismissListener onDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

		}
	};
}
