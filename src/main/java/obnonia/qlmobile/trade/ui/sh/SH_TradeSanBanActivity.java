/*
 * Runs a five-tab trading screen that selectedPosition switches between: order entry for intent
 * declarations (tab 0), fixed-price declarations (tab 1) and deal confirmations (tab 2), a cancel
 * list (tab 3) and a quote query list (tab 4). Each request goes out through the shared
 * mMyApp.mTradeNet after pointing it at this screen's mHandler. Each reply comes back as a Message
 * with what 200 and the command number in arg1, and doHandleMessage routes it to a doCommand
 * method. Typing a six-character code sends command 20, and its reply in turn sends command 26,
 * whose result sets total_sell and the quantity limits. selectedPosition, BSType, market,
 * total_sell and total_buy are shared by the listeners, getMMLB, Request and setBuySell.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.model.KeyValue;
import obnonia.qlmobile.model.SanBan;
import obnonia.qlmobile.model.Stock;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.trade.fund.MyHandler;
import obnonia.qlmobile.trade.fund.TradeBaseActivity;
import obnonia.qlmobile.view.sanban.BuySell5Panel;
import obnonia.qlmobile.view.sanban.BuySell5Panel.OnBuyClickListener;
import obnonia.qlmobile.view.sanban.BuySell5Panel.OnSellClickListener;
import obnonia.qlmobile.view.sanban.SimpleHVListView;
import obnonia.qlmobile.view.sanban.SimpleHVListView.OnItemClickListener;
import obnonia.qlmobile.view.sanban.UpDownView;

/**
 * 上海三板交易
 */
public class SH_TradeSanBanActivity extends TradeBaseActivity{
	
	/**
	 * Quantities move in steps of 100: the seek bar counts steps, so progress 7 shows 700 in the
	 * quantity field, and setBuySell sets its max to the total divided by 100.
	 */
	private static final int BUYSELL_AMOUNT_UNIT = 100;
	
	/**
	 * A stock lookup (Request20) is sent only when the code field reaches exactly this many
	 * characters.
	 */
	private static final int MAX_STOCK_CODE_LENGTH = 6;
	
	private SeekBar seekBar;
	private SimpleHVListView listview_yxsb;
	private SimpleHVListView listview_cd;
	private SimpleHVListView listview_hqcx;
	private BuySell5Panel buySell5Panel;
	
	private View cjqr_layout_ydxh;
	private TextView tv_jg;
	private TextView tv_sl;
	/**
	 * Tab buttons; btn_0 to btn_4 map to selectedPosition 0 to 4 in checkedChangeListener.
	 */
	private RadioButton[] btns;
	/**
	 * Ratio buttons that fill in a quarter, half, three quarters or all of the current available
	 * quantity, rounded down to whole 100-units.
	 */
	private RadioButton[] checks;
	/**
	 * Panels: views[0] is shown for tabs 0–2, views[1] for tab 3 and views[2] for tab 4;
	 * setVisibility keeps exactly one of them visible.
	 */
	private View[] views;
	private UpDownView simple_text_3;
	private UpDownView simple_text_4;
	private TextView tv_buysell;
	private TextView tv_max;
	private TextView simple_text_0;
	private EditText simple_text_1;
	private TextView simple_text_2;
	private EditText simple_text_ydxh;
	private EditText simple_text_dsxw;
	private TextView tv_code_hqcx;
	private Spinner spinner;
	private Spinner spinner_hqcx;
	private Button btn_commit;
	private Button btn_reset;
	private Button btn_cd;
	private Button btn_hqcx;

	/**
	 * Paging offset passed to every list query; this class never changes it, so each query starts
	 * at 0.
	 */
	private int srartPos = 0;
	/**
	 * Page size for list queries: up to 50 rows per request.
	 */
	private static final int requestNum = 50;
	
	/**
	 * Current tab (0–4); it decides what Request sends, how a 103 reply is routed, what getMMLB
	 * returns and which panel is shown.
	 */
	private int selectedPosition = 0;
	/**
	 * 0 means sell and 1 means buy; it is the spinner position, not the KeyValue key (1 or 2)
	 * stored in the spinner items.
	 */
	private int BSType = 0;
	
	/**
	 * Column width; each table-filling method resets it to 110 before building rows.
	 */
	private int width;
	private static final int textSize = 16;
	private static final int align = Gravity.CENTER;
	
