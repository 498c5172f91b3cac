/*
 * Builds the request packets this client sends to its market-data server and queues them on a
 * connection object. Each public method fills a fresh byte buffer, either through a
 * CMobileProt.MakeRequest_* builder (quotes, trend, K-line, ticks, rankings) or through an MDBF
 * field set wrapped by CMobileProt.MakeEncryptPackage (login, news, radar, F10), then passes the
 * written length to netClass.addSendData. The methods share the connection's mSessionID,
 * mRequestCode and mPageId: most set mPageId first and advance mRequestCode once per sub-request.
 * Several write two or more requests back to back, each at the offset returned by the previous
 * one, so one send carries them all.
 */
package obnonia.qlmobile.net;

import android.os.Build;

import java.util.ArrayList;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.PublicData.STOCKINFO;
import obnonia.qlmobile.data.PublicData.ZHPMData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.STD;

public class globalNetProcess
{

	/**
	 * Private, so the class is reached only through its static methods.
	 */
	private globalNetProcess()
	{
	}

	/**
	 * True when zqlb is 1, or whatever zqlb is, when market is 9: (market 1, zqlb 1) and (9, 0)
	 * give true, (1, 0) gives false. Several builders below use it to choose field lists.
	 */
	public static boolean IsIndex(int market, int zqlb)
	{
		return zqlb == 1 ? true : market == 9;
	}

	/**
	 * Copies the window [start, start + num) of stocklist into STOCKINFO entries and sends one
	 * MakeRequest_12 on page 32, with six push ids and an empty fix list.
	 */
	public static int RequestStockList_3(global_net_class netClass,
			ArrayList<tagLocalStockData> stocklist, int start, int num)
	{
		int size = 0;
		byte[] data = new byte[8192];
		byte[] push;
		byte[] fix;
		// Clamps the window to the list end: with 10 entries, start 8 and num 5 gives num 2. If
		// start is already past the end, num goes negative and the array allocation below throws
		// NegativeArraySizeException.
		if (start + num > stocklist.size())
			num = stocklist.size() - start;
		int num2 = 0;
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(start + i).market;
			stock[i].code = stocklist.get(start + i).code;
		}
		push = new byte[6];
		push[push.length - 1] = 0;
		int push_num = 0;
		push[(push_num++)] = 9;
		push[(push_num++)] = 10;
		push[(push_num++)] = 5;
		push[(push_num++)] = 17;
		push[(push_num++)] = 23;
		push[(push_num++)] = 19;
		// num2 is 0, so the fix list is empty and its length 0 goes out.
		fix = new byte[num2];
		// mPageId must be set before the builder call because it is read there as an argument.
		netClass.mPageId = 32;
		// The builder writes from offset size (0 here) into data and returns the byte count. The
		// request code passed is the value before the increment, so the connection's counter is
		// already moved on for the next request.
		size = CMobileProt.MakeRequest_12(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stock, num,
				fix.length, fix, push.length, push, data, size);

		// Only the bytes the builder wrote are queued, not the whole 8192-byte buffer.
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Same window copy and clamp as RequestStockList_3, but on page 21 with twelve push ids and a
	 * one-entry fix list holding 1.
	 */
	public static int RequestIndexList(global_net_class netClass,
			ArrayList<tagLocalStockData> stocklist, int start, int num)
	{
		int size = 0;
		byte[] data = new byte[8192];
		byte[] push;
		byte[] fix;
		if (start + num > stocklist.size())
			num = stocklist.size() - start;
		int num2 = 1;
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(start + i).market;
			stock[i].code = stocklist.get(start + i).code;
		}
		push = new byte[12];
		push[push.length - 1] = 0;
		int push_num = 0;
		push[(push_num++)] = 9;
		push[(push_num++)] = 10;
		push[(push_num++)] = 21;
		push[(push_num++)] = 5;
		push[(push_num++)] = 17;
		push[(push_num++)] = 19;
		push[(push_num++)] = 7;
		push[(push_num++)] = 6;
		push[(push_num++)] = 14;
		push[(push_num++)] = 3;
		push[(push_num++)] = 4;
		push[(push_num++)] = 23;
		fix = new byte[num2];
		fix[0] = 1;
		netClass.mPageId = 21;
		size = CMobileProt.MakeRequest_12(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stock, num,
				fix.length, fix, push.length, push, data, size);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Same shape as RequestIndexList, on page 12 with seventeen push ids and the fix list {1}.
	 */
	public static int RequestStockList(global_net_class netClass,
			ArrayList<tagLocalStockData> stocklist, int start, int num)
	{
		int size = 0;
		byte[] data = new byte[8192];
		byte[] push;
		byte[] fix;
		if (start + num > stocklist.size())
			num = stocklist.size() - start;
		int num2 = 1;
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(start + i).market;
			stock[i].code = stocklist.get(start + i).code;
		}
		push = new byte[17];
		push[push.length - 1] = 0;
		int push_num = 0;
		push[(push_num++)] = 9;
		push[(push_num++)] = 10;
		push[(push_num++)] = 21;
		push[(push_num++)] = 5;
		push[(push_num++)] = 17;
		push[(push_num++)] = 19;
		push[(push_num++)] = 7;
		push[(push_num++)] = 6;
		push[(push_num++)] = 14;
		push[(push_num++)] = 40;
		push[(push_num++)] = 72;
		push[(push_num++)] = 73;
		push[(push_num++)] = 3;
		push[(push_num++)] = 4;
		push[(push_num++)] = 23;
		// Java bytes are signed, so these two ids are written as negative literals; the builder
		// receives their raw bit patterns.
		push[(push_num++)] = -125;
		push[(push_num++)] = -124;
		fix = new byte[num2];
		fix[0] = 1;

