/*
 * Groups data holders as static nested classes, most of them public fields with no behaviour.
 * STOCK_DIC keeps an ordered list of DIC_STOCKINFO entries and looks one up by code, or finds its
 * neighbour with wrap-around at both ends. F10CONTENT derives paging fields from its length and
 * offset. DIC_STOCKINFO packs pinyin rows and maps its market byte to a label.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

import obnonia.qlmobile.tools.STD;

public class PublicData {
	public static class StockSpell {
		public String code = new String();
		public String name = new String();
		public int stockType;
	}
	
	public static class STOCK_DIC{
		public ArrayList<DIC_STOCKINFO> mStockList = new ArrayList<DIC_STOCKINFO>();
		public byte market;
		public int date;
		public int time;
		public int stockNum;
		/**
		 * Linear scan that treats any STD.bytechr result other than -1, with length argument 6, as
		 * a match and returns that first entry. Returns null when nothing matches, including on an
		 * empty list.
		 */
		public DIC_STOCKINFO getStock(String stockcode){
			byte[] code = stockcode.getBytes();
			for(int i=0;i<mStockList.size();i++){
				DIC_STOCKINFO stock = mStockList.get(i);
				if(STD.bytechr(stock.code, 0, code, 6)!=-1)
					return stock;
			}
			return null;
		}
		
		/**
		 * Finds the index the same way as getStock, then returns the entry after it, wrapping to
		 * the first when the match is last. With three entries, a match at index 2 yields index 0,
		 * and a one-entry list returns that same entry.
		 */
		public DIC_STOCKINFO getNext(String stockcode){
			int index = -1;
			byte[] code = stockcode.getBytes();
			for(int i=0;i<mStockList.size();i++){
				DIC_STOCKINFO stock = mStockList.get(i);
				if(STD.bytechr(stock.code, 0, code, 6)!=-1){
					index = i;
					break;
				}
			}
			// An empty list with an unknown code gives index -1 and size()-1 == -1, so the second
			// branch also requires index != -1.
			if((index!=-1)&&(index!=mStockList.size()-1))
				return mStockList.get(index+1);
			else if((index!=-1)&&(index==mStockList.size()-1))
				return mStockList.get(0);
			return null;
		}
		
		/**
		 * Mirrors getNext: a match at index i returns i-1, a match at index 0 wraps to the last
		 * entry, and an unknown code gives null.
		 */
		public DIC_STOCKINFO getPrev(String stockcode){
			int index = -1;
			byte[] code = stockcode.getBytes();
			for(int i=0;i<mStockList.size();i++){
				DIC_STOCKINFO stock = mStockList.get(i);
				if(STD.bytechr(stock.code, 0, code, 6)!=-1){
					index = i;
					break;
				}
			}
			if((index!=-1)&&(index!=0))
				return mStockList.get(index-1);
			else if(index==0)
				return mStockList.get(mStockList.size()-1);
			return null;
		}
	}
	
	public static class DIC_STOCKINFO{
		public byte[] code;
		public byte[] name;
		public byte[] pinyin;		// 对于字典是六个首拼音
		public byte market;
		public byte zqlb;
		/**
		 * Replaces pinyin with a flat array holding 6 bytes per row at offset i*6; two rows give
		 * 12 bytes, with the second row starting at offset 6.
		 */
		public void setPinYin(byte[][] py){
			int num = py.length;
			pinyin = new byte[num*6];
			for(int i=0;i<num;i++){
				STD.bytecpy(pinyin,i*6,py[i], 0, 6);
			}
		}
		/**
		 * Only 2 and 3 are mapped explicitly; every other value, including 0, falls through to SH.
		 */
		public String getMarket(){
			if(market==2)
				return "SZ";
			else if(market==3)
				return "HK";
			else
				return "SH";
		}
	}
	
	public static class ZHPMData{
		public byte type;
		public ArrayList<tagLocalStockData> stockList = new ArrayList<tagLocalStockData>();
	}
	
	public static class NEWTITLE{
		public int date;
		public int time;
		public String title = new String();
		public String addition = new String();
	}
	public static class RADARCONTENT{
		public int date;
		public int time;
		public String content = new String();
	}
	public static class RADARINFO{
		public int date;
		public long node;
		public int time;
		public int flagid;
		public String title = new String();
		public String content = new String();
	}
	public static class STOCKINFO{
		public String code = new String();
		public byte market;
		public String name = new String();
		public byte zqlb;
	}
	public static class F10TITLE{
		public String title = new String();
		public String addition = new String();
	}
	public static class F10CONTENT{
		public String content = new String();
		public int page_num;
		public int page_no;
		public int start = 0;
		public int total_len = 0;
		public int own_len = 0;
		public void updatePage(){
			// Pages are 3900 units, rounded up: total_len 7900 gives 2 full pages plus a remainder
			// of 100, so page_num is 3. start 4000 gives the 1-based page_no 2, and total_len 0
			// gives page_num 0.
			page_num = total_len / 3900;
			if(total_len%3900>0) page_num++;
			page_no = start / 3900 + 1;
		}
	}
	
	public static class NEWSTYPEINFO{
		public int attr;
		public int id;
		public String name = new String();
		public String addition = new String();
	}
	public static class NEWSCONTENT{
		public int date;
		public String content = new String();
		public int time;
		public String title = new String();
	}
	public static class NEWSMULINFO{
		public int date;
		public int id;
		public String addition = new String();
		public String content = new String();
		public int time;
		public String title = new String();
	}
	
	public static class LoginData{
	
		public int qsdm;
		public String deviceid;
		public String version;
		public int product;
	}
	
	public static class UserInfo{
		public String user;
		public String password;
	}

}
