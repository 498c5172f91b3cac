/*
 * Is a LinearLayout that, once inflated from XML, fills itself with a title row and a content
 * container from R.layout.accordion. It styles them from the attributes read in the two-argument
 * constructor: text, text color, title and content backgrounds, and optional layouts for the
 * title's right side and the container. A click on the title goes to the registered
 * OnTitleCilckListener, but a click handler is attached only when the text attribute was given.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.tablet.csco.R;

public class Accordion extends LinearLayout {
	private CharSequence text;
	private int textColor;
	private TextView title;
	private LinearLayout container;
	private LinearLayout title_right;
	private OnTitleCilckListener onTitleCilckListener;
	private int drawable;
	private int layout;
	private int layoutTitleRight;
	private int contentDrawable;
	public Accordion(Context context) {
		super(context);		
	}
	
	public CharSequence getText() {
		return text;
	}
	
	public Accordion(Context context , AttributeSet attrs) {
		super(context, attrs);
		// Attribute indexes 0 to 5 follow the order of R.styleable.accordion. A default of 0 marks
		// an attribute as absent, and onFinishInflate skips any value that is 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.accordion);
		text = a.getText(0);
		textColor = a.getColor(1 ,0);
		layout = a.getResourceId(4 ,0);
		layoutTitleRight = a.getResourceId(5 ,0);
		drawable = a.getResourceId(2, 0);
		contentDrawable  = a.getResourceId(3, 0);
		
		a.recycle();
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates into this view, so the title and container found next are children of this
		// view; the layout must define ids title, container and title_right.
		LayoutInflater.from(getContext()).inflate(R.layout.accordion, this);
		title = (TextView)findViewById(R.id.title);
		container = (LinearLayout)findViewById(R.id.container);
		title_right = (LinearLayout)findViewById(R.id.title_right);
		if(text != null) {
			title.setText(text);
			// The listener is read at click time, so setOnTitleCilckListener may be called before
			// or after inflation.
			title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onTitleCilckListener != null) {
						onTitleCilckListener.onTitleClick(Accordion.this);						
					}
				}
			});
		}
		
		// A color of 0 counts as not set, so a fully transparent color cannot be applied this way.
		if(textColor != 0) {
			title.setTextColor(textColor);		
		}
		
		if(drawable != 0){
			title.setBackgroundResource(drawable);
		}
		
		if(contentDrawable != 0) {
			container.setBackgroundResource(contentDrawable);
		}
		
		if(layoutTitleRight != 0){
			// Inflated with no parent, so the layout_ attributes on the inflated layout's root are
			// not applied when it is added.
			View child = LayoutInflater.from(getContext()).inflate(layoutTitleRight, null);
			title_right.addView(child);	
		}
		
		if(layout != 0){
			View child = LayoutInflater.from(getContext()).inflate(layout, null);
			container.addView(child);
		}
		
		
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setOnTitleCilckListener(OnTitleCilckListener onTitleCilckListener) {
		this.onTitleCilckListener = onTitleCilckListener;
	}
	
	public interface OnTitleCilckListener {
		void onTitleClick(View accordion);
	}
}
