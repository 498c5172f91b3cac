/*
 * Pins down STD's 1-based field splitting and key lookup, its byte-string helpers over zero-padded
 * arrays, and MIniFile's lookup by section and key.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text splitting that addresses, login fields and config menus go through. */
public class TextFieldsTest {

	@Test
	public void getValueSplitsAddressesAndMenuLines() {
		String addr = "127.0.0.1:7001|HQ|1";
		assertEquals("127.0.0.1", STD.GetValue(addr, 1, ':'));
		// Field indexes start at 1: field 2 by ':' is 7001|HQ|1, whose field 1 by '|' is 7001.
		assertEquals("7001", STD.GetValue(STD.GetValue(addr, 2, ':'), 1, '|'));
		assertEquals("1", STD.GetValue(addr, 3, '|'));
		// A field past the last one is empty, and GetValueInt gives 0 for it.
		assertEquals("", STD.GetValue(addr, 4, '|'));
		assertEquals(6, STD.GetValueInt("交易,image/trade.png,6", 3, ','));
		assertEquals(0, STD.GetValueInt("交易,image/trade.png", 3, ','));
	}

	@Test
	public void getParaReadsKeyValueLists() {
		String f36 = "type=1,addr1=127.0.0.1:7001|HQ|1,addr2=10.0.0.2:7001|HQ2|0";
		// Field 2 by ';' is the second server group, read below as type 4.
		String part = STD.GetValue(f36 + ";type=4,addr1=127.0.0.1:7002|ZX|1", 2, ';');
		assertEquals(1, STD.GetParaInt(f36, "type", '=', ','));
		assertEquals("10.0.0.2:7001|HQ2|0", STD.GetPara(f36, "addr2", '=', ','));
		assertEquals("", STD.GetPara(f36, "addr3", '=', ','));
		assertEquals(4, STD.GetParaInt(part, "type", '=', ','));
		// Only the first '=' splits the key from the value.
		assertEquals("a=b", STD.GetPara("k=a=b", "k", '=', ','));
	}

	@Test
	public void byteTextStopsAtZeroAndArrayEnd() {
		byte[] name = { 'A', 0, 'B', 0, 0, 0, 'C', 0 };
		assertEquals("AB", STD.strcpy(name, 0, 4));
		// Over 4 bytes of the first array the result is AB; over a 3-byte array asked for 8, only
		// A, so reading stops at the array end.
		assertEquals("A", STD.strcpy(new byte[] { 'A', 0, 'B' }, 0, 8));
		byte[] code = "600000\0\0".getBytes();
		assertEquals(0, STD.bytechr(code, 0, "600".getBytes(), 6));
		assertEquals(-1, STD.bytechr(code, 0, "601".getBytes(), 6));
		byte[] dst = new byte[6];
		// Asked for 6 bytes from a 3-byte source, the copy does not throw, and strlen then counts
		// 3.
		STD.bytecpy(dst, 0, "abc".getBytes(), 0, 6);
		assertEquals(3, STD.strlen(dst));
	}

	@Test
	public void iniTextIsParsedBySectionAndKey() {
		MIniFile ini = new MIniFile();
		// Mixed CRLF and LF endings, a blank line and spaces around '=' all parse.
		ini.setData("[main]\r\nnum=2\r\nmenu1=首页,a.png,1\r\n\n[server]\naddr1 = 127.0.0.1:7001|HQ|1\n[login]\nenable=x\n");
		assertEquals(2, ini.ReadInt("main", "num", 0));
		assertEquals("首页,a.png,1", ini.ReadString("main", "menu1", ""));
		assertEquals("127.0.0.1:7001|HQ|1", ini.ReadString("server", "addr1", ""));
		// A value that is not a number falls back to the default.
		assertEquals(7, ini.ReadInt("login", "enable", 7));
		// Keys are looked up only in the named section.
		assertEquals("d", ini.ReadString("server", "num", "d"));
		ini.WriteInt("server4", "testdate", 20240102);
		assertEquals(20240102, ini.ReadInt("server4", "testdate", 0));
	}
}
