/*
 * Mutable message record; its text fields start empty rather than null.
 */
package obnonia.qlmobile.model;

/** 客服中心一条消息；direction 1 为提问，0 为回复 */
public class ChatMessage {

	public int direction;
	public String title = "";
	public String content = "";
	public String dateTime = "";

	public int getDirection() {
		return direction;
	}
}
