/*
 * Plain holder of two ints and three public strings, no behavior.
 */
package obnonia.qlmobile.model;

public class JCRS {

	public int lmid;
	public String lmmc;
	public String additional;

	public int lmsx;
	public String addr;

}
