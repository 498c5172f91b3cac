/*
 * Adapts a list of News items into rows in one of two styles. LIST_F10 hides the first text,
 * centers field_1 at size 18 in a fixed-height row and shows the star icon. LIST_RADAR shows
 * field_0 above field_1 and hides the icon. The constructor also adds a "no news" footer to the
 * list, which stays until removeListNull takes it off.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.model.News;
import obnonia.qlmobile.tablet.csco.R;

public class RadarDetailAdapter extends BaseAdapter {

	private ArrayList<News> models;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedItem is called.
	 */
	private int selectedItem;
	public static final int LIST_F10 = 0;
	public static final int LIST_RADAR = 1;
	private int viewtype = LIST_F10;
	
	private Context context;
	private ListView listView;
	private View listNullText;
	
	public RadarDetailAdapter(Context context, ArrayList<News> models, int type, ListView listview) {
		this.context = context;
		this.models = models;
		this.viewtype = type;
		this.listView = listview;
		// Adds the footer during construction, before this adapter can be passed to setAdapter;
		// older Android releases only accepted footers added before setAdapter.
		showListNull();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public ArrayList<News> getModels() {
		return models;
	}

	/**
	 * Swaps only the list reference; rows change after notifyDataSetChanged.
	 */
	public void setModels(ArrayList<News> models) {
		this.models = models;
	}

	public int getCount() {
		return models.size();
	}

	public Object getItem(int index) {
		return models.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_simple_list_item_2_for_news, null);
		}
		ImageView iv = (ImageView)convertView.findViewById(R.id.item_star);
		TextView[] tv = { (TextView) convertView.findViewById(R.id.simple_item_0), (TextView) convertView.findViewById(R.id.simple_item_1) };
		tv[1].setText(models.get(position).getField_1());
		// F10 rows get explicit layout params whose height comes from the f10_listitem_h
		// dimension, which gives every row the same height.
		if (viewtype == LIST_F10) {
			tv[0].setVisibility(View.GONE);
			tv[1].setTextSize(18);
			tv[1].setGravity(Gravity.CENTER);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			params.height = (int)convertView.getResources().getDimension(R.dimen.f10_listitem_h);
			convertView.setLayoutParams(params);
			iv.setVisibility(View.VISIBLE);
		}
		
		// Radar rows change only visibility and text, keeping the layout's own height and text
		// style.
		if (viewtype == LIST_RADAR) {
			tv[0].setVisibility(View.VISIBLE);		
			tv[0].setText(models.get(position).getField_0());	
			iv.setVisibility(View.GONE);
		}		
		
		// Stores field_3 as the tag of the second text view, so code holding the row view can read
		// it without the adapter.
		tv[1].setTag(models.get(position).getField_3());
		// Each row resets its background because recycled views may have been the selected row.
		if (position == selectedItem)
			convertView.setBackgroundResource(R.drawable.bg_newslist_h);
		else
			convertView.setBackgroundResource(R.drawable.selector_news_list);

		return convertView;
	}
	
	public void showListNull(){
        // Each call inflates a new footer and points listNullText at it.
        listNullText = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_simple_list_item_null, null);
        listNullText.setBackgroundResource(R.drawable.selector_news_list);
        ((TextView)listNullText.findViewById(R.id.list_text_null)).setText("暂无资讯信息");
        listView.addFooterView(listNullText);
    }
    
    public void removeListNull(){
        // The null check turns repeated calls into no-ops after the first removal.
        if(listNullText != null){
            listView.removeFooterView(listNullText);
            listNullText = null;
        }
    }
}
