/*
 * A plain mutable record with no logic: prices and rates are int, while volume, amount and the
 * order and flow totals are long.
 */
package obnonia.qlmobile.data;

/**
 * 分时数据的一个点（一分钟）；价格为 1/10000 元，量为股，额为分。
 */
public class tagLocalTrendData {
	public int now;
	public int average;
	public int lb;
	public long volume;
	public long amount;
	public long WBZL;				// 委买总量
	public long WSZL;				// 委卖总量
	public int LJZLDX;				// 累计主力大单
	public int BUY_CASH_SPEED;
	public int SELL_CASH_SPEED;
	public long ZLZJL;				// 主力资金流
	public short HLZ;
}
