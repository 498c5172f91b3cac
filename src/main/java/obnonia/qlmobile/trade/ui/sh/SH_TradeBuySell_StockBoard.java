/*
 * A custom LinearLayout that shows a five-level sell and buy quote board plus the limit-up and
 * limit-down prices, and passes a tapped price on to the order view. After inflation,
 * onFinishInflate finds every row and cell, attaches one shared click listener and fills all cells
 * with "---". Quotes arrive either as a tagLocalStockData through updateCtrls, or as an MDBF
 * carried by handler message 200 with arg1 20, once sendRequest has handed mHandler to the trade
 * network. A tap highlights its row, and a Timer posts message 211 back through mHandler after 200
 * ms so the highlight is cleared on the handler's thread. setBuySellView must be called before the
 * first tap, because the click listener calls into mBuySellView.
 */
package obnonia.qlmobile.trade.ui.sh;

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

public class SH_TradeBuySell_StockBoard extends LinearLayout {
    public static final String TAG = "SH_StockBoard";
    /**
     * Placeholder for cells with no data: both parse helpers return it for a zero value, and the
     * click listener will not forward it as a price.
     */
    public static final String DEFAULT_VALUE = "---";
    
    //buy sell 
	TextView m_txt_sell_5, m_txt_sell_4, m_txt_sell_3, m_txt_sell_2, m_txt_sell_1;	
    /**
     * Suffix n is the depth level shown in that row; updateCtrls fills level n from array slot
     * n-1, so level 1 is the best quote.
     */
    TextView m_txt_sell_num_5, m_txt_sell_num_4, m_txt_sell_num_3, m_txt_sell_num_2, m_txt_sell_num_1;
    TextView m_txt_buy_5, m_txt_buy_4, m_txt_buy_3, m_txt_buy_2, m_txt_buy_1;    	
	TextView m_txt_buy_num_5, m_txt_buy_num_4, m_txt_buy_num_3, m_txt_buy_num_2, m_txt_buy_num_1;
	//stop up, stop down
	TextView m_txt_stop_up_num, m_txt_stop_down_num;
	//view
	View m_layout_sell_5, m_layout_sell_4, m_layout_sell_3, m_layout_sell_2, m_layout_sell_1;    		
	/**
	 * Clickable row containers; the click listener identifies the tapped row by comparing the
	 * clicked view reference against these fields.
	 */
	View m_layout_buy_5, m_layout_buy_4, m_layout_buy_3, m_layout_buy_2, m_layout_buy_1;
	View m_layout_stop_up, m_layout_stop_down;
	//click
	public View.OnClickListener mClickListener;
	/**
	 * Last tapped row. Both the next click and message 211 reset its background, so it must stay
	 * the row that was highlighted.
	 */
	View m_Current_Click;
	/**
	 * Non-null once any row has been tapped; the click listener only checks it for null to decide
	 * whether a previous highlight may still need undoing.
	 */
	Timer mClickTimer;
	/**
	 * Resting background of the current row: true restores grey 204, false restores transparent.
	 * The click listener sets it, and procClick's task reads it when the timer fires.
	 */
	boolean m_has_BKColor = false;
	
	Context mContext;
	QLMobile mMyApp;	
	 	  
	/**
	 * Receives tapped prices through updatePriceFromStockBoard; its concrete subclass also picks
	 * the stripe color in setBuySellView.
	 */
	SH_TradeBuySell_SendOrder_Base mBuySellView;
	
	public SH_TradeBuySell_StockBoard(Context context) {
		super(context);
		// The cast requires the application object to be a QLMobile; mMyApp is later used for its
		// mTradeNet in sendRequest.
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}
	
