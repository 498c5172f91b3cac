/*
 * Builds request packets and hands them to the caller's connection object. Each request method
 * adds tagged fields to an MDBF buffer and lets MakePackage encode them into an 8 KB array,
 * leaving 16 bytes free at the front. It then passes that whole span to
 * CMobileProt.MakeEncryptPackage with a fixed first argument (147, or 146 for the holding query),
 * a per-request second argument, and the page id, session id and request counter read from the
 * connection object. Every request method increments that object's mRequestCode, so the object is
 * state shared across calls. getInitData alone touches no such state and returns the built length
 * instead of queuing it.
 */
package obnonia.qlmobile.net;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.trade.data.Trade_Request;

public class QS_NetProcess {

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private QS_NetProcess() {

	}

	/**
	 * Field 28 carries maxrow, 29 serialno, 1 the password string and 66 qqlb; the method returns
	 * 0 in every case.
	 */
	public static int Request10_homepage(global_net_class infoClass,
			String QS_Paspword, int maxrow, int serialno, int qqlb) {

		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(66, qqlb);

		// Field 0 is added empty here, after the others; Request0 and Request1 add it first.
		poutbuf.AddFieldString(0, new byte[] {});

		// MakePackage writes from offset 16 with a capacity of the length minus 16, and colcount +
		// headsize later covers both the gap and the encoded fields, e.g. 100 encoded bytes give a
		// 116-byte span.
		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		// Incremented before MakeEncryptPackage reads it, so each packet carries a new counter
		// value.
		infoClass.mRequestCode++;

		// Only a non-negative MakePackage result is passed on; the return then replaces colcount
		// as the length to queue.
		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 10,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		// Hands colcount bytes of sendbuf, starting at offset 0, to the caller's object.
		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}

//	公告信息
	public static int Request10(global_net_class infoClass,
			String QS_Paspword, int maxrow, int serialno, int qqlb) {

		// Builds the same fields, with the same second argument 10, as Request10_homepage,
		// including qqlb in field 66.
		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(66, qqlb);

		poutbuf.AddFieldString(0, new byte[] {});

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 10,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}
	
//	系统资讯
	public static int Request11(global_net_class infoClass,
			String QS_Paspword, int maxrow, int serialno) {

		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(1, QS_Paspword);

		// Instead of an empty field 0, this request puts a fixed two-byte value there.
		byte[] keyfield = new byte[2];
		keyfield[0] = 0x33;
		keyfield[1] = 0x34;

		poutbuf.AddFieldString(0, keyfield);

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		// Same packing path as above, with second argument 11.
		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 11,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}

//	精彩谏评
	public static int Request20(global_net_class infoClass,
			String QS_Paspword, int lmid, String additional) {

		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		// Field 31 carries lmid here, while Request21 uses field 32; field 36 carries additional.
		poutbuf.AddFieldINT(31, lmid);
		poutbuf.AddFieldString(36, additional);
		poutbuf.AddFieldString(1, QS_Paspword);

		// Field 0 again holds a fixed byte sequence, five bytes this time, rather than an empty
		// one.
		byte[] keyfield = new byte[5];
		keyfield[0] = ' ';
		keyfield[1] = '!';
		keyfield[2] = '"';
		keyfield[3] = '$';
		keyfield[4] = '2';

		poutbuf.AddFieldString(0, keyfield);

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 20,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}

//	精彩谏评
	public static int Request21(global_net_class infoClass,
			String QS_Paspword, int lmid, String additional, int maxrow,
			int serialno, String dmlb) {
		// Second argument 21, with lmid in field 32, maxrow and serialno in 28 and 29, and dmlb in
		// field 49.
		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(32, lmid);
		poutbuf.AddFieldString(36, additional);
		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(49, dmlb);

		poutbuf.AddFieldString(0, new byte[] {});

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 21,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}
	
//	精彩谏评
	public static int Request21_homepage(global_net_class infoClass,
			String QS_Paspword, int lmid, String additional, int maxrow,
			int serialno, String dmlb) {
		// Same field set and second argument as Request21.
		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(32, lmid);
		poutbuf.AddFieldString(36, additional);
		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(49, dmlb);

		poutbuf.AddFieldString(0, new byte[] {});

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 21,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}

