/*
 * Holds one K-line bar and two nested record types, one for moving-average output and one for
 * ex-rights events. Clear zeroes every field of a bar and Copy copies every field from another
 * bar, so bar objects can be reset or overwritten in place; both methods must list any field added
 * to the class. tagWeightData.isQXDate is true when any of its five amounts is non-zero.
 */
package obnonia.qlmobile.data;

/**
 * K线数据的一根；价格为 1/10000 元。qxIndex 是 weightData 中除权信息的序号加 1，0 表示无除权。
 */
public class tagLocalKLineData {
	public int qldate;
	public int date;
	public int time;
	public int open;
	public int high;
	public int low;
	public int close;
	public long volume;
	public long amount;
	public int ZLCC;
	public int ZLHYD;
	public int MMQ;
	public int ZLDX;
	public int qxIndex;

	public void Clear(){
		qldate = date = time = 0;
		open = high = low = close = 0;
		volume = amount = 0;
		ZLCC = ZLHYD = MMQ = ZLDX = 0;
		qxIndex = 0;
	}

	public void Copy(tagLocalKLineData src){
		qldate = src.qldate;
		date = src.date;
		time = src.time;
		open = src.open;
		high = src.high;
		low = src.low;
		close = src.close;
		volume = src.volume;
		amount = src.amount;
		ZLCC = src.ZLCC;
		ZLHYD = src.ZLHYD;
		MMQ = src.MMQ;
		ZLDX = src.ZLDX;
		qxIndex = src.qxIndex;
	}

	/** 均线：参数、颜色和每根K线的均值（最多 400 根） */
	public static class tagKAverageInfo {
		public int para;
		public int color;
		public int[] data = new int[400];
	}

	/** 除权信息：送股、配股、配股价、红利、转增（见 AnalyFunc 的比例） */
	public static class tagWeightData {
		public int date;
		public int SGS;
		public int PDS;
		public int PGJ;
		public int HL;
		public int ZZGS;

		public boolean isQXDate(){
			return SGS != 0 || PDS != 0 || PGJ != 0 || HL != 0 || ZZGS != 0;
		}
	}
}