	public SH_TradeBuySell_StockBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}
	
	@Override 
    protected void onFinishInflate() {
		// The order of the steps matters: initCtrls must fill the view fields first, because
		// initCtrlsListener and resetCtrls dereference every one of them.
		Log.d(TAG, "onFinishInflate");
		
		//Controls			
    	initCtrls();    	
    	initCtrlsListener();
    	resetCtrls();
    	
		super.onFinishInflate();
	}
	
	/**
	 * Each findViewById assumes the id exists in the inflated layout; a missing id leaves its
	 * field null, and later calls on it fail.
	 */
	protected void initCtrls() {
    	m_layout_sell_5 = findViewById(R.id.layout_sell_5);
    	m_layout_sell_4 = findViewById(R.id.layout_sell_4);
    	m_layout_sell_3 = findViewById(R.id.layout_sell_3);
    	m_layout_sell_2 = findViewById(R.id.layout_sell_2);
    	m_layout_sell_1 = findViewById(R.id.layout_sell_1);    	
        m_txt_sell_5 = (TextView) findViewById(R.id.txt_sell_5);
        m_txt_sell_4 = (TextView) findViewById(R.id.txt_sell_4);
        m_txt_sell_3 = (TextView) findViewById(R.id.txt_sell_3);
        m_txt_sell_2 = (TextView) findViewById(R.id.txt_sell_2);
        m_txt_sell_1 = (TextView) findViewById(R.id.txt_sell_1);
        m_txt_sell_num_5 = (TextView) findViewById(R.id.txt_sell_num_5);
        m_txt_sell_num_4 = (TextView) findViewById(R.id.txt_sell_num_4);
        m_txt_sell_num_3 = (TextView) findViewById(R.id.txt_sell_num_3);
        m_txt_sell_num_2 = (TextView) findViewById(R.id.txt_sell_num_2);
        m_txt_sell_num_1 = (TextView) findViewById(R.id.txt_sell_num_1);
    	
    	m_layout_buy_5 = findViewById(R.id.layout_buy_5);
    	m_layout_buy_4 = findViewById(R.id.layout_buy_4);
    	m_layout_buy_3 = findViewById(R.id.layout_buy_3);
    	m_layout_buy_2 = findViewById(R.id.layout_buy_2);
    	m_layout_buy_1 = findViewById(R.id.layout_buy_1);
        m_txt_buy_5 = (TextView) findViewById(R.id.txt_buy_5);
        m_txt_buy_4 = (TextView) findViewById(R.id.txt_buy_4);
        m_txt_buy_3 = (TextView) findViewById(R.id.txt_buy_3);
        m_txt_buy_2 = (TextView) findViewById(R.id.txt_buy_2);
        m_txt_buy_1 = (TextView) findViewById(R.id.txt_buy_1);
        m_txt_buy_num_5 = (TextView) findViewById(R.id.txt_buy_num_5);
        m_txt_buy_num_4 = (TextView) findViewById(R.id.txt_buy_num_4);
        m_txt_buy_num_3 = (TextView) findViewById(R.id.txt_buy_num_3);
        m_txt_buy_num_2 = (TextView) findViewById(R.id.txt_buy_num_2);
        m_txt_buy_num_1 = (TextView) findViewById(R.id.txt_buy_num_1);
        
	    m_layout_stop_up = findViewById(R.id.layout_stop_up);
	    m_txt_stop_up_num = (TextView) findViewById(R.id.txt_stop_up_num);
	    
	    m_layout_stop_down = findViewById(R.id.layout_stop_down);
	    m_txt_stop_down_num = (TextView) findViewById(R.id.txt_stop_down_num);
	}
	
	protected void initCtrlsListener() {
		// One listener is shared by all twelve rows (five sell, five buy, limit up, limit down),
		// so the row is told apart by reference comparison below.
		mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the previously tapped row right away, so a second tap within the 200 ms
				// window does not leave two rows highlighted.
				if(mClickTimer != null){
					if (m_Current_Click != null) {
						if ( m_has_BKColor) {
							m_Current_Click.setBackgroundColor(Color.rgb(204, 204, 204));
						} else {
							m_Current_Click.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
				
				m_Current_Click = v;
				m_Current_Click.setBackgroundResource(R.color.trade_stockboard_hl);
				// Reset before the branch chain, which sets the flag again only for sell 5, 3 and
				// 1, buy 4 and 2, and limit up, the rows restored to grey.
				m_has_BKColor = false;
				
				// Kept if v matches none of the rows; "0.00" passes the check below and would be
				// forwarded.
				String wtjg = "0.00";
				if(v == m_layout_sell_5){
					m_has_BKColor = true;
					wtjg =  m_txt_sell_5.getText().toString();
				}else if(v == m_layout_sell_4){
					wtjg =  m_txt_sell_4.getText().toString();
				}else if(v == m_layout_sell_3){
					 m_has_BKColor = true ;
					wtjg =  m_txt_sell_3.getText().toString();
				}else if(v == m_layout_sell_2){
					wtjg =  m_txt_sell_2.getText().toString();
				}else if(v == m_layout_sell_1){
					m_has_BKColor = true ;
					wtjg =  m_txt_sell_1.getText().toString();
				}else if(v == m_layout_buy_5){
					wtjg =  m_txt_buy_5.getText().toString();
				}else if(v == m_layout_buy_4){
					m_has_BKColor = true ;
					wtjg =  m_txt_buy_4.getText().toString();
				}else if(v == m_layout_buy_3){
					wtjg =  m_txt_buy_3.getText().toString();
				}else if(v == m_layout_buy_2){
					m_has_BKColor = true ;
					wtjg =  m_txt_buy_2.getText().toString();
				}else if(v == m_layout_buy_1){
					wtjg =  m_txt_buy_1.getText().toString();
				}else if(v == m_layout_stop_up){
					m_has_BKColor = true ;
					wtjg =  m_txt_stop_up_num.getText().toString();
				}else if(v == m_layout_stop_down){
					wtjg =  m_txt_stop_down_num.getText().toString();
				}				
				
				
				procClick();//restores the row background after 200ms
				// The price read here is the text currently shown in that row's price cell, so it
				// already carries the board's formatting.
				Log.d(TAG, "view=" + v.toString() + ", price=" + wtjg);
				
				//call
				if (wtjg != null && wtjg.length()>0 && wtjg.compareToIgnoreCase(DEFAULT_VALUE)!= 0) {
					// Reached only for non-empty text that is not "---" (compared ignoring case),
					// so a level without a quote never overwrites the order price.
					mBuySellView.updatePriceFromStockBoard(wtjg);
				}
			}	        	
	    };
	    
	    m_layout_sell_5.setOnClickListener(mClickListener);
    	m_layout_sell_4.setOnClickListener(mClickListener);
    	m_layout_sell_3.setOnClickListener(mClickListener);
    	m_layout_sell_2.setOnClickListener(mClickListener);
    	m_layout_sell_1.setOnClickListener(mClickListener);
    	
    	m_layout_buy_5.setOnClickListener(mClickListener);
    	m_layout_buy_4.setOnClickListener(mClickListener);
    	m_layout_buy_3.setOnClickListener(mClickListener);
    	m_layout_buy_2.setOnClickListener(mClickListener);
    	m_layout_buy_1.setOnClickListener(mClickListener);
    	
    	m_layout_stop_up.setOnClickListener(mClickListener);
    	m_layout_stop_down.setOnClickListener(mClickListener);
	}
	
	/**
	 * Puts all 22 cells back to black "---"; it runs after inflation and again when message 201
	 * brings a non-empty error text.
	 */
	void resetCtrls() {	
		// set color
		resetCtrlsColor();
		// set value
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
	}
	
	void resetCtrlsColor(){
		// set color  	    
		int defaultColor = Color.BLACK;
	    m_txt_sell_5.setTextColor(defaultColor);			   
	    m_txt_sell_4.setTextColor(defaultColor);
	    m_txt_sell_3.setTextColor(defaultColor);
	    m_txt_sell_2.setTextColor(defaultColor);
	    m_txt_sell_1.setTextColor(defaultColor);
	    m_txt_sell_num_5.setTextColor(defaultColor);
	    m_txt_sell_num_4.setTextColor(defaultColor);
	    m_txt_sell_num_3.setTextColor(defaultColor);
	    m_txt_sell_num_2.setTextColor(defaultColor);
	    m_txt_sell_num_1.setTextColor(defaultColor);
	    m_txt_buy_5.setTextColor(defaultColor);
	    m_txt_buy_4.setTextColor(defaultColor);
	    m_txt_buy_3.setTextColor(defaultColor);
	    m_txt_buy_2.setTextColor(defaultColor);
	    m_txt_buy_1.setTextColor(defaultColor);
	    m_txt_buy_num_5.setTextColor(defaultColor);
	    m_txt_buy_num_4.setTextColor(defaultColor);
	    m_txt_buy_num_3.setTextColor(defaultColor);
	    m_txt_buy_num_2.setTextColor(defaultColor);
	    m_txt_buy_num_1.setTextColor(defaultColor);
	    m_txt_stop_up_num.setTextColor(defaultColor);
	    m_txt_stop_down_num.setTextColor(defaultColor);
	}
		
	/**
	 * Array slot 0 is the best level, so slot 4 feeds the level-5 row. Prices go through
	 * parsePrice2Str and procPriceText, volumes through parseVolume2Str in plain black. A null
	 * stock is logged and leaves the board unchanged.
	 */
	public void updateCtrls(tagLocalStockData stock) {
		Log.d(TAG, "updateCtrls->stock");
		// reflash from LocalStock
		if (stock == null) {
			Log.e(TAG, "updateCtrls->stock==null!");
			return;
		}
		
		String str;		
		// The reference price is formatted the same way as the quotes. If it is 0 it becomes
		// "---", which procPriceText cannot parse, so every price cell then stays black.
		String strYest = parsePrice2Str(stock.yesterday, stock.pricedot);
		
		// sort:[0]1 -> [1]2 -> [2]3 -> [3]4 -> [4]5
		str = parsePrice2Str(stock.sellprice10[4], stock.pricedot);
		procPriceText(m_txt_sell_5, str, strYest); //pri
		str = parsePrice2Str(stock.sellprice10[3], stock.pricedot);
		procPriceText(m_txt_sell_4, str, strYest);
		str = parsePrice2Str(stock.sellprice10[2], stock.pricedot);
		procPriceText(m_txt_sell_3, str, strYest);
		str = parsePrice2Str(stock.sellprice10[1], stock.pricedot);
		procPriceText(m_txt_sell_2, str, strYest);
		str = parsePrice2Str(stock.sellprice10[0], stock.pricedot);
		procPriceText(m_txt_sell_1, str, strYest);
		
		// market and unit are passed to ViewTools for volume formatting; volume cells never get
		// trade colors.
		str = parseVolume2Str(stock.sellvolume10[4], stock.market, stock.unit);		
		m_txt_sell_num_5.setText(str); //vol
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
		
		str = parsePrice2Str(stock.buyprice10[4], stock.pricedot);
		procPriceText(m_txt_buy_5, str, strYest);
		str = parsePrice2Str(stock.buyprice10[3], stock.pricedot);		
		procPriceText(m_txt_buy_4, str, strYest);
		str = parsePrice2Str(stock.buyprice10[2], stock.pricedot);
		procPriceText(m_txt_buy_3, str, strYest);
		str = parsePrice2Str(stock.buyprice10[1], stock.pricedot);
		procPriceText(m_txt_buy_2, str, strYest);
		str = parsePrice2Str(stock.buyprice10[0], stock.pricedot);
		procPriceText(m_txt_buy_1, str, strYest);		
		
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
		
		// The limit prices are colored against the same reference price as the depth prices.
		str = parsePrice2Str(stock.upprice, stock.pricedot);
		Log.d( TAG, "TFI_20_UPPRICE = " + str);
		procPriceText(m_txt_stop_up_num, str, strYest);	
		
		str = parsePrice2Str(stock.downprice, stock.pricedot);
		Log.d( TAG, "TFI_20_DOWNPRICE = " + str);
		procPriceText(m_txt_stop_down_num, str, strYest);		   		
	}
	
	/**
	 * Reads the first record by fixed field numbers: field 21 is the comparison price, even fields
	 * 50 to 58 and 40 to 48 are sell and buy prices from level 1 to 5, the odd fields after them
	 * are the volumes, and 29 and 30 are the limits.
	 */
	public void updateCtrls(MDBF mdbf) {		
		// reflash from bf
		if (mdbf == null) {
			Log.e(TAG, "updateCtrls->mdbf==null!");
			return;
		}
		
		String tempString;
		// Fields are read from the current record, so the cursor must be moved to the first record
		// before any GetFieldValueString call.
		mdbf.GotoFirst();
		
		String strYest = mdbf.GetFieldValueString(21);
						
		tempString = mdbf.GetFieldValueString(58);
		m_txt_sell_5.setText(tempString); //pri
		// Unlike the tagLocalStockData overload, the field text goes to getTradeColor without
		// first being checked as a number.
		m_txt_sell_5.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(56);
		m_txt_sell_4.setText(tempString);
		m_txt_sell_4.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(54);
		m_txt_sell_3.setText(tempString);
		m_txt_sell_3.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(52);
		m_txt_sell_2.setText(tempString);
		m_txt_sell_2.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(50);
		m_txt_sell_1.setText(tempString);
		m_txt_sell_1.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		
		tempString = mdbf.GetFieldValueString(59);
		m_txt_sell_num_5.setText(tempString); //vol
		m_txt_sell_num_5.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(57);
		m_txt_sell_num_4.setText(tempString);
		m_txt_sell_num_4.setTextColor(Color.BLACK);	
		tempString = mdbf.GetFieldValueString(55);
		m_txt_sell_num_3.setText(tempString);
		m_txt_sell_num_3.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(53);
		m_txt_sell_num_2.setText(tempString);
		m_txt_sell_num_2.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(51);
		m_txt_sell_num_1.setText(tempString);
		m_txt_sell_num_1.setTextColor(Color.BLACK);
		
		tempString = mdbf.GetFieldValueString(48);
		m_txt_buy_5.setText(tempString);
		m_txt_buy_5.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(46);
		m_txt_buy_4.setText(tempString);		
		m_txt_buy_4.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(44);
		m_txt_buy_3.setText(tempString);
		m_txt_buy_3.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(42);
		m_txt_buy_2.setText(tempString);
		m_txt_buy_2.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		tempString = mdbf.GetFieldValueString(40);
		m_txt_buy_1.setText(tempString);
		m_txt_buy_1.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		
		tempString = mdbf.GetFieldValueString(49);
		m_txt_buy_num_5.setText(tempString);
		m_txt_buy_num_5.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(47);
		m_txt_buy_num_4.setText(tempString);
		m_txt_buy_num_4.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(45);
		m_txt_buy_num_3.setText(tempString);
		m_txt_buy_num_3.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(43);
		m_txt_buy_num_2.setText(tempString);
		m_txt_buy_num_2.setTextColor(Color.BLACK);
		tempString = mdbf.GetFieldValueString(41);
		m_txt_buy_num_1.setText(tempString);
		m_txt_buy_num_1.setTextColor(Color.BLACK);
		
		tempString = mdbf.GetFieldValueString(29);
		Log.d( TAG, "TFI_20_UPPRICE = " + tempString);
		m_txt_stop_up_num.setText(tempString);
		m_txt_stop_up_num.setTextColor(ViewTools.getTradeColor(tempString, strYest));
		
		tempString  = mdbf.GetFieldValueString(30);
		Log.d( TAG, "TFI_20_DOWNPRICE = " + tempString);
		m_txt_stop_down_num.setText(tempString);
		m_txt_stop_down_num.setTextColor(ViewTools.getTradeColor(tempString, strYest));
    }
	
	/**
	 * A null or empty code or a negative market is only logged, and no request is sent.
	 */
	protected void sendRequest(String code, int market) {
		Log.d( TAG, "SendRequest");
		if (code == null || code.length() <= 0 || market < 0) {
			Log.e( TAG, "SendRequest->code");
			return;
		} 
		//TradeNet
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryStock(code, market);
	}	
	
	// message handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			// 200 carries quote data, 201 an error text, and 211 is the delayed highlight restore
			// posted by procClick; all other codes are ignored.
			switch(msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				// Expects a String in obj; an empty text shows no prompt and leaves the board as
				// it is.
				String errorStr = (String) msg.obj;
	        	if (errorStr.length() > 0) {
	        		MsgPrompt.showMsg(mContext, "提示", errorStr);  	        		
	    			resetCtrls();
	        	}	
				break;
			case 211:
				// delayed restore of the clicked row background
				if(m_Current_Click != null){
					// arg1 was taken from m_has_BKColor when the timer fired, so a tap on another
					// row in the meantime changes both the row and the color restored.
					if(msg.arg1 == 1) {
						m_Current_Click.setBackgroundColor(Color.rgb(204, 204, 204));
					}else {
						m_Current_Click.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				break;
         	default:
         		break;
			}

			// Called after every case; it is the base class behavior for any message.
			super.handleMessage(msg); 
		}      
	}; 
	
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// Only arg1 20 is handed to updateCtrls as an MDBF; other arg1 values on message 200 are
		// ignored.
		if (msg.arg1 == 20) {			
			updateCtrls((MDBF) (msg.obj));
		}
	}
	
	/**
	 * Stores the target, then paints sell 4, sell 2, buy 1, buy 3, buy 5 and limit down in light
	 * grey 240, or in the buy or sell color when the view is one of those subclasses. A null view
	 * is logged but still stored, and keeps the grey.
	 */
	void setBuySellView(SH_TradeBuySell_SendOrder_Base view) {
		if (view == null) {
			Log.e(TAG, "StockBoard==null!");
		}
		mBuySellView = view;
	
		//change board color
		int color = Color.rgb(240, 240, 240);
		if (mBuySellView instanceof SH_TradeBuySell_BuyOrder)
			color = Trade_Define_UI.COLOR_BK_BUY;
		else if (mBuySellView instanceof SH_TradeBuySell_SellOrder)
			color = Trade_Define_UI.COLOR_BK_SELL;
		
        View line_bk = findViewById(R.id.layout_sell_4);
        line_bk.setBackgroundColor(color);
        line_bk = findViewById(R.id.layout_sell_2);
        line_bk.setBackgroundColor(color);
        line_bk = findViewById(R.id.layout_buy_1);
        line_bk.setBackgroundColor(color);
        line_bk = findViewById(R.id.layout_buy_3);
        line_bk.setBackgroundColor(color);
        line_bk = findViewById(R.id.layout_buy_5);
        line_bk.setBackgroundColor(color);
        View space = findViewById(R.id.layout_stop_down);
        space.setBackgroundColor(color);
	}
	
	
	/**
	 * Runs on a Timer thread, so instead of touching views it posts message 211, with arg1 1 for a
	 * grey row and 0 for a transparent one, to mHandler. Every tap creates a new Timer. The return
	 * value is always 0 and the caller ignores it.
	 */
	private int procClick(){
		mClickTimer = new Timer();
		mClickTimer.schedule(new TimerTask(){
			public void run(){
				// Cancelling on the first run makes the 200 ms period irrelevant, so the task
				// fires exactly once, 200 ms after the tap.
				this.cancel();
				if(mHandler != null){
					Message Msg = mHandler.obtainMessage(211, 
							m_has_BKColor ? 1 : 0, 0, 0);
					
					mHandler.sendMessage(Msg);
				}
			}
		}, 200L, 200L);
		
		return 0;
	}
	
	
    //price 
	private String parsePrice2Str(int price, int dot) {
		String str = new String();
		if (price != 0) {
			str = ViewTools.getStringByPrice(price, 0, dot);
			Log.d(TAG, "price = " + price + ", str = " + str);
		} else {
			str = DEFAULT_VALUE;
		}
		return str;
	}	
	
	//Volume
	private String parseVolume2Str(long volume, int market, int unit) {
		String str = new String();
		if (volume != 0) {
			str = ViewTools.getStringByVolume(volume, market, unit, 6, false);
		} else {
			str = DEFAULT_VALUE;
		}
		return str;
	} 
	
	// sets the text; colored against yesterday's price only when both parse as numbers
	private void procPriceText(TextView txt, String str, String strYest){
		txt.setText(str);
		
		try{
			// Both parses only test the strings and their results are discarded. For example,
			// "10.50" against "---" throws NumberFormatException on the second parse, so the cell
			// keeps its text but turns black.
			double temp = Double.parseDouble(str);
			temp = Double.parseDouble(strYest);
		}catch(NumberFormatException e){
			txt.setTextColor(Color.BLACK);
			return;
		}
		
		Log.d(TAG, "price--- " + "now=" + str + ", yest=" + strYest);
		// Reached only when both strings are numeric, so getTradeColor always receives two
		// parseable prices here.
		txt.setTextColor(ViewTools.getTradeColor(str, strYest));
	}
}
