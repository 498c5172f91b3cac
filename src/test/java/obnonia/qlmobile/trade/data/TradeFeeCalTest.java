/*
 * Builds a small fee table and checks how GetFeeCalResult sums the matching entries within their
 * minimum and maximum, and how GetCalcMaxBuyResult fits whole lots into the funds.
 */
package obnonia.qlmobile.trade.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The HK order screen's fee estimate and maximum buy quantity. */
public class TradeFeeCalTest {

	private TradeFeeCal feeTable() {
		TradeFeeCal cal = new TradeFeeCal();
		cal.InsertOneFeeInfo(new TradeFeeCal.stFeeInfo(9, 1, 1, 0.001, 0, 50, "佣金"));
		cal.InsertOneFeeInfo(new TradeFeeCal.stFeeInfo(9, 1, 1, 0.0001, 10, 0, "交易费"));
		cal.InsertOneFeeInfo(new TradeFeeCal.stFeeInfo(9, 1, 2, 0.002, 0, 0, "印花税"));
		cal.InsertOneFeeInfo(new TradeFeeCal.stFeeInfo(1, 1, 1, 0.5, 0, 0, "沪市"));
		return cal;
	}

	@Test
	public void feeSumsTheMatchingEntriesWithinTheirLimits() {
		TradeFeeCal cal = feeTable();
		// Two entries match, and the count is one more than the matches, with element 0 holding
		// their sum; the counts 2 and 1 below follow the same rule.
		assertEquals(3, cal.GetFeeCalResult(9, 20000, 1, 1));
		assertEquals(50 + 2, cal.getFeeResult().get(0).FeeResult, 1e-9);	// minimum 50; 2 below max
		assertEquals(3, cal.GetFeeCalResult(9, 200000, 1, 1));
		// 200000 × 0.001 = 200, while 0.0001 gives 20, capped at 10.
		assertEquals(200 + 10, cal.getFeeResult().get(0).FeeResult, 1e-9);	// max 10
		assertEquals(2, cal.GetFeeCalResult(9, 20000, 1, 2));
		assertEquals(40, cal.getFeeResult().get(0).FeeResult, 1e-9);
		assertEquals(1, cal.GetFeeCalResult(9, 20000, 2, 1));
		assertEquals(0, cal.getFeeResult().get(0).FeeResult, 1e-9);
	}

	@Test
	public void maxBuyIsWholeLotsAffordableWithFees() {
		TradeFeeCal cal = feeTable();
		// 10000 shares at 10 cost 100000 + 110 in fees: too much; 9500 cost 95000 + 104.5
		assertEquals(9500, (int) cal.GetCalcMaxBuyResult(9, 100000, 1, 10, 500));
		assertEquals(10000, (int) cal.GetCalcMaxBuyResult(9, 100200, 1, 10, 500));
		// One lot of 500 at 10 costs 5000 plus the 50 minimum fee, which is more than 5000.
		assertEquals(0, (int) cal.GetCalcMaxBuyResult(9, 5000, 1, 10, 500));
		assertEquals(0, (int) cal.GetCalcMaxBuyResult(9, 100000, 1, 0, 500));
	}
}
