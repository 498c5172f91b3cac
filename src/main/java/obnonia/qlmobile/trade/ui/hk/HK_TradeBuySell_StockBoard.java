/*
 * Shows a five-level order book (sell and buy prices with their volumes) plus limit-up and
 * limit-down prices. The data comes either from a tagLocalStockData record or from the first
 * record of an MDBF result set. After inflation the view looks up its child views, gives every
 * price row one shared click listener, and blanks all values to "---". A click highlights the row
 * and pushes its price into the order view given to setBuySellView. It also starts a 200 ms timer
 * whose message, handled by mHandler on the view's thread, repaints that row's background.
 * mHandler also receives replies to sendRequest, and the txt_hkright label is shown or hidden from
 * bPriceFromTrade and the app's m_hkrights flag.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.ui.Trade_Define_UI;
import obnonia.qlmobile.ui.MsgPrompt;

public class HK_TradeBuySell_StockBoard extends LinearLayout
{
	Context mContext = null;
	public static final String TAG = "HK_StockBoard";
	public static final String DEFAULT_VALUE = "---";
	QLMobile mMyApp = null;
	HK_TradeBuySell_SendOrder_Base mBuySellView = null;
	
	/**
	 * Row highlighted by the most recent click; the next click and message 211 repaint its
	 * background.
	 */
	View m_Current_Click = null;
	/**
	 * Null until the first click; procClick assigns it and nothing clears it, so the listener's
	 * reset branch runs on every click after the first.
	 */
	Timer mClickTimer = null;
	/**
	 * True when the clicked row is one whose resting background is gray (204,204,204), false when
	 * it rests transparent; set per row in onClick and read by the timer task.
	 */
	boolean m_has_BKColor = false;

	//------------------------------------------------------------------------------------------
	View m_layout_sell_5 = null;
	View m_layout_sell_4 = null;
	View m_layout_sell_3 = null;
	View m_layout_sell_2 = null;
	View m_layout_sell_1 = null;
	TextView m_txt_sell_5 = null;
	TextView m_txt_sell_4 = null;
	TextView m_txt_sell_3 = null;
	TextView m_txt_sell_2 = null;
	TextView m_txt_sell_1 = null;
	TextView m_txt_sell_num_5 = null;
	TextView m_txt_sell_num_4 = null;
	TextView m_txt_sell_num_3 = null;
	TextView m_txt_sell_num_2 = null;
	TextView m_txt_sell_num_1 = null;
	//------------------------------------------------------------------------------------------
	View m_layout_buy_5 = null;
	View m_layout_buy_4 = null;
	View m_layout_buy_3 = null;
	View m_layout_buy_2 = null;
	View m_layout_buy_1 = null;
	TextView m_txt_buy_5 = null;
	TextView m_txt_buy_4 = null;
	TextView m_txt_buy_3 = null;
	TextView m_txt_buy_2 = null;
	TextView m_txt_buy_1 = null;
	TextView m_txt_buy_num_5 = null;
	TextView m_txt_buy_num_4 = null;
	TextView m_txt_buy_num_3 = null;
	TextView m_txt_buy_num_2 = null;
	TextView m_txt_buy_num_1 = null;
	
	//------------------------------------------------------------------------------------------
	View m_layout_stop_up = null;
	TextView m_txt_stop_up_num = null;
	View m_layout_stop_down = null;
	TextView m_txt_stop_down_num = null;
	//------------------------------------------------------------------------------------------
	TextView m_txt_right = null;	
	//------------------------------------------------------------------------------------------
	public HK_TradeBuySell_StockBoard(Context context) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}

	public HK_TradeBuySell_StockBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
	}
	
	/**
	 * Order matters: initCtrls must fill the fields before the listener setup and the reset
	 * dereference them, and child views exist only once inflation has finished.
	 */
	@Override
	protected void onFinishInflate() {
		Log.d(TAG, "onFinishInflate");
		initCtrls();
		initCtrlsListener();
		resetCtrls();
		super.onFinishInflate();
	}
	
	/**
	 * Every id looked up here must exist in the inflated layout; a missing one leaves the field
	 * null and the next two init steps throw.
	 */
	protected void initCtrls()
	{
		m_layout_sell_5 = (View)findViewById(R.id.layout_sell_5);
		m_layout_sell_4 = (View)findViewById(R.id.layout_sell_4);
		m_layout_sell_3 = (View)findViewById(R.id.layout_sell_3);
		m_layout_sell_2 = (View)findViewById(R.id.layout_sell_2);
		m_layout_sell_1 = (View)findViewById(R.id.layout_sell_1);
		m_txt_sell_5 = (TextView)findViewById(R.id.txt_sell_5);
		m_txt_sell_4 = (TextView)findViewById(R.id.txt_sell_4);
		m_txt_sell_3 = (TextView)findViewById(R.id.txt_sell_3);
		m_txt_sell_2 = (TextView)findViewById(R.id.txt_sell_2);
		m_txt_sell_1 = (TextView)findViewById(R.id.txt_sell_1);
		m_txt_sell_num_5 = (TextView)findViewById(R.id.txt_sell_num_5);
		m_txt_sell_num_4 = (TextView)findViewById(R.id.txt_sell_num_4);
		m_txt_sell_num_3 = (TextView)findViewById(R.id.txt_sell_num_3);
		m_txt_sell_num_2 = (TextView)findViewById(R.id.txt_sell_num_2);
		m_txt_sell_num_1 = (TextView)findViewById(R.id.txt_sell_num_1);
		
		m_layout_buy_5 = (View)findViewById(R.id.layout_buy_5);
		m_layout_buy_4 = (View)findViewById(R.id.layout_buy_4);
		m_layout_buy_3 = (View)findViewById(R.id.layout_buy_3);
		m_layout_buy_2 = (View)findViewById(R.id.layout_buy_2);
		m_layout_buy_1 = (View)findViewById(R.id.layout_buy_1);
		m_txt_buy_5 = (TextView)findViewById(R.id.txt_buy_5);
		m_txt_buy_4 = (TextView)findViewById(R.id.txt_buy_4);
		m_txt_buy_3 = (TextView)findViewById(R.id.txt_buy_3);
		m_txt_buy_2 = (TextView)findViewById(R.id.txt_buy_2);
		m_txt_buy_1 = (TextView)findViewById(R.id.txt_buy_1);
		m_txt_buy_num_5 = (TextView)findViewById(R.id.txt_buy_num_5);
		m_txt_buy_num_4 = (TextView)findViewById(R.id.txt_buy_num_4);
		m_txt_buy_num_3 = (TextView)findViewById(R.id.txt_buy_num_3);
		m_txt_buy_num_2 = (TextView)findViewById(R.id.txt_buy_num_2);
		m_txt_buy_num_1 = (TextView)findViewById(R.id.txt_buy_num_1);
		
	    m_layout_stop_up = (View)findViewById(R.id.layout_stop_up);
		m_txt_stop_up_num = (TextView)findViewById(R.id.txt_stop_up_num);	
		m_layout_stop_down = (View)findViewById(R.id.layout_stop_down);
		m_txt_stop_down_num = (TextView)findViewById(R.id.txt_stop_down_num);
		
		m_txt_right = (TextView)findViewById(R.id.txt_hkright);
	}
	
	/**
	 * One listener shared by all twelve rows; it tells the rows apart by comparing references
	 * against the row fields.
	 */
	public View.OnClickListener mClickListener = null;
	protected void initCtrlsListener()
	{		
		mClickListener = new View.OnClickListener() {

			public void onClick(View v) 
			{
				// Restores the previous row using the m_has_BKColor value from the previous click,
				// which is why the flag is only reassigned further down.
				if(mClickTimer != null)
				{
					if(m_Current_Click != null)
					{
						if( m_has_BKColor )
							m_Current_Click.setBackgroundColor(Color.rgb(204, 204, 204));
						else
							m_Current_Click.setBackgroundColor(0x00000000);	
					}
				}
				m_Current_Click = v;
				m_Current_Click.setBackgroundResource(R.color.trade_stockboard_hl);
				
				// Cleared, then set for alternate rows: sell 5, 3 and 1, buy 4 and 2, and
				// limit-up. These are exactly the rows setBuySellView does not paint.
				m_has_BKColor = false;
				
				String wtjg = new String();
				// Fallback for a view that matches none of the rows; it is not "---", so it would
				// still be sent to the order view.
				wtjg = "0.00";
				if(v == m_layout_sell_5)
				{
					m_has_BKColor = true;
					wtjg = m_txt_sell_5.getText().toString();
				}
				else if(v == m_layout_sell_4)
				{
					wtjg = m_txt_sell_4.getText().toString();
				}
				else if(v == m_layout_sell_3)
				{
					m_has_BKColor = true;
					wtjg = m_txt_sell_3.getText().toString();
				}
				else if(v == m_layout_sell_2)
				{
					wtjg = m_txt_sell_2.getText().toString();
				}
				else if(v == m_layout_sell_1)
				{
					m_has_BKColor = true;
					wtjg = m_txt_sell_1.getText().toString();
				}
				else if(v == m_layout_buy_5)
				{
					wtjg = m_txt_buy_5.getText().toString();
				}
				else if(v == m_layout_buy_4)
				{
					m_has_BKColor = true;
					wtjg = m_txt_buy_4.getText().toString();
				}
				else if(v == m_layout_buy_3)
				{
					wtjg = m_txt_buy_3.getText().toString();
				}
				else if(v == m_layout_buy_2)
				{
					m_has_BKColor = true;
					wtjg = m_txt_buy_2.getText().toString();
				}
				else if(v == m_layout_buy_1)
				{
					wtjg = m_txt_buy_1.getText().toString();
				}
				else if(v == m_layout_stop_up)
				{
					m_has_BKColor = true;
					wtjg = m_txt_stop_up_num.getText().toString();
				}
				else if(v == m_layout_stop_down)
				{
					wtjg = m_txt_stop_down_num.getText().toString();
				}
				
				// The timer starts before the price is pushed, and its message carries the
				// m_has_BKColor value just chosen, so 200 ms later the highlight gives way to the
				// row's resting color.
				procClick();
				Log.d(TAG, "view=" + v.toString() + ", price=" + wtjg);
				// Empty text and the "---" placeholder are skipped so a blank level never
				// overwrites the order price. setBuySellView must have supplied mBuySellView
				// before any click.
				if(wtjg != null && wtjg.length() > 0 && wtjg.compareToIgnoreCase(DEFAULT_VALUE) != 0)
					mBuySellView.updatePriceFromStockBoard(wtjg);
			}	
		};
		
		m_layout_sell_5.setOnClickListener( mClickListener );	
		m_layout_sell_4.setOnClickListener( mClickListener );	
		m_layout_sell_3.setOnClickListener( mClickListener );	
		m_layout_sell_2.setOnClickListener( mClickListener );	
		m_layout_sell_1.setOnClickListener( mClickListener );	
		
		m_layout_buy_5.setOnClickListener( mClickListener );	
		m_layout_buy_4.setOnClickListener( mClickListener );	
		m_layout_buy_3.setOnClickListener( mClickListener );	
		m_layout_buy_2.setOnClickListener( mClickListener );	
		m_layout_buy_1.setOnClickListener( mClickListener );	
		
		m_layout_stop_up.setOnClickListener( mClickListener );	
		m_layout_stop_down.setOnClickListener( mClickListener );	
	}
	
	/**
	 * Returns the board to its blank state: black text, "---" everywhere, delay label hidden. It
	 * runs after inflation and when message 201 reports a message.
	 */
	void resetCtrls()
	{
		resetCtrlsColor();
		
		m_txt_sell_5.setText(DEFAULT_VALUE);
		m_txt_sell_4.setText(DEFAULT_VALUE);
		m_txt_sell_3.setText(DEFAULT_VALUE);
		m_txt_sell_2.setText(DEFAULT_VALUE);
		m_txt_sell_1.setText(DEFAULT_VALUE);
		m_txt_sell_num_5.setText(DEFAULT_VALUE);
		m_txt_sell_num_4.setText(DEFAULT_VALUE);
		m_txt_sell_num_3.setText(DEFAULT_VALUE);
		m_txt_sell_num_2.setText(DEFAULT_VALUE);
		m_txt_sell_num_1.setText(DEFAULT_VALUE);
		
		m_txt_buy_5.setText(DEFAULT_VALUE);
		m_txt_buy_4.setText(DEFAULT_VALUE);
		m_txt_buy_3.setText(DEFAULT_VALUE);
		m_txt_buy_2.setText(DEFAULT_VALUE);
		m_txt_buy_1.setText(DEFAULT_VALUE);
		m_txt_buy_num_5.setText(DEFAULT_VALUE);
		m_txt_buy_num_4.setText(DEFAULT_VALUE);
		m_txt_buy_num_3.setText(DEFAULT_VALUE);
		m_txt_buy_num_2.setText(DEFAULT_VALUE);
		m_txt_buy_num_1.setText(DEFAULT_VALUE);
		
		m_txt_stop_up_num.setText(DEFAULT_VALUE);
		m_txt_stop_down_num.setText(DEFAULT_VALUE);
		
		m_txt_right.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets every price and volume label to black, the color procPriceText also falls back to for
	 * non-numeric values.
	 */
	void resetCtrlsColor()
	{
		m_txt_sell_5.setTextColor(Color.BLACK);
		m_txt_sell_4.setTextColor(Color.BLACK);
		m_txt_sell_3.setTextColor(Color.BLACK);
		m_txt_sell_2.setTextColor(Color.BLACK);
		m_txt_sell_1.setTextColor(Color.BLACK);
		m_txt_sell_num_5.setTextColor(Color.BLACK);
		m_txt_sell_num_4.setTextColor(Color.BLACK);
		m_txt_sell_num_3.setTextColor(Color.BLACK);
		m_txt_sell_num_2.setTextColor(Color.BLACK);
		m_txt_sell_num_1.setTextColor(Color.BLACK);
		
		m_txt_buy_5.setTextColor(Color.BLACK);
		m_txt_buy_4.setTextColor(Color.BLACK);
		m_txt_buy_3.setTextColor(Color.BLACK);
		m_txt_buy_2.setTextColor(Color.BLACK);
		m_txt_buy_1.setTextColor(Color.BLACK);
		m_txt_buy_num_5.setTextColor(Color.BLACK);
		m_txt_buy_num_4.setTextColor(Color.BLACK);
		m_txt_buy_num_3.setTextColor(Color.BLACK);
		m_txt_buy_num_2.setTextColor(Color.BLACK);
		m_txt_buy_num_1.setTextColor(Color.BLACK);
		
		m_txt_stop_up_num.setTextColor(Color.BLACK);
		m_txt_stop_down_num.setTextColor(Color.BLACK);
	}
	
	//row1:sell, row2:buy, row3:stop
	public void updateCtrls(tagLocalStockData stock, boolean bPriceFromTrade)
	{
		// Array index 0 is level 1, so m_txt_sell_5 shows sellprice10[4]. Zero prices and volumes
		// become "---", and price colors compare each level with yesterday's price through
		// procPriceText.
		Log.d(TAG, "updateCtrls->stock");
		
		if(stock == null)
		{
			Log.e(TAG, "updateCtrls->stock==null!");
			return;
		}
		String str = new String();


		// If yesterday is 0 this is "---", so every procPriceText parse fails and all prices stay
		// black.
		String strYest = parsePrice2Str( stock.yesterday, stock.pricedot );
		str = parsePrice2Str( stock.sellprice10[4], stock.pricedot );
		procPriceText( m_txt_sell_5, str, strYest );

		str = parsePrice2Str( stock.sellprice10[3], stock.pricedot );
		procPriceText( m_txt_sell_4, str, strYest );

		str = parsePrice2Str( stock.sellprice10[2], stock.pricedot );
		procPriceText( m_txt_sell_3, str, strYest );

		str = parsePrice2Str( stock.sellprice10[1], stock.pricedot );
		procPriceText( m_txt_sell_2, str, strYest );

		str = parsePrice2Str( stock.sellprice10[0], stock.pricedot );
		procPriceText( m_txt_sell_1, str, strYest );

		// Volumes go through market and unit for formatting, and they are always black; they are
		// never compared with yesterday.
		str = parseVolume2Str(stock.sellvolume10[4], stock.market, stock.unit);
		m_txt_sell_num_5.setText(str);
		m_txt_sell_num_5.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.sellvolume10[3], stock.market, stock.unit);
		m_txt_sell_num_4.setText(str);
		m_txt_sell_num_4.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.sellvolume10[2], stock.market, stock.unit);
		m_txt_sell_num_3.setText(str);
		m_txt_sell_num_3.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.sellvolume10[1], stock.market, stock.unit);
		m_txt_sell_num_2.setText(str);
		m_txt_sell_num_2.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.sellvolume10[0], stock.market, stock.unit);
		m_txt_sell_num_1.setText(str);
		m_txt_sell_num_1.setTextColor(Color.BLACK);


		str = parsePrice2Str( stock.buyprice10[4], stock.pricedot );
		procPriceText( m_txt_buy_5, str, strYest );

		str = parsePrice2Str( stock.buyprice10[3], stock.pricedot );
		procPriceText( m_txt_buy_4, str, strYest );

		str = parsePrice2Str( stock.buyprice10[2], stock.pricedot );
		procPriceText( m_txt_buy_3, str, strYest );

		str = parsePrice2Str( stock.buyprice10[1], stock.pricedot );
		procPriceText( m_txt_buy_2, str, strYest );

		str = parsePrice2Str( stock.buyprice10[0], stock.pricedot );
		procPriceText( m_txt_buy_1, str, strYest );


		str = parseVolume2Str(stock.buyvolume10[4], stock.market, stock.unit);
		m_txt_buy_num_5.setText(str);
		m_txt_buy_num_5.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.buyvolume10[3], stock.market, stock.unit);
		m_txt_buy_num_4.setText(str);
		m_txt_buy_num_4.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.buyvolume10[2], stock.market, stock.unit);
		m_txt_buy_num_3.setText(str);
		m_txt_buy_num_3.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.buyvolume10[1], stock.market, stock.unit);
		m_txt_buy_num_2.setText(str);
		m_txt_buy_num_2.setTextColor(Color.BLACK);

		str = parseVolume2Str(stock.buyvolume10[0], stock.market, stock.unit);
		m_txt_buy_num_1.setText(str);
		m_txt_buy_num_1.setTextColor(Color.BLACK);


		// Limit prices are colored against yesterday's price the same way as the book levels.
		str = parsePrice2Str( stock.upprice, stock.pricedot );
		Log.d(TAG, "TFI_20_UPPRICE = " + str);
		procPriceText( m_txt_stop_up_num, str, strYest );

		str = parsePrice2Str( stock.downprice, stock.pricedot );
		Log.d(TAG, "TFI_20_DOWNPRICE = " + str);
		procPriceText( m_txt_stop_down_num, str, strYest );
		
		//update HKDelayText
		if (!bPriceFromTrade && mMyApp.m_hkrights == 1) {
			m_txt_right.setVisibility(View.VISIBLE);
		} else {
			m_txt_right.setVisibility(View.INVISIBLE);
		}
	}
	
	//row1:sell, row2:buy, row3:stop
	public void updateCtrls(MDBF mdbf, boolean bPriceFromTrade)
	{
		// Reads the first record by field index: 21 is the reference price, sell prices are 50, 52
		// … 58 with each volume at the next odd index, buy prices are 40 … 48 with volumes at 41 …
		// 49, and 29 and 30 are the limit prices. Unlike the record variant, no "---" substitution
		// or numeric check happens here, and the strings go straight to getTradeColor.
		Log.d(TAG, "updateCtrls->mdbf");
		
		if(mdbf == null)
		{
			Log.e(TAG, "updateCtrls->mdbf==null!");
			return;
		}
		// Moves the cursor to the first record so the values do not depend on where an earlier
		// reader left it.
		mdbf.GotoFirst();
		
		String strYest = mdbf.GetFieldValueString(21);
		
		String str = new String();
		
		str = mdbf.GetFieldValueString(58);
		m_txt_sell_5.setText(str);
		m_txt_sell_5.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(56);
		m_txt_sell_4.setText(str);
		m_txt_sell_4.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(54);
		m_txt_sell_3.setText(str);
		m_txt_sell_3.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(52);
		m_txt_sell_2.setText(str);
		m_txt_sell_2.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(50);
		m_txt_sell_1.setText(str);
		m_txt_sell_1.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(59);
		m_txt_sell_num_5.setText(str);
		m_txt_sell_num_5.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(57);
		m_txt_sell_num_4.setText(str);
		m_txt_sell_num_4.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(55);
		m_txt_sell_num_3.setText(str);
		m_txt_sell_num_3.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(53);
		m_txt_sell_num_2.setText(str);
		m_txt_sell_num_2.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(51);
		m_txt_sell_num_1.setText(str);
		m_txt_sell_num_1.setTextColor(Color.BLACK);
		//------------------------------------------------------
		str = mdbf.GetFieldValueString(48);
		m_txt_buy_5.setText(str);
		m_txt_buy_5.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(46);
		m_txt_buy_4.setText(str);
		m_txt_buy_4.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(44);
		m_txt_buy_3.setText(str);
		m_txt_buy_3.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(42);
		m_txt_buy_2.setText(str);
		m_txt_buy_2.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(40);
		m_txt_buy_1.setText(str);
		m_txt_buy_1.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(49);
		m_txt_buy_num_5.setText(str);
		m_txt_buy_num_5.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(47);
		m_txt_buy_num_4.setText(str);
		m_txt_buy_num_4.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(45);
		m_txt_buy_num_3.setText(str);
		m_txt_buy_num_3.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(43);
		m_txt_buy_num_2.setText(str);
		m_txt_buy_num_2.setTextColor(Color.BLACK);
		
		str = mdbf.GetFieldValueString(41);
		m_txt_buy_num_1.setText(str);
		m_txt_buy_num_1.setTextColor(Color.BLACK);
		//------------------------------------------------------
		str = mdbf.GetFieldValueString(29);
		Log.d(TAG, "TFI_20_UPPRICE = " + str);
		m_txt_stop_up_num.setText(str);
		m_txt_stop_up_num.setTextColor(ViewTools.getTradeColor(str, strYest));
		
		str = mdbf.GetFieldValueString(30);
		Log.d(TAG, "TFI_20_DOWNPRICE = " + str);
		m_txt_stop_down_num.setText(str);
		m_txt_stop_down_num.setTextColor(ViewTools.getTradeColor(str, strYest));	
		
		//update HKDelayText
		if (bPriceFromTrade) {
			m_txt_right.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows the label whenever the price is not from trade; unlike the record variant of
	 * updateCtrls, it ignores m_hkrights.
	 */
	public void updateHKDelayText(boolean bPriceFromTrade)
	{
		m_txt_right.setVisibility(bPriceFromTrade ? View.INVISIBLE : View.VISIBLE);
	}
	
	//------------------------------------------------------------------------------------------
	protected void sendRequest(String code, int market)
	{
		Log.d(TAG, "SendRequest");
		// A null or empty code, or a negative market, returns before anything is sent.
		if(code == null || code.length() <= 0 || market < 0)
		{
			Log.e(TAG, "SendRequest->code");
			return;
		}
		
		// The handler is registered before the request so the reply for this query is delivered to
		// mHandler.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryStock(code, market);
	}
	
	protected void proc_MSG_UPDATE_DATA( Message message )
	{
		int from = message.arg1;
	}
	//------------------------------------------------------------------------------------------
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 200:
					proc_MSG_UPDATE_DATA(message);
					break;

				case 201:
				{
					// Message 201 must carry a String; an empty one leaves the board unchanged,
					// and a non-empty one is shown and then blanks the board.
					String msg = (String) message.obj;
					if (msg.length() > 0) {
						MsgPrompt.showMsg(mContext, "提示", msg);
						resetCtrls();
					}
				}
				break;

				// 点击盘口后延迟200毫秒去改变颜色
				case 211:
				{
					if(m_Current_Click != null)
					{
						// arg1 is the m_has_BKColor value packed by procClick: 1 restores gray, 0
						// makes the row transparent.
						if( message.arg1 == 1 )
							m_Current_Click.setBackgroundColor(Color.rgb(204, 204, 204)); 	// gray
						else
							m_Current_Click.setBackgroundColor(0x00000000);
					}
        		} break;

				default:
					break;
			}

			super.handleMessage(message);
		}
	};
	
	//------------------------------------------------------------------------------------------
	void setBuySellView( HK_TradeBuySell_SendOrder_Base view )
	{
		// A null view is only logged, then stored anyway. Rows sell 4 and 2, buy 1, 3 and 5, and
		// limit-down get the buy or sell background, or light gray (240,240,240) for any other
		// view type, alternating with the rows the click logic restores to gray.
		if( view == null )
		{
			Log.e(TAG, "StockBoard==null!");
		}
		
		mBuySellView = view;
		int color = Color.rgb(240, 240, 240);
		if( mBuySellView instanceof HK_TradeBuySell_BuyOrder ) {
			color = Trade_Define_UI.COLOR_BK_BUY;
		}
		else if( mBuySellView instanceof HK_TradeBuySell_SellOrder ) {
			color = Trade_Define_UI.COLOR_BK_SELL;
		}
		
		View line_bk = (View)findViewById(R.id.layout_sell_4);
		line_bk.setBackgroundColor(color);
		line_bk = (View)findViewById(R.id.layout_sell_2);
		line_bk.setBackgroundColor(color);
		line_bk = (View)findViewById(R.id.layout_buy_1);
		line_bk.setBackgroundColor(color);
		line_bk = (View)findViewById(R.id.layout_buy_3);
		line_bk.setBackgroundColor(color);
		line_bk = (View)findViewById(R.id.layout_buy_5);
		line_bk.setBackgroundColor(color);
		
		line_bk = (View)findViewById(R.id.layout_stop_down);
		line_bk.setBackgroundColor(color);
	}
	
	// 点击盘口后延迟200毫秒去改变颜色
	private int procClick()
	{
		// Each click makes a new Timer. The task is scheduled with a 200 ms delay and 200 ms
		// period but cancels itself on its first run, so each click yields one 211 message. The
		// return value is always 0.
		mClickTimer = new Timer();

		mClickTimer.schedule( new TimerTask() {
			public void run()
			{
				// Cancelling the task first keeps the 200 ms period from producing repeat
				// messages.
				cancel();
				
				if( mHandler != null )
				{
					// Runs on the timer thread, so it only posts 211 with arg1 1 or 0 and leaves
					// the view changes to mHandler.
					Message Msg = mHandler.obtainMessage(211, (m_has_BKColor)?1:0, 0, (Integer)0);
					mHandler.sendMessage(Msg);
				}
			}
		}, 200, 200 );

		return 0;
	}
	
	/**
	 * Zero means no price and becomes "---", matching DEFAULT_VALUE, so a click on that row sends
	 * nothing. Any other value is formatted by ViewTools.getStringByPrice using the stock's
	 * pricedot.
	 */
	private String parsePrice2Str( int price, int dot )
	{
		String str = new String();
		if( price != 0 )
		{
			str = ViewTools.getStringByPrice( price, 0, dot );
			Log.d(TAG, "price = " + price + ", str = " + str);
		}
		else
		{
			str = "---";
		}
			
		
		return str;
	}
	
	/**
	 * Zero volume becomes "---"; other values are formatted by ViewTools.getStringByVolume with
	 * market, unit, 6 and false.
	 */
	private String parseVolume2Str( long volume, int market, int unit )
	{
		String str = new String();
		if( volume != 0 )
		{
			str = ViewTools.getStringByVolume( volume, market, unit, 6, false );
		}
		else
		{
			str = "---";
		}
			
		
		return str;
	}
	
	/**
	 * Both strings are parsed only to test that they are numeric; the parsed values are discarded.
	 * For example, a price of "---" or a yesterday of "---" throws NumberFormatException and
	 * leaves the label black, and only two numeric strings reach getTradeColor.
	 */
	private void procPriceText( TextView txt, String str, String strYest )
	{
		txt.setText( str );
		
		try
		{
			Double a1 = Double.parseDouble( str );
			Double a2 = Double.parseDouble( strYest );
		}
		catch(NumberFormatException e)
		{
			txt.setTextColor(Color.BLACK);
			return;
		}
		
		Log.d(TAG, "price--- now=" +str + ", yest=" +strYest);		
		txt.setTextColor( ViewTools.getTradeColor(str, strYest) );
	}
	
}
