/*
 * Holds one record as public fields only, with no methods or checks; SCDM, MMLB, WTSL, CJSL,
 * SBWTSL and WTZT are ints and every other field is a String.
 */
package obnonia.qlmobile.model;

public class SanBan {

	public String WTRQ;
	public String WTSJ;
	public String LSH;
	public String SCMC;
	public int SCDM;
	public String GDZH;
	public String ZQMC;
	public String ZQDM;
	public int MMLB;
	public String MMLBMC;
	public String WTJG;
	public int WTSL;
	public int CJSL;
	public String CJJG;
	public String WTBH;
	public String ZHXM;
	public String SBZH;
	public String ZJZH;
	public String YHJBXX;
	public String SBXW;
	public String SBWTJG;
	public int SBWTSL;
	public String FDYY;
	public String YDXH;
	public int WTZT;
	public String WTZTMC;
	public String BZ;

}
