/*
 * A focusable popup with two tabs that switches between a buy-order page and a sell-order page for
 * one stock and price. The constructor sizes the popup and wires both tab buttons but leaves the
 * flipper empty. setQuickTradeData must be called next to pick the tab and fill the flipper
 * through initViewFlipper. Tab clicks go through clickTab, which restyles the buttons, inflates
 * the chosen page on first use, passes it the stock and price, and lets ChangeViewAnimation slide
 * it in. mViewType records which page the flipper shows.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.ui.MainTabHost;

public class SH_TradeQuick_Wnd extends PopupWindow
{
	private static final String TAG = "SH_TradeQuick_Wnd";
	
	private MainTabHost mParent;
	private QLMobile mMyApp;
		
	/**
	 * The tab button currently highlighted; clickTab restores its normal look before highlighting
	 * the next one.
	 */
	private View mLastNavSel;
    
    //主要变量定义
    tagLocalStockData mStockData;
    String mPrice;

    /**
     * The two types are ordered: ChangeViewAnimation compares them to pick the slide direction, so
     * sell (42) counts as moving forward from buy (41).
     */
    public static final int VIEW_QUICK_BUY = 41;
    public static final int VIEW_QUICK_SELL = 42;
    /**
     * Treated by ChangeViewAnimation as the page now shown, so asking for the same type again does
     * nothing there.
     */
    private int mViewType = VIEW_QUICK_BUY;

    //LAYOUT分类
    private ViewFlipper mFlipper;
    
    public Button m_btn_1; //买入下单
    public Button m_btn_2; //卖出下单
    
    public SH_TradeQuick_BuyOrder m_Layout_Buy;
    public SH_TradeQuick_SellOrder m_Layout_Sell;
    
    public View m_view_Buy;
    public View m_view_Sell;
    
    private Animation InLeftAnim;
    private Animation OutLeftAnim;
    private Animation InRightAnim;
    private Animation OutRightAnim;
    
    LayoutInflater mInflater;

	
	public SH_TradeQuick_Wnd(QLMobile myApp, View view, MainTabHost parent, int viewtype, tagLocalStockData stockdata, String strprice)
	{
		// The size given here is replaced a few lines below by the popup dimension resources; the
		// last argument makes the popup focusable.
		super(view, -1, -1, true);
		
        mMyApp = myApp;
        mParent = parent;
        mViewType = viewtype;
        mStockData = stockdata;
        mPrice = strprice;
        
        // stockdata must not be null, since its code and name are read for logging here and again
        // on every page load.
        Log.d(TAG, "SH_TradeQuick_Wnd--->"+mStockData.code+", "+mStockData.name);
        
        int popup_w = (int) mMyApp.getResources().getDimension(R.dimen.popup_login_w);
        int popup_h = (int) mMyApp.getResources().getDimension(R.dimen.popup_login_h);

        setWidth( popup_w );
        setHeight( popup_h );
        
		initViews(view);
	}
	
	public void setQuickTradeData(int viewtype, tagLocalStockData stockdata, String strprice)
	{
		mViewType = viewtype;
	    mStockData = stockdata;  
	    mPrice = strprice;
	    
	    Log.d(TAG, "setQuickTradeData--->"+mStockData.code+", "+mStockData.name);
	    
	    // mViewType already equals the requested type, so clickTab only restyles the tabs and
	    // loads the page, and its ChangeViewAnimation call returns early. initViewFlipper then
	    // rebuilds the flipper with just that page. For buy, initFromQuickTrade thus runs twice:
	    // once in clickTab, once in initViewFlipper.
	    if (mViewType == VIEW_QUICK_BUY)
	    {
	    	clickTab(m_btn_1);
	    }
	    else if (mViewType == VIEW_QUICK_SELL)
	    {
	    	clickTab(m_btn_2);
	    }
	    
	    initViewFlipper();
	}
	
	// 初始化控件
	private void initViews(View baseView)
	{
		mInflater = LayoutInflater.from(mParent);
		
		InLeftAnim = AnimationUtils.loadAnimation(mParent, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(mParent, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(mParent, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(mParent, R.anim.anim_out_right);	
		
		m_btn_1 = (Button) baseView.findViewById( R.id.button_1 );
		m_btn_1.setOnClickListener( listener );
		m_btn_1.setTextColor( Color.WHITE );
		m_btn_1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		// The buy tab starts highlighted to match the default mViewType of VIEW_QUICK_BUY.
		mLastNavSel = m_btn_1;
		
		m_btn_2 = (Button) baseView.findViewById( R.id.button_2 );
		m_btn_2.setOnClickListener( listener );
		m_btn_2.setTextColor( Color.BLACK );
		
		mFlipper = (ViewFlipper)baseView.findViewById(R.id.flipper);
	}
	
	
	//根据mViewType重新装入对应的下单页面
	private void initViewFlipper()
	{
	    // Clearing first detaches whichever page is present, so addView below never gets a view
	    // that still has a parent.
	    mFlipper.removeAllViews();
	    
	    if (mViewType == VIEW_QUICK_BUY)
	    {
	        Log.i(TAG, "initViews--->addView(m_view_Buy)");
	        
	        // Each order page is inflated once, without a parent, and reused afterwards; later
	        // calls only refresh it through initFromQuickTrade.
	        if (m_view_Buy == null)
	        {
	        	m_view_Buy = mInflater.inflate( R.layout.sh_trade_quick_buyorder, null );
	        	m_Layout_Buy = (SH_TradeQuick_BuyOrder) m_view_Buy.findViewById( R.id.Buy_Order );
	        	m_Layout_Buy.setTradeQuickWnd(this);
	        }
	        
	        Log.d(TAG, "initViewFlipper--->"+mStockData.code+", "+mStockData.name);
	        
	        m_Layout_Buy.initFromQuickTrade(mStockData, mPrice);
	        mFlipper.addView(m_view_Buy);
	    }
	    else if (mViewType == VIEW_QUICK_SELL)
	    {
	        Log.i(TAG, "initViews--->addView(m_view_Sell)");
	        
	        if (m_view_Sell == null)
	        {
	        	m_view_Sell = mInflater.inflate( R.layout.sh_trade_quick_sellorder, null );
	        	m_Layout_Sell = (SH_TradeQuick_SellOrder) m_view_Sell.findViewById( R.id.Sell_Order );
	        	m_Layout_Sell.setTradeQuickWnd(this);
	        }
	        
	        Log.d(TAG, "initViewFlipper--->"+mStockData.code+", "+mStockData.name);
	        
	        m_Layout_Sell.initFromQuickTrade(mStockData, mPrice);
	        mFlipper.addView(m_view_Sell);
	    }
	}	
	
	//点击事件监听器
	private View.OnClickListener listener = new View.OnClickListener() 
    {

        @Override
        public void onClick(View v) 
        {
            clickTab(v);
        }
    };
    
	//对2个Button的点击事件：买入、卖出
	public void clickTab(View v)
	{
	    if ( v == null )
	    {
	        Log.d(TAG , "clickTab -> v==null!");
	        return;
	    }
	    
	    // The previous tab returns to its normal background and black text, and the soft keyboard
	    // is hidden using that tab's window token.
	    if (mLastNavSel != null)
	    {
	    	if (mLastNavSel == m_btn_1)
	    	{
	    		mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt1);
	    	}
	    	else if (mLastNavSel == m_btn_2)
	    	{
	    		mLastNavSel.setBackgroundResource(R.drawable.sh_trade_bt3);
	    	}
	    	
	        ((Button)mLastNavSel).setTextColor(Color.BLACK);
	        
	        if (mLastNavSel == m_btn_1 || mLastNavSel == m_btn_2)
	        {
	            //隐藏输入法
	            InputMethodManager in = (InputMethodManager) mParent.getSystemService( 
	                                              Context.INPUT_METHOD_SERVICE );
	            in.hideSoftInputFromWindow( mLastNavSel.getApplicationWindowToken() , 
	                                              InputMethodManager.HIDE_NOT_ALWAYS );
	        }
	    }
	    
	    if (v == m_btn_1)
	    {
	    	v.setBackgroundResource(R.drawable.sh_trade_bt1h);
	    }
	    else if (v == m_btn_2)
	    {
	    	v.setBackgroundResource(R.drawable.sh_trade_bt3h);
	    }	    
	    
	    ((Button)v).setTextColor(Color.WHITE);
	    // v is cast to Button above, so only the two tab buttons should be passed in.
	    mLastNavSel = v;
	    
	    if (v == m_btn_1)
	    {
	        if (m_view_Buy == null)
	        {
	        	m_view_Buy = mInflater.inflate( R.layout.sh_trade_quick_buyorder, null );
	            if (m_view_Buy == null)
	            {
	                // If inflation yields null, the tabs are already restyled but the shown page
	                // stays the same.
	                return;
	            }
	            m_Layout_Buy = (SH_TradeQuick_BuyOrder) m_view_Buy.findViewById( R.id.Buy_Order );
	            m_Layout_Buy.setTradeQuickWnd(this);
	        }
	        
	        m_Layout_Buy.initFromQuickTrade(mStockData, mPrice);
	        ChangeViewAnimation(VIEW_QUICK_BUY, m_view_Buy);
	    }
	    else if (v == m_btn_2)
	    {
	        if (m_view_Sell == null)
	        {
	        	m_view_Sell = mInflater.inflate( R.layout.sh_trade_quick_sellorder, null );
	            if (m_view_Sell == null)
	            {
	                return;
	            }
	            m_Layout_Sell = (SH_TradeQuick_SellOrder) m_view_Sell.findViewById( R.id.Sell_Order );
	            m_Layout_Sell.setTradeQuickWnd(this);
	        }
	        
	        m_Layout_Sell.initFromQuickTrade(mStockData, mPrice);
	        ChangeViewAnimation(VIEW_QUICK_SELL, m_view_Sell);
	    }

	}
	
	//切换页面时的动画效果
	public void ChangeViewAnimation(int viewType , View view)
	{
	    // A request for the page already shown adds nothing, so the flipper keeps its single
	    // child.
	    if( viewType == mViewType )
	    {
	        return;
	    }

	    // The new page becomes a second child; showNext displays it and removeViewAt(0) drops the
	    // old one, leaving one child again. Going from buy to sell (42 > 41) uses the left-in and
	    // left-out animations, while going back to buy uses the right ones.
	    mFlipper.addView(view);
	    Animation showAction = InLeftAnim;
	    Animation hiddenAction = OutLeftAnim;
	    if (viewType > mViewType)
	    {
	        showAction = InLeftAnim;
	        hiddenAction = OutLeftAnim;
	    }else 
	    {
	        showAction = InRightAnim;
	        hiddenAction = OutRightAnim;
	    }
	    mViewType = viewType;
	    mFlipper.setInAnimation(showAction);
	    mFlipper.setOutAnimation(hiddenAction);
	    mFlipper.showNext();
	    mFlipper.removeViewAt(0);
	}

}
