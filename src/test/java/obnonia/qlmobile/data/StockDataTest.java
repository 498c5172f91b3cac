/*
 * Checks a stock record's mapping between clock minutes and chart points, its price scaling on
 * receipt, its deep copy and its single-field update.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The minute mapping the trend charts draw by, and the price scaling every quote reply goes through. */
public class StockDataTest {

	@Test
	public void tradeMinutesMapToPointsAndBack() {
		tagLocalStockData s = new tagLocalStockData();
		// By default the day has 240 trading minutes in two sessions. Points 0–120 run from 930 to
		// 1130, and 121–240 from 1301 to 1500.
		assertEquals(240, s.getTradeMinute());
		assertEquals(0, s.getTimePoint(930));
		assertEquals(120, s.getTimePoint(1130));
		// 12:10 falls in the break and maps to 120, the morning's last point. 1505 is past the
		// close and maps to 240.
		assertEquals(120, s.getTimePoint(12, 10));
		assertEquals(121, s.getTimePoint(1301));
		assertEquals(240, s.getTimePoint(1505));
		assertEquals(930, s.getMinuteFromPoint(0));
		assertEquals(1130, s.getMinuteFromPoint(120));
		assertEquals(1301, s.getMinuteFromPoint(121));
		assertEquals(1500, s.getMinuteFromPoint(240));
		s.hqtime = 101530;
		// An hqtime of 101530 is 10:15:30, which is 45 minutes after 930.
		assertEquals(45, s.getTimePoint(s.getTimeMinutes()));
		s.tradetime = new int[] { 1000, 1200, 1330, 1600, 0, 0 };
		// With sessions 1000–1200 and 1330–1600, the day has 120 + 150 = 270 minutes, and point
		// 121 falls one minute into the second session.
		assertEquals(270, s.getTradeMinute());
		assertEquals(1331, s.getMinuteFromPoint(121));
	}

	@Test
	public void receivedPricesAreScaledToTenThousandthsButNotTheAverage() {
		tagLocalStockData s = new tagLocalStockData();
		s.pricedot = 3;
		s.now = 12345;
		s.average = 123450;
		s.volume = 500;
		s.buyprice10[4] = 12340;
		s.sellprice10[5] = 12350;
		// With pricedot 3, now and buyprice10[4] are multiplied by 10, while average, volume and
		// sellprice10[5] are left as they were.
		s.HQ_FIELD_FUNC_PRICE(new byte[] { 9, 5, 18, 6, 74 }, 1, 4);
		assertEquals(123450, s.now);
		assertEquals(123450, s.average);
		assertEquals(500, s.volume);
		assertEquals(123400, s.buyprice10[4]);
		assertEquals(12350, s.sellprice10[5]);
		s.pricedot = 2;
		assertEquals(100, s.getPriceTimes());
	}

	@Test
	public void copyIsDeepAndUpdateTakesOnlyTheGivenField() {
		tagLocalStockData list = new tagLocalStockData();
		list.code = "600000";
		list.trendData.add(new tagLocalTrendData());
		tagLocalStockData cur = new tagLocalStockData();
		// Changing cur's trend point and price array must leave list unchanged, and an index past
		// the trend data gives null.
		cur.copy(list);
		cur.trendData.get(0).now = 5;
		cur.buyprice10[0] = 7;
		assertEquals(0, list.getTrendData(0).now);
		assertEquals(0, list.buyprice10[0]);
		assertNull(cur.getTrendData(1));

		tagLocalStockData reply = new tagLocalStockData();
		reply.now = 99;
		reply.high = 100;
		// Field 5 copies only now from the reply; high keeps its old 0.
		list.HQ_FIELD_FUNC_UPDATE(reply, (byte) 5);
		assertEquals(99, list.now);
		assertEquals(0, list.high);
	}
}
