/*
 * Holds one deal record as plain ints; the five-argument constructor stores ennature in cjbs and
 * hms in time_hms.
 */
package obnonia.qlmobile.data;

public class tagLocalDealData{
	public tagLocalDealData(){};
	public tagLocalDealData(int _price,int volume,int inoutflag,int ennature,int hms){
		this.price = _price;
		this.volume = volume;
		this.inoutflag = inoutflag;
		this.cjbs = ennature;
		this.time_hms = hms; 
	}
	
	public int price;
	public int volume;
	public int inoutflag;
	public int cjbs;
	public int time_hms;
}
