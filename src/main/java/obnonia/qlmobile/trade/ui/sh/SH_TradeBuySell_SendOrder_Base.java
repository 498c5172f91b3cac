/*
 * Order-entry view for buying or selling a security. The user enters a six-digit code, which
 * triggers a trade-network stock query. The reply fills the account, name, price limits and
 * default price, then asks for the maximum buyable or sellable quantity. The user picks an amount
 * with the seek bar, the fraction buttons or the +/- buttons, confirms in a dialog, and an entrust
 * request is sent. Each request first calls setMainHandler on the network object, so the most
 * recent call decides whether replies reach mHandler (trade) or mHqHandler (market data fallback).
 * mViewType (1 buy, 2 sell, 41 quick buy, 42 quick sell) is set in onFinishInflate from the
 * subclass and drives labels, price fields and the buy/sell flag.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeBuySell_SendOrder_Base extends SH_TradeBuySell_Base {
	public static final String TAG = "SH_TradeBuySell_SendOrder_Base";

	/**
	 * Length of a complete security code. Typing the sixth character triggers the stock query, and
	 * validateInput rejects anything shorter.
	 */
	public static final int MAX_STOCK_CODE_LENGTH = 6;
	/**
	 * Shares per lot. Seek bar progress counts lots, so progress 3 means 300 shares.
	 */
	public static final int BUYSELL_AMOUNT_UNIT = 100;

	// 控件
	public Button m_btn_Back; // 返回
	public Button m_btn_Test;

	public Button m_button_commit;
	public Button m_button_reset;

	/**
	 * The fraction button pressed last, remembered so its highlighted background can be cleared
	 * when another fraction button is chosen.
	 */
	public Button m_button_amount_lv_last;
	public Button m_button_amount_lv1;
	public Button m_button_amount_lv2;
	public Button m_button_amount_lv3;
	public Button m_button_amount_lv4;

	/**
	 * Progress is in lots. The max is set from the queried maximum quantity divided by
	 * BUYSELL_AMOUNT_UNIT.
	 */
	public SeekBar m_seek;

	public TextView m_txt_trade_1; // 买入
	public TextView m_txt_trade_1_num;
	public TextView m_txt_trade_2; // 卖出
	public TextView m_txt_trade_2_num;

	public EditText m_edit_code; // 委托代码
	public TextView m_txt_account; // 股东账号
	public TextView m_txt_name; // 股票名称

	public TextView m_txt_trade_price; // 委托价格
	public Button m_button_trade_price_minus;
	public EditText m_edit_trade_price;
	public Button m_button_trade_price_plus;

	public TextView m_txt_trade_amount; // 委托数量
	public Button m_button_trade_amount_minus;
	public EditText m_edit_trade_amount;
	public Button m_button_trade_amount_plus;

	public TextView m_txt_amount_min;
	/**
	 * Holds the maximum quantity as plain text. The fraction buttons and validateAmount parse it
	 * back with Integer.parseInt, so every writer stores an integer string here.
	 */
	public TextView m_txt_amount_max;

	public TextView m_txt_usable_num;

	// 监听器
	public View.OnClickListener mBtnBackListener;
	public View.OnClickListener mBtnTestListener;
	public SeekBar.OnSeekBarChangeListener m_OnSeekBarChangeListener;
	public View.OnClickListener m_button_amount_lv_Listener;
	public View.OnClickListener m_button_commit_Listener;
	public View.OnClickListener m_button_reset_Listener;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public TextWatcher m_edit_code_watcher;
	public TextWatcher m_edit_trade_amount_watcher;
	public TextWatcher m_edit_trade_price_watcher;

	// 变量
	public int mParentViewType = -1; // 父窗口类型
	/**
	 * Timer for the delayed maximum-quantity query. procAutoQueryMaxNum replaces it on every
	 * accepted price edit, so only the last edit within a second leads to a query.
	 */
	private Timer mTimer_QueryMaxNum;

	public int m_BuySell_FromWhere_flag = -1; // 买入/卖出的来源标记
	public boolean mIsSellFromStock = false; // 是否从持仓卖出进来
	public boolean mIsBuyFromNewStock = false; // 是否从新股申购进来
	public boolean mIsBuyFromHangQing = false; // 是否从行情进入买入界面
	/**
	 * Price handed in from the market screen. The next stock-info reply applies it once, in place
	 * of the quoted price.
	 */
	public String mPriceFromHangQing = new String(); // 从行情的最新价进入买入界面的默认价格

	// 市场类型，1：沪市，2：深市
	// 默认是沪市
	public int m_MarketType = 1;

	public double m_price_diff_num = 0.01; // 价格变化步长
	/**
	 * Amount the quantity +/- buttons add or subtract: one lot unless changed.
	 */
	public int m_amount_change_num = BUYSELL_AMOUNT_UNIT; // 数量变化步长

	/**
	 * Filled from a holdings row; initFromKeepStock reads the keys "证券代码" and "可用余额" from it.
	 */
	Map<String, String> mListDetailData = new HashMap<String, String>();
	Map<String, String> mListExtendData = new HashMap<String, String>();

	/**
	 * Limit-up and limit-down prices from fields 29 and 30 of the stock-info reply. A value of 0
	 * makes validatePrice skip that bound.
	 */
	public Double m_price_up = 0.0;
	public Double m_price_down = 0.0;

	/**
	 * Number of digits after the decimal point in the last dotted price passed to setPrice. It
	 * sets the price step (2 gives 0.01) and how many decimals the price field keeps.
	 */
	int m_price_dotLen = 0;
	/**
	 * Default price picked from the latest stock-info reply. updatePriceFromStockBoard falls back
	 * to it when the board sends an empty price.
	 */
	String mPriceSell1;

	// 交易网络消息处理
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Field 23 is the maximum quantity in shares. For 2350 the max label reads 2350
				// and the seek max is 23 lots, so dragging reaches 2300 at most.
				if (msg.arg1 == 26) {
					// 最大可买/可卖数量
					refreshUI(false);
					enableCtrls();
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					int num = mdbf.GetFieldValueINT(23);
					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText(String.valueOf(num));
					m_seek.setMax(num / BUYSELL_AMOUNT_UNIT);
					m_seek.setProgress(0);
					Log.d(TAG, "seek max = " + num + ", internal = "
							+ m_amount_change_num);
				} else if (msg.arg1 == 20) {
					// 证券信息
					refreshUI(false);
					enableCtrls();
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					String str = mdbf.GetFieldValueString(9);
					m_txt_name.setText(str);
					m_MarketType = mdbf.GetFieldValueINT(7);
					str = mMyApp.m_AccountInfo.getAccount(m_MarketType);
					if (str.length() >= 0) {
						m_txt_account.setText(str);
					}
					str = mdbf.GetFieldValueString(29);
					m_price_up = STD.StringToDouble(str);
					str = mdbf.GetFieldValueString(30);
					m_price_down = STD.StringToDouble(str);
					// Sell views (2 and 42) read field 40 as the preferred price and the others
					// read field 50; both are logged as sell1.
					if (mViewType != 2 && mViewType != 42) {
						str = mdbf.GetFieldValueString(50);
					} else {
						str = mdbf.GetFieldValueString(40);
					}
					Log.d(TAG, "sell1 = " + str);
					// 无报价时依次取最新价、昨收价
					if (str.compareToIgnoreCase("---") == 0
							|| str.compareToIgnoreCase("0.00") == 0) {
						str = mdbf.GetFieldValueString(25);
						Log.d(TAG, "now = " + mdbf.GetFieldValueString(25));
						if (str.compareToIgnoreCase("---") == 0
								|| str.compareToIgnoreCase("0.00") == 0) {
							str = mdbf.GetFieldValueString(21);
							Log.d(TAG, "yest = " + mdbf.GetFieldValueString(21));
						}
					}
					mPriceSell1 = str;
					// The price from the market screen wins exactly once. Clearing the flag makes
					// later replies for the same view use the quoted price.
					if (mIsBuyFromHangQing) {
						setPrice(mPriceFromHangQing);
						mIsBuyFromHangQing = false;
					} else {
						setPrice(str);
					}
					if (mStockBoard != null) {
						mStockBoard.updateCtrls(mdbf);
					}
					// A sell opened from holdings already has its maximum from the available
					// balance. Every other entry asks for it now, and the answer returns here with
					// arg1 26.
					if (!mIsSellFromStock) {
						sendQueryMaxNumRequest();
					}
				} else if (msg.arg1 == 27) {
					// 委托结果
					refreshUI(false);
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					// Field 10 of the entrust reply is the order number shown to the user.
					String str = "委托编号：" + mdbf.GetFieldValueString(10);
					// Normal views show only an OK button. Quick views (41 and 42) add a button
					// that switches to the trade query tab, and they also dismiss the quick window
					// after resetting.
					if (mViewType != 41 && mViewType != 42) {
						m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
								.setTitle("委托成功")
								.setMessage(str)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create();
						m_dlg_1.show();
						resetCtrls();
					} else {
						m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
								.setTitle("委托成功")
								.setMessage(str)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										})
								.setNeutralButton("查看",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												mMyApp.mTabHost.setCurrentTabByMenuId(6);
												mMyApp.mTradeActivity.setCurrentTab(2);
												mMyApp.mSH_TradeQueryActivity.changeToDRCJ();
											}
										}).create();
						m_dlg_1.show();
						resetCtrls();
						if (m_TradeQuick_Wnd != null) {
							m_TradeQuick_Wnd.dismiss();
						}
					}
				}
				break;
			case 201:
				// If the trade-side stock query fails, market data is tried instead. The main
				// handler moves to mHqHandler and the same code is requested in both market 1 and
				// market 2, with the reply arriving there as what 100.
				if (msg.arg1 == 20) {
					// 交易查询证券失败时改用行情请求
					mMyApp.setMainHandler(mHqHandler);
					PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[2];
					stocklist[0] = new PublicData.STOCKINFO();
					stocklist[0].market = 1;
					stocklist[0].code = m_edit_code.getText().toString();
					stocklist[1] = new PublicData.STOCKINFO();
					stocklist[1].market = 2;
					stocklist[1].code = m_edit_code.getText().toString();
					globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, 2);
				} else {
					proc_MSG_RET_ERROR(msg);
				}
				break;
			case 202:
				proc_MSG_LOCK(msg);
				closeTradeQuickWnd();
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				closeTradeQuickWnd();
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				closeTradeQuickWnd();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 行情网络消息处理
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				if (mMyApp.mTradeStockList.size() < 1) {
					refreshUI(false);
					enableCtrls();
					MsgPrompt.showMsg(mContext, "提示", "代码不存在！");
					break;
				}
				tagLocalStockData stock = mMyApp.mTradeStockList.get(0);
				m_txt_name.setText(stock.name);
				m_txt_name.setTextColor(Color.rgb(0, 73, 164));
				Log.d(TAG, "Hq   stockname = " + stock.name);

				// Buy1 and sell1 are formatted with the stock's own decimal count and coloured
				// against yesterday's close.
				String temp = ViewTools.getStringByPrice(stock.buyprice10[0], 0, stock.pricedot);
				m_txt_trade_1_num.setText(temp);
				m_txt_trade_1_num.setTextColor(ViewTools.getTradeColor(
						stock.buyprice10[0], stock.yesterday));
				Log.d(TAG, "Hq   buy1 = " + temp);

				temp = ViewTools.getStringByPrice(stock.sellprice10[0], 0, stock.pricedot);
				m_txt_trade_2_num.setText(temp);
				m_txt_trade_2_num.setTextColor(ViewTools.getTradeColor(
						stock.sellprice10[0], stock.yesterday));
				Log.d(TAG, "Hq   sell1 = " + temp);

				// A buy view takes the sell-side price into the price field and a sell view takes
				// the buy-side price; quick views leave the price unchanged here.
				if (mViewType == 1) {
					m_edit_trade_price.setText(m_txt_trade_1_num == null ? ""
							: m_txt_trade_2_num.getText().toString());
				} else if (mViewType == 2) {
					m_edit_trade_price.setText(m_txt_trade_1_num.getText().toString());
				}
				Log.i(TAG, "hq. m_edit_trade_price = "
						+ m_edit_trade_price.getText().toString());
				if (mStockBoard != null) {
					mStockBoard.updateCtrls(stock);
				}

				// Switches the main handler back to mHandler so the maximum-quantity reply lands
				// as what 200 / arg1 26. A buy sends the current price with flag 1; a sell sends
				// "0" with flag 2.
				if (mViewType == 1) {
					String gdzh = mMyApp.m_AccountInfo.getAccount(stock.market);
					String price_now = m_edit_trade_price.getText().toString();
					Log.d(TAG, "zqdm = " + stock.code + ", gdzh = " + gdzh
							+ ", price = " + price_now);
					mMyApp.mTradeNet.setMainHandler(mHandler);
					mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, stock.market,
							stock.code, price_now, 1, -1, -1);
				} else if (mViewType == 2) {
					String gdzh = mMyApp.m_AccountInfo.getAccount(stock.market);
					Log.d(TAG, "zqdm = " + stock.code + ", gdzh = " + gdzh);
					mMyApp.mTradeNet.setMainHandler(mHandler);
					mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, stock.market,
							stock.code, "0", 2, -1, -1);
				}
				break;
			}
			case 102:
				proc_MSG_RET_ERROR(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 委托代码回车时补足6位
	View.OnKeyListener m_CodeListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = m_edit_code.getText().toString();
				Log.d(TAG, "OnKeyListener 1, code = enter, str = " + str);
				if (str.length() >= MAX_STOCK_CODE_LENGTH) {
					return false;
				}
				if (str.length() > 0) {
					int val = Integer.parseInt(str);
					DecimalFormat df = new DecimalFormat("000000");
					str = df.format(val);
					m_edit_code.setText(str);
					Log.d(TAG, "OnKeyListener 2, code = enter, str = " + str);
					return true;
				}
			}
			return false;
		}
	};

	public SH_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
	}

	public SH_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate");

		// 确定交易类型，买入/卖出
		if (this instanceof SH_TradeBuySell_BuyOrder) {
			mViewType = 1;
		} else if (this instanceof SH_TradeBuySell_SellOrder) {
			mViewType = 2;
		} else if (this instanceof SH_TradeQuick_BuyOrder) {
			Log.i(TAG, "class---SH_TradeQuick_BuyOrder");
			mViewType = 41;
		} else if (this instanceof SH_TradeQuick_SellOrder) {
			Log.i(TAG, "class---SH_TradeQuick_SellOrder");
			mViewType = 42;
		}

		// 获取控件
		initCtrls();

		if (mIsSellFromStock == false) {
			disableCtrls();
		}
	}

	/**
	 * Each group of views is looked up only while its fields are still null, so a second call
	 * binds nothing twice. The listeners and watchers attached are whatever the fields hold at
	 * that moment, so initCtrlsListener has to have run first or null is attached.
	 */
	protected void initCtrls() {
		// 股东账号
		if (m_txt_account == null) {
			m_txt_account = (TextView) findViewById(R.id.txt_account);
		}

		// 委托代码
		if (m_edit_code == null && m_txt_name == null) {
			m_edit_code = (EditText) findViewById(R.id.edit_code);
			m_edit_code.addTextChangedListener(m_edit_code_watcher);
			m_edit_code.setOnKeyListener(m_CodeListener);
			m_txt_name = (TextView) findViewById(R.id.txt_name);
			m_txt_trade_1_num = (TextView) findViewById(R.id.txt_trade_1_num);
			m_txt_trade_2_num = (TextView) findViewById(R.id.txt_trade_2_num);
		}

		// 委托价格
		if (m_txt_trade_price == null && m_button_trade_price_minus == null
				&& m_edit_trade_price == null
				&& m_button_trade_price_plus == null) {
			m_txt_trade_price = (TextView) findViewById(R.id.txt_trade_price);
			if (mViewType == 2
					|| mViewType == 42) {
				m_txt_trade_price.setText("卖出价格：");
			}
			m_button_trade_price_minus = (Button) findViewById(R.id.button_trade_price_minus);
			m_button_trade_price_minus
					.setOnClickListener(m_button_trade_price_minus_Listener);
			m_edit_trade_price = (EditText) findViewById(R.id.edit_trade_price);
			m_edit_trade_price.addTextChangedListener(m_edit_trade_price_watcher);
			m_button_trade_price_plus = (Button) findViewById(R.id.button_trade_price_plus);
			m_button_trade_price_plus
					.setOnClickListener(m_button_trade_price_plus_Listener);
		}

		// 委托数量
		if (m_txt_trade_amount == null && m_button_trade_amount_minus == null
				&& m_edit_trade_amount == null
				&& m_button_trade_amount_plus == null) {
			m_txt_trade_amount = (TextView) findViewById(R.id.txt_trade_amount);
			if (mViewType == 2
					|| mViewType == 42) {
				m_txt_trade_amount.setText("卖出数量：");
			}
			m_button_trade_amount_minus = (Button) findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus
					.setOnClickListener(m_button_trade_amount_minus_Listener);
			m_edit_trade_amount = (EditText) findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
			m_button_trade_amount_plus = (Button) findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus
					.setOnClickListener(m_button_trade_amount_plus_Listener);
		}

		if (m_txt_amount_min == null && m_txt_amount_max == null
				&& m_seek == null) {
			m_txt_amount_min = (TextView) findViewById(R.id.txt_amount_min);
			m_txt_amount_max = (TextView) findViewById(R.id.txt_amount_max);
			m_seek = (SeekBar) findViewById(R.id.seek);
			// Max 0 keeps the bar inert until a maximum quantity arrives.
			m_seek.setMax(0);
			m_seek.setProgress(0);
			m_seek.setOnSeekBarChangeListener(m_OnSeekBarChangeListener);
			if (mViewType == 2
					|| mViewType == 42) {
				((TextView) findViewById(R.id.txt_usable)).setText("可卖数量：");
			}

			m_button_amount_lv1 = (Button) findViewById(R.id.button_amount_lv1);
			m_button_amount_lv2 = (Button) findViewById(R.id.button_amount_lv2);
			m_button_amount_lv3 = (Button) findViewById(R.id.button_amount_lv3);
			m_button_amount_lv4 = (Button) findViewById(R.id.button_amount_lv4);
			m_button_amount_lv1
					.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv2
					.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv3
					.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv4
					.setOnClickListener(m_button_amount_lv_Listener);

			// Quick-trade views hide the four fraction buttons.
			if (mViewType == 41 || mViewType == 42) {
				m_button_amount_lv1.setVisibility(View.GONE);
				m_button_amount_lv2.setVisibility(View.GONE);
				m_button_amount_lv3.setVisibility(View.GONE);
				m_button_amount_lv4.setVisibility(View.GONE);
			}
		}
		if (m_button_commit == null && m_button_reset == null) {
			m_button_commit = (Button) findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			if (mViewType == 1
					|| mViewType == 41) {
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
				m_button_commit.setText("买  入");
			} else if (mViewType == 2
					|| mViewType == 42) {
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
				m_button_commit.setText("卖  出");
			}

			m_button_reset = (Button) findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
			// In quick views the reset button becomes a cancel button: this second
			// setOnClickListener replaces the reset listener with one that dismisses the quick
			// window.
			if (mViewType == 41) {
				m_button_reset.setOnClickListener(m_button_dismiss_Listener);
				m_button_reset.setText("取  消");
			}
			if (mViewType == 42) {
				m_button_reset.setOnClickListener(m_button_dismiss_Listener);
				m_button_reset.setText("取  消");
			}
		}
	}

	// 用于快速交易下单界面取消按钮
	public Button.OnClickListener m_button_dismiss_Listener;

	/**
	 * Builds every listener and watcher object that initCtrls later attaches to the views, so it
	 * must run before initCtrls.
	 */
	protected void initCtrlsListener() {
		m_button_dismiss_Listener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_TradeQuick_Wnd != null) {
					Log.i(TAG,
							"m_button_dismiss_Listener--->m_TradeQuick_Wnd.dismiss()");
					m_TradeQuick_Wnd.dismiss();
				} else {
					Log.e(TAG,
							"m_button_dismiss_Listener--->m_TradeQuick_Wnd==null");
				}
			}
		};

		// 数量滚动条
		m_OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Converts lots to shares, so progress 7 writes "700". Writing the text also fires
				// the amount watcher.
				m_edit_trade_amount
						.setText(String.valueOf(progress
								* BUYSELL_AMOUNT_UNIT));
			}
		};
		// 数量滚动条快捷键:1/4,1/2,3/4,最大
		m_button_amount_lv_Listener = new Button.OnClickListener() {
			// Sets the bar to 1/4, 1/2, 3/4 or all of the max label, rounding the fractions up to
			// a whole lot. With a max of 2350, the 1/4 button gives 587, rounded to 600, which is
			// progress 6. The full button gives 2350, which becomes progress 23 (2300 shares).
			@Override
			public void onClick(View v) {
				int num = Integer.valueOf(m_txt_amount_max.getText().toString());
				// A zero or negative maximum just moves the bar to 0 and leaves the button
				// highlight as it was.
				if (num <= 0) {
					Log.e(TAG,
							"button_amount_lv_Listener->num<0!");
					m_seek.setProgress(0);
				} else {
					int dec = 0;
					if (v == m_button_amount_lv1) {
						dec = num / 4;
						if (dec % BUYSELL_AMOUNT_UNIT > 0) {
							dec = (dec / BUYSELL_AMOUNT_UNIT + 1) * BUYSELL_AMOUNT_UNIT; // 向上取整到整手
						}
					} else if (v == m_button_amount_lv2) {
						dec = num / 2;
						if (dec % BUYSELL_AMOUNT_UNIT > 0) {
							dec = (dec / BUYSELL_AMOUNT_UNIT + 1) * BUYSELL_AMOUNT_UNIT;
						}
					} else if (v == m_button_amount_lv3) {
						dec = num * 3 / 4;
						if (dec % BUYSELL_AMOUNT_UNIT > 0) {
							dec = (dec / BUYSELL_AMOUNT_UNIT + 1) * BUYSELL_AMOUNT_UNIT;
						}
					} else if (v == m_button_amount_lv4) {
						dec = num;
					}
					Log.d(TAG, "num = " + num
							+ ", ret = " + dec);

					if (m_button_amount_lv_last != null) {
						m_button_amount_lv_last
								.setBackgroundResource(R.drawable.sh_trade_check_n);
					}
					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					m_button_amount_lv_last = (Button) v;
					m_seek.setProgress(dec / BUYSELL_AMOUNT_UNIT);
				}
			}
		};

		// 委托价格-
		m_button_trade_price_minus_Listener = new Button.OnClickListener() {
			// Works in units of 1e-5: it subtracts 10^(5 - m_price_dotLen), truncates with the int
			// cast and scales back. For "10.25" with 2 decimals, 1025000 - 1000 = 1024000, which
			// gives 10.24. Results below zero become 0. Locale.US keeps '.' as the decimal
			// separator whatever the device locale.
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				if (str.length() > 0) {
					double jw = (int) (Double.parseDouble(str) * 100000 - Math
							.pow(10, (5 - m_price_dotLen))) / 100000.0;

					String temp = new String();
					if (m_price_dotLen == 2) {
						temp = "0.00";
					} else if (m_price_dotLen == 3) {
						temp = "0.000";
					} else if (m_price_dotLen == 4) {
						temp = "0.0000";
					}

					if (jw < 0) {
						jw = 0;
					}

					DecimalFormat df = new DecimalFormat(temp, new DecimalFormatSymbols(Locale.US));
					str = df.format(jw);

					setPrice(str);
				}
			}
		};
		// 委托价格+
		m_button_trade_price_plus_Listener = new Button.OnClickListener() {
			// Mirror of the minus step with the same 1e-5 arithmetic: "10.25" with 2 decimals
			// becomes 10.26. There is no upper bound here.
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				Log.d("price", "onClick str = " + str);
				if (str.length() > 0) {
					double jw = (int) (Double.parseDouble(str) * 100000 + Math
							.pow(10, (5 - m_price_dotLen))) / 100000.0;

					String temp = new String();
					if (m_price_dotLen == 2) {
						temp = "0.00";
					} else if (m_price_dotLen == 3) {
						temp = "0.000";
					} else if (m_price_dotLen == 4) {
						temp = "0.0000";
					}

					DecimalFormat df = new DecimalFormat(temp, new DecimalFormatSymbols(Locale.US));
					str = df.format(jw);

					setPrice(str);
				}
			}
		};

		// 委托数量-
		m_button_trade_amount_minus_Listener = new Button.OnClickListener() {
			// Lowers the amount by one step and never below 0; a negative entry is reset to "0".
			// An empty field is left alone.
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length() > 0) {
					int value = Integer.parseInt(str);
					if (value < 0) {
						m_edit_trade_amount.setText("0");
					} else {
						value -= m_amount_change_num;
						if (value < 0) {
							value = 0;
						}
						m_edit_trade_amount.setText(String.valueOf(value));
					}
				}
			}
		};
		// 委托数量+
		m_button_trade_amount_plus_Listener = new Button.OnClickListener() {
			// Raises the amount by one step (100 shares by default). An empty field is left alone.
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length() > 0) {
					int value = Integer.parseInt(str);
					String temp = m_txt_amount_max.getText().toString();
					int value_max = Integer.parseInt(temp);
					value += m_amount_change_num;
					m_edit_trade_amount.setText(String.valueOf(value));
				}
			}
		};

		// -------------------------------------------------
		// 提交
		// -------------------------------------------------
		m_button_commit_Listener = new Button.OnClickListener() {
			// Runs validateInput first and stops on any failure. It closes an earlier confirmation
			// dialog, then shows a summary of the fund account, the shareholder account for the
			// current market, the code and name, the side, the price and the amount. Only the
			// confirm button sends the order, through sendRequest.
			@Override
			public void onClick(View v) {
				String strMsg;
				if (validateInput()) {

					closeDlg(m_dlg_5);
					strMsg = new String();
					strMsg += "资金帐号：" + mMyApp.m_AccountInfo.ZJZH + "\n";
					strMsg += "股东帐号："
							+ mMyApp.m_AccountInfo
									.getAccount(m_MarketType) + "\n";
					strMsg += "证券代码：" + m_edit_code.getText().toString() + " ("
							+ m_txt_name.getText().toString() + ")" + "\n";
					// 交易类别
					if (mViewType == 2
							|| mViewType == 42) {
						strMsg += "交易类别：" + "卖出" + "\n";
					} else {
						strMsg += "交易类别：" + "买入" + "\n";
					}

					// 价格与数量
					if (mViewType == 2
							|| mViewType == 42) {
						strMsg += "卖出价格：" + m_edit_trade_price.getText().toString()
								+ "\n";
						strMsg += "卖出数量：" + m_edit_trade_amount.getText().toString()
								+ " 股" + "\n";
					} else {
						strMsg += "买入价格：" + m_edit_trade_price.getText().toString()
								+ "\n";
						strMsg += "买入数量：" + m_edit_trade_amount.getText().toString()
								+ " 股" + "\n";
					}

					strMsg += "\n";
					strMsg += "您确认要委托吗？";

					m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost)
							.setTitle("委托确认")
							.setMessage(strMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											sendRequest(0);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					m_dlg_5.show();
				}
			}
		};

		// -------------------------------------------------
		// 重置
		// -------------------------------------------------
		m_button_reset_Listener = new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCtrls();
				if (mIsSellFromStock == false) {
					disableCtrls();
				}
			}
		};

		// 委托代码(键盘输入)
		m_edit_code_watcher = new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			int bef_count = 0;
			int chg_count = 0;

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = m_edit_code.getSelectionStart();
				selectionEnd = m_edit_code.getSelectionEnd();
				if (temp.length() > MAX_STOCK_CODE_LENGTH
						&& bef_count == MAX_STOCK_CODE_LENGTH) {
					// 删除多余输入
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					m_edit_code.setText(s);
					m_edit_code
							.setSelection(tempSelection);// 设置光标位置
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				bef_count = s.length();
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("TAG", "[TextWatcher][onTextChanged]1 bef_count = "
						+ bef_count + ", before=" + before);
				if (bef_count < MAX_STOCK_CODE_LENGTH) {
					chg_count = s.length();
					if (chg_count == MAX_STOCK_CODE_LENGTH) {
						String str = s.toString();
						autoRequestStock(str);
					}
				}
			}
		};

		// 委托价格(键盘输入)
		m_edit_trade_price_watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();

				// 小数位数超出时删除多余输入
				int posDot = temp.indexOf(".");
				if (posDot > 0) {
					Log.d("dot", "afterTextChanged:posDot=" + posDot
							+ ", m_price_dotLen = " + m_price_dotLen);
					if (temp.length() - posDot - 1 > m_price_dotLen) {
						Log.d("dot", "afterTextChanged:delete");

						s.delete(m_price_dotLen + posDot + 1, m_price_dotLen
								+ posDot + 2);
						return;
					}
				}

				procAutoQueryMaxNum();
				Log.d("price", "[TextWatcher][afterTextChanged]" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};

		// 委托数量(键盘输入)
		m_edit_trade_amount_watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("amount", "[TextWatcher][onTextChanged]" + s);
			}
		};
	}

	/**
	 * Empty in this class. The trade handlers call it once a stock-info or max-quantity reply
	 * arrives.
	 */
	public void enableCtrls() {
	}

	/**
	 * Empty in this class. It is called after inflation and after a reset, unless the view was
	 * opened from holdings.
	 */
	public void disableCtrls() {
	}

	/**
	 * Empty in this class. It is called at the end of each initFrom method.
	 */
	public void enableCtrlsFromOtherPage() {
	}

	/**
	 * Clears every input and label and sets the bar to 0. setPrice("0") keeps m_price_dotLen,
	 * because "0" has no dot. Clearing the code fires its watcher, but with length 0 no query is
	 * sent.
	 */
	public void resetCtrls() {
		m_txt_account.setText("");
		setPrice("0");
		m_edit_trade_amount.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_amount_min.setText("0");
		m_txt_amount_max.setText("0");
		m_seek.setProgress(0);
		if (mStockBoard != null) {
			mStockBoard.resetCtrls();
		}
	}

	// 根据股票代码获取股票信息
	protected void autoRequestStock(String str) {
		Log.i(TAG, "str = " + str);
		if (str.length() <= 0) {
			Log.e("TAG", "autoRequestStock");
		} else {
			Log.d("TAG", "autoRequestStock code=" + str);
			// 发送请求
			mLoading = true;
			showProgress();
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryStock(str, 0);
		}
	}

	/**
	 * Asks for the maximum quantity at the current price and side (1 buy, 2 sell) for the
	 * shareholder account of m_MarketType. The reply arrives in mHandler with arg1 26.
	 */
	void sendQueryMaxNumRequest() {
		Log.d(TAG, "sendQueryMaxNumRequest");

		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType); // 股东账号
		int market_type = m_MarketType; // 市场类型
		String zqdm = m_edit_code.getText().toString(); // 证券代码
		String wtjg = m_edit_trade_price.getText().toString(); // 委托价格
		// Parsed but not sent; text that is not an integer leaves it at 0.
		int wtsl = 0; // 委托数量
		try {
			wtsl = Integer
					.parseInt(m_edit_trade_amount.getText().toString());
		} catch (NumberFormatException e) {
		}
		int mmlb = 1; // 买卖类别(1:买入;2:卖出)
		if (mViewType == 2
				|| mViewType == 42) {
			mmlb = 2;
		}

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, market_type, zqdm, wtjg,
				mmlb, -1, -1);
	}

	// 根据股票代码查询最大可买数量
	protected void autoRequestMoney(String zqdm) {
		Log.d("TAG", "autoRequestMoney");
		if (mViewType == 1
				|| mViewType == 41) {
			// 发送请求
			String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType); // 股东账号
			String price_now = m_edit_trade_price.getText().toString(); // 委托价格
			Log.d(TAG, "zqdm = "
					+ zqdm + ", gdzh = " + gdzh + ", price = " + price_now);

			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, m_MarketType, zqdm,
					price_now, 1, -1, -1);
		}
	}

	/**
	 * Parses the amount with Integer.parseInt, which relies on validateInput having already
	 * accepted it as a positive integer. The entrust result comes back to mHandler with arg1 27.
	 */
	protected void sendRequest(int code) {
		Log.d(TAG, "SendRequest");

		// 发送请求
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType); // 股东账号
		int market_type = m_MarketType; // 市场类型
		String zqdm = m_edit_code.getText().toString(); // 证券代码
		String wtjg = m_edit_trade_price.getText().toString(); // 委托价格
		int wtsl = Integer
				.parseInt(m_edit_trade_amount.getText().toString()); // 委托数量
		int mmlb = 1; // 买卖类别(1:买入;2:卖出)
		if (mViewType == 2
				|| mViewType == 42) {
			mmlb = 2;
		}

		mLoading = true;
		showProgress();
		// 网络请求
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_Entrust(gdzh, market_type, zqdm, wtjg, wtsl,
				mmlb);
	}

	/**
	 * The back button is bound and shown only when the parent view type is 11, and only the first
	 * time this is called.
	 */
	public void showBtnBack() {
		if (m_btn_Back == null) {
			if (mParentViewType == 11) {
				m_btn_Back = (Button) findViewById(R.id.button_back);
				m_btn_Back.setOnClickListener(mBtnBackListener);
				m_btn_Back.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The checks run in order: code length at least six, price parsable as a Float and above 0,
	 * amount parsable as an Integer and above 0. The first failure shows a centred toast, focuses
	 * that field and returns false. Text that fails to parse is handled the same way as a
	 * non-positive value.
	 */
	protected boolean validateInput() {
		// 委托代码
		String zqdm = m_edit_code.getText().toString();
		if (zqdm.length() < MAX_STOCK_CODE_LENGTH) {
			Log.e(TAG,
					"SendRequest->zqdm<5");
			Toast toast = Toast.makeText(mContext, "证券代码不正确！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			m_edit_code.requestFocusFromTouch();
			return false;
		}

		// 委托价格
		String wtjg = m_edit_trade_price.getText().toString();
		try {
			if (!(wtjg.length() > 0 && Float.valueOf(wtjg) > 0)) {
				Log.e(TAG,
						"SendRequest->wtjg<=0");
				Toast toast = Toast.makeText(mContext, "价格不正确！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				m_edit_trade_price.requestFocusFromTouch();
				return false;
			}
		} catch (NumberFormatException e) {
			Log.e(TAG,
					"SendRequest->wtjg<=0");
			Toast toast = Toast.makeText(mContext, "价格不正确！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			m_edit_trade_price.requestFocusFromTouch();
			return false;
		}

		// 委托数量
		String wtsl = m_edit_trade_amount.getText().toString();
		try {
			if (!(wtsl.length() > 0 && Integer.valueOf(wtsl) > 0)) {
				Log.e(TAG,
						"SendRequest->wtsl<=0");
				Toast toast = Toast.makeText(mContext, "数量不正确！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				m_edit_trade_amount.requestFocusFromTouch();
				return false;
			}
		} catch (NumberFormatException e) {
			Log.e(TAG,
					"SendRequest->wtsl<=0");
			Toast toast = Toast.makeText(mContext, "数量不正确！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			m_edit_trade_amount.requestFocusFromTouch();
			return false;
		}

		return true;
	}

	/**
	 * Only warns and never blocks. Null, empty or "0" prices are skipped, and each limit is
	 * checked only when it is above 0. With a limit-up of 11.00, a price of 11.05 shows the
	 * limit-up toast.
	 */
	protected void validatePrice(String price) {
		if (price == null || price.length() <= 0 || price.compareToIgnoreCase("0") == 0) {
			return;
		}

		Toast toast = null;
		double dprice = Double.parseDouble(price);
		if (dprice > m_price_up && m_price_up > 0 && dprice > 0) {
			toast = Toast.makeText(mContext, "委托价格已超过涨停价",
					Toast.LENGTH_SHORT);
		} else if (dprice < m_price_down && m_price_down > 0 && dprice > 0) {
			toast = Toast.makeText(mContext, "委托价格已低于跌停价",
					Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Warns when the amount exceeds the max label; it never changes the amount.
	 */
	protected void validateAmount(String value) {
		if (value == null || value.length() <= 0) {
			return;
		}

		Toast toast = null;
		int amount = Integer.parseInt(value);
		int max = Integer.parseInt(m_txt_amount_max.getText().toString());
		if (amount > max) {
			toast = Toast.makeText(mContext, "下单数量已超过最大值",
					Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	// ---------------------------------------------------------------------------
	public void initFromKeepStock() {
		Log.d(TAG, "initFromKeepStock");

		if (mListDetailData == null || mListDetailData.size() <= 0) {
			Log.e(TAG,
					"initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}

		// 卖出
		mIsSellFromStock = true;
		// 买入
		mIsBuyFromNewStock = false;
		mIsBuyFromHangQing = false;

		String str = mMyApp.m_AccountInfo.getAccount(1); // 默认是沪市

		// 股东账号
		if (str.length() >= 0) {
			m_txt_account.setText(str);
		}

		// 证券代码
		String zqdm = mListDetailData.get("证券代码");
		// If the field held fewer than six characters, a six-character code fires the code
		// watcher, which queries the stock.
		m_edit_code.setText(zqdm);
		m_edit_code.clearFocus();
		zqdm.length();

		String str2 = "0";
		m_edit_trade_amount.setText(str2);
		m_txt_amount_min.setText(str2);

		str2 = mListDetailData.get("可用余额");
		m_txt_amount_max.setText(str2);
		m_seek.setMax(Integer.parseInt(str2) / BUYSELL_AMOUNT_UNIT);
		m_seek.setProgress(0);

		enableCtrlsFromOtherPage();
	}

	/**
	 * Sets up a buy for a new-issue subscription with the given account and trimmed code. The
	 * maximum stays 0 until the stock-info reply triggers a max-quantity query.
	 */
	public void initFromNewStock(String gdzh, String zqdm) {
		Log.d(TAG, "initFromNewStock gdzh = " + gdzh + ", zqdm = " + zqdm);
		// 卖出
		mIsSellFromStock = false;
		// 买入
		mIsBuyFromNewStock = true;
		mIsBuyFromHangQing = false;
		mPriceFromHangQing = "";

		// 股东账号
		m_txt_account.setText(gdzh);
		// 证券代码
		String zqdm_trimed = zqdm.trim();
		m_edit_code.setText(zqdm_trimed);
		m_edit_code.clearFocus();
		zqdm_trimed.length();

		String str2 = "0";
		m_edit_trade_amount.setText(str2);
		m_txt_amount_min.setText(str2);

		m_txt_amount_max.setText(str2);
		m_seek.setMax(Integer.parseInt(str2) / BUYSELL_AMOUNT_UNIT);
		m_seek.setProgress(0);

		enableCtrlsFromOtherPage();
	}

	/**
	 * Sets up a buy opened from the market screen. A non-empty price is kept in mPriceFromHangQing
	 * and applied once, by the next stock-info reply, in place of the quoted price.
	 */
	public void initFromHangQing(String gdzh, String zqdm, String price) {
		Log.d(TAG, "initFromHangQing");
		// 卖出
		mIsSellFromStock = false;
		// 买入
		mIsBuyFromNewStock = false;
		mIsBuyFromHangQing = true;
		mPriceFromHangQing = "";

		// 股东账号
		m_txt_account.setText(gdzh);
		// 证券代码
		m_edit_code.setText(zqdm);
		m_edit_code.clearFocus();
		zqdm.length();

		// 委托价格
		if (price != null && price.length() > 0) {
			mPriceFromHangQing = price;
		}

		String str2 = "0";
		m_edit_trade_amount.setText(str2);
		m_txt_amount_min.setText(str2);

		m_txt_amount_max.setText(str2);
		m_seek.setMax(Integer.parseInt(str2) / BUYSELL_AMOUNT_UNIT);
		m_seek.setProgress(0);

		enableCtrlsFromOtherPage();
	}

	/**
	 * Resets first so the clearing does not wipe what is set afterwards. It then fills the account
	 * for data.market and locks the code field against editing and focus. The given price is
	 * applied by the next stock-info reply, as for the market-screen entry.
	 */
	public void initFromQuickTrade(tagLocalStockData data, String price) {
		Log.d(TAG, "initFromQuickTrade--->price = " + price);
		Log.d(TAG, "initFromQuickTrade--->"
				+ data.code + ", " + data.name);
		resetCtrls();
		// 卖出
		mIsSellFromStock = false;
		// 买入
		mIsBuyFromNewStock = false;
		mIsBuyFromHangQing = true;
		mPriceFromHangQing = "";

		// 股票信息
		mStockData = data;
		mPrice = price;

		// 股东账号
		String str = mMyApp.m_AccountInfo.getAccount(data.market);
		m_txt_account.setText(str);
		// 证券代码
		m_edit_code.setText(data.code);
		m_edit_code.setEnabled(false);
		m_edit_code.setFocusable(false);
		m_edit_code.setFocusableInTouchMode(false);
		m_edit_code.clearFocus();
		data.code.length();

		// 委托价格
		mPriceFromHangQing = price;

		String str2 = "0";
		m_edit_trade_amount.setText(str2);
		m_txt_amount_min.setText(str2);

		m_txt_amount_max.setText(str2);
		m_seek.setMax(Integer.parseInt(str2) / BUYSELL_AMOUNT_UNIT);
		m_seek.setProgress(0);

		enableCtrlsFromOtherPage();
	}

	// ---------------------------------------------------------------------------
	SH_TradeBuySell_StockBoard mStockBoard;
	SH_TradeQuick_Wnd m_TradeQuick_Wnd;

	/**
	 * A null board is logged but still stored. Storing it triggers a re-layout immediately.
	 */
	void setStockBoard(SH_TradeBuySell_StockBoard view) {
		if (view == null) {
			Log.e(TAG,
					"StockBoard==null!");
		}
		mStockBoard = view;
		proc_EVENT_ScreenChange();
	}

	/**
	 * An empty price from the board restores the default price chosen from the last stock-info
	 * reply.
	 */
	void updatePriceFromStockBoard(String price) {
		if (price == null || price.length() <= 0) {
			setPrice(mPriceSell1);
		} else {
			setPrice(price);
		}
	}

	// 延迟查询最大可买数量
	private int procAutoQueryMaxNum() {
		Log.w(TAG, "procAutoQueryMaxNum");

		// 重新开始计时，1秒后查询一次
		if (mTimer_QueryMaxNum != null) {
			mTimer_QueryMaxNum.cancel();
		}
		mTimer_QueryMaxNum = new Timer();
		mTimer_QueryMaxNum.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				String str = m_edit_code.getText().toString();
				if (str.length() == 6) {
					if (mViewType == 1
							|| mViewType == 41) {
						autoRequestMoney(str);
					}
				}
			}
		}, 1 * 1000, 1 * 1000);

		return 0;
	}

	/**
	 * msg.obj is the error text. An exact match with the wrong-password message sets
	 * mTradePasswordFirstPopup.
	 */
	@Override
	protected void proc_MSG_RET_ERROR(Message msg) // 网络返回错误处理
	{
		super.proc_MSG_RET_ERROR(msg);

		String str = (String) msg.obj;
		if (str.compareTo("委托密码有误") == 0) {
			Log.d(TAG, " PasswordFirstPopup = true");
			mMyApp.mTradePasswordFirstPopup = true;
		}
	}

	/**
	 * Gives the stock board a third of the screen width plus 10 px and the order panel the rest.
	 * On a 1280 px screen, w is 426, the board gets 436 and the panel 844. The order panel is
	 * looked up only for view types 1 and 2.
	 */
	protected void proc_EVENT_ScreenChange() {
		int w = mMyApp.mScreenSize.widthPixels / 3; // 分成三份
		Log.d(TAG,
				"proc_EVENT_ScreenChange: width = " + w);

		// right part
		View vv = mStockBoard;
		ViewGroup.LayoutParams tvLayoutParams = vv.getLayoutParams();
		tvLayoutParams.width = w + 10;
		vv.setLayoutParams(tvLayoutParams);

		// left part
		int ww = mMyApp.mScreenSize.widthPixels - (w + 10);
		if (mViewType == 1) {
			vv = findViewById(R.id.Buy_Order);
		} else if (mViewType == 2) {
			vv = findViewById(R.id.Sell_Order);
		}
		tvLayoutParams = vv.getLayoutParams();
		tvLayoutParams.width = ww;
		vv.setLayoutParams(tvLayoutParams);
	}

	/**
	 * Records the decimal count before writing the text, so the price watcher trims against the
	 * new precision: "12.345" sets 3. Text without a dot keeps the previous count. Writing the
	 * text fires the price watcher, which restarts the delayed maximum-quantity query.
	 */
	protected void setPrice(String str) {
		Log.d("dot", "setPrice");
		int len = str.length();
		int posDot = str.indexOf(".");
		Log.d("dot", "setPrice:posDot = " + posDot);
		if (posDot > 0) {
			m_price_dotLen = len - posDot - 1;
			Log.d("dot", "setPrice:m_price_dotLen = "
					+ m_price_dotLen);
			m_edit_trade_price.setText(str);
		} else {
			m_edit_trade_price.setText(str);
		}
	}

	/**
	 * A null window is logged but still stored.
	 */
	public void setTradeQuickWnd(SH_TradeQuick_Wnd wnd) {
		if (wnd == null) {
			Log.e(TAG, "SH_TradeQuick_Wnd==null!");
		}
		m_TradeQuick_Wnd = wnd;
	}

	/**
	 * Only quick views (41 and 42) dismiss the window, and only while it is showing.
	 */
	public void closeTradeQuickWnd() {
		if (mViewType == 41 || mViewType == 42) {
			if (m_TradeQuick_Wnd != null && m_TradeQuick_Wnd.isShowing()) {
				m_TradeQuick_Wnd.dismiss();
			}
		}
	}
}
