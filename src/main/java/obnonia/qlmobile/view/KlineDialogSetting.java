/*
 * Edits, in place, the integer parameters of one indicator or of the moving averages. show(type)
 * chooses which QLMobile array to edit, with its defaults and labels, shows one row per entry up
 * to six, and fills the fields. Set writes the valid fields back into that same array and notifies
 * the listener. Reset only refills the fields with the defaults, and cancel closes without saving.
 * show(type) must run before any button is pressed, because mParams and mDefaults are first
 * assigned there.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.csco.R;

/**
 * Parameter dialog of the K-line averages (type 0) and of the indicators (KLineView.TECH_MACD to
 * TECH_WR). The values live in QLMobile's static user* arrays, which OK overwrites.
 */
public class KlineDialogSetting extends Dialog {
	/**
	 * Both id arrays have six entries, and index i pairs a row layout with its text field.
	 */
	private static final int MAX_PARAM = 6;
	private static final int[] PICKER_LAYOUTS = {R.id.pickerlayout1, R.id.pickerlayout2, R.id.pickerlayout3,
			R.id.pickerlayout4, R.id.pickerlayout5, R.id.pickerlayout6};
	private static final int[] PICKERS = {R.id.numpicker1, R.id.numpicker2, R.id.numpicker3,
			R.id.numpicker4, R.id.numpicker5, R.id.numpicker6};

	private TextView mTitle;
	private LinearLayout[] mLayouts = new LinearLayout[MAX_PARAM];
	private EditText[] mPickers = new EditText[MAX_PARAM];
	/**
	 * This is the QLMobile array itself, not a copy, so doSet changes the shared settings
	 * directly.
	 */
	private int[] mParams;
	private int[] mDefaults;
	private ChangeKlineSetting mListener;

	public interface ChangeKlineSetting {
		void onChangeKlineSetting();
	}

	public KlineDialogSetting(Context context) {
		super(context, R.style.Theme_NoTitleDialog);
		setContentView(R.layout.kline_dialog_setting);
		mTitle = (TextView) findViewById(R.id.title);
		for (int i = 0; i < MAX_PARAM; i++) {
			mLayouts[i] = (LinearLayout) findViewById(PICKER_LAYOUTS[i]);
			mPickers[i] = (EditText) findViewById(PICKERS[i]);
		}
		((Button) findViewById(R.id.bset)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSet();
			}
		});
		((Button) findViewById(R.id.breset)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved here; the defaults reach mParams only if set is pressed
				// afterwards.
				setValues(mDefaults);
			}
		});
		((Button) findViewById(R.id.bcancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setChangeKlineSetting(ChangeKlineSetting l) {
		mListener = l;
	}

	/**
	 * One row per parameter of the type, each labelled in its pickerlayout's first child.
	 */
	public void show(int type) {
		String title;
		String[] names;
		switch (type) {
		case KLineView.TECH_MACD:
			title = "MACD";
			mParams = QLMobile.userMACD;
			mDefaults = new int[]{12, 26, 9};
			names = new String[]{"SHORT", "LONG", "MID"};
			break;
		case KLineView.TECH_KDJ:
			title = "KDJ";
			mParams = QLMobile.userKDJ;
			mDefaults = new int[]{9, 3, 3};
			names = new String[]{"N", "M1", "M2"};
			break;
		case KLineView.TECH_RSI:
			title = "RSI";
			mParams = QLMobile.userRSI;
			mDefaults = new int[]{6, 12, 24};
			names = new String[]{"N1", "N2", "N3"};
			break;
		case KLineView.TECH_BIAS:
			title = "BIAS";
			mParams = QLMobile.userBIAS;
			mDefaults = new int[]{6, 12, 24};
			names = new String[]{"N1", "N2", "N3"};
			break;
		case KLineView.TECH_CCI:
			title = "CCI";
			mParams = QLMobile.userCCI;
			mDefaults = new int[]{14};
			names = new String[]{"N"};
			break;
		case KLineView.TECH_BOLL:
			title = "BOLL";
			mParams = QLMobile.userBOLL;
			mDefaults = new int[]{20};
			names = new String[]{"N"};
			break;
		case KLineView.TECH_ASI:
			title = "ASI";
			mParams = QLMobile.userASI;
			mDefaults = new int[]{6};
			names = new String[]{"N"};
			break;
		case KLineView.TECH_WR:
			title = "W%R";
			mParams = QLMobile.userWR;
			mDefaults = new int[]{10, 6};
			names = new String[]{"N1", "N2"};
			break;
		default:
			// Type 0 and any type not matched above both edit the moving averages.
			title = "均线";
			mParams = QLMobile.userKLINE;
			mDefaults = new int[]{5, 10, 20, 30, 60, 120};
			names = new String[]{"MA1", "MA2", "MA3", "MA4", "MA5", "MA6"};
			break;
		}
		mTitle.setText(title + "参数设置");
		// An array longer than six entries has only its first six shown and edited. Unused rows
		// are hidden with GONE so they take no space.
		int num = Math.min(mParams.length, MAX_PARAM);
		for (int i = 0; i < MAX_PARAM; i++) {
			mLayouts[i].setVisibility(i < num ? View.VISIBLE : View.GONE);
			if (i < num) {
				((TextView) mLayouts[i].getChildAt(0)).setText(i < names.length ? names[i] : "");
			}
		}
		setValues(mParams);
		show();
	}

	private void setValues(int[] values) {
		for (int i = 0; i < MAX_PARAM && i < mParams.length; i++) {
			// The loop is bounded by mParams, not by values, so a shorter values array leaves the
			// remaining fields empty.
			mPickers[i].setText(i < values.length ? String.valueOf(values[i]) : "");
		}
	}

	/**
	 * Only positive whole numbers are taken; a field left empty or invalid keeps its old value.
	 */
	private void doSet() {
		for (int i = 0; i < MAX_PARAM && i < mParams.length; i++) {
			try {
				// The text is trimmed first, so "  15 " stores 15, while "0", "-2" or "abc" leave
				// the old value.
				int value = Integer.parseInt(mPickers[i].getText().toString().trim());
				if (value > 0) {
					mParams[i] = value;
				}
			} catch (NumberFormatException e) {
			}
		}
		dismiss();
		// Runs after dismiss, with no null check, so setChangeKlineSetting must have been called
		// before set can be pressed.
		mListener.onChangeKlineSetting();
	}
}
