/*
 * Fixes what ViewTools' formatters print: prices and rates in ten-thousandths, dashes for empty
 * quotes, and volumes in lots shortened with 万 and 亿.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The quote formatters every list, panel and chart shows its numbers through. */
public class ViewToolsTest {

	@Test
	public void pricesAreTenThousandthsAndEmptyQuotesShowDashes() {
		// 123456 is 12.3456, rounded here to 2 decimals.
		assertEquals("12.35", ViewTools.getStringByPrice(123456, 123456, 2));
		assertEquals("12.346", ViewTools.getStringByPrice(123456, 0, 3));
		assertEquals("--", ViewTools.getStringByPrice(0, 0, 2));
		// A zero price shows dashes only when the base is zero as well.
		assertEquals("0.00", ViewTools.getStringByPrice(0, 100000, 2));
		assertEquals("+0.12", ViewTools.getStringByPrice(1200, 100000, 2, true));
		assertEquals("-0.12", ViewTools.getStringByPrice(-1200, 100000, 2, true));
	}

	@Test
	public void ratesNeedATradeAndABase() {
		assertEquals("--", ViewTools.getZDF(12300, 0, true, true));
		// 12300 / 10000 = 1.23; the line above shows that a zero base gives dashes.
		assertEquals("1.23%", ViewTools.getZDF(12300, 100000, true, true));
		assertEquals("1.23", ViewTools.getRate(12300, false));
		assertEquals("-1.20%", ViewTools.getZDF(-1200, 100000, 98800, true, false));
		assertEquals("--", ViewTools.getZDF(1200, 0, 1, true, true));
		assertEquals("--", ViewTools.getHSL(1000, 0, true));
		// 5000 / 1000000 = 0.5%.
		assertEquals("0.50%", ViewTools.getHSL(5000, 1000000, true));
		assertTrue(ViewTools.getStringByInt(-35000, 2, 10000, false).startsWith("--"));
		assertEquals("-3.50", ViewTools.getStringByInt(-350, 2, 100, true));
	}

	@Test
	public void volumesAreLotsAndShortenToWanAndYi() {
		// Zero volume shows dashes unless the last flag is set.
		assertEquals("--", ViewTools.getStringByVolume(0, 1, 100, 6, false));
		assertEquals("0", ViewTools.getStringByVolume(0, 1, 100, 6, true));
		assertEquals("1234", ViewTools.getStringByVolume(123400, 1, 100, 6, false));
		// 123456700 / 100 = 1234567 lots = 123.5万; on the next line, 123456789 lots = 1.23亿.
		assertEquals("123.5万", ViewTools.getStringByVolume(123456700, 1, 100, 6, false));
		assertEquals("1.23亿", ViewTools.getStringByVolume(12345678901L, 1, 100, 6, false));
		assertEquals("-400", ViewTools.getStringByVolume(-40000, 1, 100, 6, true));
	}
}
