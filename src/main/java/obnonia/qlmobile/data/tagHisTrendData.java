/*
 * Holds one batch of trend points with its date, request code and yesterday/high/low values;
 * points are read by index, and resetTrendData empties the list for refilling.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

/**
 * 每次请求 市场/个股 的 分时成交，组成的实体信息
 * 
 */
public class tagHisTrendData {
	public ArrayList<tagLocalTrendData> trenddata = new ArrayList<tagLocalTrendData>();
	public int date;
	public int requestCode;
	public int yesterday;
	public int high;
	public int low;
	public int getTrendNum(){
		return trenddata.size();
	}
	/**
	 * Returns null instead of throwing for an index below 0 or at or past the size.
	 */
	public tagLocalTrendData getTrendData(int index){
		if(index<trenddata.size()&&index>=0)
			return trenddata.get(index);
		else
			return null;
	}
	public void resetTrendData(){
		this.trenddata.clear();
	}
}
