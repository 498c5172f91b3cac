/*
 * Lays out a horizontal row of underlined text labels, built from a string array resource, that
 * acts as a single-choice selector. The attribute constructor stores the array resource id, and
 * onFinishInflate later turns each string into a TextView tagged with its index. One shared click
 * listener moves the highlight (larger text and the colors[0] color) from the previously chosen
 * label to the tapped one. It then reports the new index to an optional callback.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class SimpleButtonGroup extends LinearLayout {
    private Context context;
    private String[] texts;
    private TextView[] tvs;
    /**
     * Index of the highlighted label. It is read when the labels are first built and overwritten
     * on every accepted click.
     */
    private int selectedPosition = 0;
    /**
     * Index of the label currently drawn highlighted, so a click knows which label to restore to
     * colors[1] and the small size.
     */
    private int oldPosition = selectedPosition;
    OnSimpleButtonClickListener onSimpleButtonClickListener;
    /**
     * colors[0] is the text color of the selected label and colors[1] the color of every other
     * label.
     */
    private int[] colors = new int[]{-1078002, -1};
    /**
     * textSize[0] is used for unselected labels and textSize[1] for the selected one.
     */
    private int[] textSize = new int[]{12, 16};
    /**
     * When false, clicks are ignored entirely, so neither the highlight nor the callback changes.
     */
    public boolean canClick = true;

    public void setOnSimpleButtonClickListener(OnSimpleButtonClickListener onSimpleButtonClickListener) {
        this.onSimpleButtonClickListener = onSimpleButtonClickListener;
    }

    public SimpleButtonGroup(Context context) {
        super(context);
        init();
    }

    public SimpleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
        // Index 1 of the custom styleable is read as a resource id. A value of 0 means no array
        // was given, which leads to an empty row.
        arrayId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
    }

    private void init() {
        context = getContext();
        setOrientation(HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);

    }

    private int arrayId;

    /**
     * The framework calls this after XML inflation, so labels exist only for instances inflated
     * from layouts. With arrayId 0 the loop adds nothing and tvs is empty.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (arrayId != 0)
            texts = getResources().getStringArray(arrayId);
        else
            texts = new String[0];
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvs = new TextView[texts.length];
        for (int i = 0; i < texts.length; i++) {
            TextView tv = new TextView(context);
            // The tag carries the index that the click listener casts back to Integer to find the
            // chosen position.
            tv.setTag(i);
            tv.setLayoutParams(layoutParams);
            tv.setText(Html.fromHtml("<u>" + texts[i] + "</u>"));
            tv.setPadding(20, 0, 0, 0);
            if (i == selectedPosition) {
                tv.setTextColor(colors[0]);
                tv.setTextSize(textSize[1]);
            } else {
                tv.setTextColor(colors[1]);
                tv.setTextSize(textSize[0]);
            }
            tv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            tv.setOnClickListener(listener);
            tvs[i] = tv;
            addView(tv);
        }
    }

    OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!canClick)
                return;
            // The position comes from the tapped view's tag. A click on the already highlighted
            // label leaves everything untouched and fires no callback.
            selectedPosition = (Integer) v.getTag();
            if (selectedPosition != oldPosition) {
                tvs[oldPosition].setTextColor(colors[1]);
                tvs[oldPosition].setTextSize(textSize[0]);
                // Stored before restyling the tapped view so that the next click restores this
                // label.
                oldPosition = selectedPosition;
                ((TextView) v).setTextColor(colors[0]);
                ((TextView) v).setTextSize(textSize[1]);
                if (onSimpleButtonClickListener != null)
                    onSimpleButtonClickListener
                            .onSimpleButtonClickListener(selectedPosition);
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public interface OnSimpleButtonClickListener {
        void onSimpleButtonClickListener(int position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

}