	/**
	 * Market code taken from field 7 of the stock reply; it selects the shareholder account used
	 * by every request and stays 0 until a stock reply arrives.
	 */
	private int market;
	/**
	 * Available sell quantity; set from field 23 of a command 26 reply or from WTSL of a clicked
	 * row in tab 0.
	 */
	private int total_sell = 0;
	/**
	 * Buy limit; it starts at 999999 and is replaced by SBWTSL when a sell-side row is clicked in
	 * tab 0 or 1. Command 26 replies do not change it.
	 */
	private int total_buy = 999999;
	/**
	 * Seek bar position last computed by a ratio button.
	 */
	private int progress;
	/**
	 * Placeholder passed to FieldStyle for the second colour, second text size and other slots a
	 * cell does not use.
	 */
	private int NULL = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is inflated through the parent activity's context rather than this activity's
		// own.
		View view = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_sanban, null);
		setContentView(view);
		
		// Screen-specific handling runs first, then the base MyHandler handling.
		mHandler = new MyHandler(SH_TradeSanBanActivity.this) {

			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		// All views are looked up here, so initValues and Request, which run from onResume, can
		// use them.
		initViews();
	}
	
	// 当页面打开时，更新数据
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes quantity limits and panel visibility before reloading the current tab's data.
		initValues();
		Request();
	}
	
	// 界面刷新
	private void Request(){
		// Shows the progress indicator; only doCommand102 and doCommand103 close it, so replies to
		// other commands leave it up.
		Log.i("123", "=====Request=====");
		
		showProgress();
		
		// Tabs 0–2 send mmlb 0 and an empty code; tab 4 replaces both with its spinner key and
		// code field.
		int mmlb = 0;
		String code = "";
		// Tabs 0–2 share the declaration list, tab 3 loads the cancel list, tab 4 loads the quote
		// list. Each clears its table first, so reply rows are appended from row 0.
		switch(selectedPosition){
		case 0:
		case 1:
		case 2:
			if(listview_yxsb != null){
				listview_yxsb.clearTableData();
			}
			Request103(mmlb, code, srartPos, requestNum);
			break;
		case 3:
			if(listview_cd != null){
				listview_cd.clearTableData();
			}
			// The cancel list is queried for the shareholder account of the current market, with
			// an empty order number and code.
			String gdzh = mMyApp.m_AccountInfo.getAccount(market);
			String wtbh = "";
			int cxsc = 0;
			Request102(gdzh, wtbh, code, cxsc, srartPos, requestNum);
			break;
		case 4:
			if(listview_hqcx != null){
				listview_hqcx.clearTableData();
			}
			// The selected KeyValue's key is the mmlb filter, for example the "全部" item carries
			// QLMobile.BSType_All.
			KeyValue instance = (KeyValue)spinner_hqcx.getSelectedItem();
			mmlb = instance.key;
			code = tv_code_hqcx.getText().toString();
			
			Request103(mmlb, code, srartPos, requestNum);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the entry form so it is empty when the screen comes back; total_sell and
		// total_buy are not reset.
		doReset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化控件
	 */
	public void initViews(){
		views = new View[3];
		views[0] = (View)findViewById(R.id.tab_0);
		views[1] = (View)findViewById(R.id.tab_3);
		views[2] = (View)findViewById(R.id.tab_4);
		
		btns = new RadioButton[5];
		btns[0] = (RadioButton)findViewById(R.id.btn_0);
		btns[1] = (RadioButton)findViewById(R.id.btn_1);
		btns[2] = (RadioButton)findViewById(R.id.btn_2);
		btns[3] = (RadioButton)findViewById(R.id.btn_3);
		btns[4] = (RadioButton)findViewById(R.id.btn_4);
		
		// All five tab buttons and the four ratio buttons share one listener, which tells them
		// apart by view id.
		for(int i = 0; i < btns.length; i++){
			btns[i].setOnCheckedChangeListener(checkedChangeListener);
		}
		
		simple_text_0 = (TextView) findViewById(R.id.simple_text_0);
		tv_buysell = (TextView) findViewById(R.id.tv_buysell);
		
		spinner = (Spinner)findViewById(R.id.simple_spinner);
		// Position 0 is sell and position 1 is buy; the listener below copies the position, not
		// the key, into BSType.
		List<KeyValue> keyValueList = new ArrayList<KeyValue>();
		keyValueList.add(new KeyValue(1,"卖出"));
		keyValueList.add(new KeyValue(2,"买入"));
		
		ArrayAdapter<KeyValue> adapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_spinner_item, keyValueList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                // Setting BSType and the available-quantity label together keeps the label in step
                // with the limit setBuySell applies. Calling spinner.setSelection from code also
                // lands here, but only when the position actually changes.
                switch (position) {  
                case 0:  
                	BSType = position;
                	tv_buysell.setText("可卖数量");
                    break;  
                case 1:  
                	BSType = position;
                	tv_buysell.setText("可买数量");
                    break;  
                }
                
                // Switching side resets the seek bar max, the quantity field and any chosen ratio
                // to the new side's limit.
                setBuySell();
            }
          
            @Override  
            public void onNothingSelected(AdapterView<?> parent) {  
               
            }  
        });
		
		simple_text_1 = (EditText) findViewById(R.id.simple_text_1);
		simple_text_2 = (TextView) findViewById(R.id.simple_text_2);
		simple_text_3 = (UpDownView) findViewById(R.id.simple_text_3);
		simple_text_4 = (UpDownView) findViewById(R.id.simple_text_4);
		seekBar = (SeekBar) this.findViewById(R.id.seekBar);
		seekBar.setProgress(0);
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires on programmatic setProgress calls, so ratio buttons and setBuySell
				// rewrite the quantity field through here. For example, progress 3 writes "300".
				simple_text_4.setText(String.valueOf((progress) * BUYSELL_AMOUNT_UNIT));
			}
		});

		tv_max = (TextView) findViewById(R.id.tv_max);
		checks = new RadioButton[4];
		checks[0] = (RadioButton)findViewById(R.id.check_0);
		checks[1] = (RadioButton)findViewById(R.id.check_1);
		checks[2] = (RadioButton)findViewById(R.id.check_2);
		checks[3] = (RadioButton)findViewById(R.id.check_3);
		for(int i = 0; i < checks.length; i++){
			checks[i].setOnCheckedChangeListener(checkedChangeListener);
		}

		// All four buttons share clickListener, which tells them apart by view id.
		btn_commit = (Button) findViewById(R.id.btn_commit); // 委托
		btn_commit.setOnClickListener(clickListener);
		btn_reset = (Button) findViewById(R.id.btn_reset); // 重置
		btn_reset.setOnClickListener(clickListener);
		
		btn_cd = (Button) findViewById(R.id.btn_cd); // 撤单
		btn_cd.setOnClickListener(clickListener);
		
		btn_hqcx = (Button) findViewById(R.id.sanban_btn_hqcx); // 行情查询
		btn_hqcx.setOnClickListener(clickListener);

		simple_text_1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Fires whenever the text is six characters after a change, including an edit that
				// replaces one character, so each such edit sends a new stock query. Clearing the
				// field sends nothing.
				if (s.length() == MAX_STOCK_CODE_LENGTH) {
					Request20(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		buySell5Panel = (BuySell5Panel)findViewById(R.id.buySell5Panel);
		buySell5Panel.setOnBuyClickListener(new OnBuyClickListener() {		
			@Override
			public void onBuyClick(View v,String buyprice,String buyvolume) {
				// "----" marks an empty quote level; clicking it leaves the price field unchanged.
				if(buyprice.compareTo("----") != 0){
					simple_text_3.setText(buyprice);
				}
			}
		});
		buySell5Panel.setOnSellClickListener(new OnSellClickListener() {
			@Override
			public void onSellClick(View v,String sellprice,String sellvolume) {
				if(sellprice.compareTo("----") != 0){
					simple_text_3.setText(sellprice);
				}
			}
		});
		
		listview_yxsb = (SimpleHVListView)findViewById(R.id.HV_ListView_YXSB);
		listview_yxsb.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v) {
				// The tag is the SanBan object passed to addRow or updateRow when the row was
				// built.
				SanBan instance = (SanBan)v.getTag();
				// Setting a six-character code here also fires the code watcher and a new stock
				// lookup, whose command 26 reply later overwrites total_sell.
				simple_text_1.setText(instance.ZQDM);
				simple_text_3.setText(instance.SBWTJG);
				simple_text_ydxh.setText(instance.YDXH);
				simple_text_dsxw.setText(instance.SBXW);
				
				int mmlb = instance.MMLB;
				// In tabs 0 and 1, clicking a sell row switches the form to buy, capped at that
				// row's SBWTSL. In tab 0, any other row switches to sell, capped at its WTSL. The
				// limit is set before setSelection, so setBuySell picks it up when the position
				// changes. Tab 2 only copies the fields.
				switch(selectedPosition){
				case 0: // 意向申报
					if(mmlb == QLMobile.BSType_YXSell){
						total_buy = instance.SBWTSL;
						spinner.setSelection(1);
					}else{
						total_sell = instance.WTSL;
						spinner.setSelection(0);
					}
					break;
				case 1: // 定价申报
					if(mmlb == QLMobile.BSType_DJSell){
						total_buy = instance.SBWTSL;
						spinner.setSelection(1);
					}else{
						spinner.setSelection(0);
					}
					break;
				case 2: // 成交确认
					break;
				}
			}
		});
		
		/****************************************************
		 * 成交确认相关
		 * 
		 ***************************************************/
		
		cjqr_layout_ydxh = (View)findViewById(R.id.cjqr_layout_ydxh);
		tv_jg = (TextView)findViewById(R.id.tv_jg);
		tv_sl = (TextView)findViewById(R.id.tv_sl);
		simple_text_ydxh = (EditText)findViewById(R.id.simple_text_ydxh);
		simple_text_dsxw = (EditText)findViewById(R.id.simple_text_dsxw);
		
		/**************************************************** 
		 * 意向申报撤单
		 * 
		 ***************************************************/
		listview_cd = (SimpleHVListView)findViewById(R.id.HV_ListView_CD);
		
		listview_hqcx = (SimpleHVListView)findViewById(R.id.HV_ListView_HQCX);
		tv_code_hqcx = (EditText)findViewById(R.id.tv_code_hqcx);
		tv_code_hqcx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Reloads the quote list when a full six-character code is typed or when the field
				// is cleared, so removing the code filter shows the unfiltered list again.
				if (s.length() == MAX_STOCK_CODE_LENGTH) {
					Request();
				}else if(s.length() == 0){
					Request();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The five filters carry QLMobile mmlb codes as keys. Choosing one sends nothing by
		// itself; Request reads it on the next search or code change.
		spinner_hqcx = (Spinner)findViewById(R.id.spinner_hqcx);
		List<KeyValue> keyValueList_hqcx = new ArrayList<KeyValue>();
		keyValueList_hqcx.add(new KeyValue(QLMobile.BSType_All,"全部"));
		keyValueList_hqcx.add(new KeyValue(QLMobile.BSType_YXBuy,"意向买"));
		keyValueList_hqcx.add(new KeyValue(QLMobile.BSType_YXSell,"意向卖"));
		keyValueList_hqcx.add(new KeyValue(QLMobile.BSType_DJBuy,"定向买"));
		keyValueList_hqcx.add(new KeyValue(QLMobile.BSType_DJSell,"定向卖 "));		
		ArrayAdapter<KeyValue> adapter_hqcx = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_spinner_item, keyValueList_hqcx);
		adapter_hqcx.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_hqcx.setAdapter(adapter_hqcx);
		spinner_hqcx.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                
            }
          
            @Override  
            public void onNothingSelected(AdapterView<?> parent) {  
               
            }  
        });
	}

	private void initValues(){
		// setBuySell runs first so the limits match BSType before the panels are switched.
		setBuySell();
		setVisibility();
	}
	
	private void showToast(String text){
		// Long toast centred on screen, used for validation and status messages.
		Toast t =  Toast.makeText(mContext, text, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	private void doReset(){
		simple_text_1.setText("");
		// The name field gets spaces rather than an empty string.
		simple_text_2.setText("        ");
		simple_text_3.setText("");
		simple_text_4.setText("");
		simple_text_ydxh.setText("");
		simple_text_dsxw.setText("");
		// Returning the spinner to sell triggers setBuySell only if buy was selected.
		spinner.setSelection(0);
		buySell5Panel.doReset();
	}
	
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId())
			{
				case R.id.btn_0:
					// Tabs 0–2 clear the form before loading; tabs 3 and 4 keep it. Tab 4 sends no
					// query until a code is entered or the search button is pressed. Unchecking
					// events (isChecked false) are ignored.
					if(isChecked){
						doReset();
						selectedPosition = 0;
						setVisibility();
						Request();    // 请求数据
					}
					break;
				case R.id.btn_1:
					if(isChecked){
						doReset();
						selectedPosition = 1;
						setVisibility();
						Request();    // 请求数据
					}
					break;
				case R.id.btn_2:
					if(isChecked){
						doReset();
						selectedPosition = 2;
						setVisibility();
						Request();    // 请求数据
					}
					break;
				case R.id.btn_3:
					if(isChecked){
						selectedPosition = 3;
						setVisibility();
						Request();    // 请求数据
					}
					break;
				case R.id.btn_4:
					if(isChecked){
						selectedPosition = 4;
						setVisibility();
					}
					break;
				case R.id.check_0:
					if(isChecked){
						// Quarter of the available amount in whole 100-units: total_sell 1000
						// gives progress 1000/400 = 2, so quantity 200, not 250.
						if(BSType == 0){
							progress = total_sell / 400;
						}else if(BSType == 1){
							progress = total_buy / 400;
						}
						simple_text_4.setText(String.valueOf(progress * BUYSELL_AMOUNT_UNIT));
						// A progress of 0 writes "0" to the quantity field but leaves the seek bar
						// where it is.
						if(progress != 0){
							seekBar.setProgress(progress);
						}
					}
					break;
				case R.id.check_1:
					if(isChecked){
						if(BSType == 0){
							// Half: total_sell 1000 gives progress 5, so quantity 500.
							progress = total_sell / 200;
						}else if(BSType == 1){
							progress = total_buy / 200;
						}
						simple_text_4.setText(String.valueOf(progress * BUYSELL_AMOUNT_UNIT));
						if(progress != 0){
							seekBar.setProgress(progress);
						}
					}
					break;
				case R.id.check_2:
					if(isChecked){
						if(isChecked){
							if(BSType == 0){
								// Three quarters: multiplying before dividing keeps precision, so
								// total_sell 1000 gives 3000/400 = 7, so quantity 700.
								progress = total_sell * 3 / 400;
							}else if(BSType == 1){
								progress = total_buy * 3 / 400;
							}
							simple_text_4.setText(String.valueOf(progress * BUYSELL_AMOUNT_UNIT));
							if(progress != 0){
								seekBar.setProgress(progress);
							}
						}
					}
					break;
				case R.id.check_3:
					if(isChecked){
						if(BSType == 0){
							// All: total_sell 1000 gives progress 10, so quantity 1000.
							progress = total_sell / 100;
						}else if(BSType == 1){
							progress = total_buy / 100;
						}
						simple_text_4.setText(String.valueOf(progress * BUYSELL_AMOUNT_UNIT));
						if(progress != 0){
							seekBar.setProgress(progress);
						}
					}
					break;
			}
		}
	};
	
	private OnClickListener clickListener= new OnClickListener(){
		@Override
		public void onClick(View v) {

			// Every field is read before the id switch, so these reads also run for reset, cancel
			// and search. An empty quantity counts as 0.
			String gdzh = mMyApp.m_AccountInfo.getAccount(market);
			int jysc = market;
			String code = simple_text_1.getText().toString();
			int wtsl = Integer.parseInt((simple_text_4.getText().toString().length() > 0) ? simple_text_4.getText().toString() : "0");
			String wtjg = simple_text_3.getText().toString();
			int mmlb = getMMLB();
			
			String sbyyxh = "";
			String sbdfxwh = "";
			
			switch (v.getId()) {
				case R.id.btn_commit: // 申报
					
					// Checks run in order: account, code, price, quantity. The first failure shows
					// a toast, and break skips submission.
					if(gdzh.length() == 0){
						showToast("无股东帐号！");
						break;
					}
					if (code.length() == 0) {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						simple_text_1.startAnimation(shake);
						showToast("请输入股票代码！");
						break;
					}
					if (wtjg.length() == 0) {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						simple_text_3.startAnimation(shake);
						showToast("请输入委托价格！");
						break;
					}
					if(wtsl == 0){
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						simple_text_4.startAnimation(shake);
						showToast("请输入委托数量！");
						break;
					}
					
					// Only deal confirmation (tab 2) needs YDXH and SBXW. A missing one shakes
					// that field and returns without a toast.
					switch(selectedPosition){
					case 0: // 意向申报
						break;
					case 1: // 定价申报
						break;
					case 2: // 成交确认
						sbyyxh = simple_text_ydxh.getText().toString();
						sbdfxwh = simple_text_dsxw.getText().toString();
						if(sbyyxh.length() == 0){
							Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
							simple_text_ydxh.startAnimation(shake);
							return;
						}
						if(sbdfxwh.length() == 0){
							Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
							simple_text_dsxw.startAnimation(shake);
							return;
						}
						break;
					}
					
					Log.i("tag","股东账号="+gdzh);
					Log.i("tag","交易市场="+jysc);
					Log.i("tag","code="+code);
					Log.i("tag","wtsl="+wtsl);
					Log.i("tag","wtjg="+wtjg);
					Log.i("tag","mmlb="+mmlb);
					Log.i("tag","sbyyxh="+sbyyxh);
					Log.i("tag","sbdfxwh="+sbdfxwh);
					
					// mmlb comes from getMMLB, so the tab and the buy/sell spinner decide the
					// order type.
					Request100(gdzh, jysc, code, wtsl, wtjg, mmlb, sbyyxh, sbdfxwh);
					break;
					
				case R.id.btn_reset:  // 重置
					doReset();
					break;
				case R.id.btn_cd: // 撤单
					// 获取选中项的委托编号
					SanBan instance = ((SanBan)listview_cd.getObjectAt(listview_cd.getPosition()));
					if(instance != null){
						String wtbh = instance.WTBH;
						Request101(gdzh, jysc, wtbh);
					}
					break;
				case R.id.sanban_btn_hqcx: // 行情查询
					Request();
					break;
			}
		}
	};
	
	// 请求委托价格
	private void Request20(String code){
		// The network object belongs to the shared mMyApp, so its handler is pointed at this
		// screen before each request to route the reply here.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryStock(code, 0);
	}
	
	// 查询最大可委托数量
	private void Request26(){
		String gdzh = mMyApp.m_AccountInfo.getAccount(market);
		int iMarket = market;
		String zqdm = simple_text_1.getText().toString();
		// Price comes from the price field's numeric value, and mmlb from the current tab and
		// side.
		String wtjg = String.valueOf(simple_text_3.getNumber());
		int mmlb = getMMLB();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, iMarket, zqdm, wtjg, mmlb, -1, -1);
	}
	
	// 有效申报委托
	private void Request100(String gdzh,int jysc, String code, int wtsl, String wtjg, int mmlb, String sbyyxh, String sbdfxwh) {
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request100(gdzh, jysc, code, wtsl, wtjg, mmlb, sbyyxh, sbdfxwh);
	}
	
	// 有效申报撤单(委托编号)
	private void Request101(String gdzh,int jysc, String wtbh) {
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request101(gdzh, jysc, wtbh);
	}
	
	// 有效申报委托查询
	private void Request103(int mmlb, String code, int srartPos,int requestNum) {
		// The reply is routed by doCommand103 according to selectedPosition when the reply
		// arrives, not when the request was sent.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request103(mmlb, code, srartPos, requestNum);
	}
	
	// 有效申报委托查询
	private void Request102(String gdzh, String wtbh, String code, int cxsc, int srartPos,int requestNum) {
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request102(gdzh, wtbh, code, cxsc, srartPos, requestNum);
	}
	
	/**
	 * Maps tab and side to an mmlb code; for example, tab 1 with BSType 1 gives
	 * QLMobile.BSType_DJBuy. Tabs 3 and 4 return 0.
	 */
	private int getMMLB(){
		int mmlb = 0;
		switch(selectedPosition){
		case 0: // 意向申报
			switch(BSType){
			case 0: //卖出
				mmlb = QLMobile.BSType_YXSell;
				break;
			case 1: //买入
				mmlb = QLMobile.BSType_YXBuy;
				break;
			}
			break;
		case 1: // 定价申报
			switch(BSType){
			case 0: //卖出
				mmlb = QLMobile.BSType_DJSell;
				break;
			case 1: //买入
				mmlb = QLMobile.BSType_DJBuy;
				break;
			}
			break;
		case 2: // 成交确认
			switch(BSType){
			case 0: //卖出
				mmlb = QLMobile.BSType_SellConfirm;
				break;
			case 1: //买入
				mmlb = QLMobile.BSType_BuyConfirm;
				break;
			}
			break;
		}
		return mmlb;
	}
	
	// 处理消息
	private void doHandleMessage(Message msg) {
		// Only what 200 is handled; arg1 carries the command number of the reply.
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 20:
				doCommand20(msg);
				// The max-quantity query is sent only after doCommand20 has set market, so it uses
				// the account for the looked-up stock.
				Request26();
				break;
				
			case 26:
				doCommand26(msg);
				break;
				
			case 100: // 100(有效申报)
				MDBF mdbf = (MDBF) msg.obj;
				mdbf.GotoFirst();
				// Field 10 of the first record is shown as the order number; confirming the dialog
				// clears the form.
				final String wtbh = mdbf.GetFieldValueString(10);
				new AlertDialog.Builder(mContext).setTitle("提示信息").setMessage("操作成功！ 委托编号: " + wtbh).setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						doReset();
					}
				}).create().show();
				break;
				
			case 101:
				showToast("已撤单成功！");
				String gdzh = mMyApp.m_AccountInfo.getAccount(market);
				int cxsc = 0;
				// After a successful cancel, the cancel list is cleared and queried again with an
				// empty order number and code, so the whole list is reloaded.
				listview_cd.clearTableData();
				Request102(gdzh, "", "", cxsc, srartPos, requestNum);
				break;
				
			case 102:
				doCommand102(msg);
				break;
				
			case 103:
				doCommand103(msg);
				break;
			}
			break;
		}
	}

	// 处理 委托价格
	private void doCommand20(Message msg){
		// Each field read comes from the first record; field 9 fills the name field.
		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();
		String str = mdbf.GetFieldValueString(9);
		simple_text_2.setText(str);
		
		// Market updates here, so later requests use the shareholder account for this stock's
		// market.
		market = mdbf.GetFieldValueINT(7);
		str = mMyApp.m_AccountInfo.getAccount(market);
		simple_text_0.setText(str);
		
		str = mdbf.GetFieldValueString(25);
		
		// The whole record set goes to the quote panel, whose price clicks then fill the price
		// field.
		buySell5Panel.updateData(mdbf);
	}
	
	// 处理 最大可委托数量
	private void doCommand26(Message msg){
		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();
		// Field 23 of the first record becomes the sell limit; the buy limit is left as it is.
		total_sell = mdbf.GetFieldValueINT(23);
		// Refreshes the label, field max and seek max, and clears any chosen ratio.
		setBuySell();
	}
	
	// 处理 有效申报委托查询
	private void doCommand103_comm(Message msg) {
		// Rows come from the list held by mMyApp, not from the message.
		ArrayList<SanBan> list = mMyApp.getSanBanList();
		
		width = 110;
		int textColor = 0xff000000;
		int cols = listview_yxsb.getTotalCols();
		int count = listview_yxsb.getRightCols();
		SanBan instance;
		FieldStyle[] fields;
		int size = list.size();
		// An empty list shows a toast and leaves the table as Request left it, cleared.
		if (size <= 0) {
			showToast("无查询列表数据！");
		} else {
			fields = new FieldStyle[cols];
			for (int i = 0; i < size; i++) {
				instance = list.get(i);
				
				// Sell types are drawn blue and buy types red. Any other MMLB keeps the previous
				// row's colour, or black for the first row.
				if(instance.MMLB == QLMobile.BSType_YXSell || instance.MMLB == QLMobile.BSType_DJSell || instance.MMLB == QLMobile.BSType_SellConfirm){
					textColor = Color.BLUE;
				}else if(instance.MMLB == QLMobile.BSType_YXBuy || instance.MMLB == QLMobile.BSType_DJBuy || instance.MMLB == QLMobile.BSType_BuyConfirm){
					textColor = Color.RED;
				}
				
				// The fields array is reused across rows, but each row gets new FieldStyle
				// objects, so earlier rows are not changed.
				Stock stock = new Stock(cols);
				fields[0] = new FieldStyle(0, instance.ZQDM + "\n" + instance.ZQMC, textColor, textColor, textSize, textSize, width, align, NULL, NULL);
				fields[1] = new FieldStyle(1, instance.SBWTJG, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[2] = new FieldStyle(2, instance.SBWTSL + "", textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[3] = new FieldStyle(3, instance.WTSJ, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[4] = new FieldStyle(4, instance.MMLBMC, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[5] = new FieldStyle(5, instance.YDXH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[6] = new FieldStyle(6, instance.SBXW, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[7] = new FieldStyle(7, instance.LSH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[8] = new FieldStyle(8, instance.ZHXM, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[9] = new FieldStyle(9, instance.YHJBXX, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[10] = new FieldStyle(10, instance.SBZH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[11] = new FieldStyle(11, instance.BZ, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				// Column 0 is always first; the remaining columns follow the ids in
				// titleStyleRight, so the header order decides which fields appear and where.
				stock.list.add(fields[0]);
				for (int j = 0; j < count; j++) {
					stock.list.add(fields[SimpleHVListView.titleStyleRight[j].getId()]);
				}
				int mStartPos = listview_yxsb.getStartPos();
				// Rows within the existing row count are updated in place and later ones appended.
				// For example, start 0, 3 existing rows and 5 results: rows 0–2 are updated and 2
				// are added.
				if (mStartPos + i < listview_yxsb.getTotalRows()) {
					// update
					listview_yxsb.updateRow(mStartPos + i, stock, instance);
				} else {
					// add
					listview_yxsb.addRow(stock, instance);
				}
			}
		}
	}
	
	// 处理 行情查询
	private void doCommand103_hqcx(Message msg) {
		// Same row building as doCommand103_comm, written into the quote table instead.
		ArrayList<SanBan> list = mMyApp.getSanBanList();

		width = 110;
		int textColor = 0xff000000;
		int cols = listview_hqcx.getTotalCols();
		int count = listview_hqcx.getRightCols();

		SanBan instance;
		FieldStyle[] fields;
		int size = list.size();
		if (size <= 0) {
			showToast("无查询列表数据！");
		} else {
			fields = new FieldStyle[cols];
			for (int i = 0; i < size; i++) {
				instance = list.get(i);
				
				if(instance.MMLB == QLMobile.BSType_YXSell || instance.MMLB == QLMobile.BSType_DJSell || instance.MMLB == QLMobile.BSType_SellConfirm){
					textColor = Color.BLUE;
				}else if(instance.MMLB == QLMobile.BSType_YXBuy || instance.MMLB == QLMobile.BSType_DJBuy || instance.MMLB == QLMobile.BSType_BuyConfirm){
					textColor = Color.RED;
				}
				Stock stock = new Stock(cols);
				fields[0] = new FieldStyle(0, instance.ZQDM + "\n" + instance.ZQMC, textColor, textColor, textSize, textSize, width, align, NULL, NULL);
				fields[1] = new FieldStyle(1, instance.SBWTJG, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[2] = new FieldStyle(2, instance.SBWTSL + "", textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[3] = new FieldStyle(3, instance.WTSJ, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[4] = new FieldStyle(4, instance.MMLBMC, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[5] = new FieldStyle(5, instance.YDXH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[6] = new FieldStyle(6, instance.SBXW, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[7] = new FieldStyle(7, instance.LSH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[8] = new FieldStyle(8, instance.ZHXM, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[9] = new FieldStyle(9, instance.YHJBXX, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[10] = new FieldStyle(10, instance.SBZH, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				fields[11] = new FieldStyle(11, instance.BZ, textColor, NULL, textSize, NULL, width, align,NULL, NULL);
				stock.list.add(fields[0]);
				for (int j = 0; j < count; j++) {
					stock.list.add(fields[SimpleHVListView.titleStyleRight[j].getId()]);
				}
				int mStartPos = listview_hqcx.getStartPos();
				if (mStartPos + i < listview_hqcx.getTotalRows()) {
					// update
					listview_hqcx.updateRow(mStartPos + i, stock, instance);
				} else {
					// add
					listview_hqcx.addRow(stock, instance);
				}
			}
		}
	}
	
	private void doCommand103(Message msg){
		// Closes the progress indicator for every tab, including tab 3, where the reply is
		// ignored.
		closeProgress();
		
		switch(selectedPosition){
			case 0:
			case 1:
			case 2:
				Log.i("123", "==doCommand103== 11111111111111");
				doCommand103_comm(msg);
				Log.i("123", "==doCommand103== 22222222222222");
				break;
				
			case 3:
				
				break;
				
			case 4:
				Log.i("123", "==doCommand103_hqcx== 00000000000000");
				doCommand103_hqcx(msg);
				Log.i("123", "==doCommand103_hqcx== 33333333333333");
				break;
				
		}
	}
	
	// 处理 有效申报委托查询
	private void doCommand102(Message msg) {
		// Unlike the 103 handlers, an empty list shows no toast, and every row is drawn in black.
		closeProgress();
		long start = System.currentTimeMillis();
		ArrayList<SanBan> list = mMyApp.getSanBanWTCXList();

		width = 110;
		int textColor = 0xff000000;
		int cols = listview_cd.getTotalCols();
		int count = listview_cd.getRightCols();

		SanBan instance;
		FieldStyle[] fields;
		int size = list.size();
		fields = new FieldStyle[cols];
		for (int i = 0; i < size; i++) {
			instance = list.get(i);
			Stock stock = new Stock(cols);
			fields[0] = new FieldStyle(0, instance.ZQDM + "\n" + instance.ZQMC,
					textColor, textColor, textSize, textSize, width, align,
					NULL, NULL);
			fields[1] = new FieldStyle(1, instance.MMLBMC, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[2] = new FieldStyle(2, instance.WTJG, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[3] = new FieldStyle(3, instance.WTSL + "", textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[4] = new FieldStyle(4, instance.WTZTMC, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[5] = new FieldStyle(5, instance.WTSJ, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[6] = new FieldStyle(6, instance.WTBH, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[7] = new FieldStyle(7, instance.GDZH, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			fields[8] = new FieldStyle(8, instance.SCMC, textColor, NULL,
					textSize, NULL, width, align, NULL, NULL);
			
			stock.list.add(fields[0]);
			for (int j = 0; j < count; j++) {
				// Right-hand columns again follow the shared titleStyleRight ids.
				stock.list.add(fields[SimpleHVListView.titleStyleRight[j].getId()]);
			}
			int mStartPos = listview_cd.getStartPos();
			// Same update-or-append rule as the declaration tables.
			if (mStartPos + i < listview_cd.getTotalRows()) {
				// update
				listview_cd.updateRow(mStartPos + i, stock, instance);
			} else {
				// add
				listview_cd.addRow(stock, instance);
			}
		}
		long end = System.currentTimeMillis();
		Log.i("tag", "createOrUpdateTableContent spent time:" + (end - start));
	}
	
	// 显示买入卖出
	private void setBuySell(){
		// 需要处理 卖出还是买入，从而得到   可卖数量/可买数量
		if(BSType == 0){
			// Seek max is the quantity divided by 100, rounded down: total_sell 1250 gives max 12,
			// so the highest quantity the bar reaches is 1200.
			tv_max.setText(String.valueOf(total_sell));
			simple_text_4.setMax(total_sell);
			seekBar.setMax(total_sell / BUYSELL_AMOUNT_UNIT);
			// The background of the entry panel shows which side is active.
			views[0].setBackgroundResource(R.drawable.bg_ipo_s);
		}else if(BSType == 1){
			tv_max.setText(String.valueOf(total_buy));;
			simple_text_4.setMax(total_buy);
			seekBar.setMax(total_buy / BUYSELL_AMOUNT_UNIT);
			views[0].setBackgroundResource(R.drawable.bg_ipo_b);
		}
		// Resetting progress makes the seek listener write "0"; clearChecks then blanks the
		// quantity, so the order of these two calls leaves the field empty.
		seekBar.setProgress(0);
		clearChecks();
	}
	
	// 重置比例
	private void clearChecks(){
		// Stops at the first checked button, on the basis that at most one ratio is checked at a
		// time. Unchecking fires the listener with isChecked false, which it ignores.
		for(int i = 0; i < checks.length; i++){
			if(checks[i].isChecked()){
				checks[i].setChecked(false);
				break;
			}
		}
		simple_text_4.setText("");
	}
	
	// 显示和隐藏
	private void setVisibility(){
		// Panels are swapped only when the wanted one is not already shown. Tabs 0–2 also set the
		// labels, submit text and visibility of the YDXH row; tabs 3 and 4 leave them unchanged.
		switch(selectedPosition){
		case 0: // 意向申报 
		case 1: // 定价申报
			if(!(views[0].isShown())){
				views[0].setVisibility(View.VISIBLE);
				views[1].setVisibility(View.GONE);
				views[2].setVisibility(View.GONE);
			}
			// Declarations hide the YDXH and SBXW row, which only deal confirmation uses.
			cjqr_layout_ydxh.setVisibility(View.GONE);
			tv_jg.setText("申报价格");
			tv_sl.setText("申报数量");
			btn_commit.setText("申报");
			break;
			
		case 2: // 成交确认
			if(!(views[0].isShown())){
				views[0].setVisibility(View.VISIBLE);
				views[1].setVisibility(View.GONE);
				views[2].setVisibility(View.GONE);
			}
			// Deal confirmation shows that row, because clickListener requires both fields in tab
			// 2.
			cjqr_layout_ydxh.setVisibility(View.VISIBLE);
			tv_jg.setText("委托价格");
			tv_sl.setText("委托数量");
			btn_commit.setText("下单");
			break;
			
		case 3: // 撤单
			if(!(views[1].isShown())){
				views[0].setVisibility(View.GONE);
				views[1].setVisibility(View.VISIBLE);
				views[2].setVisibility(View.GONE);
			}
			break;
			
		case 4: // 行情查询
			if(!(views[2].isShown())){
				views[0].setVisibility(View.GONE);
				views[1].setVisibility(View.GONE);
				views[2].setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
}