	/**
	 * Smallest request: an empty field 0 followed by the password in field 1, sent with second
	 * argument 1.
	 */
	public static int Request1(global_net_class infoClass,
			String QS_Paspword) {

		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		// 增加字段
		poutbuf.AddFieldString(0, new byte[] {});
		poutbuf.AddFieldString(1, QS_Paspword);
		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		// 封包请求次数
		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 1,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}

	
	//发送请求0返回的数据
	public static int Request0(global_net_class infoClass,String QS_Paspword,int Webversion,byte Ctrflag ) {
		
		// Webversion goes in field 35 and Ctrflag in field 36; the byte is sign-extended to int,
		// so a Ctrflag of -1 is sent as -1.
		byte[] sendbuf = new byte[8 * 1024];
		MDBF poutbuf = new MDBF();

		int colcount = 0;
		// 不需要提交 直接为空就好

		//需要提交的字段
		poutbuf.AddFieldString(0, new byte[] {});
		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(35, Webversion);
		poutbuf.AddFieldINT(36, Ctrflag);
		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		// 封包请求次数
		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 0,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;

	}
	/**
	 * Encodes the same fields as Request0 into the caller's sendbuf, sized by sendbuf.length, and
	 * passes 0 for page, session and request code, so no connection object is read or changed; it
	 * returns the final length, or MakePackage's negative result unchanged.
	 */
	public static int getInitData(byte[] sendbuf,String QS_Paspword,int Webversion,byte Ctrflag) {

		
		MDBF poutbuf=new MDBF();

		// 发送请求0返回的数据
		int colcount = 0;
		// 不需要提交 直接为空就好

		//需要提交的字段
		poutbuf.AddFieldString(0, new byte[] {});
		poutbuf.AddFieldString(1, QS_Paspword);
		poutbuf.AddFieldINT(35, Webversion);
		poutbuf.AddFieldINT(36, Ctrflag);
		int headsize = 16;
		
		colcount = poutbuf.MakePackage(sendbuf, headsize, sendbuf.length
				- headsize);
		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 0, 0, 0, 0, sendbuf, 0, colcount + headsize, 0);

		return colcount;
	}
	/**
	 * Fields 28 and 29 hold maxrow and serialno; here the empty field 0 is added between them and
	 * the password in field 1.
	 */
	public static int Request30(global_net_class infoClass,
			String QS_Paspword, int maxrow, int serialno) {

		byte[] sendbuf = new byte[1024 * 8];
		MDBF poutbuf = new MDBF();

		int colcount = 0;

		poutbuf.AddFieldINT(28, maxrow);
		poutbuf.AddFieldINT(29, serialno);
		poutbuf.AddFieldString(0, new byte[] {});
		poutbuf.AddFieldString(1, QS_Paspword);

		int headsize = 16;

		colcount = poutbuf
				.MakePackage(sendbuf, headsize, sendbuf.length - headsize);

		infoClass.mRequestCode++;

		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(147, 30,
					infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;

	}
	
	/**
	 * Works on a Trade_Request object and uses first argument 146 with second argument 10; zjzh
	 * goes in field 1, firstrow in field 11 and num in field 12.
	 */
	public static int Request_QueryHoldStock(Trade_Request infoClass, String zjzh, int firstrow,
		int num )
	{
		byte [] sendbuf = new byte[1024*8];
		MDBF poutbuf=new MDBF();
	
		int colcount = 0;

		poutbuf.AddFieldString(1,zjzh);
		poutbuf.AddFieldINT(11,firstrow);
		poutbuf.AddFieldINT(12,num);
		poutbuf.AddFieldString(0,new byte[]{});
		
		int headsize = 16;
		colcount = poutbuf.MakePackage(sendbuf, headsize, sendbuf.length - headsize);
		infoClass.mRequestCode++;
		
		if (colcount >= 0)
			colcount = CMobileProt.MakeEncryptPackage(146, 10, infoClass.mPageId, infoClass.mSessionID,
					infoClass.mRequestCode, sendbuf, 0, colcount + headsize, 0);

		infoClass.addSendData(sendbuf, 0, colcount);

		return 0;
	}
	
	
}
