/*
 * Shows one stock's name, code, latest price, change amount and change rate, plus an arrow image
 * and add/delete, previous and next buttons. onFinishInflate looks up the child views by id, so
 * the layout must provide them before updateData or updateAddDel is called. updateData formats and
 * colors the figures through ViewTools. Button clicks are forwarded to the registered
 * ViewEventListener as one of four event codes, together with this panel.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

public class StockNamePanel extends RelativeLayout {


    private final static String TAG="StockNamePanel";

    private TextView mStockName;
    private TextView mStockCode;
    private TextView mPriceNow;
    private TextView mPriceZD;
    private TextView mPriceRate;
    private ImageView mImageZD;
    private Button mBtnAdd;
    private Button mBtnPrev;
    private Button mBtnNext;

    /**
     * Whether the shown stock is in the user's own list. It decides whether the add button sends
     * STOCK_ADD or STOCK_DEL and which background that button shows.
     */
    private boolean mIsSelfStock;

    /**
     * Event codes passed to ViewEventListener.onViewEvent together with this panel as the source
     * view.
     */
    public final static int STOCK_ADD = 110;
    public final static int STOCK_DEL = 111;
    public final static int STOCK_PREV = 112;
    public final static int STOCK_NEXT = 113;

    private ViewEventListener onEventListener;

    public StockNamePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StockNamePanel(Context context) {
        super(context);
        initView();
    }

    public void setViewEventListener(ViewEventListener l) {
        onEventListener = l;
    }

    private OnClickListener onBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The add button toggles meaning: with mIsSelfStock true it asks for deletion,
            // otherwise for adding.
            if (v == mBtnAdd) {
                if (mIsSelfStock) {
                    onEventListener.onViewEvent(StockNamePanel.this, STOCK_DEL);
                } else {
                    onEventListener.onViewEvent(StockNamePanel.this, STOCK_ADD);
                }
            } else if (v == mBtnPrev) {
                onEventListener.onViewEvent(StockNamePanel.this, STOCK_PREV);
            } else if (v == mBtnNext) {
                onEventListener.onViewEvent(StockNamePanel.this, STOCK_NEXT);
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mStockName = (TextView) findViewById(R.id.name);
        mStockCode = (TextView) findViewById(R.id.code);
        mPriceNow = (TextView) findViewById(R.id.price_now);
        mPriceZD = (TextView) findViewById(R.id.up_down_price);
        mPriceRate = (TextView) findViewById(R.id.up_down_rate);
        Paint paint = new Paint();
        float fotnSize = getResources().getDimension(R.dimen.font_small);
        paint.setTextSize(fotnSize);
        // The change-amount field is fixed to the width of the sample text "123.45" at the small
        // font size, so its column does not shift as values change.
        int width = (int) paint.measureText("123.45");
        ViewGroup.LayoutParams layoutParams = mPriceZD.getLayoutParams();
        layoutParams.width = width;
        mPriceZD.setLayoutParams(layoutParams);
        mImageZD = (ImageView) findViewById(R.id.image_up_down);
        mBtnAdd = (Button) findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(onBtnListener);
        mBtnPrev = (Button) findViewById(R.id.btn_prev);
        mBtnPrev.setOnClickListener(onBtnListener);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(onBtnListener);
    }

    private void initView() {

    }

    public void updateData(tagLocalStockData data) {
        mStockName.setText(data.name);
        mStockCode.setText(data.code);
        String temp = ViewTools.getStringByPrice(data.now, data.now,data.pricedot);
        mPriceNow.setText(temp);
        mPriceNow.setTextColor(ViewTools.getColor(data.now, data.yesterday));
        int pricedot = data.pricedot;
        // The change divided by 10000 picks how many decimals to show. For example, zd 1,500,000
        // gives 150, above 99, so one decimal is used; -150,000 gives -15, below -9, so two are
        // used. Any other value keeps data.pricedot.
        int zd = data.zd/10000;
        if (zd > 99 || zd < -99) {
            pricedot = 1;
        }
        else if(zd < -9)
        {
            pricedot = 2;
        }
        temp = ViewTools.getStringByPrice(data.zd, data.now, pricedot);
        mPriceZD.setText(temp);
        // Both change fields take their color from ViewTools.getColor on data.zd. The arrow image
        // below follows the sign of the same value: up for positive, down for negative, equal for
        // zero.
        mPriceZD.setTextColor(ViewTools.getColor(data.zd));
        temp = ViewTools.getZDF(data.zdf, data.now, true, true);
        mPriceRate.setText(temp);
        mPriceRate.setTextColor(ViewTools.getColor(data.zd));
        if (data.zd > 0) {
            mImageZD.setImageResource(R.drawable.red_up);
        } else if (data.zd < 0) {
            mImageZD.setImageResource(R.drawable.green_down);
        } else {
            mImageZD.setImageResource(R.drawable.equal);
        }
    }

    public void updateAddDel(boolean selfFlag) {
        // The background is only swapped when the flag actually changes. Since mIsSelfStock starts
        // false, a first call with false changes nothing and the layout's own background stays.
        if(mIsSelfStock!=selfFlag ){
            if (selfFlag) {
                mBtnAdd.setBackgroundResource(R.drawable.button_del);
            } else {
                mBtnAdd.setBackgroundResource(R.drawable.button_add);
            }
            mIsSelfStock = selfFlag;
        }
    }
}
