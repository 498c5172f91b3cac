/*
 * Adds an initially empty, growable cell list to Stock2; colCount is only passed on to Stock2.
 */
package obnonia.qlmobile.model;

import java.util.ArrayList;

/** 排行列表的一行：Stock2 加上按列顺序排好的单元格 list */
public class Stock extends Stock2 {

	public ArrayList<FieldStyle> list = new ArrayList<FieldStyle>();

	public Stock(int colCount) {
		super(colCount);
	}
}
