/*
 * Holds one security's quote snapshot, ten-level order book, buy and sell queues, fundamentals,
 * money-flow figures, intraday trend points, five slots of historical trend and ex-rights records.
 * HQ_FIELD_FUNC_PRICE multiplies the price fields named in a list of field ids by getPriceTimes,
 * and HQ_FIELD_FUNC_UPDATE copies the data for one field id from another object into this one.
 * copy makes a deep copy of arrays and trend lists, and clear resets by copying from a fresh
 * object. The time helpers turn clock times into minute offsets within the sessions in tradetime
 * and back again.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

import obnonia.qlmobile.data.tagLocalKLineData.tagWeightData;
import obnonia.qlmobile.net.globalNetProcess;

/**
 * 一只股票的行情、分时与除权数据。字段与 CMobileProt.HQ_FIELD_FUNC 的行情字段一一对应；
 * 价格为 1/10000 元（收到的价格乘以 getPriceTimes()），量为股，额为分，unit 为每手股数。
 */
public class tagLocalStockData {
	public byte market;
	public String code = "";
	public String name = "";
	public byte zqlb;
	/**
	 * The default of 2 makes getPriceTimes return 100.
	 */
	public byte pricedot = 2;
	public int unit;
	public byte ldflag;
	public byte mmpflag;

	public int yesterday, open, high, low, now;
	public long volume, amount, realvol;
	public int lb, hsl, syl, zd, average;
	public int hqdate;						// yyyymmdd
	public int hqtime;						// hhmmss
	public int hqtime_date, hqtime_time;
	public int zdf, zhenfu, sjl, zf5, cjbs;

	/**
	 * The default two sessions fill the first two pairs; the third pair stays 0,0, and the time
	 * helpers skip any pair whose end is not after its start. Those helpers walk the whole array
	 * and never read tradetimenum.
	 */
	public byte tradetimenum = 2;
	public int[] tradetime = {930, 1130, 1300, 1500, 0, 0};	// 交易时段 hhmm，开始/结束成对

	public int index_wb;
	public long index_wc;
	public int index_up, index_same, index_down;
	public int qrd;
	public short hlz;
	public long bvolume1, svolume1, involume1, out;

	public int upprice, downprice;
	public int[] buyprice10 = new int[10];
	public long[] buyvolume10 = new long[10];
	public int[] sellprice10 = new int[10];
	public long[] sellvolume10 = new long[10];
	public int vbuyprice, vsellprice;
	public long vbuyvolume, vsellvolume;
	public int price_buy, totalvol_buy, volrecord_buy;
	public short volcount_buy;
	/**
	 * Starts as an empty array, not null, because copy and HQ_FIELD_FUNC_UPDATE clone it.
	 */
	public short[] vol_buy = new short[0];
	public int price_sell, totalvol_sell, volrecord_sell;
	public short volcount_sell;
	public short[] vol_sell = new short[0];

	public long ltgb, volrate, zgb, ltsz, zsz, ltbg, zysr, zlr, zzc;
	public int ycmgsy, mgjzc, zzcsyl, zcfzl, zxmgsy;

	public long BuyAvr5, SellAvr5;
	public int MMQ, ZLZJ, RZJ5, RZJ10, RZJ20;
	public byte RNH10;
	public short ZLLH;
	public long MainBuyAmount, MainSellAmount, MainBuyVolume, MainSellVolume;
	public int maincc;

	public long radar_node;
	public String radar_title = "";

	public ArrayList<tagLocalTrendData> trendData = new ArrayList<tagLocalTrendData>();
	public int hisDays;
	/**
	 * All five slots are filled in the constructor; resetHisTrendData zeroes hisDays, which is the
	 * count getHisTrendNum reports.
	 */
	public tagHisTrendData[] hisTrendData = new tagHisTrendData[5];
	public ArrayList<tagWeightData> weightData = new ArrayList<tagWeightData>();

	public tagLocalStockData(){
		// Filling every slot lets copy and resetHisTrendData dereference each one without null
		// checks.
		for (int i = 0; i < hisTrendData.length; i++)
			hisTrendData[i] = new tagHisTrendData();
	}

