package obnonia.qlmobile.trade.data;

import java.util.ArrayList;

/**
 * Fee estimate from the account's fee table (146/34): each entry of the same exchange, money
 * type and side charges amount × rate, kept within [min, max] (max 0 means no maximum).
 * Result 0 is the total, then one result per entry.
 */
public class TradeFeeCal
{
	public static class stFeeInfo
	{
		public long lExchangeNum;
		public long lMoneyType;
		public long BSType;		// 1 买 2 卖
		public double dFeeRate;
		public double MaxFee;
		public double MinFee;
		public String szFeeName;

		public stFeeInfo(long exch, long moneyType, long bsType, double rate, double max, double min, String name)
		{
			lExchangeNum = exch;
			lMoneyType = moneyType;
			BSType = bsType;
			dFeeRate = rate;
			MaxFee = max;
			MinFee = min;
			szFeeName = name;
		}
	}

	public static class stCalFeeResult
	{
		public double FeeResult;
		public String szFeeName = "";
	}

	private ArrayList<stFeeInfo> mFeeInfo = new ArrayList<stFeeInfo>();
	private ArrayList<stCalFeeResult> mFeeResult = new ArrayList<stCalFeeResult>();

	public void ClearAllInfo()
	{
		mFeeInfo.clear();
		mFeeResult.clear();
	}

	public void InsertOneFeeInfo(stFeeInfo info)
	{
		mFeeInfo.add(info);
	}

	/** Fills getFeeResult() (total first) and returns its size. */
	public long GetFeeCalResult(int exch, double amount, int moneyType, int bs)
	{
		mFeeResult.clear();
		stCalFeeResult total = new stCalFeeResult();
		total.szFeeName = "总费用";
		// The total is added first, so index 0 always holds it; with no matching entry the size is
		// 1 and the total is 0.
		mFeeResult.add(total);
		for (stFeeInfo info : mFeeInfo)
		{
			if (info.lExchangeNum != exch || info.lMoneyType != moneyType || info.BSType != bs)
				continue;
			stCalFeeResult r = new stCalFeeResult();
			r.FeeResult = calcFee(info, amount);
			r.szFeeName = info.szFeeName;
			total.FeeResult += r.FeeResult;
			mFeeResult.add(r);
		}
		return mFeeResult.size();
	}

	public ArrayList<stCalFeeResult> getFeeResult()
	{
		return mFeeResult;
	}

	/** The largest multiple of lot whose buy cost plus fees is within money. */
	public double GetCalcMaxBuyResult(int exch, double money, int moneyType, double price, int lot)
	{
		if (price <= 0 || lot <= 0 || money <= 0)
			return 0;
		// Whole lots affordable at price before fees: money 10000, price 3.3, lot 100 gives
		// 10000/3.3/100 = 30.3, so 30 lots, 3000 shares.
		long num = (long) (money / price / lot) * lot;
		// Steps down one lot at a time until cost plus buy-side (1) fees fits; ends at 0 when even
		// one lot does not fit.
		while (num > 0 && num * price + getTotalFee(exch, num * price, moneyType, 1) > money)
			num -= lot;
		return num;
	}

	private double getTotalFee(int exch, double amount, int moneyType, int bs)
	{
		double fee = 0;
		for (stFeeInfo info : mFeeInfo)
		{
			if (info.lExchangeNum == exch && info.lMoneyType == moneyType && info.BSType == bs)
				fee += calcFee(info, amount);
		}
		return fee;
	}

	private static double calcFee(stFeeInfo info, double amount)
	{
		double fee = amount * info.dFeeRate;
		if (info.MaxFee > 0 && fee > info.MaxFee)
			fee = info.MaxFee;
		// The minimum is applied after the maximum, so a MinFee above MaxFee wins. Example: 10000
		// × 0.0003 = 3, raised to a MinFee of 5.
		return Math.max(fee, info.MinFee);
	}
}
