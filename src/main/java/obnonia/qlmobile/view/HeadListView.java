/*
 * Shows a list of NewStockHint records under a caption row, inside a vertical LinearLayout. XML
 * attributes name a string array for the captions and a row layout. onFinishInflate builds one
 * bold, equally weighted caption per string and, if a row layout is set, a ListView whose
 * SimpleListAdapter reads the outer list and ids fields. Callers supply view ids with setIds and
 * data with setList, then call notifyDataChanged; row taps reach OnRowClickListener as positions.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.model.NewStockHint;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.ViewTools;

public class HeadListView extends LinearLayout {
    private Context context;
	private int arrayId;
	private int layoutId;
    private String[] array;
	private ListView listView;
	private SimpleListAdapter adapter;
	private int[] ids;
    private ArrayList<NewStockHint> list;
	private OnRowClickListener onRowClickListener;
    public SimpleListAdapter getAdapter() {
		return adapter;
	}
	public interface OnRowClickListener{
    	void onRowClick(int row);
    }
    public HeadListView(Context context) {
    	super(context);
    	setOrientation(LinearLayout.VERTICAL);
    	context=getContext();
    }
    public void setTopSelection(){
    	listView.setSelection(0);
    }
    /**
     * Reads two resource ids from the custom styleable by index: 1 is the caption string array and
     * 2 is the row layout; 0 means the attribute is absent.
     */
    public HeadListView(Context ctxt, AttributeSet attrs) {
    	super(ctxt, attrs);
    	TypedArray ta = ctxt.obtainStyledAttributes(attrs,R.styleable.custom);
    	arrayId =ta.getResourceId(1, 0);
    	layoutId=ta.getResourceId(2, 0);
    	ta.recycle();
    	setOrientation(LinearLayout.VERTICAL);
    	context=getContext();
    }
    protected void onFinishInflate() {
    	super.onFinishInflate();
		LinearLayout head = new LinearLayout(context);
		head.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1f;
		params.topMargin = 5;
		params.bottomMargin = 5;
    	// Each caption gets weight 1 with wrap width, so the captions share the row's width
    	// equally.
    	if(arrayId!=0 ){
    		array = getResources().getStringArray(arrayId);
    		for (int i = 0; i < array.length; i++) {
    			TextView child = new TextView(context);
    			child.setText(array[i]);
    			child.setGravity(Gravity.CENTER); 
    			child.getPaint().setFakeBoldText(true);
    			child.setTextColor(0xffBEC371);
    			head.addView(child,params);
			}
    		addView(head);
    	}
    	// ids is sized from array, so a row layout needs the string array too; its entries stay 0
    	// until setIds supplies real view ids.
    	if(layoutId !=0){
    		list = new ArrayList<NewStockHint>();
			ids = new int[array.length];
			adapter=new SimpleListAdapter(context);
			listView=new ListView(context);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.list_select_bg);
			listView.setOnItemClickListener(listener);
			listView.setAdapter(adapter);
			addView(listView);
    	}
    }
    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
		this.onRowClickListener = onRowClickListener;
	}
    /**
     * Must run after onFinishInflate has created listView. The hidden text view is added to
     * listView's parent, and ListView shows it while the adapter is empty.
     */
    public void setEmptyView(){
		TextView emptyView = new TextView(context);      
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));   
		emptyView.setText(R.string.empty);   
		emptyView.setTextColor(Color.WHITE);      
		emptyView.setVisibility(View.GONE);  
		emptyView.setPadding(10, 10, 0, 0);
		((ViewGroup)listView.getParent()).addView(emptyView); 
		listView.setEmptyView(emptyView);
    }
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(onRowClickListener!=null){
				onRowClickListener.onRowClick(position);
			}
		}
	};
	/**
	 * Reads the outer list and ids on every call, so a list passed to setList is shown after the
	 * next notifyDataChanged.
	 */
	public class SimpleListAdapter extends BaseAdapter {
		Context context;
		SimpleListAdapter(Context context) {
			this.context = context;
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}
		/**
		 * The id is the position itself.
		 */
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses convertView when given. Even positions get one background drawable and odd
		 * positions the other. The first four ids must name TextViews in the row layout, filled
		 * with zqmc, code, formatted sgrq and fxjg. Every listed TextView is white when sgzt is 1
		 * and light gray otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutId,
						null);
			}
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_odd);
			} else {
				convertView.setBackgroundResource(R.drawable.shiji_bg_selector_even);
			}
			NewStockHint stock = list.get(position);
			TextView[] tv = new TextView[ids.length];
			for (int i = 0; i < tv.length; i++) {
				tv[i] = (TextView) convertView.findViewById(ids[i]);
				tv[i].setGravity(Gravity.CENTER);
				tv[i].setPadding(0, 5, 0, 5);
				if(stock.sgzt == 1){
					tv[i].setTextColor(Color.WHITE);
				}else{
					tv[i].setTextColor(Color.LTGRAY);
				}
			}
			tv[0].setText(stock.zqmc);
			tv[1].setText(stock.code);
			tv[2].setText(ViewTools.formatDate2(stock.sgrq));
			tv[3].setText(stock.fxjg);
			return convertView;
		}	
	}
	public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
	}
	public int[] getIds() {
		return ids;
	}
	public void setIds(int[] ids) {
		this.ids = ids;
	}
	public ArrayList<NewStockHint> getList() {
		return list;
	}
	public void setList(ArrayList<NewStockHint> list) {
		this.list = list;
	}
}