	public boolean IsIndex(){
		return globalNetProcess.IsIndex(market, zqlb);
	}

	/** 价格倍数：把 pricedot 位小数的价格换成 1/10000 元 */
	public int getPriceTimes(){
		// Example: with pricedot 2, a received 1234 (12.34) times 100 is 123400, which is 12.34 in
		// 1/10000 units; a pricedot outside 0..4 also gives 100.
		int times[] = {10000, 1000, 100, 10, 1};
		if (pricedot >= 0 && pricedot < times.length)
			return times[pricedot];
		return 100;
	}

	/** 把刚收到的字段（data[off..off+num) 的字段号）中的价格换成 1/10000 元；均价(18)已是该单位 */
	public void HQ_FIELD_FUNC_PRICE(byte[] data, int off, int num){
		// Uses pricedot as it stands when called, so the decimal-places field must already be set;
		// calling twice on the same data scales it twice.
		int t = getPriceTimes();
		for (int i = 0; i < num; i++){
			// Field ids not listed, such as 18 (average), are left unscaled.
			switch (data[off+i]){
			case 1: yesterday *= t; break;
			case 2: open *= t; break;
			case 3: high *= t; break;
			case 4: low *= t; break;
			case 5: now *= t; break;
			case 17: zd *= t; break;
			case 70: upprice *= t; break;
			case 71: downprice *= t; break;
			case 72: buyprice10[0] *= t; break;
			case 73: sellprice10[0] *= t; break;
			case 74: case 76:
				// Field 74 scales five buy and five sell levels, field 76 all ten.
				for (int j = 0; j < (data[off+i] == 74 ? 5 : 10); j++){
					buyprice10[j] *= t;
					sellprice10[j] *= t;
				}
				break;
			case 77: vbuyprice *= t; vsellprice *= t; break;
			case 78: price_buy *= t; price_sell *= t; break;
			}
		}
	}

