/*
 * Mutable record; the string fields start empty and the numeric fields start at 0.
 */
package obnonia.qlmobile.nettest;

/** 一个服务器地址及其测速结果（time 为毫秒，失败或超时为很大的值） */
public class ServerAddr {
	public String address = "";
	public int port;
	public String name = "";
	public int permission;	// 1 排在前面
	public long time;
	public int lastDate;	// yyyyMMdd
}
