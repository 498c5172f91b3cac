/*
 * Builds and drives a stock order form that serves as the buy form (mViewType 1) or the sell form
 * (mViewType 2), and is also reused to modify an existing order. A five-character code starts a
 * chain of queries. autoRequestStock sends a stock query whose arg1 20 reply in mHandler fills the
 * prices, currency and lot. That branch then asks for quote data, which mHqHandler receives.
 * mHqHandler fills the name and sends a max-quantity query, whose arg1 26 reply fills the usable
 * amount. Each price edit restarts a one-second timer that repeats the quantity query for buys.
 * The commit button validates the input, shows a confirmation with a fee estimate, and then sends
 * a new-order or modify request. The four mode flags set by the initFrom methods decide whether
 * the watchers query on their own and whether replies overwrite the price and amount.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import obnonia.qlmobile.trade.data.TradeFeeCal;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * onFinishInflate treats HK_TradeBuySell_BuyOrder instances as the buy form and any other subclass
 * as the sell form. Views are bound lazily by initCtrls, which attaches whatever listener objects
 * initCtrlsListener has already created.
 */
public class HK_TradeBuySell_SendOrder_Base extends HK_TradeBuySell_Base {
	public static final String TAG = "HK_TradeBuySell_SendOrder_Base";

    /**
     * A code counts as complete at exactly this length. The code watcher, the Enter-key padding
     * and the delayed quantity task all compare against five, and validateInput rejects anything
     * shorter.
     */
    public static final int MAX_STOCK_CODE_LENGTH = 5;

    public TextView m_txt_account;
    public EditText m_edit_code;
    public TextWatcher m_edit_code_watcher;
    public TextView m_txt_name;
    public TextView m_txt_trade_1;
    public TextView m_txt_trade_1_num;
    public TextView m_txt_trade_2;
    public TextView m_txt_trade_2_num;
    public TextView m_txt_price_num;
    public TextView m_txt_quantity_num;
    public TextView m_txt_usable_num;
    public TextView m_txt_money_type;
    public TextView m_txt_trade_price;
    public Button m_button_trade_price_minus;
    public View.OnClickListener m_button_trade_price_minus_Listener;
    public EditText m_edit_trade_price;
    public TextWatcher m_edit_trade_price_watcher;
    public Button m_button_trade_price_plus;
    public View.OnClickListener m_button_trade_price_plus_Listener;
    public TextView m_txt_price_diff_num;
    public double m_price_diff_num;
    public TextView m_txt_trade_amount;
    public Button m_button_trade_amount_minus;
    public View.OnClickListener m_button_trade_amount_minus_Listener;
    public EditText m_edit_trade_amount;
    public TextWatcher m_edit_trade_amount_watcher;
    public Button m_button_trade_amount_plus;
    public View.OnClickListener m_button_trade_amount_plus_Listener;
    public TextView m_txt_amount_change_num;
    public TextView m_txt_amount_min;
    public TextView m_txt_amount_max;
    public SeekBar m_seek;
    public SeekBar.OnSeekBarChangeListener m_OnSeekBarChangeListener;
    public Button m_button_amount_lv1;
    public Button m_button_amount_lv2;
    public Button m_button_amount_lv3;
    public Button m_button_amount_lv4;
    public Button m_button_amount_lv_last;
    public View.OnClickListener m_button_amount_lv_Listener;
    public Spinner m_spinner_trade_type;
    public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
    /**
     * Holds the spinner position last reported by the listener. It starts at 3 to match the
     * setSelection(3) done in initCtrls and in both resets. Position 1 (SPINNER_JJP) is the one
     * that blanks the price with "-" and sends a price of "0".
     */
    public int m_iSel_TradeType = 3;//0-SPINNER_XJP 1-SPINNER_JJP 2-SPINNER_JJXJP
    public Button m_button_help;
    public View.OnClickListener m_button_help_Listener;
    public Button m_button_commit;
    public View.OnClickListener m_button_commit_Listener;
    public Button m_button_reset;
    public View.OnClickListener m_button_reset_Listener;

    //TEST
    public Button m_btn_Test;
    public Button m_btn_Back;

    /**
     * Set in onFinishInflate before initCtrls runs. Labels, the commit button style and the
     * buy/sell value (2 for sell, 1 otherwise) sent with each request all follow it.
     */
    public int mViewType = 1;//1-buy ; 2-sell
    /**
     * Only the values 3 and 11 make showBtnBack reveal the back button.
     */
    public int mParentViewType = -1;
    /**
     * A value of 3 makes sendRequest call sendChangeRequest instead of sending a new order.
     */
    public int m_BuySell_FromWhere_flag = -1;
    /**
     * Each initFrom method sets exactly one of these four flags and clears the rest. While any of
     * them is true, the code watcher sends no query of its own, because those methods call
     * autoRequestStock themselves. mIsinitFromModifyOrder and mIsSellFromStock also stop the reset
     * button and onFinishInflate from calling disableCtrls.
     */
    public boolean mIsSellFromStock = false;
    public boolean mIsinitFromModifyOrder = false;
    public boolean mIsBuyFromNewStock = false;
    public boolean mIsBuyFromHangQing = false;
    public String mPriceFromHangQing = new String();

    /**
     * Quote board beside the form. It is assigned by setStockBoard and dereferenced by resetCtrls,
     * resetAllCtrls, both handlers and proc_EVENT_ScreenChange, so it must be set before any of
     * them run.
     */
    HK_TradeBuySell_StockBoard mStockBoard;

    /**
     * Market number used for account lookups in sendQueryMaxNumRequest and autoRequestMoney. The
     * other requests in this class pass 9 directly.
     */
    public int m_MarketType = 9;
    /**
     * Must be filled before initFromModifyOrder or initFromKeepStock runs. It is keyed by column
     * titles such as 证券代码 (code), 委托数量 (quantity), 委托价格 (price), 可用余额 (available balance) and 委托编号
     * (order number), and sendChangeRequest reads the order number from it.
     */
    Map<String, String> mListDetailData = new HashMap<String, String>();
    /**
     * initFromModifyOrder returns early unless this map is non-empty as well.
     */
    Map<String, String> mListExtendData = new HashMap<String, String>();

    /**
     * Lot size taken from field 35 of the arg1 20 reply. The plus and minus amount buttons step by
     * it, a fresh order defaults to one lot, and the buy-side usable amount is only recomputed
     * while it is positive.
     */
    public int m_amount_change_num;

    /**
     * Limits checked by validatePrice. Each limit is ignored while it is not positive, so at the
     * initial 0.0 neither warning fires.
     */
    public Double m_price_up = 0.0;
    public Double m_price_down = 0.0;
    /**
     * Number of digits after the decimal point in the last text passed to setPrice.
     */
    int m_price_dotLen = 0;
    /**
     * Set in the arg1 20 branch. When it is true, prices from the stock reply are kept. When it is
     * false, the quote reply handled by mHqHandler fills the price labels instead.
     */
    boolean m_bPriceFromTrade = true;
    /**
     * Last price, buy1 and sell1 strings from the latest stock reply. The m_hkrights == 1 test
     * uses them to choose the price source, and the log prints them.
     */
    String m_strNow = new String();
    String m_str_B1 = new String();
    String m_str_S1 = new String();


    //定时发送查询最大委托请求的定时器
    private Timer mTimer_QueryMaxNum;
    /**
     * Currency code from field 6 of the stock reply. It is passed to the fee calculation, to
     * GetCalcMaxBuyResult and to the max-quantity queries.
     */
    int m_iMoneyType;

    String mPriceSell1;

    public HK_TradeBuySell_SendOrder_Base(Context context) {
        super(context);
    }