	/** 从 src 复制字段号 fid 对应的数据 */
	public void HQ_FIELD_FUNC_UPDATE(tagLocalStockData s, byte fid){
		// fid is a signed byte, so ids above 127 show up as negatives: -125 is 131 read unsigned,
		// -124 is 132 and -56 is 200.
		switch (fid){
		case -125: radar_node = s.radar_node; break;
		case -124: radar_title = s.radar_title; break;
		case -56: maincc = s.maincc; break;
		case 1: yesterday = s.yesterday; break;
		case 2: open = s.open; break;
		case 3: high = s.high; break;
		case 4: low = s.low; break;
		case 5: now = s.now; break;
		case 6: volume = s.volume; break;
		case 7: amount = s.amount; break;
		case 8: realvol = s.realvol; break;
		case 9: market = s.market; break;
		case 10: code = s.code; break;
		case 11: zqlb = s.zqlb; break;
		case 12: name = s.name; break;
		case 13: ldflag = s.ldflag; break;
		case 14: lb = s.lb; break;
		case 15: hsl = s.hsl; break;
		case 16: syl = s.syl; break;
		case 17: zd = s.zd; break;
		case 18: average = s.average; break;
		// Field 19 carries pricedot and unit together, so both are copied.
		case 19: pricedot = s.pricedot; unit = s.unit; break;
		// Cloned so the two objects never share a session array.
		case 20: tradetimenum = s.tradetimenum; tradetime = s.tradetime.clone(); break;
		case 21: hqdate = s.hqdate; hqtime = s.hqtime; break;
		case 23: zdf = s.zdf; break;
		case 24: zhenfu = s.zhenfu; break;
		case 25: sjl = s.sjl; break;
		case 26: zf5 = s.zf5; break;
		case 27: mmpflag = s.mmpflag; break;
		case 28: cjbs = s.cjbs; break;
		case 29: hqtime_date = s.hqtime_date; hqtime_time = s.hqtime_time; break;
		case 40: index_wb = s.index_wb; break;
		case 41: index_wc = s.index_wc; break;
		case 42: index_up = s.index_up; break;
		case 43: index_same = s.index_same; break;
		case 44: index_down = s.index_down; break;
		case 46: qrd = s.qrd; break;
		case 47: hlz = s.hlz; break;
		case 60: bvolume1 = s.bvolume1; break;
		case 61: svolume1 = s.svolume1; break;
		case 62: involume1 = s.involume1; break;
		case 70: upprice = s.upprice; break;
		case 71: downprice = s.downprice; break;
		case 72: buyprice10[0] = s.buyprice10[0]; break;
		case 73: sellprice10[0] = s.sellprice10[0]; break;
		case 74: case 76:
			// Field 74 copies prices and volumes for five levels on each side, 76 for all ten; the
			// remaining levels are left unchanged.
			int n = fid == 74 ? 5 : 10;
			System.arraycopy(s.buyprice10, 0, buyprice10, 0, n);
			System.arraycopy(s.buyvolume10, 0, buyvolume10, 0, n);
			System.arraycopy(s.sellprice10, 0, sellprice10, 0, n);
			System.arraycopy(s.sellvolume10, 0, sellvolume10, 0, n);
			break;
		case 75: out = s.out; break;
		case 77:
			vbuyprice = s.vbuyprice; vbuyvolume = s.vbuyvolume;
			vsellprice = s.vsellprice; vsellvolume = s.vsellvolume;
			break;
		case 78:
			price_buy = s.price_buy; totalvol_buy = s.totalvol_buy; volrecord_buy = s.volrecord_buy;
			// The queue arrays are cloned so later changes to s do not reach this object.
			volcount_buy = s.volcount_buy; vol_buy = s.vol_buy.clone();
			price_sell = s.price_sell; totalvol_sell = s.totalvol_sell; volrecord_sell = s.volrecord_sell;
			volcount_sell = s.volcount_sell; vol_sell = s.vol_sell.clone();
			break;
		case 80: ltgb = s.ltgb; break;
		case 81: ycmgsy = s.ycmgsy; break;
		case 82: volrate = s.volrate; break;
		case 83: zgb = s.zgb; break;
		case 84: ltsz = s.ltsz; break;
		case 85: zsz = s.zsz; break;
		case 86: ltbg = s.ltbg; break;
		case 87: mgjzc = s.mgjzc; break;
		case 88: zzcsyl = s.zzcsyl; break;
		case 89: zcfzl = s.zcfzl; break;
		case 90: zysr = s.zysr; break;
		case 91: zlr = s.zlr; break;
		case 92: zzc = s.zzc; break;
		case 93: zxmgsy = s.zxmgsy; break;
		case 99: BuyAvr5 = s.BuyAvr5; break;
		case 100: SellAvr5 = s.SellAvr5; break;
		case 101: MMQ = s.MMQ; break;
		case 102: ZLZJ = s.ZLZJ; break;
		case 103: RZJ5 = s.RZJ5; break;
		case 104: RZJ10 = s.RZJ10; break;
		case 105: RZJ20 = s.RZJ20; break;
		case 106: RNH10 = s.RNH10; break;
		case 107: ZLLH = s.ZLLH; break;
		case 108: MainBuyAmount = s.MainBuyAmount; MainSellAmount = s.MainSellAmount; break;
		case 109: MainBuyVolume = s.MainBuyVolume; MainSellVolume = s.MainSellVolume; break;
		}
	}

