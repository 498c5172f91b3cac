/*
 * Plain holder of one int and six public strings, no behavior.
 */
package obnonia.qlmobile.model;

public class JCRS_SUB {
	public int btlb;
	public String typeName;
	public String addtional;
	public String addr;
	public String date;
	public String title;
	public String time;

}