    public HK_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**********************控件监听器**************************/
    protected void initCtrlsListener() {
        // This only creates listener objects. initCtrls attaches them, so it must run first or the
        // views are left without these listeners.
        m_spinner_trade_type_Listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                Log.w(TAG, "m_iSel_TradeType = " + arg2);
                m_iSel_TradeType = arg2;

                // Position 1 takes no price: the field shows "-", is locked together with both
                // step buttons, and the usable amount is blanked. sendRequest later sends "0" for
                // this position.
                if (m_iSel_TradeType == 1)
                {
                    m_txt_usable_num.setText("-");
                    m_edit_trade_price.setText("-");

                    m_edit_trade_price.setEnabled(false);
                    m_edit_trade_price.setFocusable(false);
                    m_edit_trade_price.setFocusableInTouchMode(false);
                    m_edit_trade_price.clearFocus();

                    m_button_trade_price_minus.setEnabled(false);
                    m_button_trade_price_plus.setEnabled(false);

                }
                else
                {
                    m_edit_trade_price.setEnabled(true);
                    m_edit_trade_price.setFocusable(true);
                    m_edit_trade_price.setFocusableInTouchMode(true);

                    m_button_trade_price_minus.setEnabled(true);
                    m_button_trade_price_plus.setEnabled(true);

                    // Leaving position 1 turns the "-" placeholder back into "0", so the price
                    // watcher, the step buttons and validateInput can parse the field again.
                    if (m_edit_trade_price.getText().toString().
                             compareToIgnoreCase("-") == 0)
                    {
                        m_edit_trade_price.setText("0");
                        m_txt_price_diff_num.setText("0");
                    }

                    String str = m_edit_code.getText().toString();
                    // Without a full code there is no quote to copy. Outside modify mode, the
                    // last-price label is copied into the price field, which also runs the price
                    // watcher. In modify mode, the order's own price stays.
                    if (str == null || str.length() < 5 )
                        return;

                    if (mIsinitFromModifyOrder == false)
                    {
                        str = m_txt_price_num.getText().toString();
                        m_edit_trade_price.setText(str);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        };

        m_button_trade_price_minus_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = m_edit_trade_price.getText().toString();
                if (str.length() > 0) {
                    int price = 0;
                    try {
                        // Prices are scaled by 10000 to match the tick table. The +1 keeps a
                        // product such as 12499.9999 from truncating to one below 12500.
                        // Unparsable text leaves price at 0, which steps down to 0.000.
                        price = (int)(Double.parseDouble(str) * 10000.0) + 1;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "857");

                    }
                    // Example: 1.250 becomes 12501. Stepping down with tick 100 gives 12401, which
                    // is floored to 12400 and shown as 1.240.
                    double newPrice = getHKPriceByStep(price, false) / 10000.0;

                    // US symbols force a '.' separator whatever the device locale, so the text
                    // stays parseable by Double.parseDouble in the watcher and in validation.
                    DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    String strNew = df.format(newPrice);

                    m_edit_trade_price.setText(strNew);
                }
            }
        };

        m_button_trade_price_plus_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = m_edit_trade_price.getText().toString();
                Log.d("price", "onClick str = "+ str);
                if (str.length() > 0) {
                    int price = 0;
                    try {
                        price = (int)(Double.parseDouble(str) * 10000.0) + 1;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "897");

                    }
                    // Example: 1.250 becomes 12501. Adding tick 100 gives 12601, which is floored
                    // to 12600 and shown as 1.260. Unparsable text leaves price at 0, which steps
                    // up to 0.001.
                    double newPrice = getHKPriceByStep(price, true) / 10000.0;

                    DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
                    String strNew = df.format(newPrice);

                    m_edit_trade_price.setText(strNew);
                }
            }
        };

        m_button_trade_amount_minus_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = m_edit_trade_amount.getText().toString();
                if (str.length() > 0) {
                    // Integer.parseInt throws NumberFormatException if the field does not hold a
                    // whole number, and nothing here catches it.
                    int value = Integer.parseInt(str);
                    // A value of zero or less snaps to 0. Otherwise one lot is removed, e.g. 500
                    // with a lot of 100 gives 400.
                    if (value <= 0)
                    {
                        m_edit_trade_amount.setText("0");
                    }
                    else
                    {
                        value = value - m_amount_change_num;
                        m_edit_trade_amount.setText(String.valueOf(value));
                    }
                }
            }
        };

        m_button_trade_amount_plus_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = m_edit_trade_amount.getText().toString();
                if (str.length() > 0) {
                    int value = Integer.parseInt(str);
                    // Adds one lot, e.g. 400 becomes 500 with a lot of 100. Before any stock reply
                    // the lot is still 0, so the value does not change.
                    value = value + m_amount_change_num;
                    m_edit_trade_amount.setText(String.valueOf(value));
                }
            }
        };

        m_button_help_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a fixed explanation of the order types. The dialog is built on the parent
                // of the host activity and kept in m_dlg_4.
                m_dlg_4 = new AlertDialog.Builder(hostActivity().getParent())
                .setTitle("交易盘别")
                .setMessage("限价盘（Limit）:一般限价交易的买卖盘\n" +
                        "增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\n" +
                        "特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\n" +
                        "竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\n" +
                        "限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。")
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){ }
                })
                .create();

                m_dlg_4.show();
            }
        };

        m_button_commit_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shown unless the code, price and amount all pass validateInput.
                if (validateInput() == false)
                {
                    return;
                }

                // Any earlier confirmation dialog is closed before a new one replaces m_dlg_5.
                closeDlg(m_dlg_5);
                String strMsg = new String();

                String strAccount = mMyApp.m_AccountInfo.ZJZH;
                strMsg = "资金帐号：" + strAccount + "\n";

                String strCode = m_edit_code.getText().toString();
                strMsg += "证券代码：" + strCode + "\n";

                String str = m_txt_name.getText().toString();
                strMsg += "证券名称：" + str + "\n";

                if (mViewType == 2)
                {
                    strMsg += "交易类别：" + "卖出" + "\n";
                }
                else
                {
                    strMsg += "交易类别：" + "买入" + "\n";
                }

                // The spinner position indexes the same trade_style array the adapter was built
                // from, so the confirmation shows the visible choice.
                String[] items = getResources().getStringArray(R.array.trade_style);
                str = items[m_iSel_TradeType];
                strMsg += "交易盘别：" + str + "\n";

                String strPrice = "";
                String strAmount = "";
                if (mViewType == 2)
                {
                    strPrice = m_edit_trade_price.getText().toString();
                    strMsg += "卖出价格：" + strPrice + "\n";

                    strAmount = m_edit_trade_amount.getText().toString();
                    strMsg += "卖出数量：" + strAmount + " 股" + "\n";
                }
                else
                {
                    strPrice = m_edit_trade_price.getText().toString();
                    strMsg += "买入价格：" + strPrice + "\n";

                    strAmount = m_edit_trade_amount.getText().toString();
                    strMsg += "买入数量：" + strAmount + " 股" + "\n";
                }

                // For an ArrayAdapter the item id equals the position, so position 1 skips the fee
                // estimate, just as it skips the price.
                int ind = (int)m_spinner_trade_type.getSelectedItemId();
                if (ind == 1)
                {//不显示费用
                }
                else
                {//计算费用
                    ArrayList<TradeFeeCal.stCalFeeResult> feeresult = null;

                    // The estimate needs the account's fee table. When the table is empty, only an
                    // error is logged and feeresult stays null.
                    if (mMyApp.m_AccountInfo.stFee.size() <= 0) {
                        Log.e(TAG,"m_AccountInfo.stFee.size()<=0 !");
                    } else {

                        //计算费用
                        String strCal_price = m_edit_trade_price.getText().toString();
                        Double calPrice = 0.0;
                        if (!(strCal_price.compareTo("-") == 0))
                            calPrice = Double.parseDouble(m_edit_trade_price.getText().toString());
                        // Order value is price times amount, e.g. 1.25 × 2000 = 2500.0; a "-"
                        // price counts as 0. GetFeeCalResult receives 9, this value, the currency
                        // and 2 for sell or 1 otherwise, and its return value bounds the loop over
                        // getFeeResult.
                        double EntrustAmount = calPrice * Double.parseDouble(m_edit_trade_amount.getText().toString());

                        long lResultCount = mMyApp.mTestFee.GetFeeCalResult(9, EntrustAmount, m_iMoneyType, (mViewType==2?2:1));
                        feeresult = mMyApp.mTestFee.getFeeResult();
                        int i = (mViewType==2?2:1);

                        Log.d(TAG, "amout = " + EntrustAmount + "; moneytype = " + m_iMoneyType + "; buysell = " + i);

                        for (int fee_i = 0; fee_i < lResultCount; fee_i++) {
                            Log.d(TAG, "fee_i = " + fee_i + "; fee_money = " + feeresult.get(fee_i).FeeResult);
                        }
                    }

                    // Rounds the first fee result to four decimals, e.g. 12.34567 becomes 12.3457,
                    // and it is then shown with three decimals. Without a fee table no fee is shown.
                    if (feeresult != null) {
                    double dfee = (feeresult.get(0).FeeResult * 10000.0 + 0.5) / 10000.0;


                    Log.e(TAG, "fee = " + dfee);

                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(3);
                    df.setMaximumFractionDigits(3);
                    String strFee = df.format(dfee);

                    Log.e(TAG, "fee = " + strFee);

                    strMsg += "总费用（" + m_txt_money_type.getText().toString()
                            + "）：" + strFee + "\n";
                    strMsg += "(费用仅供参考)\n";
                    }
                }

                // Modify mode changes only the question and the title here. Which request goes out
                // on confirmation is decided by m_BuySell_FromWhere_flag inside sendRequest.
                if (mIsinitFromModifyOrder == true)
                {
                    strMsg += "\n您确认要改单吗？";
                }
                else
                {
                    strMsg += "\n您确认要委托吗？";
                }

                String strTitle = new String();
                if (mIsinitFromModifyOrder == true)
                {
                    strTitle = "改单确认";
                }
                else
                {
                    strTitle = "委托确认";
                }

                m_dlg_5 = new AlertDialog.Builder(hostActivity().getParent())
                .setTitle(strTitle)
                .setMessage(strMsg)
                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){
                        Log.d(TAG, "NeedPasswordConfirm = " + mMyApp.mTradeNeedPasswordConfirm + " PasswordFirstPopup = " + mMyApp.mTradePasswordFirstPopup);

                        // Accounts needing no trade password send at once. Otherwise the password
                        // dialog appears only when confirmation is required or when mHandler has
                        // set mTradePasswordFirstPopup after a password error. With both off, the
                        // request goes out directly.
                        if (mMyApp.m_AccountInfo.NeedTradePassword == 0) {
                            sendRequest(0);//不需要交易密码，发送请求
                        } else {

                            if (mMyApp.mTradeNeedPasswordConfirm == false && mMyApp.mTradePasswordFirstPopup == false) {

                                sendRequest(0);
                            } else {
                                //弹出交易确认对话框
                                showTradeConfirmDlg();
                            }
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton){ }
                })
                .create();

                m_dlg_5.show();
            }
        };

        m_button_reset_Listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the controls are also disabled unless the form is in modify or
                // sell-from-holding mode. enableCtrls is called again when the next stock reply
                // arrives.
                resetCtrls();
                if(mIsinitFromModifyOrder || mIsSellFromStock)
                {

                }
                else
                {
                    disableCtrls();
                }
            }
        };

        // Typing the fifth character of the code starts a stock query, and afterTextChanged trims
        // any extra character back to five.
        m_edit_code_watcher  = new TextWatcher(){

            private CharSequence temp;
            private int selectionStart ;
            private int selectionEnd ;

                private int bef_count = 0;
                private int chg_count = 0;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                    // Remembers the length before the edit, so onTextChanged reacts only to the
                    // edit that brings the code up to five characters.
                    bef_count = s.length();
                    temp = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + bef_count + ", before=" + before);

                    // Edits that start from five or more characters never query. To query again,
                    // the user deletes one character and retypes it, which goes from four to five.
                    if (bef_count >= 5)
                    {
                        return;
                    }

                    chg_count = s.length();

                    if (chg_count == 5)
                    {
                        // Entry pages set one of these flags and call autoRequestStock themselves,
                        // so the watcher stays quiet to avoid a second request.
                        if (mIsinitFromModifyOrder == false && mIsBuyFromHangQing == false && mIsBuyFromNewStock == false && mIsSellFromStock == false)
                        {
                            String str = s.toString();
                            autoRequestStock(str);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the text held five characters and the sequence saved in
                    // beforeTextChanged now reports more, the character before the cursor is
                    // removed. The text and cursor are then restored. The watcher pass raised by
                    // setText starts from five characters, so it sends no query.
                    selectionStart = m_edit_code.getSelectionStart();
                    selectionEnd = m_edit_code.getSelectionEnd();
                    if (temp.length() > 5 && bef_count == 5) {
                        s.delete(selectionStart-1, selectionEnd);
                        int tempSelection = selectionStart;
                        m_edit_code.setText(s);
                        m_edit_code.setSelection(tempSelection);
                    }
                }
        };

        m_edit_trade_price_watcher = new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most three decimals. Typing 1.2345 gives posDot 1 and four decimals, so
                // the character at index 5 is deleted, leaving 1.234. That deletion runs this
                // watcher again, which then takes the else branch. Text starting with '.' has
                // posDot 0 and is not trimmed.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0 && temp.length() - posDot - 1 > 3) {
                    s.delete(posDot + 4, posDot + 5);
                }
                else{
                    temp = s.toString();
                    if (temp.length() <= 0) {
                       return;
                    }

                    // The "-" placeholder used by position 1 has no tick, so the tick label shows
                    // 0 and no delayed query is started.
                    if (temp.compareTo("-") == 0) {
                        m_txt_price_diff_num.setText("0");
                    }
                    else {
                        try {
                            // Tick example: 1.25 gives 12501, which is first below the 100000
                            // breakpoint, so tick 100 is shown as 0.01. A parse error is logged
                            // and leaves the tick label unchanged, but the delayed query below
                            // still starts.
                            int price = (int)(Double.parseDouble(temp) * 10000.0) + 1;
                            double tickPrice = getHKPriceUnit(price) / 10000.0;
                            temp = String.valueOf(tickPrice);
                            m_txt_price_diff_num.setText(temp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("trade", "connect... " + e.getMessage());
                        }

                        procAutoQueryMaxNum();
                    }


                }
            }
        };

        // The amount watcher only logs, so amount edits trigger no query.
        m_edit_trade_amount_watcher  = new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	Log.d("amount", "[TextWatcher][onTextChanged]" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };



    }

    /**
     * Empty here. enableCtrls runs after each stock and quantity reply, disableCtrls after resets
     * and inflation outside modify and sell-from-holding mode, and enableCtrlsFromOtherPage at the
     * end of every initFrom method.
     */
    public void enableCtrls() {
    }

    public void disableCtrls() {
    }

    public void enableCtrlsFromOtherPage()
    {
    }

    /**********************初始化控件**************************/

    protected void initCtrls() {
        // Each group of views is looked up only while its fields are still null, so calling this
        // again neither rebinds views nor attaches the same listeners twice.
        if (m_txt_account == null)
            m_txt_account = (TextView) findViewById(R.id.txt_account);

        // The code field gets both the length watcher and the Enter-key listener that pads short
        // numeric codes.
        if (m_edit_code == null && m_txt_name == null) {
            m_edit_code = (EditText) findViewById(R.id.edit_code);
            m_edit_code.addTextChangedListener(m_edit_code_watcher);
            m_edit_code.setOnKeyListener(m_CodeListener);
            m_txt_name = (TextView) findViewById(R.id.txt_name);
        }

        if (m_txt_trade_1 == null && m_txt_trade_1_num == null && m_txt_trade_2 == null && m_txt_trade_2_num == null && m_txt_price_num == null) {
            m_txt_trade_1 = (TextView) findViewById(R.id.txt_trade_1);
            m_txt_trade_1_num = (TextView) findViewById(R.id.txt_trade_1_num);
            m_txt_trade_2 = (TextView) findViewById(R.id.txt_trade_2);
            m_txt_trade_2_num = (TextView) findViewById(R.id.txt_trade_2_num);
            m_txt_price_num = (TextView) findViewById(R.id.txt_price_num);
        }

         if (m_txt_quantity_num == null) {
            m_txt_quantity_num = (TextView) findViewById(R.id.txt_quantity_num);

            // The sell form hides the quantity row. Only the buy branch of the arg1 26 reply fills
            // it.
            if (mViewType == 2) {
                TextView tempview = (TextView) findViewById(R.id.txt_quantity);

                tempview.setVisibility(View.GONE);
                m_txt_quantity_num.setVisibility(View.GONE);

            }
        }

        if (m_txt_usable_num == null) {
            m_txt_usable_num = (TextView) findViewById(R.id.txt_usable_num);

            // Only the label differs between modes: the sell form shows its usable figure as a
            // sellable quantity (可卖数量).
            TextView tempview = (TextView) findViewById(R.id.txt_usable);
            if (mViewType == 2) {

                tempview.setText("可卖数量：");
            }
        }

        if (m_txt_money_type == null)
            m_txt_money_type = (TextView) findViewById(R.id.txt_money_type);

        // These labels read mViewType, so onFinishInflate must set it before calling this method.
        if ((m_txt_trade_price == null && m_button_trade_price_minus == null
                && m_edit_trade_price == null && m_button_trade_price_plus == null && m_txt_price_diff_num == null)) {
            m_txt_trade_price = (TextView) findViewById(R.id.txt_trade_price);
            if (mViewType == 2) {
                m_txt_trade_price.setText("卖出价格：");
            }
            m_button_trade_price_minus = (Button) findViewById(R.id.button_trade_price_minus);
            m_button_trade_price_minus.setOnClickListener(m_button_trade_price_minus_Listener);
            m_edit_trade_price = (EditText) findViewById(R.id.edit_trade_price);
            m_edit_trade_price.addTextChangedListener(m_edit_trade_price_watcher);
            m_button_trade_price_plus = (Button) findViewById(R.id.button_trade_price_plus);
            m_button_trade_price_plus.setOnClickListener(m_button_trade_price_plus_Listener);
            m_txt_price_diff_num = (TextView) findViewById(R.id.txt_price_diff_num);
        }

        if ((m_txt_trade_amount == null && m_button_trade_amount_minus == null
                && m_edit_trade_amount == null && m_button_trade_amount_plus == null && m_txt_amount_change_num == null)) {
            m_txt_trade_amount = (TextView) findViewById(R.id.txt_trade_amount);
            if (mViewType == 2) {
                m_txt_trade_amount.setText("卖出数量：");
            }
            m_button_trade_amount_minus = (Button) findViewById(R.id.button_trade_amount_minus);
            m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
            m_edit_trade_amount = (EditText) findViewById(R.id.edit_trade_amount);
            m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
            m_button_trade_amount_plus = (Button) findViewById(R.id.button_trade_amount_plus);
            m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);
            m_txt_amount_change_num = (TextView) findViewById(R.id.txt_amount_change_num);
        }

        if (m_spinner_trade_type == null && m_button_help == null) {

            // Selecting position 3 raises the spinner listener, which keeps m_iSel_TradeType
            // matched to this default.
            m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                     R.array.trade_style, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                m_spinner_trade_type.setAdapter(adapter);
                m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);
                m_spinner_trade_type.setSelection(3);

                m_button_help = (Button) findViewById(R.id.button_help);
                m_button_help.setOnClickListener(m_button_help_Listener);
        }

        // The commit button follows the mode: red with the buy caption for 1, green with the sell
        // caption for 2. changeBtnCommitText later replaces the caption in modify mode.
        if (m_button_commit == null && m_button_reset == null) {
            m_button_commit = (Button) findViewById(R.id.button_commit);
            m_button_commit.setOnClickListener(m_button_commit_Listener);


            if (mViewType == 1) {
                m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
                m_button_commit.setText("买  入");
            } else if (mViewType == 2) {
                m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
                m_button_commit.setText("卖  出");
            }

            m_button_reset = (Button) findViewById(R.id.button_reset);
            m_button_reset.setOnClickListener(m_button_reset_Listener);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        Log.d(TAG,"onFinishInflate" );

        // The mode is decided by subclass type before initCtrls runs, because initCtrls reads
        // mViewType for its labels and button style.
        if (this instanceof HK_TradeBuySell_BuyOrder) {
            mViewType = 1;
        } else {
            mViewType = 2;
        }

        initCtrls();

        // A freshly inflated form starts disabled unless a modify or sell-from-holding flag is
        // already set.
        if(mIsinitFromModifyOrder || mIsSellFromStock)
        {

        }
        else
        {
            disableCtrls();
        }
    }

    /**
     * In modify mode, only price and amount go back to 0, so the order's code, name and quote
     * stay. Otherwise every field, the last-price colour, the spinner (position 3) and the board
     * are reset. Both handlers call this after a new-order reply and after an error.
     */
    public void resetCtrls() {

        m_edit_trade_price.setText("0");
        m_edit_trade_amount.setText("0");

        if (mIsinitFromModifyOrder == false)
        {
            m_txt_price_diff_num.setText("0");
            m_txt_amount_change_num.setText("0");
            m_edit_code.setText("");
            m_txt_name.setText("");
            m_txt_trade_1_num.setText("0");
            m_txt_trade_2_num.setText("0");
            m_txt_price_num.setText("0");
            m_txt_price_num.setTextColor(Color.rgb(0, 73, 164));

            m_txt_usable_num.setText("0");
            m_txt_quantity_num.setText("0");
            m_txt_money_type.setText("");

            m_spinner_trade_type.setSelection(3);

            //更新五档行情
            mStockBoard.resetCtrls();
        }
    }

    /**
     * Works like resetCtrls outside modify mode but always clears everything and leaves the
     * last-price colour alone. initFromModifyOrder and initFromKeepStock call it before loading
     * new values.
     */
    public void resetAllCtrls() {

        m_edit_trade_price.setText("0");
        m_edit_trade_amount.setText("0");
        m_txt_price_diff_num.setText("0");
        m_txt_amount_change_num.setText("0");
        m_edit_code.setText("");
        m_txt_name.setText("");
        m_txt_trade_1_num.setText("0");
        m_txt_trade_2_num.setText("0");
        m_txt_price_num.setText("0");

        m_txt_usable_num.setText("0");
        m_txt_quantity_num.setText("0");
        m_txt_money_type.setText("");

        m_spinner_trade_type.setSelection(3);

        //更新五档行情
        mStockBoard.resetCtrls();
    }

    protected void autoRequestStock(String str)
    {
        // An empty code is only logged. Otherwise a progress indicator is shown, and the trade
        // connection is pointed at mHandler before the query on market 9, so the reply is
        // delivered there.
        if(str.length() <= 0)
        {
            Log.e("TAG","autoRequestStock");
        }
        else
        {
            Log.d("TAG","autoRequestStock code=" + str);
            mLoading = true;
            showProgress();

            mMyApp.mTradeNet.setMainHandler(mHandler);
            mMyApp.mTradeNet.Request_QueryStock(str, 9);
        }
    }

    /**
     * Builds a max-quantity query from the current code and price, with 1 for buy and 2 for sell
     * and -1 for the last two arguments. Integer.parseInt on the amount throws if that field is
     * not a whole number.
     */
    void sendQueryMaxNumRequest()
    {
    	Log.d(TAG,"sendQueryMaxNumRequest");
        String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
        int market = m_MarketType;
        String zqdm = m_edit_code.getText().toString();
        String wtjg = m_edit_trade_price.getText().toString();
        int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
        int mmlb = 1;
        if (mViewType == 2)
            mmlb = 2;

        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, market, zqdm,
                wtjg, mmlb, -1, -1);
    }

    protected void autoRequestMoney(String zqdm)
    {
        Log.d("TAG","autoRequestMoney");
        String gdzh;

        // Only the buy form sends a query. It passes the current price text, m_iMoneyType and the
        // spinner position, and the reply goes to mHandler. The delayed task in
        // procAutoQueryMaxNum calls this.
        if (mViewType == 1)
        {
            gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
            String price_now = m_edit_trade_price.getText().toString();
            Log.d(TAG, "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = " + price_now);
            mMyApp.mTradeNet.setMainHandler(mHandler);
            mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, m_MarketType, zqdm,
                    price_now, 1, m_iMoneyType, m_spinner_trade_type.getSelectedItemPosition());
        }


    }

    protected void sendRequest(int i) {

        // Flag 3 modifies an existing order. Any other value sends a new order on market 9, with
        // the spinner position as the order type.
        if(m_BuySell_FromWhere_flag == 3)
        {//改单
            sendChangeRequest();
        }
        else
        {
            Log.d(TAG,"SendRequest" );
            //委托买卖
            String zqdm = m_edit_code.getText().toString();
            int mmlb = 1;
            if (mViewType == 2)
                mmlb = 2;
            String wtjg = m_edit_trade_price.getText().toString();

            // Position 1 sends a price of "0" because its field holds the "-" placeholder.
            if (m_iSel_TradeType == 1) {
                wtjg = "0";
            }

            // Integer.parseInt throws on a non-numeric amount. When this runs after the commit
            // dialog, validateInput has already parsed the amount.
            int wtsl = Integer.parseInt(m_edit_trade_amount.getText()
                    .toString());

            int market = 9;

            int jypb = m_iSel_TradeType;

            mLoading = true;
            showProgress();

            mMyApp.mTradeNet.setMainHandler(mHandler);
            mMyApp.mTradeNet.Request_Entrust_HK(mmlb, zqdm, wtjg, wtsl, market, jypb);
        }
    }

    protected void sendChangeRequest() {
        Log.d(TAG,"sendChangeRequest" );

        String zqdm = m_edit_code.getText().toString();

        String wtbh = new String();

        // Searches for the order number under the key 委托编号. HashMap order is unspecified: an empty
        // key met before that entry aborts with a toast, while one met after it is never seen. If
        // the key is absent, wtbh keeps its initial value and is sent as is.
        Iterator iter = mListDetailData.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();

            if (key.length() <= 0)
            {//非法，改单不应该缺少关键信息
                Log.e(TAG,"wtbh is null!");
                Toast.makeText(mContext, "委托编号不正确！", Toast.LENGTH_SHORT).show();
                return;
            }

            if ( key.compareTo("委托编号") == 0) {
                Log.d(TAG, "wtbh = " + val);
                wtbh = val;
                break;
            }
        }

        int mmlb = 1;
        if (mViewType == 2)
            mmlb = 2;

        String wtjg = m_edit_trade_price.getText().toString();

        // As in sendRequest, position 1 sends "0" in place of the "-" placeholder.
        if (m_iSel_TradeType == 1) {
            wtjg = "0";
        }

        int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());

        Log.d(TAG, "price: " + wtjg + " qty: " + m_edit_trade_amount.getText().toString());


        mLoading = true;
        showProgress();

        mMyApp.mTradeNet.setMainHandler(mHandler);
        Log.d(TAG, "Chanege---- ZJZH = " + mMyApp.m_AccountInfo.ZJZH);

        mMyApp.mTradeNet.Request_ChangeEntrust(wtbh, zqdm, wtjg, wtsl, mmlb);
    }

    public void showBtnBack() {
        // Once the back button has been bound, later calls return at once. Parent types other than
        // 3 and 11 leave the button unbound and hidden.
        if(m_btn_Back != null)
            return;

        if (mParentViewType == 3 || mParentViewType == 11)
        {

            m_btn_Back = (Button) findViewById(R.id.button_back);
            m_btn_Back.setOnClickListener(mBtnBackListener);
            m_btn_Back.setVisibility(View.VISIBLE);
        }
    }

    public void changeBtnCommitText() {
        // The button is looked up here if initCtrls has not bound it yet, then its caption is
        // switched to the modify label.
        if (m_button_commit == null) {
            m_button_commit = (Button) findViewById(R.id.button_commit);
        }
        m_button_commit.setText("改  单");
    }

    @Override
    protected boolean procConfirmPassword(View view) {
        // The entered password is written to both the app and the account record before
        // sendRequest runs, so the request built there goes out with it.
        EditText edit = (EditText) view.findViewById(R.id.edit_password);
        mMyApp.mTradePassword = edit.getText().toString();
        mMyApp.m_AccountInfo.PassWord = edit.getText().toString();
        sendRequest(0);

        return true;
    }

    protected boolean validateInput() {
        boolean bret = true;

        // Checks run in the order code, price, amount. The first failure shows a centred toast,
        // moves focus to that field and returns false.
        String zqdm = m_edit_code.getText().toString();
        int len = zqdm.length();
        // A shorter code fails, e.g. "700" until Enter pads it to "00700".
        if (len < 5) {
            Log.e(TAG,"SendRequest->zqdm<5");
            Toast toast = Toast.makeText(mContext, "证券代码不正确！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            m_edit_code.requestFocusFromTouch();
            return false;
        }


        String wtjg = m_edit_trade_price.getText().toString();
        int ind = m_spinner_trade_type.getSelectedItemPosition();

        // Type 1 skips the price check because its price field holds "-". For other types, a
        // non-numeric price counts as 0 and shows the toast.
        if (ind != 1 && (wtjg.length() <= 0 || STD.StringToValue(wtjg) <= 0)) {
            Log.e(TAG,"SendRequest->wtjg<=0");
            Toast toast = Toast.makeText(mContext, "价格不正确！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            m_edit_trade_price.requestFocusFromTouch();
            return false;
        }

        String wtsl = m_edit_trade_amount.getText().toString();
        // An amount that is not a whole number within int range makes Integer.valueOf throw
        // NumberFormatException instead of returning false.
        if (wtsl.length() <= 0 || Integer.valueOf(wtsl) <= 0) {
            Log.e(TAG,"SendRequest->wtsl<=0");
            Toast toast = Toast.makeText(mContext, "数量不正确！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            m_edit_trade_amount.requestFocusFromTouch();
            return false;
        }

        return bret;
    }

    protected void validatePrice(String price)
    {
        // Only warns and never blocks. Null, empty and "0" are skipped. Other text must be
        // numeric, because Double.parseDouble throws on text such as "-".
        if(price == null)
            return;

        if(price.length() <= 0)
            return;

        if (price.compareToIgnoreCase("0") == 0)
            return;

        Toast toast = null;
        double dprice = Double.parseDouble(price);
        // Example: with m_price_up 1.30, a price of 1.35 shows the upper-limit toast. With
        // m_price_down at 0.0, the lower check never fires.
        if(dprice > m_price_up && m_price_up > 0 && dprice > 0)
        {
            toast = Toast.makeText(mContext, "委托价格已超过涨停价", Toast.LENGTH_SHORT);
        }
        else if(dprice < m_price_down && m_price_down > 0 && dprice > 0)
        {
            toast = Toast.makeText(mContext, "委托价格已低于跌停价", Toast.LENGTH_SHORT);
        }

        if(toast != null)
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void validateAmount(String value)
    {
        // Warns when the amount is above the number shown in m_txt_amount_max. Both texts must be
        // whole numbers or Integer.parseInt throws.
        if(value == null)
            return;

        if(value.length() <= 0)
            return;

        Toast toast = null;
        int amount = Integer.parseInt(value);
        int max = Integer.parseInt(m_txt_amount_max.getText().toString());
        if(amount > max)
        {
            toast = Toast.makeText(mContext, "下单数量已超过最大值", Toast.LENGTH_SHORT);
        }

        if(toast != null)
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /***********************初始化改单页面**************************/
    public void initFromModifyOrder() {
    	Log.d(TAG,"initFromModifyOrder" );

        // Both maps must be filled. Otherwise the method logs and leaves the form and flags
        // unchanged.
        if(mListDetailData == null || mListDetailData.size() <= 0)
        {
            Log.e(TAG,"initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
            return;
        }

        if(mListExtendData == null || mListExtendData.size() <= 0)
        {
            Log.e(TAG,"initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
            return;
        }

        // The flags are set before the code is written, so the code watcher stays quiet. The
        // explicit autoRequestStock below sends the single query.
        mIsinitFromModifyOrder = true;
        mIsSellFromStock = false;
        mIsBuyFromNewStock = false;
        mIsBuyFromHangQing = false;

        resetAllCtrls();
        changeBtnCommitText();

        // The map must hold the code key. A missing value makes the length check throw a
        // NullPointerException.
        String str = mListDetailData.get("证券代码");
        m_edit_code.setText(str);


        // 改单时不能修改代码
        m_edit_code.setEnabled(false);
        m_edit_code.setFocusable(false);
        m_edit_code.setFocusableInTouchMode(false);
        m_edit_code.clearFocus();

        if(str.length() == 5)
            autoRequestStock(str);

        str = mListDetailData.get("委托数量");
        m_edit_trade_amount.setText(str);

        // The order type comes from the 交易盘别序号 entry, and position 3 is used when that entry is
        // missing or empty. Selecting it raises the spinner listener, which leaves the price alone
        // in modify mode.
        int ind = 3;
        str = mListDetailData.get("交易盘别序号");
        if(str == null || str.length() <= 0)
        {
            Log.e(TAG,"no jypb!");
            m_spinner_trade_type.setSelection(3);

        }
        else
        {
            ind = Integer.parseInt(str);
            Log.d(TAG,"jypb = "+str);
            m_spinner_trade_type.setSelection(ind);
        }

        // Order type and help are locked, and the modify request built in sendChangeRequest
        // carries no order type.
        m_spinner_trade_type.setEnabled(false);
        m_button_help.setEnabled(false);

        enableCtrlsFromOtherPage();

        // Position 1 gets the same locked "-" price that the spinner listener applies. Other types
        // load the original price from 委托价格.
        if (ind == 1)
        {
            m_edit_trade_price.setText("-");
            m_edit_trade_price.setEnabled(false);
            m_edit_trade_price.clearFocus();
            m_edit_trade_price.setFocusable(false);

            m_edit_trade_price.setFocusableInTouchMode(false);
            m_button_trade_price_minus.setEnabled(false);
            m_button_trade_price_plus.setEnabled(false);
        }
        else
        {
            str = mListDetailData.get("委托价格");
            m_edit_trade_price.setText(str);
            m_edit_trade_price.setEnabled(true);
            m_edit_trade_price.setFocusable(true);
            m_edit_trade_price.setFocusableInTouchMode(true);

            m_button_trade_price_minus.setEnabled(true);
            m_button_trade_price_plus.setEnabled(true);
        }

    }

    /***********************初始化卖出页面**************************/
    public void initFromKeepStock()
    {
    	Log.d(TAG,"initFromKeepStock" );

        if(mListDetailData == null || mListDetailData.size() <= 0)
        {
            Log.e(TAG,"initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
            return;
        }

        // Sets sell-from-holding mode, fills the code and uses the available balance entry as the
        // amount. Because mIsSellFromStock is set, the stock reply does not replace this amount
        // with one lot.
        mIsinitFromModifyOrder = false;
        mIsSellFromStock = true;
        mIsBuyFromNewStock = false;
        mIsBuyFromHangQing = false;

        resetAllCtrls();

        String str = mListDetailData.get("证券代码");

        m_edit_code.setText(str);

        if(str.length() == 5)
            autoRequestStock(str);

        str = mListDetailData.get("可用余额");
        m_edit_trade_amount.setText(str);

        enableCtrlsFromOtherPage();
        m_spinner_trade_type.setEnabled(true);
        m_button_help.setEnabled(true);
    }

    public void initFromNewStock(String gdzh, String zqdm)
    {
    	Log.d(TAG,"initFromNewStock" );

        // Sets new-stock mode, shows the given account and code, and queries only when the code
        // has five characters. m_txt_amount_min, m_txt_amount_max and m_seek must already be
        // bound, because they are written here.
        mIsinitFromModifyOrder = false;
        mIsSellFromStock = false;
        mIsBuyFromNewStock = true;
        mIsBuyFromHangQing = false;
        mPriceFromHangQing = "";

        m_txt_account.setText(gdzh);
        m_edit_code.setText(zqdm);

        if(zqdm.length() == 5)
        autoRequestStock(zqdm);

        m_edit_trade_amount.setText("0");
        m_txt_amount_min.setText("0");
        m_txt_amount_max.setText("0");
        m_seek.setMax(0);
        m_seek.setProgress(0);

        enableCtrlsFromOtherPage();
    }

    public void initFromHangQing(String gdzh, String zqdm, String price)
    {
    	Log.d(TAG,"initFromHangQing");
        // Same as initFromNewStock but marks quote-page mode. A non-empty price argument is kept
        // in mPriceFromHangQing, and an empty or null one leaves it empty.
        mIsinitFromModifyOrder = false;
        mIsSellFromStock = false;
        mIsBuyFromNewStock = false;
        mIsBuyFromHangQing = true;
        mPriceFromHangQing = "";

        m_txt_account.setText(gdzh);
        m_edit_code.setText(zqdm);

        if(zqdm.length() == 5)
        autoRequestStock(zqdm);

        if (price != null && price.length() > 0) {
            mPriceFromHangQing = price;
        }

        m_edit_trade_amount.setText("0");
        m_txt_amount_min.setText("0");
        m_txt_amount_max.setText("0");
        m_seek.setMax(0);
        m_seek.setProgress(0);

        enableCtrlsFromOtherPage();
    }

    //**************************MessageHandler******************************//
    public View.OnClickListener mBtnBackListener;

    //TEST
    public View.OnClickListener mBtnTestListener;

    /**
     * Receives trade replies. what 200 carries a reply whose kind is chosen by arg1; 201 goes to
     * proc_MSG_RET_ERROR and resets the form; 202, 203 and 204 go to the matching base handlers.
     * Every message then also reaches super.handleMessage.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 200:
                    // Buy branch: field 31 (empty becomes "0") goes to the quantity row.
                    // GetCalcMaxBuyResult turns it, the current price and the lot into the usable
                    // amount. A "-" or non-numeric price raises NumberFormatException and shows 0.
                    if(msg.arg1 == 26)
                    {
                        refreshUI(false);
                        enableCtrls();

                        MDBF tmpdb_HK = (MDBF) msg.obj;
                        tmpdb_HK.GotoFirst();
                    	if(mViewType == 1) {
                            String str = tmpdb_HK.GetFieldValueString(31);
                            if(str == null || str.length() <= 0)
                                str = "0";

                            m_txt_quantity_num.setText(str);
                            Log.d(TAG, "Buy->Func_QueryMaxNum GML = " + str);

                            String strNowPirce = m_edit_trade_price.getText().toString();
                            if (str.length() > 0 && m_amount_change_num > 0 && strNowPirce != null && strNowPirce.length() > 0) {
                                int iValidAmount = 0;
                                try {
                                    iValidAmount = (int) mMyApp.mTestFee.GetCalcMaxBuyResult(9, Double.parseDouble(str), m_iMoneyType, Double.valueOf(strNowPirce), m_amount_change_num);
                                    m_txt_usable_num.setText(String.valueOf(iValidAmount));
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "230");
                                    m_txt_usable_num.setText("0");
                                }

                                Log.d(TAG, "Buy->Func_QueryMaxNum amout = " + m_txt_usable_num.getText().toString());
                            }
                        }
                    	else if(mViewType == 2) {
                            // Sell branch: the integer in field 23 is shown directly as the usable
                            // amount.
                            int num = tmpdb_HK.GetFieldValueINT(23);
                            m_txt_usable_num.setText(String.valueOf(num));
                            Log.d(TAG, "Sell->Func_QueryMaxNum WTSL = " + num);
                        }
                    }
                    else if(msg.arg1 == 20)
                    {//显示查询数据

                        refreshUI(false);
                        enableCtrls();
                        MDBF tmpdb = (MDBF) msg.obj;
                        tmpdb.GotoFirst();


                        tmpdb.GetFieldValueString(9);
                        tmpdb.GetFieldValueString(7);
                        tmpdb.GetFieldValueString(31);
                        // Field 25 becomes the last price, field 40 buy1 and field 50 sell1. Each
                        // is coloured against field 21.
                        String price_jinri = tmpdb.GetFieldValueString(21);
                        String stockprice = tmpdb.GetFieldValueString(25);
                        m_strNow = stockprice;

                        m_txt_price_num.setText(stockprice);
                        m_txt_price_num.setTextColor(ViewTools.getTradeColor(stockprice, price_jinri));
                        Log.d(TAG, "Hq   stockprice = " + stockprice);

                        String buy1 = tmpdb.GetFieldValueString(40);
                        m_txt_trade_1_num.setText(buy1);
                        m_str_B1 = buy1;
                        m_txt_trade_1_num.setTextColor(ViewTools.getTradeColor(buy1, price_jinri));
                        Log.d(TAG, "Hq   buy1 = " + buy1);

                        String sell1 = tmpdb.GetFieldValueString(50);
                        m_txt_trade_2_num.setText(sell1);
                        m_str_S1 = sell1;
                        m_txt_trade_2_num.setTextColor(ViewTools.getTradeColor(sell1, price_jinri));
                        Log.d(TAG, "Hq   sell1 = " + sell1);


                        // Except at position 1, a fresh order takes its price from the opposite
                        // side: a buy uses sell1 and a sell uses buy1. Modify mode keeps the
                        // order's price. Writing the price runs the price watcher, which starts
                        // the delayed quantity query.
                        int ind = m_spinner_trade_type.getSelectedItemPosition();
                        if(ind != 1)
                        {
                            if(mIsinitFromModifyOrder == false) {

                                if(mViewType == 1) {

                                    m_edit_trade_price.setText(m_txt_trade_2_num.getText().toString());

                                } else if(mViewType == 2) {

                                    m_edit_trade_price.setText(m_txt_trade_1_num.getText().toString());
                                }

                                Log.i(TAG, "trade. m_edit_trade_price = " + m_edit_trade_price.getText().toString());
                            }

                            // Shows the tick for the current price. Example: 0.50 gives 5001,
                            // which is not below 5000, so the 100000 breakpoint applies and tick
                            // 100 is shown as 0.01. Unparsable text shows 0.
                            String str = m_edit_trade_price.getText().toString();
                            if(str.length() >= 0 && (str.compareTo("-") != 0))
                            {
                                double price = 0.01;

                                try {
                                    int intPrice = (int)(Double.parseDouble(str) * 10000.0) + 1;
                                    price = getHKPriceUnit(intPrice) / 10000.0;
                                    str = String.valueOf(price);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "486");
                                    str = "0";
                                }

                                m_txt_price_diff_num.setText(str);
                                Log.d(TAG,"Hq   stockprice_diff = " + str);
                            }
                            else
                            {
                                m_txt_price_diff_num.setText("0");
                            }
                        }

                        // m_hkrights chooses the price source. With 2, the later quote reply fills
                        // the labels. With 1, these prices are kept and the board updated when the
                        // last price or buy1 is non-empty and not "0"; otherwise the board gets
                        // the delay text. Other values leave the flag as it was.
                        if (mMyApp.m_hkrights == 2)
                        {
                            m_bPriceFromTrade = false;
                        }
                        else if (mMyApp.m_hkrights == 1)
                        {
                            if ((m_strNow.length() > 0 && m_strNow.compareTo("0") != 0) || (m_str_B1.length() > 0 && m_str_B1.compareTo("0") != 0) || (m_strNow.length() > 0 && m_strNow.compareTo("0") != 0))
                            {
                                m_bPriceFromTrade = true;
                                mStockBoard.updateCtrls(tmpdb, m_bPriceFromTrade);
                            }
                            else
                            {
                                m_bPriceFromTrade = false;
                                mStockBoard.updateHKDelayText(m_bPriceFromTrade);
                            }
                        }

                        Log.d(TAG, "m_hkrights = " + mMyApp.m_hkrights + ", m_bPriceFromTrade = " + m_bPriceFromTrade + ", m_strNow=" + m_strNow + ", m_str_B1=" + m_str_B1 + ", m_str_S1=" + m_str_S1);

                        m_iMoneyType = tmpdb.GetFieldValueINT(6);
                        String moneytype = tmpdb.GetFieldValueString(15);
                        m_txt_money_type.setText(moneytype);

                        // Only a fresh order starts at one lot. Modify and sell-from-holding keep
                        // the amount they loaded.
                        int amount_change_num = tmpdb.GetFieldValueINT(35);
                        m_txt_amount_change_num.setText(String.valueOf(amount_change_num));
                        m_amount_change_num = amount_change_num;

                        if (mIsinitFromModifyOrder == false && mIsSellFromStock == false) {
                            Log.d(TAG,"msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
                            int quantity_amount = m_amount_change_num;
                            m_edit_trade_amount.setText(String.valueOf(quantity_amount));
                        }

                        // The app's next quote reply goes to mHqHandler, with a request for market
                        // 3 data on the same code, which continues the chain there.
                        mMyApp.setMainHandler(mHqHandler);
                        PublicData.STOCKINFO stocklist[] = new PublicData.STOCKINFO[1];
                        stocklist[0] = new PublicData.STOCKINFO();
                        stocklist[0].market = 3;
                        stocklist[0].code = m_edit_code.getText().toString();
                        globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, 1);
                    }
                    else if (msg.arg1 == 32) {
                        refreshUI(false);

                        // arg1 32: shows the order number from field 10, then clears the form for
                        // the next order.
                        MDBF tmpdb_Drop = (MDBF) msg.obj;

                        tmpdb_Drop.GotoFirst();


                        String str = "委托编号：" + tmpdb_Drop.GetFieldValueString(10);
                        m_dlg_1 = new AlertDialog.Builder(hostActivity().getParent())
                        .setTitle("委托成功")
                        .setMessage(str)
                        .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){ }
                        })
                        .create();

                        m_dlg_1.show();

                        resetCtrls();
                    }
                    else if (msg.arg1 == 31) {
                        refreshUI(false);

                        // arg1 31: shows the order number from field 10 after a modification. The
                        // dialog is built on the parent of mMyApp.mHK_TradeBuySellActivity, and
                        // the form is left unchanged.
                        MDBF mdbf = (MDBF) msg.obj;
                        mdbf.GotoFirst();

                        String str = "委托编号：" + mdbf.GetFieldValueString(10);
                        m_dlg_2 = new AlertDialog.Builder(mMyApp.mHK_TradeBuySellActivity.getParent())
                                .setTitle("改单成功")
                                .setMessage(str)
                                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton){ }
                                })
                                .create();

                        m_dlg_2.show();
                    }
                    else if (msg.arg1 == 28) {
                        refreshUI(false);

                        // arg1 28: shows a cancellation dialog with no message body.
                        m_dlg_3 = new AlertDialog.Builder(mMyApp.mHK_TradeBuySellActivity.getParent())
                                .setTitle("撤单成功")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton){ }
                                })
                                .create();

                        m_dlg_3.show();
                    }

                    break;
                case 201:
                	// After proc_MSG_RET_ERROR the form is reset. msg.obj must be a String here or
                	// the cast throws.
                	proc_MSG_RET_ERROR(msg);

                    resetCtrls();

                    //委托密码错误时，下次委托需弹出密码确认框
                    if (((String) msg.obj).compareTo("委托密码有误") == 0) {
                        Log.d(TAG, " PasswordFirstPopup = true");
                        mMyApp.mTradePasswordFirstPopup = true;
                    }

                    break;

                case 202:
                	proc_MSG_LOCK(msg);
                    break;
                case 204:
                	proc_MSG_DISCONNECT(msg);
                    break;
                case 203:
                	proc_MSG_TIMEOUT(msg);
                    break;
                default:
                	break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Receives the quote reply requested by the arg1 20 branch. what 100 reads the first entry of
     * mMyApp.mTradeStockList, and 102 goes to proc_MSG_RET_ERROR.
     */
    Handler mHqHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:

                   // An empty list ends the chain with a "code does not exist" prompt, and no
                   // quantity query is sent.
                   if(mMyApp.mTradeStockList.size() < 1) {
                		refreshUI(false);
                        enableCtrls();
                		MsgPrompt.showMsg(mContext, "提示", "代码不存在！");
                		break;
                	}


                	tagLocalStockData stock = mMyApp.mTradeStockList.get(0);
                	m_txt_name.setText(stock.name);
                	m_txt_name.setTextColor(Color.rgb(0, 73, 164));
                	Log.d(TAG, "Hq   stockname = " + stock.name);

                	String stockprice = "";
                	// Only when the stock reply gave no usable prices are the labels filled from
                	// this quote, formatted with the stock's pricedot and coloured against
                	// yesterday. The price defaulting repeats the arg1 20 rules.
                	if(!m_bPriceFromTrade)
                	{
                        stockprice = ViewTools.getStringByPrice(stock.now, 0, stock.pricedot);
                        m_txt_price_num.setText(stockprice);
                        m_txt_price_num.setTextColor(ViewTools.getTradeColor(stock.now, stock.yesterday));
                        Log.d(TAG, "Hq   stockprice = " + stockprice);

                        String buy1 = ViewTools.getStringByPrice(stock.buyprice10[0], 0, stock.pricedot);
                        m_txt_trade_1_num.setText(buy1);
                        m_txt_trade_1_num.setTextColor(ViewTools.getTradeColor(stock.buyprice10[0], stock.yesterday));
                        Log.d(TAG, "Hq   buy1 = " + buy1);

                        String sell1 = ViewTools.getStringByPrice(stock.sellprice10[0], 0, stock.pricedot);
                        m_txt_trade_2_num.setText(sell1);
                        m_txt_trade_2_num.setTextColor(ViewTools.getTradeColor(stock.sellprice10[0], stock.yesterday));
                        Log.d(TAG, "Hq   sell1 = " + sell1);

                        int ind = m_spinner_trade_type.getSelectedItemPosition();
                        if(ind != 1)
                        {
                            if(mIsinitFromModifyOrder == false) {

                                if(mViewType == 1) {
                                    m_edit_trade_price.setText(m_txt_trade_2_num.getText().toString());
                                } else if(mViewType == 2) {
                                    m_edit_trade_price.setText(m_txt_trade_1_num.getText().toString());
                                }

                                Log.i(TAG, "hq. m_edit_trade_price = " + m_edit_trade_price.getText().toString());
                            }


                            String str = m_edit_trade_price.getText().toString();
                            if(str.length() >= 0&& (str.compareTo("-") != 0))
                            {
                                double price = 0.01;
                                try {
                                    int intPrice = (int)(Double.parseDouble(str) * 10000.0) + 1;
                                    price = getHKPriceUnit(intPrice) / 10000.0;
                                    str = String.valueOf(price);
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, "486");
                                    str = "0";
                                }

                                m_txt_price_diff_num.setText(str);
                                Log.d(TAG,"Hq   stockprice_diff = " + str);
                            }
                            else
                            {
                                m_txt_price_diff_num.setText("0");
                            }
                        }

                        mStockBoard.updateCtrls(stock,m_bPriceFromTrade);
                    }

                    // A max-quantity query on market 9 follows in either case. A buy sends the
                    // current price with 1, and a sell sends "0" with 2. Both pass m_iMoneyType
                    // and the spinner position, and the reply goes to mHandler.
                    if(mViewType == 1) {
                        String gdzh = mMyApp.m_AccountInfo.getAccount(9);
                        String price_now = m_edit_trade_price.getText().toString();
                        Log.d(TAG, "zqdm = " + stock.code + ", gdzh = " + gdzh + ", price = " + price_now + ", moneytype = " + m_iMoneyType);
                        mMyApp.mTradeNet.setMainHandler(mHandler);
                        mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, 9, stock.code,
                                price_now, 1, m_iMoneyType, m_spinner_trade_type.getSelectedItemPosition());
                    }
                    else if (mViewType == 2) {
                        String gdzh = mMyApp.m_AccountInfo.getAccount(9);
                        Log.d(TAG, "zqdm = " + stock.code + ", gdzh = " + gdzh + ", moneytype = " + m_iMoneyType);
                        mMyApp.mTradeNet.setMainHandler(mHandler);
                        mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, 9, stock.code,
                                "0", 2, m_iMoneyType, m_spinner_trade_type.getSelectedItemPosition());
                    }

                    break;
                case 102:
                    proc_MSG_RET_ERROR(msg);
                    break;
                default: break;
            }

            super.handleMessage(msg);
        }

    };

    View.OnKeyListener m_CodeListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter pads a short numeric code with leading zeros, e.g. "700" becomes 700 and then
            // "00700". Reaching five characters lets the code watcher start the query. Full-length
            // and empty codes fall through, and non-digit text makes Integer.parseInt throw.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String str = m_edit_code.getText().toString();
                Log.d(TAG, "OnKeyListener 1, code = enter, str = " + str);
                if (str.length() >= MAX_STOCK_CODE_LENGTH)
                    return false;

                if (str.length() > 0) {
                    int val = Integer.parseInt(str);
                    str = String.valueOf(val);
                    //如果输入是数字，填满5位
                    DecimalFormat df = new DecimalFormat("00000");
                    str = df.format(val);
                    m_edit_code.setText(str);

                    Log.d(TAG, "OnKeyListener 2, code = enter, str = " + str);
                    return true;
                }
            }

            return false;
        }
    };

    /********************************液晶块/横屏相关********************************/

    void setStockBoard(HK_TradeBuySell_StockBoard view) {
        // A null board is only logged. proc_EVENT_ScreenChange then reads its layout params, so
        // callers must pass a real view.
        if (view == null) {
            Log.e(TAG, "StockBoard==null!");
        }

        mStockBoard = view;

        proc_EVENT_ScreenChange();
    }

    void updatePriceFromStockBoard(String str) {
        // A null or empty price falls back to mPriceSell1 before going through setPrice.
        if (str == null || str.length() <= 0) {
            str = mPriceSell1;
        }

        setPrice(str);
    }

    protected void proc_EVENT_ScreenChange() {
        // Splits the screen width. The board takes a third plus 10 px and the order panel the
        // rest, e.g. 1280 px gives 426 + 10 = 436 and 844. The panel is Buy_Order or Sell_Order
        // according to the mode.
        int width = mMyApp.mScreenSize.widthPixels / 3;
        Log.d(TAG, "proc_EVENT_ScreenChange: width = " + width);

        //StockBoard
        View infoView = mStockBoard;
        ViewGroup.LayoutParams params = infoView.getLayoutParams();
        params.width = width + 10;
        infoView.setLayoutParams(params);

        //RightView
        width = mMyApp.mScreenSize.widthPixels - params.width;
        if (mViewType == 1) {
            infoView = findViewById(R.id.Buy_Order);
        } else if (mViewType == 2) {
            infoView = findViewById(R.id.Sell_Order);
        }

        params = infoView.getLayoutParams();
        params.width = width;
        infoView.setLayoutParams(params);
    }

    protected void setPrice(String str) {
        Log.d("dot", "setPrice");
        int len = str.length();
        // Records the decimal count, e.g. "1.250" has its point at index 1 and length 5, so
        // m_price_dotLen becomes 3. Text without a point, or starting with one, leaves the count
        // unchanged. Either way the text goes into the price field and runs its watcher.
        int posDot = str.indexOf(".");
        Log.d("dot", "setPrice:posDot = " + posDot);
        if (posDot > 0) {
            m_price_dotLen = len - posDot - 1;
            Log.d("dot", "setPrice:m_price_dotLen = " + m_price_dotLen);

            m_edit_trade_price.setText(str);
        } else {
            m_edit_trade_price.setText(str);
        }
    }

    private int procAutoQueryMaxNum() {
        Log.w(TAG, "procAutoQueryMaxNum");

        // Debounces price edits: the previous timer is cancelled and a new task waits 1000 ms. The
        // task cancels itself on its first run, so the 1000 ms period never repeats. It runs on
        // the Timer's own thread, not the UI thread.
        if (mTimer_QueryMaxNum != null)
            mTimer_QueryMaxNum.cancel();

        mTimer_QueryMaxNum = new Timer();

        mTimer_QueryMaxNum.schedule(new TimerTask() {

            @Override
            public void run() {
                cancel();

                String str = m_edit_code.getText().toString();
                // The task only sends its request when the code has the full five characters.
                if (str.length() == MAX_STOCK_CODE_LENGTH)
                {
                    // Only the buy form queries here. The sell form's usable amount comes from the
                    // query sent by mHqHandler.
                    if (mViewType == 1)
                    {
                        autoRequestMoney(str);
                    }
                }
            }

        }, 1000, 1000);

        return 0;
    }

    /**
     * Takes a price scaled by 10000. The first breakpoint the price is below picks the tick at the
     * same index. Example: 12501 (1.25) is first below 100000 at index 3, so the tick is 100, or
     * 0.01. Negative prices get 0, and prices at or above 99950000 match nothing and also get 0.
     */
    int getHKPriceUnit(int Price) {

        int iPriceSetp = 0;

        for (int i = 0; i < priceBreakpoints.length; i++) {
            if (Price < priceBreakpoints[i]) {
                iPriceSetp = priceTickSizes[i];
                break;
            }
        }

        return iPriceSetp;
    }

    /**
     * Moves a scaled price by one tick, then floors it to a multiple of that tick. Up uses the
     * first breakpoint strictly above the price, down the first at or above it, so a price exactly
     * on a breakpoint steps down with the finer tick. A step of 0 (0 going down, or past the
     * table) returns the price unchanged.
     */
    int getHKPriceByStep(int price, boolean up) {
        int step = 0;
        if(up) {
            for(int i = 0; i < priceTickSizes.length; i++) {
                if(price < priceBreakpoints[i]) {
                    step = priceTickSizes[i];
                    price = price + step;
                    break;
                }
            }
        } else {
            for(int i = 0; i < priceBreakpoints.length; i++) {
                if(price <= priceBreakpoints[i]) {
                    step = priceTickSizes[i];
                    price = price - step;
                    break;
                }
            }
        }

        // Flooring example: 12601 / 100 = 126, times 100 = 12600.
        if(step > 0) {
            int i = price / step;
            price = i * step;
        }

        return price;
    }

    /**
     * Breakpoints and ticks pair by index and share the 1/10000 scale: below 2500 (0.25) the tick
     * is 10 (0.001), below 5000 it is 50, and so on up to 50000 below 99950000. The leading 0 pair
     * matches only negative prices, or a downward step from exactly 0.
     */
    public final int[] priceBreakpoints = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000};
    public final int[] priceTickSizes = {0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};

    /**
     * Five labels, indexes 0 to 4, the same range as the SPINNER_ constants below.
     */
    public static final String[] JYPB = {
            "限价盘",
            "竞价盘",
            "竞价限价盘",
            "增强限价盘",
            "特殊限价盘"
    };

    public final static int BUYSELL_AMOUNT_UNIT = 100;

    /**
     * Spinner positions. 1 is the type that takes no price, and 3 is the default selection used by
     * initCtrls and both resets.
     */
    public final static int SPINNER_XJP = 0;
    public final static int SPINNER_JJP = 1;
    public final static int SPINNER_JJXJP = 2;
    public final static int SPINNER_ZQXJP = 3;
    public final static int SPINNER_TBXJP = 4;
}