	/** this ← s，数组与分时数据都复制一份，不与 s 共用 */
	public void copy(tagLocalStockData s){
		if (s == this) return;
		// Strings are shared with s, which is harmless since they are immutable.
		market = s.market; code = s.code; name = s.name; zqlb = s.zqlb;
		pricedot = s.pricedot; unit = s.unit; ldflag = s.ldflag; mmpflag = s.mmpflag;
		yesterday = s.yesterday; open = s.open; high = s.high; low = s.low; now = s.now;
		volume = s.volume; amount = s.amount; realvol = s.realvol;
		lb = s.lb; hsl = s.hsl; syl = s.syl; zd = s.zd; average = s.average;
		hqdate = s.hqdate; hqtime = s.hqtime; hqtime_date = s.hqtime_date; hqtime_time = s.hqtime_time;
		zdf = s.zdf; zhenfu = s.zhenfu; sjl = s.sjl; zf5 = s.zf5; cjbs = s.cjbs;
		tradetimenum = s.tradetimenum; tradetime = s.tradetime.clone();
		index_wb = s.index_wb; index_wc = s.index_wc;
		index_up = s.index_up; index_same = s.index_same; index_down = s.index_down;
		qrd = s.qrd; hlz = s.hlz;
		bvolume1 = s.bvolume1; svolume1 = s.svolume1; involume1 = s.involume1; out = s.out;
		upprice = s.upprice; downprice = s.downprice;
		buyprice10 = s.buyprice10.clone(); buyvolume10 = s.buyvolume10.clone();
		sellprice10 = s.sellprice10.clone(); sellvolume10 = s.sellvolume10.clone();
		vbuyprice = s.vbuyprice; vsellprice = s.vsellprice;
		vbuyvolume = s.vbuyvolume; vsellvolume = s.vsellvolume;
		price_buy = s.price_buy; totalvol_buy = s.totalvol_buy; volrecord_buy = s.volrecord_buy;
		volcount_buy = s.volcount_buy; vol_buy = s.vol_buy.clone();
		price_sell = s.price_sell; totalvol_sell = s.totalvol_sell; volrecord_sell = s.volrecord_sell;
		volcount_sell = s.volcount_sell; vol_sell = s.vol_sell.clone();
		ltgb = s.ltgb; volrate = s.volrate; zgb = s.zgb; ltsz = s.ltsz; zsz = s.zsz;
		ltbg = s.ltbg; zysr = s.zysr; zlr = s.zlr; zzc = s.zzc;
		ycmgsy = s.ycmgsy; mgjzc = s.mgjzc; zzcsyl = s.zzcsyl; zcfzl = s.zcfzl; zxmgsy = s.zxmgsy;
		BuyAvr5 = s.BuyAvr5; SellAvr5 = s.SellAvr5;
		MMQ = s.MMQ; ZLZJ = s.ZLZJ; RZJ5 = s.RZJ5; RZJ10 = s.RZJ10; RZJ20 = s.RZJ20;
		RNH10 = s.RNH10; ZLLH = s.ZLLH;
		MainBuyAmount = s.MainBuyAmount; MainSellAmount = s.MainSellAmount;
		MainBuyVolume = s.MainBuyVolume; MainSellVolume = s.MainSellVolume;
		maincc = s.maincc; radar_node = s.radar_node; radar_title = s.radar_title;

		// s.trendData is read before trendData is reassigned, and the points are new objects, so
		// later changes to s's list do not show here.
		copyTrend(s.trendData, trendData = new ArrayList<tagLocalTrendData>());
		hisDays = s.hisDays;
		for (int i = 0; i < hisTrendData.length; i++){
			// Each slot gets a new tagHisTrendData, so a reference taken to an old slot is not
			// updated by this copy.
			tagHisTrendData src = s.hisTrendData[i], dst = new tagHisTrendData();
			dst.date = src.date; dst.requestCode = src.requestCode;
			dst.yesterday = src.yesterday; dst.high = src.high; dst.low = src.low;
			copyTrend(src.trenddata, dst.trenddata);
			hisTrendData[i] = dst;
		}
		// The list is new but the tagWeightData elements are the same objects as in s.
		weightData = new ArrayList<tagWeightData>(s.weightData);
	}

	/**
	 * Appends to dst without clearing it, so callers pass an empty list; any field added to
	 * tagLocalTrendData must be copied here too.
	 */
	private static void copyTrend(ArrayList<tagLocalTrendData> src, ArrayList<tagLocalTrendData> dst){
		for (int i = 0; i < src.size(); i++){
			tagLocalTrendData a = src.get(i), b = new tagLocalTrendData();
			b.now = a.now; b.average = a.average; b.lb = a.lb;
			b.volume = a.volume; b.amount = a.amount; b.WBZL = a.WBZL; b.WSZL = a.WSZL;
			b.LJZLDX = a.LJZLDX; b.BUY_CASH_SPEED = a.BUY_CASH_SPEED; b.SELL_CASH_SPEED = a.SELL_CASH_SPEED;
			b.ZLZJL = a.ZLZJL; b.HLZ = a.HLZ;
			dst.add(b);
		}
	}

