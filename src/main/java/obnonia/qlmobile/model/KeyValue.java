/*
 * Pairs an int code with its label; toString yields only the label, for display.
 */
package obnonia.qlmobile.model;

/** 下拉框选项：key 为代码，显示 value */
public class KeyValue {

	public int key;
	public String value;

	public KeyValue(int key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
