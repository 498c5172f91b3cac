/*
 * Stores its six constructor strings in one private array in argument order; getField_0 to
 * getField_5 return them by that index, and nothing replaces them afterwards.
 */
package obnonia.qlmobile.model;

/** 首页一页并排显示的两条资讯 */
public class TwoNews {

	private String[] fields;

	public TwoNews(String field_0, String field_1, String field_2, String field_3, String field_4, String field_5) {
		fields = new String[] { field_0, field_1, field_2, field_3, field_4, field_5 };
	}

	public String getField_0() {
		return fields[0];
	}

	public String getField_1() {
		return fields[1];
	}

	public String getField_2() {
		return fields[2];
	}

	public String getField_3() {
		return fields[3];
	}

	public String getField_4() {
		return fields[4];
	}

	public String getField_5() {
		return fields[5];
	}
}
