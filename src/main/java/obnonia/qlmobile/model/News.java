/*
 * Immutable news entry filled once by the constructor; getField_0 to getField_4 return, in
 * constructor order, the time, title, content, addition and type id, so callers bind by position.
 */
package obnonia.qlmobile.model;

/** 资讯条目：时间、标题、内容、附加信息、类别 */
public class News {

	private String dateTime;
	private String title;
	private String content;
	private String addition;
	private int typeId;

	public News(String dateTime, String title, String content, String addition, int typeId) {
		this.dateTime = dateTime;
		this.title = title;
		this.content = content;
		this.addition = addition;
		this.typeId = typeId;
	}

	public String getField_0() {
		return dateTime;
	}

	public String getField_1() {
		return title;
	}

	public String getField_2() {
		return content;
	}

	public String getField_3() {
		return addition;
	}

	public int getField_4() {
		return typeId;
	}
}
