/*
 * Lets the user reorder the right-hand sort columns by dragging rows, or reset them to a default
 * order. On resume it takes the FieldStyle array from the static
 * StockSortActivity2.titleStyleRight, and the adapter lists each element's text. Each real drop
 * shifts that same array in place through change and sets isChanged. The cancel button runs
 * doCompleted, which stores the column ids only when isChanged is set. The default button opens
 * dialog 1, whose confirm button rebuilds every entry, saves it, resets StockSortActivity2's sort
 * fields and goes back.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.model.FieldStyle;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.view.DraggableListView;

public  class StockSortSettingActivity2 extends BaseActivity
{
	private static final String tag = "StockSortSettingActivity2";
	
	private DraggableListView listview;
	
	private StockSortSettingAdapter adapter;
	
	/**
	 * The same array object as StockSortActivity2.titleStyleRight after onResume, so reordering it
	 * also reorders what that screen holds.
	 */
	private FieldStyle[] titleStyleRight;
	
	private Button btn_cancel;
	
	private Button btn_default;
	
	// Set when the column order has been modified
	public static boolean isChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(tag, "StockSortSettingActivity onCreate>>>>>>>>>>>>>>>>>>>>>>");
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.stocksortsetting);
		mContext = this;
		
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(listener);
		
        btn_default = (Button)findViewById(R.id.btn_default);
        btn_default.setOnClickListener(listener);
        
        listview = (DraggableListView)findViewById(R.id.listview);
        listview.setClickable(false);
        listview.setSelected(false);
        // Row drags are reported to onDrop, which is the only path that reorders the list.
        listview.setDropListener(onDrop);
	}
	
	@Override  
    protected void onResume()
    {
       	super.onResume();  
       	Log.d(tag, "StockSortSetting2Activity onResume>>>>>>>>>>>>>>>>>>>>>>");
		
       	// Not cleared here: a drop made before the screen was left must still lead to a save, and
       	// the sort screens read the flag when they resume to redraw their headers.
		
       	titleStyleRight = StockSortActivity2.titleStyleRight;
		
       	// The adapter is built on the first resume only; later resumes just redraw, and since
       	// getView reads the titleStyleRight field each time, a newly assigned array is picked up.
       	if(adapter == null)
		{
			adapter = new StockSortSettingAdapter(mContext);
			listview.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		
    }
	
	@Override  
    protected void onPause() 
    {
       	super.onPause();
    }
	
	private void doDrop(int from, int to)
	{
		// change mutates and returns the same array, so the assignment keeps the reference and
		// notifyDataSetChanged redraws the rows in their new order.
		this.titleStyleRight = change(this.titleStyleRight, from, to);
		this.adapter.notifyDataSetChanged();
	}
	
	// Saves the new order if changed and returns to the previous screen
	private void doCompleted()
	{
		if(isChanged)
		{
			save(titleStyleRight);
			StockSortActivity2.titleStyleRight = titleStyleRight;
		}
		
		mMyApp.mTabHost.Back();
	}

    private void doDefault()
    {
    	// Set so that the reset is reported in the same way as a drag.
    	isChanged = true;
    	
    	// Rebuilds each slot in place with id i+1 and the label from
    	// StockSortActivity2.titlesRight[i]; titlesRight and sortType must be at least as long as
    	// titleStyleRight. Slot 0 gets an arrow appended and yellow text, and the others get white
    	// text.
    	for(int i=0;i<titleStyleRight.length;i++)
    	{
    		if(i==0)
    		{
    			titleStyleRight[i] = new FieldStyle(i+1, StockSortActivity2.titlesRight[i]+"\u2193", 0xFFFFFF00, -10001, 18, -10001,102,Gravity.CENTER, -10001,StockSortActivity2.sortType[i] );
    		}
    		else
    		{
    			titleStyleRight[i] = new FieldStyle(i+1, StockSortActivity2.titlesRight[i], 0xFFFFFFFF, -10001, 18, -10001,102,Gravity.CENTER, -10001,StockSortActivity2.sortType[i] );
    		}
    	}
    	
    	StockSortActivity2.mTypeIndex = 1;
		
    	save(titleStyleRight);
    	StockSortActivity2.titleStyleRight = titleStyleRight;
    	
    	StockSortActivity2.bOrderFlag = true;
    	StockSortActivity2.mSortType = 1;
		
        mMyApp.mTabHost.Back();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		// Id 1 is the id passed by showDialog from the default button; any other id goes to the
		// base class.
		switch(id)
		{
		case 1:
			dialog = chooseDialog();
			break;
		default:
			dialog =  super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private AlertDialog chooseDialog()
	{
		// Not cancelable, so the dialog closes only through one of its two buttons; only the
		// positive one resets the columns.
		return new  AlertDialog.Builder(this)
		.setMessage("\u8fd8\u539f\u9ed8\u8ba4\u8bbe\u7f6e\u5417\uff1f\n")
		.setCancelable(false)
		.setPositiveButton("\u786e\u5b9a",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();	
				doDefault();
				
			}
		})
		.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		})
			.create();
	}
	
	View.OnClickListener listener = new View.OnClickListener() 
    {
    	@Override
        public void onClick(View v) 
        {
            switch(v.getId()) 
            {
	            // The cancel button still saves any pending reorder through doCompleted before
	            // going back.
	            case R.id.btn_cancel:
	            {
	            	doCompleted();
	            }
	            break;
	            case R.id.btn_default:
	            {
	            	showDialog(1);
	            }
	            break;
            }
        }
    };
    
    private DraggableListView.DropListener onDrop = new DraggableListView.DropListener() 
    {
    	@Override
        public void onDeleteClicked(int index) 
    	{

        }

    	@Override
        public void drop(int from, int to) 
    	{
        	// A drag released on its starting row is ignored, so it neither redraws nor marks the
        	// order as changed.
        	if(from != to)
    		{
        		doDrop(from,to);
        		isChanged = true;
    		}
        }
    };
    
    /**
     * Writes the column count under "COLS" and each id in display order under "ID_0", "ID_1" and
     * so on. For example, ids 2, 1, 3 give COLS=3, ID_0=2, ID_1=1, ID_2=3; commit writes them
     * synchronously.
     */
    private void save(FieldStyle[] titleStyle)
	{
		Context ctx = StockSortSettingActivity2.this;
		SharedPreferences sp = ctx.getSharedPreferences("App", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		String key = "ID_";
		 
		editor.putInt("COLS", titleStyle.length);
		 
		for (int i = 0; i < titleStyle.length; i++)
		{	
			editor.putInt(key+i, titleStyle[i].getId());
		}
		editor.commit();
	}
    
    class StockSortSettingAdapter extends BaseAdapter{
        private Context context;
        
        StockSortSettingAdapter(Context context){
            this.context = context;
        }
        
        @Override
        public int getCount(){
            return  titleStyleRight.length;
        }

        @Override
        public Object getItem(int position){
        	return titleStyleRight[position];
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
        	
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_stocksortsetting, null);
            }
            
            TextView title = (TextView)convertView.findViewById(R.id.simple_item_1);
            // Reads the activity's array directly, so the list always shows its current order.
            title.setText(titleStyleRight[position].getText());      
            
            // Every row gets a fixed height of 64 pixels.
            title.setHeight(64);
            return convertView;

        }
    }
    
    /**
     * Moves the element at from to position to and shifts the ones between by one. For [A,B,C,D],
     * from=1 and to=3 copies C,D down to [A,C,D,D] and then stores B to give [A,C,D,B]. With
     * from=3 and to=1 it copies B,C up to [A,B,B,C] and then stores D to give [A,D,B,C]. If to is
     * past the end or from is negative, the array comes back unchanged.
     */
    public FieldStyle[] change(FieldStyle[] array, int from, int to)
	{  
		if(to<array.length && from != to && from >=0)
		{
		    FieldStyle temp = array[from];
		    if(from < to)
		    {
			    System.arraycopy(array, from+1, array, from, to-from);
			    array[to] = temp;
		    }
		    else if(from > to)
		    {
			    System.arraycopy(array, to, array, to+1, from-to);
			    array[to] = temp;
		    }
		}
		return array;
	}
    
    @Override 
    public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Does not call super and reports every key as not handled by this activity.
		return false;
	}
}