	/** 清为新建时的状态（换股前调用） */
	public void clear(){
		// Copying from a new object resets everything to constructor defaults, including pricedot
		// 2 and the default sessions, and allocates new arrays and lists.
		copy(new tagLocalStockData());
	}

	private static int toMinutes(int hhmm){
		// Example: 1130 becomes 11*60+30 = 690 minutes after midnight.
		return hhmm / 100 * 60 + hhmm % 100;
	}

	/** 全天交易分钟数，如 9:30-11:30、13:00-15:00 为 240 */
	public int getTradeMinute(){
		// With the default sessions: 930-1130 is 570..690, or 120 minutes, and 1300-1500 is
		// 780..900, another 120, so the total is 240.
		int total = 0;
		for (int i = 0; i + 1 < tradetime.length; i += 2){
			if (tradetime[i+1] > tradetime[i])
				total += toMinutes(tradetime[i+1]) - toMinutes(tradetime[i]);
		}
		return total;
	}

	/** 时刻 hhmm 距开盘的交易分钟数（分时点序号）：9:30 为 0，11:30 与 13:00 为 120，15:00 为 240 */
	public int getTimePoint(int hhmm){
		// Example 1400 (840 minutes): the morning adds min(840,690)-570 = 120 and the afternoon
		// adds 840-780 = 60, giving 180. At 1200 the afternoon start is not yet passed, so the
		// loop stops at 120; any time before 930 gives 0 and any after 1500 gives 240.
		int m = toMinutes(hhmm), point = 0;
		for (int i = 0; i + 1 < tradetime.length; i += 2){
			if (tradetime[i+1] <= tradetime[i]) continue;
			int start = toMinutes(tradetime[i]);
			if (m <= start) break;
			point += Math.min(m, toMinutes(tradetime[i+1])) - start;
		}
		return point;
	}

	public int getTimePoint(int hour, int min){
		return getTimePoint(hour * 100 + min);
	}

	/** getTimePoint 的逆：分时点序号换成时刻 hhmm，超出全天则为收盘时刻 */
	public int getMinuteFromPoint(int point){
		// Example point 150: it is more than the morning's 120, so 30 remains, and the afternoon
		// gives 780+30 = 810 minutes, or 1330. Point 120 stops in the morning at 1130, not 1300;
		// point 300 runs past every session and ends at 1500; with no valid session the result is
		// 0.
		int last = 0;
		for (int i = 0; i + 1 < tradetime.length; i += 2){
			if (tradetime[i+1] <= tradetime[i]) continue;
			int start = toMinutes(tradetime[i]), len = toMinutes(tradetime[i+1]) - start;
			last = start + len;
			if (point <= len){
				last = start + point;
				break;
			}
			point -= len;
		}
		// Converts minutes after midnight back to hhmm, so 810 becomes 1330.
		return last / 60 * 100 + last % 60;
	}

	/** 行情时间 hhmm */
	public int getTimeMinutes(){
		// Drops the seconds, so 143025 becomes 1430.
		return hqtime / 100;
	}

	public int getTrendNum(){
		return trendData.size();
	}

	public tagLocalTrendData getTrendData(int index){
		// An index out of range returns null instead of throwing, so callers must check the
		// result.
		if (index >= 0 && index < trendData.size())
			return trendData.get(index);
		return null;
	}

	public void resetTrendData(){
		trendData.clear();
	}

	public int getHisTrendNum(){
		return hisDays;
	}

	public void resetHisTrendData(){
		// Clears the existing slot objects in place, unlike copy and clear, which replace them.
		hisDays = 0;
		for (tagHisTrendData d : hisTrendData){
			d.resetTrendData();
			d.date = d.requestCode = d.yesterday = d.high = d.low = 0;
		}
	}
}
