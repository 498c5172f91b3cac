/*
 * Inflates a conversion form into this vertical layout and wires it up: three editable fields,
 * three read-only text views that the caller fills in, and two buttons. Each edit of the first
 * field clears the read-only values. When that field holds exactly six characters, it asks the
 * network listener to look the code up, and the caller then shows the result through setValues and
 * setKYFE. Commit passes this layout to a listener, which reads the entries through the getters.
 * Reset empties the three editable fields.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

/**
 * 开放式基金转换表单(shiji_exchange_view)：转换代码、名称、净值、可用份额、目标代码、转换份额，
 * 及"转换"和"重置"按钮。转换代码满6位时通知 OnNetWorkListener 去查询。
 */
public class ExchangeLayout extends LinearLayout {

	private EditText et_code, et_zhdm, et_zhfe;
	private TextView tv_zqmc, tv_zrjz, tv_kyfe;
	private Button btn_commit, btn_reset;

	private OnButtonClickListener onButtonClickListener;
	private OnNetWorkListener onNetWorkListener;

	public ExchangeLayout(Context context) {
		super(context);
		init();
	}

	public ExchangeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors run this. Inflating with attachToRoot true makes the layout's views
	 * children of this layout, which the findViewById calls below depend on.
	 */
	private void init() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.shiji_exchange_view, this, true);
		et_code = (EditText) findViewById(R.id.simple_text_0);
		tv_zqmc = (TextView) findViewById(R.id.simple_text_1);
		tv_zrjz = (TextView) findViewById(R.id.simple_text_2);
		tv_kyfe = (TextView) findViewById(R.id.simple_text_3);
		et_zhdm = (EditText) findViewById(R.id.simple_text_4);
		et_zhfe = (EditText) findViewById(R.id.simple_text_5);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_reset = (Button) findViewById(R.id.btn_reset);

		et_code.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// A changed code drops what was shown for the previous one.
				setValues("", "");
				setKYFE("");
				// The check is for exactly six characters, so typing a seventh clears the values
				// without a query. Deleting back to six, or retyping the same code, queries again.
				if (s.length() == 6 && onNetWorkListener != null)
					onNetWorkListener.onNetWork(s.toString());
			}
		});
		btn_commit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no listener set, a commit tap does nothing.
				if (onButtonClickListener != null)
					onButtonClickListener.onCommitButtonClick(ExchangeLayout.this, btn_commit);
			}
		});
		btn_reset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doReset();
			}
		});
	}

	public String getCode() {
		return et_code.getText().toString();
	}

	public String getZHDM() {
		return et_zhdm.getText().toString();
	}

	public String getZHFE() {
		return et_zhfe.getText().toString();
	}

	/**
	 * The code watcher also calls this with empty strings to clear the shown values.
	 */
	public void setValues(String zqmc, String zrjz) {
		tv_zqmc.setText(zqmc);
		tv_zrjz.setText(zrjz);
	}

	public void setKYFE(String kyfe) {
		tv_kyfe.setText(kyfe);
	}

	public void doReset() {
		// Clearing this field fires its watcher, which also clears the three read-only views. It
		// sends no query because the length is 0.
		et_code.setText("");
		et_zhdm.setText("");
		et_zhfe.setText("");
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public void setOnNetWorkListener(OnNetWorkListener onNetWorkListener) {
		this.onNetWorkListener = onNetWorkListener;
	}

	public interface OnButtonClickListener {
		public void onCommitButtonClick(ExchangeLayout layout, Button btn);
	}

	public interface OnNetWorkListener {
		public void onNetWork(String code);
	}
}
