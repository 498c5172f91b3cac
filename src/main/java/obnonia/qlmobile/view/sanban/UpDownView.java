package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import obnonia.qlmobile.tablet.csco.R;

/**
 * Number field between a minus and a plus button (the SanBan price and quantity). Each press
 * moves the number by step, kept within [min, max], and writes it with pattern. The attrs come
 * from the updownview styleable; number is the value the buttons start from while the field is
 * empty.
 */
public class UpDownView extends LinearLayout {
	private float mMin;
	private float mMax;
	private float mStep;
	private float mNumber;
	private DecimalFormat mFormat;
	private EditText mEdit;

	public UpDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.updownview);
		mMin = ta.getFloat(R.styleable.updownview_min, 0);
		// Without a max attribute, the limit is Integer.MAX_VALUE taken as a float.
		mMax = ta.getFloat(R.styleable.updownview_max, Integer.MAX_VALUE);
		mStep = ta.getFloat(R.styleable.updownview_step, 1);
		// This defaults to min, so the first press on an empty field moves from min.
		mNumber = ta.getFloat(R.styleable.updownview_number, mMin);
		String pattern = ta.getString(R.styleable.updownview_pattern);
		ta.recycle();
		// US symbols keep '.' as the decimal point, which parseFloat in getNumber expects. With
		// the default "0", 2.5 is written as 2 because the rounding is half-even.
		mFormat = new DecimalFormat(pattern != null ? pattern : "0", new DecimalFormatSymbols(Locale.US));

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		ImageButton minus = new ImageButton(context);
		minus.setId(R.id.iv_minus);
		minus.setBackgroundResource(R.drawable.sh_trade_minus);
		ImageButton plus = new ImageButton(context);
		plus.setId(R.id.iv_plus);
		plus.setBackgroundResource(R.drawable.sh_trade_plus);
		mEdit = new EditText(context);
		mEdit.setSingleLine();
		mEdit.setGravity(Gravity.CENTER);
		mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		minus.setOnClickListener(clickListener);
		plus.setOnClickListener(clickListener);
		addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty field starts from number, while text that is not a number starts from 0.
			float n = mEdit.getText().length() > 0 ? getNumber() : mNumber;
			n += v.getId() == R.id.iv_plus ? mStep : -mStep;
			// Clamping happens after the step: with min 0 and step 1, pressing minus on 0.5 gives
			// 0, not -0.5.
			n = Math.max(mMin, Math.min(mMax, n));
			setText(mFormat.format(n));
		}
	};

	public void setText(String text) {
		mEdit.setText(text);
		// The cursor goes to the end so typing continues after the number.
		mEdit.setSelection(mEdit.getText().length());
	}

	public CharSequence getText() {
		return mEdit.getText();
	}

	/**
	 * The typed number, or 0 when the field is empty or not a number.
	 */
	public float getNumber() {
		try {
			return Float.parseFloat(mEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setMax(int max) {
		// A new max applies from the next press only; the current text is not clamped.
		mMax = max;
	}
}