		netClass.mPageId = 12;
		size = CMobileProt.MakeRequest_12(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stock, num,
				fix.length, fix, push.length, push, data, size);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Sends one MakeRequest_13 per stock in the clamped window, all in one buffer. Each request
	 * gets its own request code and the field list {1}, and the caller's funcid is used as the
	 * page id.
	 */
	public static int RequestSimpleTrendData(global_net_class netClass,
			ArrayList<tagLocalStockData> stocklist, int start, int num,
			int funcid)
	{
		byte[] data = new byte[8192];
		int size = 0;
		if (start + num > stocklist.size())
			num = stocklist.size() - start;
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(start + i).market;
			stock[i].code = stocklist.get(start + i).code;
		}
		netClass.mPageId = funcid;
		for (int i = 0; i < num; i++)
		{
			byte[] fieldid = new byte[1];
			int filed_num = 0;
			fieldid[(filed_num++)] = 1;
			// Each call writes at offset size and returns only its own length, so the sum marks
			// where the next request starts: two requests of 40 bytes each leave size at 80.
			size = size
					+ CMobileProt.MakeRequest_13(netClass.mSessionID,
							netClass.mRequestCode++, netClass.mPageId,
							stock[i].market, stock[i].code, 0, fieldid.length,
							fieldid, data, size);
		}
		int i = 0;
		netClass.addSendData(data, i, size);
		return 0;
	}

	/**
	 * One MakeRequest_13 on page 19 for a single security with field id 1. mRequestCode is passed
	 * without being incremented, so this call leaves the counter unchanged.
	 */
	public static int Request13(global_net_class netClass, byte market,
			String code)
	{
		byte[] data = new byte[8192];
		int size = 0;

		netClass.mPageId = 19;
		byte[] fieldid = new byte[1];
		int filed_num = 0;
		fieldid[(filed_num++)] = 1;
		size = size
				+ CMobileProt.MakeRequest_13(netClass.mSessionID,
						netClass.mRequestCode, netClass.mPageId, market, code,
						0, fieldid.length, fieldid, data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * The counter is bumped here and again by the post-increment in the call, so it advances by
	 * two and the packet carries the middle value: counter 5 becomes 6, 6 is sent, 7 is left. Both
	 * field lists are empty.
	 */
	public static int Request10(global_net_class netClass, int market,
			String code)
	{
		byte[] data = new byte[8192];

		int size = 0;
		byte[] push_field = new byte[0];
		byte[] fix_field = new byte[0];

		netClass.mPageId = 19;
		netClass.mRequestCode++;

		size = CMobileProt.MakeRequest_10(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, code,
				fix_field.length, fix_field, push_field.length, push_field,
				data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 18 ranking request through MakeRequest_17. The counter is bumped first and the new
	 * value is sent, so it advances by exactly one. boardID fills the slot that RequestSortList
	 * fills with style.
	 */
	public static int Request17(global_net_class netClass, int market,
			int boardID, int sorttype, int startpos, int num)
	{
		byte[] data = new byte[8192];

		int size = 0;
		// size is still 0 here, so push_field is empty.
		byte[] push_field = new byte[size];
		byte[] fix_field = new byte[0];

		netClass.mPageId = 18;
		netClass.mRequestCode++;

		size = CMobileProt.MakeRequest_17(netClass.mSessionID,
				netClass.mRequestCode, netClass.mPageId, market, boardID,
				sorttype, startpos, num, fix_field.length, fix_field,
				push_field.length, push_field, data, 0);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 19 board request through MakeRequest_24. It carries the caller's MDBFfield_34 string
	 * and a fixed list of 25 field ids, and uses the incremented request code the same way
	 * Request17 does.
	 */
	public static int Request24(global_net_class netClass,
			String boardID, int sorttype, int startpos, int num,
			String MDBFfield_34)
	{
		byte[] data = new byte[8192];
		int size = 0;
		byte[] mdbf_field = new byte[25];
		int mdbf_num = 0;
		mdbf_field[(mdbf_num++)] = 19;
		mdbf_field[(mdbf_num++)] = 20;
		mdbf_field[(mdbf_num++)] = 11;
		mdbf_field[(mdbf_num++)] = 9;
		mdbf_field[(mdbf_num++)] = 10;
		mdbf_field[(mdbf_num++)] = 12;
		mdbf_field[(mdbf_num++)] = 11;
		mdbf_field[(mdbf_num++)] = 5;
		mdbf_field[(mdbf_num++)] = 1;
		mdbf_field[(mdbf_num++)] = 17;
		mdbf_field[(mdbf_num++)] = 19;
		mdbf_field[(mdbf_num++)] = 7;
		mdbf_field[(mdbf_num++)] = 6;
		mdbf_field[(mdbf_num++)] = 14;
		mdbf_field[(mdbf_num++)] = 15;
		mdbf_field[(mdbf_num++)] = 23;
		mdbf_field[(mdbf_num++)] = 16;
		mdbf_field[(mdbf_num++)] = 40;
		mdbf_field[(mdbf_num++)] = 24;
		mdbf_field[(mdbf_num++)] = 25;
		mdbf_field[(mdbf_num++)] = 26;
		mdbf_field[(mdbf_num++)] = 18;
		mdbf_field[(mdbf_num++)] = 75;
		mdbf_field[(mdbf_num++)] = 72;
		mdbf_field[(mdbf_num++)] = 73;

		netClass.mPageId = 19;
		netClass.mRequestCode++;
		size = CMobileProt.MakeRequest_24(netClass.mSessionID,
				netClass.mRequestCode, netClass.mPageId,
				boardID, sorttype, startpos, num, MDBFfield_34,
				mdbf_field.length, mdbf_field, data, 0);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Same MakeRequest_17 call as Request17, but on page 17, with style in the board slot and both
	 * field lists empty.
	 */
	public static int RequestSortList(global_net_class netClass, int market,
			int style, int sorttype, int startpos, int num)
	{
		byte[] data = new byte[8192];

		int size = 0;
		byte[] push_field = new byte[size];
		byte[] fix_field = new byte[0];

		netClass.mPageId = 17;
		netClass.mRequestCode++;

		size = CMobileProt.MakeRequest_17(netClass.mSessionID,
				netClass.mRequestCode, netClass.mPageId, market, style,
				sorttype, startpos, num, fix_field.length, fix_field,
				push_field.length, push_field, data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 100 ranking request through MakeRequest_17. It sends nine fixed push ids, plus a tenth
	 * picked by getFieldbySort from the sort type.
	 */
	public static int RequestZhuliSort(global_net_class netClass, int market,
			int style, int sorttype, int startpos, int num, boolean orderflag)
	{
		byte[] data = new byte[8192];

		int size = 0;
		byte[] push_field = new byte[10];
		push_field[0] = 9;
		push_field[1] = 10;
		push_field[2] = 12;
		push_field[3] = 11;
		push_field[4] = 5;
		push_field[5] = 1;
		push_field[6] = 17;
		push_field[7] = 23;
		push_field[8] = 19;

		byte[] fix_field = new byte[0];
		int sort_type = sorttype;
		// With orderflag false, the high bit is cleared before the lookup: 0x84 (132) becomes 4,
		// which maps to field 15. With orderflag true, 132 matches no case and the tenth id is 0.
		// The request itself always carries the original sorttype.
		if (!orderflag)
		{
			sort_type = sorttype & 0x7F;
		}

		push_field[(push_field.length - 1)] = getFieldbySort(sort_type);
		netClass.mPageId = 100;

		size = CMobileProt.MakeRequest_17(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, style,
				sorttype, startpos, num, fix_field.length, fix_field,
				push_field.length, push_field, data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Writes an optional snapshot request (MakeRequest_10) and then a trend request
	 * (MakeRequest_13) into one buffer, on page func. The field lists depend on func and on
	 * IsIndex.
	 */
	public static int RequestTrendData(global_net_class netClass, int market,
			String code, int zqlb, int func)
	{
		byte[] data = new byte[8192];
		int size = 0;

		netClass.mPageId = func;
		// For func 103 the snapshot is skipped, so size stays 0 and the trend request starts at
		// offset 0.
		if (func != 103)
		{
			// The 128-byte arrays are only scratch space; just the first push_num and fix_num
			// entries go out.
			byte[] push_field = new byte[128];
			byte[] fix_field = new byte[128];

			int push_num = 0;
			int fix_num = 0;
			push_field[(push_num++)] = 9;
			push_field[(push_num++)] = 10;
			push_field[(push_num++)] = 5;
			push_field[(push_num++)] = 17;
			push_field[(push_num++)] = 2;
			push_field[(push_num++)] = 7;
			push_field[(push_num++)] = 6;
			push_field[(push_num++)] = 3;
			push_field[(push_num++)] = 4;
			push_field[(push_num++)] = 18;
			push_field[(push_num++)] = 21;
			push_field[(push_num++)] = 14;
			push_field[(push_num++)] = 74;
			push_field[(push_num++)] = 25;
			push_field[(push_num++)] = 15;
			push_field[(push_num++)] = 16;
			push_field[(push_num++)] = 23;
			push_field[(push_num++)] = 40;
			fix_field[(fix_num++)] = 12;
			fix_field[(fix_num++)] = 11;
			fix_field[(fix_num++)] = 1;
			fix_field[(fix_num++)] = 19;
			fix_field[(fix_num++)] = 20;
			fix_field[(fix_num++)] = 80;
			// For func 101 an index adds push ids 77 and 108, and any other security adds 102, 77
			// and 108. Both add fix ids 99 and 100. Any other func keeps the base 18 push and 6
			// fix ids.
			if ((func == 101) && (IsIndex(market, zqlb)))
			{
				push_field[(push_num++)] = 77;
				push_field[(push_num++)] = 108;

				fix_field[(fix_num++)] = 99;

				fix_field[(fix_num++)] = 100;
			} else if (func == 101)
			{
				push_field[(push_num++)] = 102;
				push_field[(push_num++)] = 77;
				push_field[(push_num++)] = 108;

				fix_field[(fix_num++)] = 99;
				fix_field[(fix_num++)] = 100;
			}
			// size becomes the snapshot length, so the trend request below is appended right after
			// it and consumes a second request code.
			size = CMobileProt.MakeRequest_10(netClass.mSessionID,
					netClass.mRequestCode++, netClass.mPageId, market, code,
					fix_num, fix_field, push_num, push_field,
					data, 0);
		}
		byte[] fieldid;
		// The trend field list depends on the case: func 101 on an index sends 8 ids, func 101
		// otherwise 10, func 103 sends 2, and every other func sends 5.
		if ((func == 101) && (IsIndex(market, zqlb)))
		{
			fieldid = new byte[8];

			int filed_num = 0;
			fieldid[(filed_num++)] = 1;
			fieldid[(filed_num++)] = 2;
			fieldid[(filed_num++)] = 9;
			fieldid[(filed_num++)] = 10;
			fieldid[(filed_num++)] = 5;
			fieldid[(filed_num++)] = 14;
			fieldid[(filed_num++)] = 15;
			fieldid[(filed_num++)] = 19;
		} else
		{
			if (func == 101)
			{
				fieldid = new byte[10];

				int filed_num = 0;
				fieldid[(filed_num++)] = 1;
				fieldid[(filed_num++)] = 2;
				fieldid[(filed_num++)] = 9;
				fieldid[(filed_num++)] = 10;
				fieldid[(filed_num++)] = 5;
				fieldid[(filed_num++)] = 16;
				fieldid[(filed_num++)] = 17;
				fieldid[(filed_num++)] = 18;
				fieldid[(filed_num++)] = 14;
				fieldid[(filed_num++)] = 15;
			} else
			{
				if (func == 103)
				{
					fieldid = new byte[2];
					int filed_num = 0;
					fieldid[(filed_num++)] = 1;
					fieldid[(filed_num++)] = 2;
				} else
				{
					fieldid = new byte[5];
					int filed_num = 0;
					fieldid[(filed_num++)] = 1;
					fieldid[(filed_num++)] = 2;
					fieldid[(filed_num++)] = 9;
					fieldid[(filed_num++)] = 10;
					fieldid[(filed_num++)] = 5;
				}
			}
		}
		size = size
				+ CMobileProt.MakeRequest_13(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market, code,
						0, fieldid.length, fieldid, data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Sends the trend request of RequestTrendData without the snapshot. Only func 103 sends a
	 * field list, {1, 2}; every other branch sends an empty one.
	 */
	public static int RequestTrendData_S(global_net_class netClass, int market,
			String code, int zqlb, int func)
	{
		byte[] data = new byte[8192];

		int size = 0;
		byte[] fieldid;

		netClass.mPageId = func;
		if ((func == 101) && (IsIndex(market, zqlb)))
		{
			fieldid = new byte[0];
		} else if (func == 101)
		{
			fieldid = new byte[0];
		} else if (func == 103)
		{
			fieldid = new byte[] { 1, 2 };
		} else if (zqlb == 1)
		{
			fieldid = new byte[0];
		} else
		{
			fieldid = new byte[0];
		}

		size = size
				+ CMobileProt.MakeRequest_13(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market, code,
						0, fieldid.length, fieldid, data, size);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Sends one MakeRequest_18 history-trend request per day into one buffer. It stores each
	 * request's code in stock.hisTrendData, and hisTrendData must have at least |dateflag| slots.
	 */
	public static int RequestHistTrendData(global_net_class netClass,
			tagLocalStockData stock, int dateflag, int date, int func)
	{
		byte[] data = new byte[8192];
		int size = 0;
		byte[] fieldid;
		if ((func == 101) && (stock.IsIndex()))
		{
			fieldid = new byte[0];
		} else if (func == 101)
		{
			fieldid = new byte[0];
		} else if (stock.zqlb == 1)
		{
			fieldid = new byte[0];
		} else
		{
			fieldid = new byte[0];
		}

		netClass.mPageId = func;

		// The magnitude of dateflag is the number of days; its sign picks how forward_day is
		// counted below.
		int real_day = dateflag < 0 ? -dateflag : dateflag;
		int i = 0;
		if (real_day > 0)
		{
			stock.hisDays = real_day;
			int forward_day = -1;
			for (i = 0; i < real_day; i++)
			{

				netClass.mRequestCode++;
				// Slots are filled in reverse: the first request goes into slot real_day - 1 and
				// the last into slot 0.
				stock.hisTrendData[(real_day - 1 - i)].requestCode = netClass.mRequestCode;

				// For dateflag -3, forward_day takes -3, -2 and -1, stored in slots 2, 1 and 0.
				// For dateflag 3 it takes 1, 2 and 3 in the same slots.
				forward_day = dateflag < 0 ? dateflag + i : i + 1;
				size = size
						+ CMobileProt.MakeRequest_18(netClass.mSessionID,
								netClass.mRequestCode, netClass.mPageId,
								stock.market, stock.code, forward_day, date,
								fieldid.length, fieldid, data, size);
			}
		} else
		{
			// A dateflag of 0 gives a single request that passes dateflag 0 as is, with its code
			// stored in slot 0.
			stock.hisDays = 1;
			netClass.mRequestCode++;
			stock.hisTrendData[0].requestCode = netClass.mRequestCode;

			size = size
					+ CMobileProt.MakeRequest_18(netClass.mSessionID,
							netClass.mRequestCode, netClass.mPageId,
							stock.market, stock.code, dateflag, date,
							fieldid.length, fieldid, data, size);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Writes a snapshot request (MakeRequest_10: 9 push and 9 fix ids) followed by a K-line
	 * request (MakeRequest_31) in one buffer. Each uses its own request code, and the page id is
	 * func.
	 */
	public static int RequestKLineData(global_net_class netClass, int market,
			String code, int zqlb, int period, int lastdate, int num, int func)
	{
		byte[] data = new byte[8192];

		netClass.mPageId = func;

		byte[] push_field = new byte[9];
		push_field[0] = 9;
		push_field[1] = 10;
		push_field[2] = 5;
		push_field[3] = 17;
		push_field[4] = 7;
		push_field[5] = 6;
		push_field[6] = 3;
		push_field[7] = 4;
		push_field[8] = 21;
		byte[] fix_field = new byte[9];
		fix_field[0] = 12;
		fix_field[1] = 1;
		fix_field[2] = 2;
		fix_field[3] = 11;
		fix_field[4] = 19;
		fix_field[5] = 80;
		fix_field[6] = 82;
		fix_field[7] = 81;
		fix_field[8] = 20;

		int size = CMobileProt.MakeRequest_10(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, code,
				fix_field.length, fix_field, push_field.length, push_field,
				data, 0);
		byte[] fieldid;

		// func 102 requests nine K-line field ids; every other func requests seven.
		if (func == 102)
		{
			fieldid = new byte[9];

			int filed_num = 0;
			fieldid[(filed_num++)] = 11;
			fieldid[(filed_num++)] = 12;
			fieldid[(filed_num++)] = 13;
			fieldid[(filed_num++)] = 14;
			fieldid[(filed_num++)] = 15;
			fieldid[(filed_num++)] = 20;
			fieldid[(filed_num++)] = 24;
			fieldid[(filed_num++)] = 23;
			fieldid[(filed_num++)] = 22;
		} else
		{
			fieldid = new byte[7];

			int filed_num = 0;
			fieldid[(filed_num++)] = 11;
			fieldid[(filed_num++)] = 12;
			fieldid[(filed_num++)] = 13;
			fieldid[(filed_num++)] = 14;
			fieldid[(filed_num++)] = 15;
			fieldid[(filed_num++)] = 17;
			fieldid[(filed_num++)] = 6;
		}

		// All six slots are assigned below, so the list sent is 1 through 6.
		byte[] weightId = new byte[6];
		weightId[(weightId.length - 1)] = 0;
		int weight_num = 0;
		weightId[(weight_num++)] = 1;
		weightId[(weight_num++)] = 2;
		weightId[(weight_num++)] = 3;
		weightId[(weight_num++)] = 4;
		weightId[(weight_num++)] = 5;
		weightId[(weight_num++)] = 6;

		// Appended after the snapshot at offset size. The constants 1 and 0 are passed unchanged,
		// next to the caller's period, lastdate and num.
		size = size
				+ CMobileProt.MakeRequest_31(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market,
						code, 1, period, 0, lastdate, num, fieldid.length,
						fieldid, weightId.length, weightId, data, size);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * The same K-line request as RequestKLineData, with no snapshot in front, so it starts at
	 * offset 0.
	 */
	public static int RequestKLineData_S(global_net_class netClass, int market,
			String code, int zqlb, int period, int lastdate, int num, int func)
	{
		byte[] data = new byte[8192];

		int size = 0;
		netClass.mPageId = func;

		byte[] fieldid;

		if (func == 102)
		{
			fieldid = new byte[9];

			int filed_num = 0;
			fieldid[(filed_num++)] = 11;
			fieldid[(filed_num++)] = 12;
			fieldid[(filed_num++)] = 13;
			fieldid[(filed_num++)] = 14;
			fieldid[(filed_num++)] = 15;
			fieldid[(filed_num++)] = 20;
			fieldid[(filed_num++)] = 24;
			fieldid[(filed_num++)] = 23;
			fieldid[(filed_num++)] = 22;
		} else
		{
			fieldid = new byte[7];

			int filed_num = 0;
			fieldid[(filed_num++)] = 11;
			fieldid[(filed_num++)] = 12;
			fieldid[(filed_num++)] = 13;
			fieldid[(filed_num++)] = 14;
			fieldid[(filed_num++)] = 15;
			fieldid[(filed_num++)] = 17;
			fieldid[(filed_num++)] = 6;
		}

		byte[] weightId = new byte[6];
		weightId[(weightId.length - 1)] = 0;
		int weight_num = 0;
		weightId[(weight_num++)] = 1;
		weightId[(weight_num++)] = 2;
		weightId[(weight_num++)] = 3;
		weightId[(weight_num++)] = 4;
		weightId[(weight_num++)] = 5;
		weightId[(weight_num++)] = 6;

		size = size
				+ CMobileProt.MakeRequest_31(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market,
						code, 1, period, 0, lastdate, num, fieldid.length,
						fieldid, weightId.length, weightId, data, size);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 14 request. It writes a snapshot whose push list depends on IsIndex and on is_zhubi,
	 * then, for a non-index security only, appends a MakeRequest_14 tick request for num records.
	 */
	public static int Request10_14(global_net_class netClass, int market,
			String code, int zqlb, int num, boolean is_zhubi)
	{
		byte[] data = new byte[8192];
		int size = 0;
		netClass.mPageId = 14;

		byte[] push_field = new byte[128];
		byte[] fix_field = new byte[128];

		int push_num = 0;
		int fix_num = 0;
		push_field[(push_num++)] = 9;
		push_field[(push_num++)] = 10;
		push_field[(push_num++)] = 5;
		push_field[(push_num++)] = 17;
		push_field[(push_num++)] = 2;
		push_field[(push_num++)] = 7;
		push_field[(push_num++)] = 6;
		push_field[(push_num++)] = 3;
		push_field[(push_num++)] = 4;
		push_field[(push_num++)] = 18;
		push_field[(push_num++)] = 21;
		push_field[(push_num++)] = 40;
		push_field[(push_num++)] = 15;
		push_field[(push_num++)] = 23;
		// An index adds five push ids and any other security adds fourteen, for 19 or 28 in all
		// before the is_zhubi extras.
		if (IsIndex(market, zqlb))
		{
			push_field[(push_num++)] = 41;
			push_field[(push_num++)] = 42;
			push_field[(push_num++)] = 43;
			push_field[(push_num++)] = 44;
			push_field[(push_num++)] = 47;
		} else
		{
			push_field[(push_num++)] = 14;
			push_field[(push_num++)] = 25;
			push_field[(push_num++)] = 16;
			push_field[(push_num++)] = 75;
			push_field[(push_num++)] = 74;
			push_field[(push_num++)] = 76;
			push_field[(push_num++)] = 77;
			push_field[(push_num++)] = 78;
			push_field[(push_num++)] = 8;
			push_field[(push_num++)] = 70;
			push_field[(push_num++)] = 71;
			push_field[(push_num++)] = 28;
			push_field[(push_num++)] = 27;
			push_field[(push_num++)] = 29;
		}
		fix_field[(fix_num++)] = 12;
		fix_field[(fix_num++)] = 11;
		fix_field[(fix_num++)] = 1;
		fix_field[(fix_num++)] = 19;
		fix_field[(fix_num++)] = 20;
		fix_field[(fix_num++)] = 83;
		fix_field[(fix_num++)] = 80;
		fix_field[(fix_num++)] = 86;
		fix_field[(fix_num++)] = 81;
		fix_field[(fix_num++)] = 87;
		fix_field[(fix_num++)] = 88;
		fix_field[(fix_num++)] = 89;
		fix_field[(fix_num++)] = 90;
		fix_field[(fix_num++)] = 91;
		fix_field[(fix_num++)] = 92;
		fix_field[(fix_num++)] = 93;
		// With is_zhubi set, an index adds push ids 77 and 108, and any other security adds 102,
		// 77 and 108; both add fix ids 99 and 100. Without is_zhubi nothing is added.
		if ((!is_zhubi) || (!(IsIndex(market, zqlb))))
		{
			if (is_zhubi)
			{
				push_field[(push_num++)] = 102;
				push_field[(push_num++)] = 77;
				push_field[(push_num++)] = 108;

				fix_field[(fix_num++)] = 99;
				fix_field[(fix_num++)] = 100;
			}
		} else
		{
			push_field[(push_num++)] = 77;
			push_field[(push_num++)] = 108;

			fix_field[(fix_num++)] = 99;
			fix_field[(fix_num++)] = 100;
		}
		size = CMobileProt.MakeRequest_10(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, code,
				fix_num, fix_field, push_num, push_field,
				data, 0);

		// An index gets only the snapshot. Other securities also get the tick request, at the next
		// request code.
		if (!(IsIndex(market, zqlb)))
		{
			byte[] fieldid = new byte[5];
			int filed_num = 0;
			fieldid[(filed_num++)] = 2;
			fieldid[(filed_num++)] = 3;
			fieldid[(filed_num++)] = 4;
			fieldid[(filed_num++)] = 5;
			fieldid[(filed_num++)] = 6;
			size = size
					+ CMobileProt.MakeRequest_14(netClass.mSessionID,
							netClass.mRequestCode++, netClass.mPageId, market,
							code, num, fieldid.length, fieldid, data, size);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * A lone tick request with field ids 2 to 6. mPageId is not set here, so the packet carries
	 * whatever page the last call left.
	 */
	public static int Request14(global_net_class netClass, int market,
			String code, int num)
	{
		byte[] data = new byte[8192];
		int size = 0;

		byte[] fieldid = new byte[5];
		int filed_num = 0;
		fieldid[(filed_num++)] = 2;
		fieldid[(filed_num++)] = 3;
		fieldid[(filed_num++)] = 4;
		fieldid[(filed_num++)] = 5;
		fieldid[(filed_num++)] = 6;
		size = size
				+ CMobileProt.MakeRequest_14(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market, code,
						num, fieldid.length, fieldid, data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 14 request: a snapshot with empty field lists, followed by a MakeRequest_14 tick
	 * request with field ids 1 to 6.
	 */
	public static int RequestDetailData(global_net_class netClass, int market,
			String code, int num)
	{
		byte[] data = new byte[8192];
		int size;
		netClass.mPageId = 14;

		byte[] push_field = new byte[0];
		byte[] fix_field = new byte[0];

		size = CMobileProt.MakeRequest_10(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, code,
				fix_field.length, fix_field, push_field.length, push_field,
				data, 0);

		byte[] fieldid = new byte[6];
		int filed_num = 0;
		fieldid[(filed_num++)] = 1;
		fieldid[(filed_num++)] = 2;
		fieldid[(filed_num++)] = 3;
		fieldid[(filed_num++)] = 4;
		fieldid[(filed_num++)] = 5;
		fieldid[(filed_num++)] = 6;

		size = size
				+ CMobileProt.MakeRequest_14(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market, code,
						num, fieldid.length, fieldid, data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * One MakeRequest_25 request with qqlb, start, end and num, using field ids 2 to 6 and the
	 * current mPageId.
	 */
	public static int Request25_ZhubiDetailData(global_net_class netClass,
			int market, String code, int qqlb, int start, int end, int num)
	{
		byte[] data = new byte[8192];
		int size = 0;

		byte[] fieldid = new byte[5];
		int filed_num = 0;
		fieldid[(filed_num++)] = 2;
		fieldid[(filed_num++)] = 3;
		fieldid[(filed_num++)] = 4;
		fieldid[(filed_num++)] = 5;
		fieldid[(filed_num++)] = 6;
		size = size
				+ CMobileProt.MakeRequest_25(netClass.mSessionID,
						netClass.mRequestCode++, netClass.mPageId, market,
						code, qqlb, start, end, num, fieldid.length, fieldid,
						data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Overload that sends a page 11 MakeRequest_11 request for one code.
	 */
	public static int RequestStockList(global_net_class netClass, String code)
	{
		int size = 0;
		byte[] data = new byte[8192];

		netClass.mPageId = 11;
		size = CMobileProt.MakeRequest_11(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, code, data, size);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Builds an MDBF body of market, code, 0, num and count, and wraps it as a packet of kind 145,
	 * subtype 81, using the current mPageId.
	 */
	public static int RequestRadarList(global_net_class netClass, int market,
			String code, int num, int count)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldINT(26, market);
		reqmDBF.AddFieldString(27, code);
		reqmDBF.AddFieldINT(28, 0);
		reqmDBF.AddFieldINT(29, num);
		reqmDBF.AddFieldINT(39, count);
		byte[] mdbf_field = new byte[0];

		// Adds field 0 with an empty byte array, as the news list and F10 requests below also do.
		reqmDBF.AddFieldString(0, mdbf_field);

		// The MDBF body is written from byte 16 onward. MakeEncryptPackage then works over bytes 0
		// to size + 16, so a 40-byte body gives a 56-byte packet.
		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		// A negative MakePackage result, such as when the body does not fit in the 496 bytes after
		// the header, skips the wrapping. That negative size is then passed straight to
		// addSendData.
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 81,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * A kind 145, subtype 82 request carrying id in field 22. The counter is bumped before the
	 * wrap, so the new value is sent.
	 */
	public static int RequestRadarContent(global_net_class netClass, long id)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldINT(22, id);
		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			netClass.mRequestCode++;
			size = CMobileProt.MakeEncryptPackage(145, 82,
					netClass.mPageId, netClass.mSessionID, netClass.mRequestCode,
					data, 0, size + headsize, 0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 92 request of kind 145, subtype 92, carrying market and code.
	 */
	public static int RequestF10List(global_net_class netClass, int market,
			String code)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldINT(26, market);
		reqmDBF.AddFieldString(27, code);

		byte[] mdbf_field = new byte[0];
		reqmDBF.AddFieldString(0, mdbf_field);
		netClass.mPageId = 92;
		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 92,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 93 request of kind 145, subtype 93, carrying market, code, addt, qscd and qqcd.
	 */
	public static int RequestF10Content(global_net_class netClass, int market,
			String code, String addt, int qscd, int qqcd)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldINT(26, market);
		reqmDBF.AddFieldString(27, code);
		reqmDBF.AddFieldString(36, addt);
		reqmDBF.AddFieldINT(68, qscd);
		reqmDBF.AddFieldINT(69, qqcd);

		byte[] mdbf_field = new byte[0];
		reqmDBF.AddFieldString(0, mdbf_field);
		netClass.mPageId = 93;
		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 93,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Builds the login packet with getLoginData in a 1024-byte buffer and queues however many
	 * bytes it reports.
	 */
	public static int RequestLogin(global_net_class netClass,
			PublicData.LoginData logindata, String phone, String password,
			String passport)
	{
		byte[] senddata = new byte[1024];
		int size = getLoginData(senddata, 0, logindata, phone, password,
				passport);
		netClass.addSendData(senddata, 0, size);

		return 0;
	}

	/**
	 * Writes a kind 144, subtype 0 packet into senddata, always at index 0 with the body at 16.
	 * Page, session and request code are passed as 0, so the connection's counters are neither
	 * read nor advanced. It returns the packet size, or MakePackage's negative result.
	 */
	public static int getLoginData(byte[] senddata, int offset,
			PublicData.LoginData logindata, String phone, String password,
			String passport)
	{
		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldString(20, logindata.version);
		// Field 21 is the device's Build.MODEL and Build.VERSION.RELEASE joined by a colon.
		reqmDBF.AddFieldString(
				21,
				new StringBuilder(String.valueOf(Build.MODEL))
						.append(":").append(Build.VERSION.RELEASE)
						.toString());
		int mtype = getSystemMType(9, logindata.product);
		reqmDBF.AddFieldINT(42, mtype);
		reqmDBF.AddFieldString(47, logindata.deviceid);
		reqmDBF.AddFieldString(33, phone);
		reqmDBF.AddFieldString(23, password);
		reqmDBF.AddFieldINT(51, logindata.qsdm);
		reqmDBF.AddFieldString(53, passport);
		int headsize = 16;
		int size = reqmDBF.MakePackage(senddata, headsize,
				senddata.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(144, 0, 0, 0, 0,
					senddata, 0, size + headsize, 1);
		}
		return size;
	}

	/**
	 * 获取手机软件平台+系统平台
	 */
	public static int getSystemMType(int s, int t)
	{
		// Puts s in the upper 16 bits and t in the lower 16: s 9 and t 3 give 589827. A t outside
		// 0 to 65535 spills into s's bits.
		return s << 16 | t;
	}

	/**
	 * Kind 144, subtype 1 packet carrying version and phone, with the counters passed as 0 as in
	 * login.
	 */
	public static int Request_Register(global_net_class netClass,
			String version, String phone)
	{
		byte[] senddata = new byte[1024];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldString(20, version);
		reqmDBF.AddFieldString(33, phone);
		int headsize = 16;
		int size = reqmDBF.MakePackage(senddata, headsize,
				senddata.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(144, 1,
					0, 0, 0,
					senddata, 0, size + headsize, 1);
		}
		netClass.addSendData(senddata, 0, size);
		return 0;
	}

	/**
	 * Same body as Request_Register, but sent as subtype 2.
	 */
	public static int Request_GetPsw(global_net_class netClass, String version,
			String phone)
	{
		byte[] senddata = new byte[1024];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldString(20, version);
		reqmDBF.AddFieldString(33, phone);
		int headsize = 16;
		int size = reqmDBF.MakePackage(senddata, headsize,
				senddata.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(144, 2,
					0, 0, 0,
					senddata, 0, size + headsize, 1);
		}
		netClass.addSendData(senddata, 0, size);
		return 0;
	}

	/**
	 * Page 21 request for every entry of stocklist, with empty field lists. An empty list sends a
	 * request for zero stocks.
	 */
	public static int RequestIndex(global_net_class netClass,
			ArrayList<STOCKINFO> stocklist)
	{
		byte[] data = new byte[8192];

		int num = stocklist.size();
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(i).market;
			stock[i].code = stocklist.get(i).code;
		}
		byte[] push = new byte[0];
		byte[] fix = new byte[0];

		netClass.mPageId = 21;
		int size = CMobileProt.MakeRequest_12(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stock, num,
				fix.length, fix, push.length, push, data, 0);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Maps a sort type to one response field id: 4 gives 15, 6 and 7 give themselves, and 8 to 14
	 * give 101 to 107. Any other value gives 0.
	 */
	private static byte getFieldbySort(int sort_type)
	{
		int rt_type = 0;
		switch (sort_type)
		{

		case 4:
			rt_type = 15;
			break;
		case 6:

			rt_type = 6;
			break;
		case 7:

			rt_type = 7;
			break;

		case 8:

			rt_type = 101;
			break;
		case 9:

			rt_type = 102;
			break;
		case 10:
			rt_type = 103;
			break;
		case 11:

			rt_type = 104;
			break;
		case 12:

			rt_type = 105;
			break;
		case 13:

			rt_type = 106;
			break;
		case 14:
			rt_type = 107;
			break;

		}

		return (byte) rt_type;
	}

	/**
	 * Kind 145, subtype 85 packet carrying date and refresh, using the current mPageId.
	 */
	public static int RequestNewsTypeList(global_net_class netClass, int date,
			String refresh)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldINT(31, date);
		reqmDBF.AddFieldString(36, refresh);

		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 85,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Kind 145, subtype 91 packet carrying id, pos and num, plus the empty field 0.
	 */
	public static int RequestNewsMulList(global_net_class netClass, String id,
			int pos, int num)
	{
		int size = 0;
		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();
		reqmDBF.AddFieldString(38, id);
		reqmDBF.AddFieldINT(29, pos);
		reqmDBF.AddFieldINT(39, num);
		byte[] mdbf_field = new byte[0];
		reqmDBF.AddFieldString(0, mdbf_field);

		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 91,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Kind 145, subtype 87 packet. The empty field 0 is added before id and refresh.
	 */
	public static int RequestNewsContent(global_net_class netClass, int id,
			String refresh)
	{
		int size = 0;
		byte[] data = new byte[512];
		MDBF reqmDBF = new MDBF();
		byte[] mdbf_field = new byte[0];
		reqmDBF.AddFieldString(0, mdbf_field);

		reqmDBF.AddFieldINT(32, id);
		reqmDBF.AddFieldString(36, refresh);

		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 87,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Kind 145, subtype 86 packet carrying type, pos, num, refresh and date after the empty field
	 * 0.
	 */
	public static int RequestNewsTitle(global_net_class netClass, int type,
			int pos, int num, String refresh, int date)
	{
		int size = 0;

		byte[] data = new byte[512];

		MDBF reqmDBF = new MDBF();

		byte[] mdbf_field = new byte[0];
		reqmDBF.AddFieldString(0, mdbf_field);

		reqmDBF.AddFieldINT(32, type);
		reqmDBF.AddFieldINT(28, pos);
		reqmDBF.AddFieldINT(29, num);
		reqmDBF.AddFieldString(36, refresh);
		reqmDBF.AddFieldINT(39, date);
		int headsize = 16;
		size = reqmDBF.MakePackage(data, headsize, data.length - headsize);
		if (size >= 0)
		{
			size = CMobileProt.MakeEncryptPackage(145, 86,
					netClass.mPageId, netClass.mSessionID,
					netClass.mRequestCode++, data, 0, size + headsize,
					0);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Page 5 MakeRequest_5 request that passes the caller's update parameters through with an
	 * empty fix list.
	 */
	public static int RequestStockDicData(global_net_class netClass,
			int requestType, int market, int date, int time, int stockNum,
			int updateType)
	{
		byte[] data = new byte[8192];
		netClass.mPageId = 5;
		byte[] fix = new byte[0];
		int size = CMobileProt.MakeRequest_5(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, requestType, market,
				date, time, stockNum, updateType, fix.length, fix, data, 0);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	// 股票名称
	public static int RequestStockName(global_net_class netClass,
			STOCKINFO[] stocklist, int num)
	{
		byte[] data = new byte[8192];
		byte[] fix = new byte[0];
		netClass.mPageId = 36;
		int size = CMobileProt.MakeRequest_36(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stocklist, num,
				fix.length, fix, data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Sends the same page 36 request as RequestStockName.
	 */
	public static int RequestStockData(global_net_class netClass,
			STOCKINFO[] stocklist, int num)
	{
		byte[] data = new byte[8192];
		byte[] fix = new byte[0];
		netClass.mPageId = 36;
		int size = CMobileProt.MakeRequest_36(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stocklist, num,
				fix.length, fix, data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}

	// 指数快照
	public static int RequestIndexPush(global_net_class netClass,
			ArrayList<tagLocalStockData> stocklist)
	{
		int size = 0;
		byte[] data = new byte[512];

		int num = stocklist.size();
		STOCKINFO[] stock = new STOCKINFO[num];
		for (int i = 0; i < num; i++)
		{
			stock[i] = new STOCKINFO();
			stock[i].market = stocklist.get(i).market;
			stock[i].code = stocklist.get(i).code;
		}
		size = CMobileProt.MakeRequest_22(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, stock, num, data, 0);
		netClass.addSendData(data, 0, size);
		return 0;
	}

	// 综合排行榜
	public static int RequestZHPM(global_net_class netClass, int market,
			int style, int req_num, ZHPMData[] zhpmData)
	{
		int size = 0;
		byte[] data = new byte[8192];
		netClass.mPageId = 104;
		netClass.mRequestCode++;
		byte[] push_field = new byte[0];
		byte[] fix_field = new byte[32];
		for (int i = 0; i < 9; ++i)
		{
			// fix_field is reused: setFieldId rewrites it for each entry, and the builder reads it
			// before the next pass.
			int fix_num = setFieldId(zhpmData[i].type, fix_field);
			size = size
					+ CMobileProt.MakeRequest_17(netClass.mSessionID,
							netClass.mRequestCode, netClass.mPageId, market,
							style, zhpmData[i].type, 0, req_num, fix_num,
							fix_field, 0, push_field, data, size);
		}
		netClass.addSendData(data, 0, size);
		return 0;
	}

	/**
	 * Calls STD.memset on fix, writes seven fixed ids, then maybe an eighth chosen by the low 7
	 * bits of type, and returns the count. Type 0x81 gives sort 1, appends 23 and returns 8; type
	 * 5 returns 7.
	 */
	private static int setFieldId(int type, byte[] fix)
	{
		STD.memset(fix);
		int fix_num = 0;
		fix[(fix_num++)] = 9;
		fix[(fix_num++)] = 10;
		fix[(fix_num++)] = 12;
		fix[(fix_num++)] = 11;
		fix[(fix_num++)] = 19;
		fix[(fix_num++)] = 17;
		fix[(fix_num++)] = 5;
		int sort_type = type & 0x7F;
		switch (sort_type)
		{
		case 1:
			fix[(fix_num++)] = 23;
			break;
		case 7:
			fix[(fix_num++)] = 7;
			break;
		case 22:
			fix[(fix_num++)] = 26;
			break;
		case 20:
			fix[(fix_num++)] = 40;
			break;
		case 18:
			fix[(fix_num++)] = 24;
			break;
		case 19:
			fix[(fix_num++)] = 14;
			break;
		}
		return fix_num;
	}

	/**
	 * An empty-field MakeRequest_10 request on the current mPageId. As in Request10, the counter
	 * advances by two and the middle value is sent.
	 */
	public static int Request10_sanban(global_net_class netClass, int market,
			String code)
	{
		byte[] data = new byte[8192];
		int size = 0;
		byte[] push_field = new byte[0];
		byte[] fix_field = new byte[0];
		netClass.mRequestCode++;
		size = CMobileProt.MakeRequest_10(netClass.mSessionID,
				netClass.mRequestCode++, netClass.mPageId, market, code,
				fix_field.length, fix_field, push_field.length, push_field,
				data, 0);

		netClass.addSendData(data, 0, size);
		return 0;
	}
}
