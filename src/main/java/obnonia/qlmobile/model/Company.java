/*
 * Holds two public strings; toString returns jjgsmc alone, possibly null.
 */
package obnonia.qlmobile.model;

public class Company {

	public String jjgsmc;
	public String jjgsdm;

	@Override
	public String toString() {
		return jjgsmc;
	}

}
