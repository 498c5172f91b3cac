/*
 * Builds binary request packets for a quote server and decodes its binary replies into the app's
 * stock, trend, tick, K-line, dictionary, news and trading-record objects. Each MakeRequest_N
 * writes its body after a 16-byte gap, then hands the buffer to MakeEncryptPackage, which fills in
 * the header and a 16-bit additive checksum. On receipt, CheckData reverses that header and
 * validates the checksum before a matching Analy_N decodes the body. Fixed-layout bodies are
 * walked with a running offset, field-list replies send each field id through HQ_FIELD_FUNC or
 * DIC_FIELD_FUNC, and MDBF-framed replies are drained package by package. The static mPriceTimes
 * set by Analy_10 scales prices in later tick, history and K-line parses, and the Update* methods
 * merge pushed quotes into trend and tick lists held by the app.
 */
package obnonia.qlmobile.net;

import android.util.Log;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagHisTrendData;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.data.tagLocalZhubiDetailData;
import obnonia.qlmobile.model.SanBan;
import obnonia.qlmobile.tools.STD;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated. The one
 * mutable static, mPriceTimes, is shared by every call, so it always reflects whichever stock
 * Analy_10 parsed last.
 */
public class CMobileProt {
   
	private CMobileProt()
	{
		
	}
	
	/**
	 * Int convenience overload. It narrows the type, child type, page number and encrypt flag to
	 * bytes, so only their low 8 bits reach the header; a PageNo of 0x105 is sent as 5.
	 */
	public static int MakeEncryptPackage(int MainType, int ChildType, int PageNo, int SessionID, int RequestCode,
			byte[] data, int offset, int datasize, int encrypt)
	{
		return MakeEncryptPackage((byte)MainType, (byte)ChildType, (byte)PageNo, SessionID, RequestCode, data, offset, datasize, (byte)encrypt);
	}
	
	/**
	 * Fills the 16-byte header in front of a body that is already written at offset+16, and
	 * returns the total packet length. It returns -1 when the buffer from offset cannot hold
	 * datasize bytes. On entry, datasize counts the header too, so the body is datasize-16 bytes
	 * long.
	 */
	public static int MakeEncryptPackage(byte MainType, byte ChildType, byte PageNo, int SessionID, int RequestCode,
			byte[] data, int offset, int datasize, byte encrypt)
	{
		if(encrypt!=0)
		{
			// The body is encrypted in place with the default key. The capacity passed is
			// everything after the header, so the result may grow into the rest of the buffer. The
			// returned length plus the 16 header bytes becomes the new datasize.
			datasize = CDataEncrypt.Encrypt(data, offset+16, datasize-16, data, offset+16, data.length-(offset+16), CDataEncrypt.HQ_DEFAULT_KEY)+16;
			// Any nonzero flag is normalised to 1, and that value lands in the header's crypt
			// bits.
			encrypt = 1;
		}
		
		// The room check runs after encryption, so it judges the final packet length.
		if((data.length-offset)<datasize)
		{	
			return -1;
		}
		else
		{
			// Byte 0 is the frame marker that CheckData requires. Byte 1 carries the encrypt flag
			// in bits 3-4, which CheckData reads back as crypt; the zip bits 0-1 are left at 0.
			data[offset] = (byte) 0x23;//PACKAGE_FLAG;
			data[offset+1] = (byte) ((encrypt << 3) + 0);
			data[offset+2] = 1;
			data[offset+3] = 0;
			
			// The size and checksum cover only the body. At this point the body has already been
			// encrypted, so the checksum is taken over the bytes exactly as they are sent.
			short PackageSize = (short)(datasize-16);
			short checkcode = CRC16(data, offset+16, PackageSize);
			MyByteBuffer.putShort(data, offset+4, checkcode);
			MyByteBuffer.putShort(data, offset+6, PackageSize);
			// Bytes 8-11 pack the low 24 bits of SessionID with PageNo in the top byte. SessionID
			// 0x12345678 with PageNo 5 gives 0x05345678.
			int temp = (SessionID&0xFFFFFF)+((PageNo<<24)&0xFF000000);
			MyByteBuffer.putInt(data, offset+8, temp);
			
			data[offset+12] = MainType;
			data[offset+13] = ChildType;
			
			// Only 14 bits of RequestCode are kept. The top two bits, which CheckData reads back
			// as DataFlag, are sent as 0, so RequestCode 0x4001 becomes 1.
			short value = (short)((RequestCode&0x3FFF)+0);
			MyByteBuffer.putShort(data, offset+14, value);
			return datasize;
		}
	}
	
	/***************************************************************************
	 * Function   : MakePackage()
	 * Description: 组织网络通信包
	 *          输出指定Byte流,包括包头数据(16byte)和有效数据填充
	 ******************************************************************************/
	public static int MakePackage(int MainType, int ChildType, int PageNo, int SessionID, int RequestCode,
			byte[] data, int offset, int datasize, int encrypt)
	{
		// Writes the same header layout as MakeEncryptPackage but never encrypts; encrypt is only
		// copied into the header bits. The caller must already have placed the body at offset+16.
		// Returns datasize, or -1 when the buffer is too small.
		if((data.length-offset)<datasize)
		{	
			return -1;
		}
		else
		{
			data[offset] = (byte) 0x23;//PACKAGE_FLAG;
			data[offset+1] = (byte) ((encrypt << 3) + 0);
			data[offset+2] = 1;
			data[offset+3] = 0;
			
			short PackageSize = (short)(datasize-16);
			short checkcode = CRC16(data, offset+16, PackageSize);
			MyByteBuffer.putShort(data, offset+4, checkcode);
			MyByteBuffer.putShort(data, offset+6, PackageSize);
			int temp = (SessionID&0xFFFFFF)+((PageNo<<24)&0xFF000000);
			MyByteBuffer.putInt(data, offset+8, temp);
			
			data[offset+12] = (byte)MainType;
			data[offset+13] = (byte)ChildType;
			
			short value = (short)((RequestCode&0x3FFF)+0);
			MyByteBuffer.putShort(data, offset+14, value);
			return datasize;
		}
	}
	
	/***************************************************************************
	 * Function   : CRC16()
	 * Description: 返回数据区的CRC16校验和，注意：CRC16校验和是以short为单位，累计整个数据区的和，和为short，情况如下：
	 *          (1) 累计数据区字节数为偶数时,最后一个short的最低位字节为0，有效数据为高位字节
	 *          (2) 累计数据区字节数为奇数时,最后一个short的高位字节为有效数据，最低多余出来的那个字节的值仍累计进checkcode。
	 * Input      : data - 数据区 
	 *          offset - 数据偏移值
	 *          datasize - 数据区大小
	 * Return     : CRC16
	 ******************************************************************************/
	private static short CRC16(byte[] data, int offset, int datasize)
	{
		// Sums the body as 16-bit words with wraparound, then adds the unsigned value of a
		// trailing odd byte. For 5 bytes it adds the words at 0 and 2 and then byte 4 alone. Every
		// addition is narrowed back to short, so overflow wraps silently.
		short retvalue = 0;
		short value;
		int len, flag;
		
		// flag is 1 for an odd length, and len then counts only the even part that is handled word
		// by word.
		flag = datasize&0x00000001;
		
		len = datasize-flag; // 偶数字节处理
		while(len>0)
		{
			value = MyByteBuffer.getShort(data, offset);
			offset+=2;
			retvalue+=value;
			len-=2;
		}

		if(flag!=0) // 奇数时处理多余字节
		{
			value = (short) (data[offset] & 0x000000ff);
			retvalue+=value;
		}
		
		return retvalue;
	}
	
	/***************************************************************************
	 * Function   : CheckData()
	 * Description: 检查数据有效性
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 *          head   - 输出：数据包头
	 * Return     : <=0 - 数据不正确（无效数据或者无有效数据）
	 *          >0 - 数据正确
	 ******************************************************************************/
	public static int CheckData(byte[] data, int size, MC_FrameHead head)
	{
		// Returns 0 when size is not positive, head is null, or the body has not fully arrived.
		// Returns -1 for a wrong marker, -2 for fewer than 16 bytes, -3 for a checksum mismatch,
		// and 1 when the whole packet is present and valid. head is filled as far as parsing got,
		// so on a 0 result for a short read PackageSize already tells how many body bytes are
		// expected.
		int i=0;
		
		if(size>0 && head!=null)
		{
			// The marker is taken from the low 8 bits of the first int and kept in head.Market.
			int temp = MyByteBuffer.getInt(data, 0);
			head.Market= (byte) (temp&0xFF);
			if (head.Market!=0x23)
			{
				i = -1;
				return i;
			}
			else if (size<16)
			{
				i =  -2;
				return i;
			}
			else
			{
				// The remaining fields are bit slices of the same 32-bit words. ErrorCode and
				// PackageNum both start at bit 16, and PackageNum is simply the low 8 bits of
				// ErrorCode.
				head.zip = (byte) ((temp>>>8)&0x03);
				head.crypt = (byte) ((temp>>>11)&0x03);
				head.ErrorFlag = (byte) ((temp>>>14)&0x01);
				head.ErrorCode = (temp>>>16)&0xFFFF;
				head.PackageNum= (short) ((temp>>>16)&0xFF);
				head.PackageNo = (short) ((temp>>>24)&0xFF);
				
				temp = MyByteBuffer.getInt(data, 4);
				head.CheckCode = (short) (temp&0xFFFF);
				// PackageSize is masked to 16 bits, so it is read as unsigned 0..65535.
				head.PackageSize = (temp>>>16)&0xFFFF;
				
				temp = MyByteBuffer.getInt(data, 8);
				head.SessionID = temp&0xFFFFFF;
				head.PageID    = (byte) ((temp>>>24)&0xFF);
				
				temp = MyByteBuffer.getInt(data, 12);
				head.MainType  = (short) (temp & 0xFF);
				head.ChildType = (short) ((temp>>>8) & 0xFF);
				head.RequestCode=(short) ((temp>>>16) & 0x3FFF);
				head.DataFlag  = (byte) ((temp>>>30) & 0x03);
				
				// An incomplete body returns 0 rather than a negative code, which keeps a partial
				// packet apart from a bad one.
				if (size<head.PackageSize+16)
				{
					i = 0;
				}
				else
				{
					// The checksum is recomputed over exactly PackageSize body bytes, and any
					// bytes beyond that in data are ignored. Both sides of the comparison are
					// short values widened to int, so their signs match.
					int ccode = CRC16(data, 16, head.PackageSize);
					if (head.CheckCode!=ccode)
					{
						i=-3; // CheckCode NOT Match		
					}
					else
					{
						i = 1;
					}
				}			
			}
		}
		
		return i;
	}
	
	/***************************************************************************
	 * Function   : MakeRequest_10()
	 * Description: 创建股票数据查询请求
	 * Input      : fix - fieldID(已排序)
	 *          push- fieldID(已排序)
	 *          data- 输入数据缓冲区
	 *          offset-输入数据偏移值
	 * Output     : data- 输出数据缓冲区
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_10(int SessionID, int RequestCode, int pageNo, int market, String code,
			int fix_num, byte[] fix, int push_num, byte[] push,
			byte[] data, int offset)
	{
		int totalsize;
		int datasize;
		
		// Body layout: market byte, 8-byte code, fix count and ids, then push count and ids.
		// totalsize is checked up front, so none of the writes below can run past the buffer.
		totalsize = 16+1+8+1+fix_num+1+push_num;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		data[offset+datasize] = (byte) market;
		datasize++;
		
		byte[] temp = code.getBytes();
		// Codes longer than 8 bytes are cut to 8. Shorter codes leave the rest of the 8-byte slot
		// untouched, while datasize still advances by 8.
		int codelen = Math.min(temp.length, 8);
		MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
		datasize+=8;
		
		// Counts go out as single bytes, so at most 255 ids can be encoded in each list.
		data[offset+datasize] = (byte) fix_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
		datasize+=fix_num;
		
		data[offset+datasize] = (byte) push_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, push, 0, push_num);
		datasize+=push_num;
		
		// Passing encrypt 0 sends the body unencrypted. The same holds for every MakeRequest_N
		// here.
		return MakeEncryptPackage(0x91, 10, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	/***************************************************************************
	 * Function   : Analy_10()
	 * Description: 解析股票数据查询返回
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 * Output     : stock- 输出：股票结构
	 * Return     : <=offset - 处理数据大小(<=0代表无效数据或者无有效数据)
	 ******************************************************************************/
	private static int mPriceTimes=100;
	/**
	 * Reply body: a field count, the field ids, then one value per id in that order, each consumed
	 * by HQ_FIELD_FUNC. Ids are read from data[i+1], which equals fieldid_offset because parsing
	 * starts at 0. Afterwards the stock's price scale is saved into the static mPriceTimes
	 * (initially 100), and HQ_FIELD_FUNC_PRICE receives the id list. Returns the offset reached.
	 */
	public static int Analy_10(byte[] data, int size, tagLocalStockData stock)
	{
		int i;
		int fieldnum,fieldid_offset;
		int offset=0;
		
		fieldnum = (int)(data[offset]&0x000000FF);
		fieldid_offset = offset+1;
		offset+=(1+fieldnum);
		
		for(i=0;i<fieldnum;i++)
		{
			// A 0 return (unknown id or too little data left) leaves offset unchanged, so any
			// later values are read from that same position.
			offset+=CMobileProt.HQ_FIELD_FUNC(data, offset, size, data[i+1], stock);
		}
		
		// Analy_10 must run for the current stock before Analy_14, Analy_18, Analy_25 or Analy_31,
		// because each of them takes its scale from this shared field.
		mPriceTimes = stock.getPriceTimes();
		stock.HQ_FIELD_FUNC_PRICE(data, fieldid_offset, fieldnum);
		
		return offset;
	}
	
	/***************************************************************************
	 * Function   : MakeRequest_11()
	 * Description: 创建板块数据请求
	 * Input      : SessionID -
	 *          RequestCode - 
	 *          pageNo    - PageNo
	 *          code      - 板块ID
	 *          data      - 输入数据缓冲区
	 *          offset    - 输入数据偏移值
	 * Output     : data - 输出数据缓冲区
	 * Return     : <0 - 错误；>=0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_11(int SessionID, int RequestCode, int pageNo, String code,
			byte[] data, int offset)
	{
		// The body is just the 8-byte board id after the header; datasize advances by 8 whatever
		// the code's length.
		int totalsize;
		int datasize;
		
		totalsize = 16+8;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;

		byte[] temp = code.getBytes();
		MyByteBuffer.putBytes(data, offset+datasize, temp, 0, temp.length);
		datasize+=8;
		
		return MakeEncryptPackage(0x91, 11, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	/***************************************************************************
	 * Function   : Analy_11()
	 * Description: 解析板块成分股请求
	 * Input      : data  - 输入数据缓冲区
	 *          size    - 输入数据大小
	 * Output     : list  - 输出：板块成分股列表
	 * Return     : <=offset - 处理数据大小(<=0代表无效数据或者无有效数据)
	 ******************************************************************************/
	public static int Analy_11(byte[] data, int size, ArrayList<PublicData.STOCKINFO> list)
	{
		// Reply layout: stock count in byte 0, then one skipped byte, then 26-byte records. The
		// count is signed, so counts above 127 read negative and yield no records. Each record
		// holds a market byte, an 8-byte code, a type byte and a 16-byte name slot. Records are
		// appended to list without clearing it.
		int i,len;
		int stocknum;
		int offset=0;
		
		stocknum = data[offset];
		offset+=2;
		
		for(i=0;i<stocknum;i++)
		{
			PublicData.STOCKINFO temp = new PublicData.STOCKINFO();
			temp.market = data[offset];
			offset++;
			// The code stops at the first zero byte within its 8-byte slot.
			len = CMobileProt.getByteStringLen(data, offset, 8);
			temp.code = new String(data, offset, len);
			offset+=8;
			
			temp.zqlb = data[offset];
			offset++;
			
			temp.name = STD.strcpy(data, offset, 8);
			// The offset moves over the whole 16-byte name slot, whatever strcpy took from it.
			offset+=16;
			
			list.add(temp);
		}
		
		return offset;
	}
	
	/***************************************************************************
	 * Function   : MakeRequest_12()
	 * Description: 创建股票数据查询请求
	 * Input      : stock - 股票列表
	 *          num   - 股票数量
	 *          fix - fieldID(已排序)
	 *          push- fieldID(已排序)
	 *          data- 输入数据缓冲区
	 *          offset-输入数据偏移值
	 * Output     : data- 输出数据缓冲区
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_12(int SessionID, int RequestCode, int pageNo, PublicData.STOCKINFO[] stock, int num,
			int fix_num, byte[] fix, int push_num, byte[] push,
			byte[] data, int offset)
	{
		// Body layout: stock count in one byte plus a second byte that is not written, then 9
		// bytes per stock (market and 8-byte code), then fix and push id lists as in
		// MakeRequest_10. With 3 stocks, 2 fix ids and 1 push id, totalsize is 16+2+27+1+2+1+1 =
		// 50.
		int totalsize;
		int datasize;
		
		totalsize = 16+2+num*(8+1)+1+fix_num+1+push_num;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		
		data[offset+datasize] = (byte) num;
		datasize+=2;
		
		for(int i=0;i<num;i++)
		{
			data[offset+datasize] = stock[i].market;
			datasize++;
			
			byte[] temp = stock[i].code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
		}
		
		data[offset+datasize] = (byte) fix_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
		datasize+=fix_num;
		
		data[offset+datasize] = (byte) push_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, push, 0, push_num);
		datasize+=push_num;
		
		return MakeEncryptPackage(0x91, 12, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	/***************************************************************************
	 * Function   : Analy_12()
	 * Description: 解析股票数据查询返回
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 *          flag   - 是否是推送数据
	 * Output     : stock- 输出：股票列表
	 * Return     : <=offset - 处理数据大小(<=0代表无效数据或者无有效数据)
	 ******************************************************************************/
	public static int Analy_12(byte[] data, int size, ArrayList<tagLocalStockData> stock, boolean flag)
	{
		// Reply layout: stock count at byte 0, one skipped byte, field count at byte 2, field ids
		// from byte 3 (hence data[i+3]), then each stock's values in id order. Each parsed record
		// is matched to an existing entry by code and market. For a pushed update (flag true), the
		// matched entry's minute trend is advanced before its fields are overwritten, because
		// UpdateMiniTrendData compares old and new volume and time. Unmatched stocks are appended
		// only when flag is false.
		int fieldnum,fieldid_offset;
		int stocknum;
		int offset=0;
		
		stocknum = data[offset];
		offset+=2;
		
		fieldnum = (int)(data[offset]&0x000000FF);
		fieldid_offset = offset+1;
		offset+=(1+fieldnum);
		
		
		for (int n=0;n<stocknum;n++){
			tagLocalStockData temp = new tagLocalStockData();
			
			for(int i=0;i<fieldnum;i++)
			{
				offset+=CMobileProt.HQ_FIELD_FUNC(data, offset, size, data[i+3], temp);
			}
			
			temp.HQ_FIELD_FUNC_PRICE(data, fieldid_offset, fieldnum);
			int k;
			// Linear search: the first entry with equal code and market wins, so later duplicates
			// in the list are never updated.
			for (k=0;k<stock.size();k++){
				String code = stock.get(k).code;
				if (code.compareTo(temp.code)==0 && stock.get(k).market==temp.market){
					break;
				}
			}
			if (k<stock.size()){
				if(flag)
				{
					CMobileProt.UpdateMiniTrendData(stock.get(k), temp);
				}
				
				// HQ_FIELD_FUNC_UPDATE is called once per id carried in this reply, copying that
				// field from temp into the stored entry.
				for (int i=0;i<fieldnum;i++){
					stock.get(k).HQ_FIELD_FUNC_UPDATE(temp, data[i+3]);
				}
				
			}else if(!flag){
				stock.add(temp);
			}
		}
		
		return offset;
	}
	
	/**
	 * Builds the same body as MakeRequest_12 without the push list, sent with child type 36.
	 * totalsize for 2 stocks and 3 fix ids is 16+2+18+1+3 = 40.
	 */
	public static int MakeRequest_36(int SessionID, int RequestCode, int pageNo, PublicData.STOCKINFO[] stock, int num,
			int fix_num, byte[] fix, byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			totalsize = 16+2+num*(8+1)+1+fix_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			
			data[offset+datasize] = (byte) num;
			datasize+=2;
			
			for(int i=0;i<num;i++)
			{
				data[offset+datasize] = stock[i].market;
				datasize++;
				
				byte[] temp = stock[i].code.getBytes();
				int codelen = Math.min(temp.length, 8);
				MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
				datasize+=8;
			}
			
			data[offset+datasize] = (byte) fix_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
			datasize+=fix_num;
			
			return MakeEncryptPackage(0x91, 36, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		
		public static int MakeRequest_13(int SessionID, int RequestCode, int pageNo, int market, String code, 
				int firsttime, int field_num, byte[] fieldid,
				byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			// Body layout: market, 8-byte code, firsttime narrowed to 16 bits, then the field id
			// list.
			totalsize = 16+1+8+2+1+field_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			data[offset+datasize] = (byte) market;
			datasize++;
			
			byte[] temp = code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
			
			MyByteBuffer.putShort(data, offset+datasize, (short) firsttime);
			datasize+=2;
			
			data[offset+datasize] = (byte) field_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fieldid, 0, field_num);
			datasize+=field_num;
			
			return MakeEncryptPackage(0x91, 13, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		/**
		 * Peeks at the market and code at the start of the body to pick the matching stock from
		 * list, then delegates to the overload below. Returns 0 without parsing when no entry
		 * matches. The peek does not move offset, because the delegate skips the same bytes
		 * itself.
		 */
		public static int Analy_13(MC_FrameHead head,byte[] data, int size, ArrayList<tagLocalStockData> list)
		{	
			int offset=0;

			byte market = data[offset];
			offset++;
			
			int code_len = CMobileProt.getByteStringLen(data, offset, 8);
			String code = new String(data, offset, code_len);
			
			tagLocalStockData stock = null;
			for (int i = 0; i < list.size(); i++) {
				if (market == list.get(i).market && code.equals(list.get(i).code)) {
					stock = list.get(i);
					break;
				}
			}
			if (stock == null) return 0;
			
			return Analy_13(head,data, size, stock);
		}
		
		
		/**
		 * Skips the market, the code and 2 more bytes, then reads the record count. It replaces
		 * the stock's trend list with the parsed points and pads the list through formatNullTrend
		 * when no points came back. Returns the offset after the last record.
		 */
		public static int Analy_13(MC_FrameHead head,byte[] data, int size, tagLocalStockData stock)
		{
			int offset=0;
		    
			offset++;
			offset+=8;
			offset+=2;
			
			short recordnum = MyByteBuffer.getShort(data, offset);
			offset+=2;
			
			// Clearing first makes each reply a full replacement of the trend, not an increment.
			stock.trendData.clear();
			int ret = CMobileProt.Analy_TrendField(head,data,offset,recordnum,stock, stock.yesterday, stock.trendData);
			
			//格式化trendData
			formatNullTrend(stock, stock.trendData);
			
			return ret;
		}
		
		
		private static void formatNullTrend(tagLocalStockData stock, ArrayList<tagLocalTrendData> trendData)
		{
			// Acts only on an empty list, adding flat points up to the stock's current time point.
			// Point 0 takes yesterday for both now and average, and each later point copies the
			// one before it. For example, with getTrendNum() 0 and a time point of 3, three points
			// are added, all at yesterday's value.
			if (trendData.size() <= 0)
			{
				int n = 0;
				int minutes = stock.getTimePoint(stock.getTimeMinutes());
				// Nothing is added at time points 0 or 1.
				if (minutes > 1)
				{
					if (stock.getTrendNum() == 0)
					{
						n = 0;
					}
					else
					{
						n = stock.getTrendNum()-1;
					}
					
					for (int i=n; i<minutes; i++){
						tagLocalTrendData tdata = new tagLocalTrendData();
						if(i ==0){
							tdata.now = stock.yesterday;
							tdata.average = stock.yesterday;
						}else{
							tdata.now = stock.getTrendData(i-1).now;
							tdata.average = stock.getTrendData(i-1).average;	
						}
						stock.trendData.add(tdata);
					}					
				}
			}
		}
		
		
		private static int Analy_TrendField(MC_FrameHead head,byte[] data, int offset, int recordnum, tagLocalStockData stock, int yesterday, ArrayList<tagLocalTrendData> trendData)
		{
			int fieldnum, i, field;
			byte[] fieldid;
			
			// The trend reply carries no field ids, so the list is chosen here from head.PageID
			// and the stock: PageID 101 picks one list for indexes and another otherwise, and page
			// ids 103, 12, 21 and 19 take only id 1. Any other page uses ids 1, 2, 9, 10 and 5,
			// plus id 21 when zqlb is 1. The chosen list must match what the request asked for, or
			// every later value is misaligned.
			if(head.PageID == 101&&stock.IsIndex()){
				byte[] id = {1,2,9,10,5,14,15,19};
				fieldid = id;
			}
			else if(head.PageID == 101){
				byte[] id = {1,2,9,10,5,16,17,18,14,15};
				fieldid = id;
			}
			else if(head.PageID == 103 || head.PageID == 12 || head.PageID == 21||head.PageID == 19)
			{
					byte[] id = {1};
					fieldid = id;
			}else{
				if (stock.zqlb == 1){
					byte[] id = {1,2,9,10,5,21};
					fieldid = id;
				}else{
					byte[] id = {1,2,9,10,5};
					fieldid = id;
				}
			}
			
			fieldnum = fieldid.length;
			
			// Id 1 is multiplied by this price scale, while average (id 2) is stored unscaled.
			int pricetimes = stock.getPriceTimes();
			
			// Volume is scaled by stock.unit. Index stocks use 1000 times the unit for volume, and
			// 100000 instead of 10000 for amount. A volume value of 12 with unit 100 gives 1200.
			long volume_rate = stock.unit;
			long amount_rate = 10000;
			if (stock.IsIndex())
			{
				volume_rate*=1000;
				amount_rate = 100000;
			}
			
			int lastnow,lastaverage,lastlb,lastddx,lastbbd_s,lastbzjls,lastszjls;
			long lastvbvolume, lastvsvolume;
			short lasthlz_c;
			int value;
			// Running totals for the delta ids (6-8, 14-19, 21) start at 0 on every call, so the
			// first record of each reply carries absolute values.
			lastnow = lastaverage = lastlb = lastddx = lastbbd_s = lastbzjls = lastszjls = 0;
			lastvbvolume = lastvsvolume = 0;
			lasthlz_c = 0;
			
			for (i=0; i<recordnum; i++) {
				tagLocalTrendData tdata = new tagLocalTrendData();
				
				for (field=0;field<fieldnum;field++){
					switch (fieldid[field]) {
					case 1: //最新价
						tdata.now = MyByteBuffer.getInt(data, offset);
						tdata.now *= pricetimes;
						offset+=4;
						break;
					case 2: //均价
						tdata.average = MyByteBuffer.getInt(data, offset);
						offset+=4;
						break;
					case 3: //量
						tdata.volume = MyByteBuffer.getLong(data, offset);
						offset+=8;
						break;
					case 4: //额
						tdata.amount = MyByteBuffer.getLong(data, offset);
						offset+=8;
						break;
					case 5: //量比
						tdata.lb = MyByteBuffer.getInt(data, offset);
						offset+=4;
						break;
						
					// Steps of 1000, 5 and -3 give prices 1000, 1005 and 1002, each then
					// multiplied by pricetimes.
					case 6: //最新价step
						value = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastnow += value;
						value = lastnow*pricetimes;
						tdata.now = value;
						break;
					case 7: //均价step
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastaverage += value;
						tdata.average = lastaverage;
						break;
					case 8: //量比step
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastlb += value;
						tdata.lb = lastlb;
						break;	
					case 9: //量 unit
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						tdata.volume = value*volume_rate;
						break;
					case 10: //额
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						tdata.amount = (value)*amount_rate;
						break;		
						
					case 14: //委比买入
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastvbvolume+=value;
						// Order-book totals are accumulated in longs and then scaled by
						// stock.unit.
						tdata.WBZL = lastvbvolume*stock.unit;
						break;		
						
					case 15: //委比卖出
						value  = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastvsvolume+=value;
						tdata.WSZL = lastvsvolume*stock.unit;
						break;		
						
					case 16: //累计主力差
						value = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastddx += value;
						tdata.LJZLDX = lastddx;
						break;
					case 17: //资金流速买step
						value   = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastbzjls+=value;
						tdata.BUY_CASH_SPEED = lastbzjls;
						break;	
					case 18: //资金流速卖step
						value = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastszjls+=value;
						tdata.SELL_CASH_SPEED = lastszjls;
						break;
					case 19: //逐笔成交差
						value = MyByteBuffer.getInt(data, offset);
						offset+=4;
						lastbbd_s +=value;
						// This running difference is scaled by the amount rate, like id 10.
						tdata.ZLZJL = (lastbbd_s*amount_rate);
						break;	
						
					// This running total is a short, so it wraps at 16 bits.
					case 21: //HLZ step
						value = MyByteBuffer.getShort(data, offset);
						offset+=2;
						lasthlz_c +=value;
						tdata.HLZ = lasthlz_c;
						
						break;
					default:
						break;
					}					
				}
				// A zero price or average means no value. It is carried forward from the point at
				// index i-1 of trendData, or from yesterday for the first record.
				if (tdata.now == 0) {					
					if (i == 0) {
						tdata.now = yesterday;				
					} else {
						tdata.now = (trendData.get(i-1).now);
					}
				}
				if (tdata.average == 0) {
					if (i == 0) {
						tdata.average = yesterday;
					}else{
						tdata.average = (trendData.get(i-1).average);
					}
				}
				trendData.add(tdata);
			}
			
			return offset;
		}
		
		
		/***************************************************************************
		 * Function   : MakeRequest_18()
		 * Description: 创建历史分时请求
		 * Input      : 
		 *          fieldid    - 通道数（不超过256个)
		 *          
		 *          data - 输入数据缓冲区
		 *          offset-输入数据偏移值
		 * Output     : data - 输出数据缓冲区
		 * Return     : <0 - 错误；>0 - 数据包大小(字节)
		 ******************************************************************************/
		public static int MakeRequest_18(int SessionID, int RequestCode, int pageNo, 
				int market, String code, int dateflag, int date, 
				int field_num, byte[] fieldid,
				byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			// Body layout: market, 8-byte code, a date flag byte, a 32-bit date, then the field id
			// list.
			totalsize = 16+1+8+1+4
					+1+field_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			data[offset+datasize] = (byte) market;
			datasize++;
			
			byte[] temp = code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
			
			MyByteBuffer.putByte(data, offset+datasize, (byte) dateflag);
			datasize++;
			
			MyByteBuffer.putInt(data, offset+datasize, date);
			datasize+=4;
			
			data[offset+datasize] = (byte) field_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fieldid, 0, field_num);
			datasize+=field_num;
			
			return MakeEncryptPackage(0x91, 18, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		public static int Analy_18(MC_FrameHead head,byte[] data, int size, tagLocalStockData stock)
		{
			// Reply header: market and code (skipped), then high, low and yesterday as raw ints, 2
			// skipped bytes, the date and a record count. The target day is found by matching
			// head.RequestCode against the requestCode of the first hisDays entries of
			// stock.hisTrendData, so each history request needs its own code. If no day matches,
			// the records are not read and the offset after the header is returned.
			int offset=0;
			offset++;
			offset+=8;
			
			int high = MyByteBuffer.getInt(data, offset);
			offset+=4;
			int low = MyByteBuffer.getInt(data, offset);
			offset+=4;
			int yesterday = MyByteBuffer.getInt(data, offset);
			offset+=4;
			offset+=2;
			
			int date = MyByteBuffer.getInt(data, offset);
			offset+=4;
			
			short recordnum = MyByteBuffer.getShort(data, offset);
			offset+=2;
			
			tagHisTrendData hisTdata = null;
			for (int i=0; i<stock.hisDays; i++){
				if (head.RequestCode == stock.hisTrendData[i].requestCode){
					hisTdata = stock.hisTrendData[i];
					break;
				}
			}
			
			if (hisTdata != null) {
				hisTdata.date = date;
				// Prices are scaled with the shared mPriceTimes, so Analy_10 must have run for
				// this stock first.
				hisTdata.yesterday = mPriceTimes*yesterday;
				hisTdata.high = mPriceTimes*high;
				hisTdata.low = mPriceTimes*low;
				// A zero yesterday falls back to the stock's own yesterday, which gives the
				// carry-forward in Analy_TrendField a starting value.
				if (hisTdata.yesterday==0) hisTdata.yesterday = stock.yesterday;
				
				// Records are appended to the day's trenddata; this method does not clear it.
				if (recordnum > 0) {
					offset = CMobileProt.Analy_TrendField(head,data,offset,recordnum,stock,hisTdata.yesterday,hisTdata.trenddata);
				}
			}
			
			return offset;
		}
		/***************************************************************************
		 * Function   : MakeRequest_14()
		 * Description: 创建股票分笔的数据查询请求(从最新的开始)
		 * Input      : 
		 *          fieldid    - 通道数（不超过256个)
		 *          length     - 请求的笔数
		 *          data - 输入数据缓冲区
		 *          offset-输入数据偏移值
		 * Output     : data - 输出数据缓冲区
		 * Return     : <0 - 错误；>0 - 数据包大小(字节)
		 ******************************************************************************/
		public static int MakeRequest_14(int SessionID, int RequestCode, int pageNo, 
				int market, String code, int length, 
				int field_num, byte[] fieldid,
				byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			// Body layout: market, 8-byte code, the number of ticks wanted as 16 bits, then the
			// field id list.
			totalsize = 16+1+8+2+1+field_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			data[offset+datasize] = (byte) market;
			datasize++;
			
			byte[] temp = code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
			
			MyByteBuffer.putShort(data, offset+datasize, (short) length);
			datasize+=2;
			
			data[offset+datasize] = (byte) field_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fieldid, 0, field_num);
			datasize+=field_num;
			
			return MakeEncryptPackage(0x91, 14, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		public static int Analy_14(byte[] data, int size, tagLocalStockData stock, ArrayList<tagLocalDealData> dealData)
		{
			int i=0;
			int offset=0;
		    
			byte market = data[offset];
			offset++;
			
			int code_len = CMobileProt.getByteStringLen(data, offset, 8);
			String code = new String(data, offset, code_len);
			offset+=8;
			
			// When the reply's market and code differ from stock, returns 0 without touching
			// dealData, so a reply for another stock is ignored.
			if (stock.code.compareTo(code)!=0 || stock.market!=market) return 0;
			
			short recordnum = MyByteBuffer.getShort(data, offset);
			offset+=2;
			
			int price, volume;
			int flag;
			int cjbs;
			int time_step;
			int time_hms;
			
			// Each record is 17 bytes: price step, volume, a flag byte, a count and a time step,
			// all ints except the flag. Price and time are running sums from 0, and each price
			// step is scaled by mPriceTimes before it is added. Steps of 1050 and -2 with scale 10
			// give 10500 and 10480. Records are appended to dealData without clearing it.
			int pricetimes = mPriceTimes;
			
			price = 0;time_hms = 0;
			// The loop stops after recordnum records or when offset reaches size, whichever comes
			// first.
			while (i<recordnum && offset<size) {
				price+=MyByteBuffer.getInt(data, offset)*pricetimes;
				offset+=4;
				volume = MyByteBuffer.getInt(data, offset);
				offset+=4;
				flag = data[offset];
				offset++;
				cjbs = MyByteBuffer.getInt(data, offset);
				offset+=4;
				time_step = MyByteBuffer.getInt(data, offset);
				offset+=4;
				time_hms += time_step;
				
				tagLocalDealData tData = new tagLocalDealData(price, volume, flag, cjbs, time_hms);
				dealData.add(tData);

				i++;
			}
			
			return offset;
		}
		
		/***************************************************************************
		 * Function   : MakeRequest_25()
		 * Description: 创建股票分笔的数据查询请求
		 * Input      : 
		 *          fieldid    - 通道数（不超过256个)
		 *          length     - 请求的笔数
		 *          data - 输入数据缓冲区
		 *          offset-输入数据偏移值
		 * Output     : data - 输出数据缓冲区
		 * Return     : <0 - 错误；>0 - 数据包大小(字节)
		 ******************************************************************************/
		public static int MakeRequest_25(int SessionID, int RequestCode, int pageNo, 
				int market, String code, int qqlb, int start, int end, int length, 
				int field_num, byte[] fieldid,
				byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			// Body layout: market, 8-byte code, a qqlb byte, start and end ints, length narrowed
			// to 16 bits and then written as a 4-byte int, then the field id list. A length of
			// 70000 is sent as 4464.
			totalsize = 16+1+8+2+1+field_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			data[offset+datasize] = (byte) market;
			datasize++;
			
			byte[] temp = code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
			
			data[offset+datasize] = (byte) qqlb;
			datasize++;
			MyByteBuffer.putInt(data, offset+datasize, start);
			datasize+=4;
			MyByteBuffer.putInt(data, offset+datasize, end);
			datasize+=4;
			MyByteBuffer.putInt(data, offset+datasize, (short) length);
			datasize+=4;
			
			data[offset+datasize] = (byte) field_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fieldid, 0, field_num);
			datasize+=field_num;
			
			return MakeEncryptPackage(0x91, 25, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		
		public static int Analy_25(byte[] data, int size, tagLocalStockData stock, tagLocalZhubiDetailData dealData)
		{
			
			int i=0;
			int offset=0;
		    
			byte market = data[offset];
			offset++;
			
			int code_len = CMobileProt.getByteStringLen(data, offset, 8);
			String code = new String(data, offset, code_len);
			offset+=8;
			
			// Uses the same stock check as Analy_14; a mismatch returns 0.
			if (stock.code.compareTo(code)!=0 || stock.market!=market) return 0;
			
			// The header is stored in dealData: qqlb, total, first_pos, total_package (used below
			// as the record count), and a count of detail id bytes, which are skipped.
			dealData.qqlb = MyByteBuffer.getByte(data, offset);
			offset++;
			dealData.total = MyByteBuffer.getInt(data, offset);
			offset+=4;
			dealData.first_pos = MyByteBuffer.getInt(data, offset);
			offset+=4;
			dealData.total_package = MyByteBuffer.getInt(data, offset);
			offset+=4;
			dealData.total_detailID = MyByteBuffer.getByte(data, offset);
			offset++;
			offset+=dealData.total_detailID;
			
			int price, volume;
			int flag;
			int cjbs;
			int time_step;
			int time_hms;
			
			int pricetimes = mPriceTimes;
			
			price = 0;time_hms = 0;
			// Records share Analy_14's 17-byte layout, with running price and time. Ticks are
			// appended to dealData.Datas.
			while (i<dealData.total_package && offset<size) {
				price+=MyByteBuffer.getInt(data, offset)*pricetimes;
				offset+=4;
				volume = MyByteBuffer.getInt(data, offset);
				offset+=4;
				flag = data[offset];
				offset++;
				cjbs = MyByteBuffer.getInt(data, offset);
				offset+=4;
				time_step = MyByteBuffer.getInt(data, offset);
				offset+=4;
				time_hms += time_step;
				
				tagLocalDealData tData = new tagLocalDealData(price, volume, flag, cjbs, time_hms);
				dealData.Datas.add(tData);

				i++;
			}
			
			return offset;
		}
		
		
		/***************************************************************************
		 * Function   : MakeRequest_31()
		 * Description: 创建历史记录请求
		 * Input      : 
		 *          fieldid    - 通道数（不超过256个)
		 *          
		 *          data - 输入数据缓冲区
		 *          offset-输入数据偏移值
		 * Output     : data - 输出数据缓冲区
		 * Return     : <0 - 错误；>0 - 数据包大小(字节)
		 ******************************************************************************/
		public static int MakeRequest_31(int SessionID, int RequestCode, int pageNo, 
				int market, String code, int style, int period, int startdate, int lastdate, int num,
				int field_num, byte[] fieldid, 
				int weight_num, byte[] weightid,
				byte[] data, int offset)
		{
			int totalsize;
			int datasize;
			
			// Body layout: market, 8-byte code, style and period bytes, start and last dates, a
			// 16-bit count, the field id list, then the weight id list.
			totalsize = 16+1+8+2+1+field_num;
			if ((data.length-offset)<totalsize)
			{
				return -1;
			}
			datasize = 16;
			data[offset+datasize] = (byte) market;
			datasize++;
			
			byte[] temp = code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
			
			data[offset+datasize] = (byte) style;
			datasize++;
			data[offset+datasize] = (byte) period;
			datasize++;
			
			MyByteBuffer.putInt(data, offset+datasize, startdate);
			datasize+=4;
			
			MyByteBuffer.putInt(data, offset+datasize, lastdate);
			datasize+=4;
			
			MyByteBuffer.putShort(data, offset+datasize, (short) num);
			datasize+=2;
			
			data[offset+datasize] = (byte) field_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, fieldid, 0, field_num);
			datasize+=field_num;
			
			data[offset+datasize] = (byte) weight_num;
			datasize++;
			MyByteBuffer.putBytes(data, offset+datasize, weightid, 0, weight_num);
			datasize+=weight_num;
			
			return MakeEncryptPackage(0x91, 31, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
		}
		
		public static int Analy_31(MC_FrameHead head, byte[] data, int size, tagLocalStockData stock, ArrayList<tagLocalKLineData> klineData)
		{
			// Decodes K-line bars. As with trends, the reply has no id list, so ids are picked by
			// head.PageID and must match the request. Header: market and code (checked against
			// stock, 0 on mismatch), a skipped byte, the cycle, the record count, then 8 skipped
			// bytes. A reply may arrive in several packages: the first resets the list, later ones
			// append, and a bar dated the same as the last stored bar replaces it. Returns the
			// offset after the last bar.
			int fieldnum, i, field;
			byte[] fieldid;
			
			if (head.PageID==102)
			{
				byte[] id = {11,12,13,14,15,20,24,23,22};
				fieldid = id;
			}
			else
			{
				byte[] id = {11,12,13,14,15,17,6};
				fieldid = id;
			}

			fieldnum = fieldid.length;

			int offset=0;
		    
			byte market = data[offset];
			offset++;
			
			int code_len = CMobileProt.getByteStringLen(data, offset, 8);
			String code = new String(data, offset, code_len);
			offset+=8;
			
			if (stock.code.compareTo(code)!=0 || stock.market!=market) return 0;
			
			offset++;
			int cycle = data[offset];
			offset++;
			
			short recordnum = MyByteBuffer.getShort(data, offset);
			offset+=2;
			
			offset+=4;
			offset+=4;
			
			int start_knum = 0;
			
			//包数据为1并且为第一包时，清空数据，否则不清空，准备叠加数据
			int firstdate = MyByteBuffer.getInt(data, offset);
			// DataFlag 1 with PackageNo 0 starts a fresh reply, and the list is replaced by
			// recordnum empty bars.
			if (head.DataFlag == 1 && head.PackageNo == 0) {
				klineData.clear();
				for (i=0; i<recordnum; i++){
					tagLocalKLineData kData = new tagLocalKLineData();
					klineData.add(kData);
				}
			} else {
				int oldnum = klineData.size();
				// A continuation package that arrives with no bars stored is rejected, and the
				// method returns 0.
				if (oldnum == 0) {
					Log.e("qlmobile", "oldnum Error.....");
					return 0;
				}
				// Example: 100 stored bars whose last bar has the same date as the incoming first,
				// with recordnum 50, gives start_knum 99 and grows the list to 149 bars.
				if ((klineData.get(oldnum-1)).qldate == firstdate) {
					start_knum = oldnum-1;
					oldnum--;
					(klineData.get(oldnum)).Clear();
				} else {
					start_knum=oldnum;
				}
					
				// The list grows just enough for start_knum+recordnum bars, and existing bars from
				// start_knum on are overwritten in place.
				for (i=klineData.size(); i<(start_knum + recordnum); i++) {
					tagLocalKLineData kData = new tagLocalKLineData();
					klineData.add(kData);
				}
			}
			
			int total_time = 0;
			int total_open = 0;
			int total_high = 0;
			int total_low = 0;
			int total_close = 0;
			int total_zlcc = 0;
			
			int total_mmq = 0;
			int total_zlhyd = 0;
			
			int pricetimes = mPriceTimes;
			
			for (i=0; i<recordnum; i++) {
				tagLocalKLineData kData;
				kData = (klineData.get(start_knum + i));
				if (kData == null) {
					break;
				}
				
				for (field=0;field<fieldnum;field++){
					switch (fieldid[field]) {
					case 1: //时间
						kData.qldate = MyByteBuffer.getInt(data, offset);
						// For cycles 4 to 7 the time value is packed and is split into a yyyymmdd
						// date and an hhmm00 time; other cycles keep it as the date.
						if (cycle == 4||cycle == 6||cycle == 7||cycle == 5) {
							kData.date = getDateFromQLTime(kData.qldate);
							kData.time = getTimeFromQLTime(kData.qldate);
						}else{
							kData.date = kData.qldate;
						}
						offset+=4;
						break;
					case 2: //开盘 - 分
						kData.open = MyByteBuffer.getInt(data, offset)*pricetimes;
						offset+=4;
						break;
					case 3: //最高 - 分
						kData.high = MyByteBuffer.getInt(data, offset)*pricetimes;
						offset+=4;
						break;
					case 4: //最低 - 分
						kData.low = MyByteBuffer.getInt(data, offset)*pricetimes;
						offset+=4;
						break;
					case 5: //收盘 - 分
						kData.close = MyByteBuffer.getInt(data, offset)*pricetimes;
						offset+=4;
						break;
					case 6://量
						kData.volume = MyByteBuffer.getLong(data, offset);
						offset+=8;
					break;
					case 7://额
						kData.amount = MyByteBuffer.getLong(data, offset);
						offset+=8;
						break;
					// Up and down counts are not stored, but they still consume 8 bytes to keep
					// the record aligned.
					case 8://涨
						offset+=8;
					break;
					case 9: //跌
						offset+=8;
						break;
					case 10: //增仓
						kData.ZLCC = MyByteBuffer.getInt(data, offset)*100;
						offset+=4;
						break;
					
					// Ids 11-15, 20, 22 and 23 are deltas summed from 0 on each call, so each
					// package's first bar carries absolute values.
					case 11: //时间差
						total_time += MyByteBuffer.getInt(data, offset);
						kData.qldate = total_time;
						if (cycle == 4||cycle == 6||cycle == 7||cycle == 5) {
							kData.date = getDateFromQLTime(kData.qldate);
							kData.time = getTimeFromQLTime(kData.qldate);
						}else{
							kData.date = kData.qldate;
						}
						offset+=4;
						break;							
					case 12: //开盘 - 分 差
						total_open += MyByteBuffer.getInt(data, offset);
						kData.open = total_open*pricetimes;
						offset+=4;
						break;
					case 13: //最高 - 分 差
						total_high += MyByteBuffer.getInt(data, offset);
						kData.high = total_high*pricetimes;
						offset+=4;
						break;
					case 14: //最低 - 分 差
						total_low += MyByteBuffer.getInt(data, offset);
						kData.low = total_low*pricetimes;
						offset+=4;
						break;
					case 15: //收盘 - 分 差
						total_close += MyByteBuffer.getInt(data, offset);
						kData.close = total_close*pricetimes;
						offset+=4;
						break;
					case 16: //量 - 手
						// Volume and amount for these ids are multiplied by 100.
						kData.volume = (MyByteBuffer.getLong(data, offset)*100);
						offset+=8;
						break;
					case 17: //额
						kData.amount = (MyByteBuffer.getLong(data, offset)*100);
						offset+=8;
						break;
					case 18: //涨
						offset+=8;
					break;
					case 19: //跌
						offset+=8;
						break;
					
					case 20: //涨仓差 - 手
						total_zlcc+=MyByteBuffer.getInt(data, offset);
						kData.ZLCC = total_zlcc*100;
						offset+=4;
						break;
						
					case 22: //买卖力道
						short value =  MyByteBuffer.getShort(data, offset);
						total_zlhyd +=value ;
						kData.ZLHYD= total_zlhyd;
						offset+=2;
						break;
					case 23: //多空
						short total_mmq_short =  MyByteBuffer.getShort(data, offset);
						total_mmq +=total_mmq_short ;
						kData.MMQ = total_mmq*100;
						offset+=2;
						break;
					case 24: //ZLDX
						// Unlike ids 22 and 23, this value is taken as is, without summing, and
						// then multiplied by 100.
						int total_ddx =  MyByteBuffer.getShort(data, offset);
						kData.ZLDX = total_ddx*100;
						offset+=2;
						break;
						
					default:
						break;
					}
				
				}
			}
			
			return offset;
		}
		
		public static int Analy_16(MC_FrameHead head,byte[] data, int size, ArrayList<tagLocalKLineData.tagWeightData> weightData)
		{
			// Reads weight records after skipping market and code: a 16-bit count, then 24-byte
			// records of six ints. The list is cleared first. Parsing stops once fewer than 24
			// bytes remain before size, so a short reply yields fewer records than recordnum.
			int i;
			int offset=0;
		    short recordnum;
		    
			offset++;
			offset+=8;
			
			recordnum = MyByteBuffer.getShort(data, offset);
			offset += 2;
			
			weightData.clear();
			
			for (i=0; i<recordnum; i++){
				if (offset + 6*4 > size) break;
				
				tagLocalKLineData.tagWeightData wData = new tagLocalKLineData.tagWeightData();
				wData.date = MyByteBuffer.getInt(data, offset);
				offset+=4;
				wData.SGS = MyByteBuffer.getInt(data, offset);
				offset+=4;
				wData.PDS = MyByteBuffer.getInt(data, offset);
				offset+=4;
				wData.PGJ = MyByteBuffer.getInt(data, offset);
				offset+=4;
				wData.HL = MyByteBuffer.getInt(data, offset);
				offset+=4;
				wData.ZZGS = MyByteBuffer.getInt(data, offset);
				offset+=4;
				
				weightData.add(wData);
			}
			
			Log.d("qlmobile", "----- weight num: -----"+recordnum);
			
			return offset;
		}
		

	/***************************************************************************
	 * Function   : MakeRequest_17()
	 * Description: 创建排序数据请求
	 * Input      : fix - fieldID(已排序)
	 *          push- fieldID(已排序)
	 *          data- 输入数据缓冲区
	 *          offset-输入数据偏移值
	 * Output     : data- 输出数据缓冲区
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_17(int SessionID, int RequestCode, int pageNo, 
			int market, int style, int sorttype, int startpos, int num, 
			int fix_num, byte[] fix, int push_num, byte[] push,
			byte[] data, int offset)
	{
		int totalsize;
		int datasize;
		
		// Body layout: market, style and sort type bytes, 16-bit start position and count, then
		// fix and push id lists. With 2 fix ids and no push ids, totalsize is 16+7+1+2+1 = 27.
		totalsize = 16+1+1+1+2+2+1+fix_num+1+push_num;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		data[offset+datasize] = (byte) market;
		datasize++;
		
		data[offset+datasize] = (byte) style;
		datasize++;
		
		data[offset+datasize] = (byte) sorttype;
		datasize++;
		
		MyByteBuffer.putShort(data, offset+datasize, (short) startpos);
		datasize+=2;
		
		MyByteBuffer.putShort(data, offset+datasize, (short) num);
		datasize+=2;
		
		data[offset+datasize] = (byte) fix_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
		datasize+=fix_num;
		
		data[offset+datasize] = (byte) push_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, push, 0, push_num);
		datasize+=push_num;
		
		return MakeEncryptPackage(0x91, 17, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	/***************************************************************************
	 * Function   : Analy_17()
	 * Description: 解析排序数据请求返回
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 * Output     : stock- 输出：股票列表
	 * Return     : 股票总数
	 ******************************************************************************/
	public static int Analy_17(byte[] data, int size, ArrayList<tagLocalStockData> stock)
	{
		// Reply layout: 3 skipped bytes, the total as 16 bits inside a 4-byte slot, the count in
		// this reply, the field count at byte 9, and ids from byte 10 (hence data[i+10]). The list
		// is cleared and refilled in reply order. Returns total, not the offset.
		int total, fieldnum,fieldid_offset;
		int stocknum;
		int offset=0;
		
		offset+=3;
		total = MyByteBuffer.getShort(data, offset);
		offset+=4;
		stocknum = MyByteBuffer.getShort(data, offset);
		offset+=2;
		
		fieldnum = (int)(data[offset]&0x000000FF);
		fieldid_offset = offset+1;
		offset+=(1+fieldnum);
		
		stock.clear();
		
		for (int n=0;n<stocknum;n++){
			tagLocalStockData temp = new tagLocalStockData();

			for(int i=0;i<fieldnum;i++)
			{
				offset+=CMobileProt.HQ_FIELD_FUNC(data, offset, size, data[i+10], temp);
			}
			
			temp.HQ_FIELD_FUNC_PRICE(data, fieldid_offset, fieldnum);
			stock.add(temp);
		}
		
		return total;
	}
	
	
	public static byte Analy_17_ZHPM(byte[] data, int size, PublicData.ZHPMData[] zhpmData)
	{
		// Reads a type byte at offset 2 and parses into the stock list of the first of the first
		// nine zhpmData entries with that type. Returns that type, or 0 when none matches, in
		// which case nothing is parsed. zhpmData must hold at least nine entries unless a match
		// comes earlier.
		int offset=0;
		offset+=2;
		
		byte type = MyByteBuffer.getByte(data, offset);
		
		ArrayList<tagLocalStockData> stocklist = null;
		for (int i=0; i<9; i++){
			if (type == zhpmData[i].type){
				stocklist = zhpmData[i].stockList;
				break;
			}
		}
		if (stocklist == null){
			type = 0;
		}else{
			CMobileProt.Analy_17(data, size, stocklist);
		}
		
		return type;
	}
	/***************************************************************************
	 * Function   : AnalyRadarList()
	 * Description: 解析提示列表
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 * Output     : radarlist - 提示列表
	 * Return     : 已处理数据大小
	 ******************************************************************************/
	public static int AnalyRadarList(byte[] data, int size, ArrayList<PublicData.RADARINFO> radarlist)
	{
		// Walks one or more MDBF packages laid end to end. SetPackage returns the bytes it took,
		// which are added to offset and taken off size; a return of 0 or less ends the walk. Every
		// record of every package becomes a RADARINFO appended to radarlist, with the numbers
		// passed to the getters being MDBF field ids. Returns the bytes consumed.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				PublicData.RADARINFO radar = new PublicData.RADARINFO();
				radar.time = mdbf.GetFieldValueINT(20);
				radar.date = mdbf.GetFieldValueINT(21);
				radar.node = mdbf.GetFieldValueINT64(22);
				radar.title = mdbf.GetFieldValueString(23);
				radar.content = mdbf.GetFieldValueString(37);
				radarlist.add(radar);
			}
			offset += ret;
		}
		
		return(offset);
	}
	/***************************************************************************
	 * Function   : AnalyRadarContent()
	 * Description: 解析提示信息
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 * Output     : radar - 提示信息
	 * Return     : 已处理数据大小
	 ******************************************************************************/
	public static int AnalyRadarContent(byte[] data, int size, PublicData.RADARCONTENT radar)
	{
		// Uses the same package walk as AnalyRadarList, but every record writes into the single
		// radar object, so the last record read wins. Carriage returns are stripped from the
		// content.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				radar.time = mdbf.GetFieldValueINT(20);
				radar.date = mdbf.GetFieldValueINT(21);
				radar.content = mdbf.GetFieldValueString(24).replaceAll("\r","");
			}
			offset += ret;
		}
		
		return(offset);
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 辅助函数
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	private static int getDateFromQLTime(int time)
	{
		// Unpacks the year from bits 20-31, the month from bits 16-19 and the day from bits 11-15
		// into a decimal yyyymmdd number; field values 7, 8 and 9 give 70809.
		int year, month, day;
		
		year = (time>>20)&0x00000FFF;
		month = (time>>16)&0x0000000F;
		day = (time>>11)&0x0000001F;
		
		return 10000*year+100*month+day;
	}
	
	private static int getTimeFromQLTime(int time)
	{
		// Unpacks the hour from bits 6-10 and the minute from bits 0-5 into hhmmss form, with
		// seconds always 0; hour 9 and minute 30 give 93000.
		int hour, minute;
		
		hour = (time>>6)&0x0000001F;
		minute = time&0x0000003F;
		
		return 10000*hour+100*minute;
	}
	
	public static int getByteStringLen(byte[] str, int offset, int len)
	{
		// Returns the index of the first zero byte within len bytes from offset, or len if there
		// is none; bytes 'A', 'B', 0 with len 8 give 2. When no earlier zero appears, offset+len
		// must stay within the array.
		for(int i=0;i<len;i++)
		{
			if (str[offset+i]==0)
			{
				return i;
			}
		}
		
		return len;
	}
	
	
	private static int HQ_FIELD_FUNC(byte[] data, int offset, int size, byte index, tagLocalStockData stock)
	{		
		// Decodes the value for field id index at offset into stock and returns the number of
		// bytes it took, which callers add to their offset. Most cases return 0 without writing
		// when fewer bytes than the field's width remain. Unknown ids are logged and also return
		// 0. Ids are signed bytes, so ids above 127 appear negative: -125 is id 131 and -56 is id
		// 200.
		int i;
		switch (index) {
		case -125: i=8; stock.radar_node = MyByteBuffer.getLong(data, offset); break;
		// Takes 40 bytes, of which strcpy is given the start.
		case -124: i=40; if (size-offset<i) return 0; stock.radar_title = STD.strcpy(data, offset, 20); break;
		case -56: i=4; stock.maincc = MyByteBuffer.getInt(data, offset); break;
		case 1: i=4; if (size-offset<i) return 0; stock.yesterday = MyByteBuffer.getInt(data, offset); break;
		case 2: i=4;if (size-offset<i) return 0; stock.open = MyByteBuffer.getInt(data, offset); break;
		case 3: i=4;if (size-offset<i) return 0; stock.high = MyByteBuffer.getInt(data, offset); break;
		case 4: i=4;if (size-offset<i) return 0; stock.low = MyByteBuffer.getInt(data, offset); break;
		case 5: i=4;if (size-offset<i) return 0; stock.now = MyByteBuffer.getInt(data, offset); break;
		case 6: i=8;if (size-offset<i) return 0; stock.volume = MyByteBuffer.getLong(data, offset); break;
		case 7: i=8;if (size-offset<i) return 0; stock.amount = MyByteBuffer.getLong(data, offset); break;
		case 8: i=8;if (size-offset<i) return 0; stock.realvol = MyByteBuffer.getLong(data, offset); break;
		case 9: i=1;if (size-offset<i) return 0; stock.market = data[offset]; break;
		case 10: 
			i=8; if (size-offset<i) return 0;
			int len = getByteStringLen(data, offset, 8);
			stock.code = new String(data, offset, len);
			break;
		case 11: i=1; if (size-offset<i) return 0; 
			stock.zqlb = data[offset];
			break;
		case 12: 
			i=16;if (size-offset<i) return 0; 
			stock.name = STD.strcpy(data, offset, 8);
			break;
		case 13: i=1;if (size-offset<i) return 0; 
			stock.ldflag = data[offset];
			break;
		case 14 : i=4;if (size-offset<i) return 0; stock.lb = MyByteBuffer.getInt(data, offset);break;
		case 15 : i=4;if (size-offset<i) return 0; stock.hsl = MyByteBuffer.getInt(data, offset);break;
		case 16 : i=4;if (size-offset<i) return 0; stock.syl = MyByteBuffer.getInt(data, offset);break;
		case 17 : i=4;if (size-offset<i) return 0; stock.zd = MyByteBuffer.getInt(data, offset);break;
		case 18 : i=4;if (size-offset<i) return 0; stock.average = MyByteBuffer.getInt(data, offset);break;		
		case 19: 
			i=3; if (size-offset<i) return 0; 
			stock.pricedot = data[offset];
			// pricedot is one byte and unit an unsigned 16-bit value, so unit ranges from 0 to
			// 65535.
			stock.unit = MyByteBuffer.getShort(data, offset+1)&0x0000FFFF;
			break;
		case 20:
		{
			// Takes 13 bytes: a count byte and six 16-bit trade times. getTradeMinute is called
			// only after the times are stored.
			i=13; if (size-offset<i) return 0; 

			stock.tradetimenum = data[offset];
			offset++;
			for (int j=0;j<6;j++)
			{
				stock.tradetime[j] = MyByteBuffer.getShort(data, offset)&0xFFFF;
				offset+=2;
			}
			stock.getTradeMinute();
		}
		break;
		case 21: i=4; if (size-offset<i) return 0;
		{
			// A single packed time value fills both hqdate and hqtime through the QL time helpers.
			int time = MyByteBuffer.getInt(data, offset);
			stock.hqdate = getDateFromQLTime(time);
			stock.hqtime = getTimeFromQLTime(time);
		}
		break;
		case 23: i=4; if (size-offset<i) return 0; stock.zdf = MyByteBuffer.getInt(data, offset); break;
		case 24: i=4; if (size-offset<i) return 0; stock.zhenfu = MyByteBuffer.getInt(data, offset); break;
		case 25: i=4; if (size-offset<i) return 0; stock.sjl = MyByteBuffer.getInt(data, offset); break;
		case 26: i=4; if (size-offset<i) return 0; stock.zf5 = MyByteBuffer.getInt(data, offset); break;
		case 27: i=1; if (size-offset<i) return 0; stock.mmpflag = MyByteBuffer.getByte(data, offset); break;
		case 28: i=4;if (size-offset<i) return 0; stock.cjbs = MyByteBuffer.getInt(data, offset); break;
		case 29: 
		{
			i=8;if (size-offset<i) return 0; 
			// Takes 8 bytes: a date int and a time int stored as they arrive, with no unpacking.
			stock.hqtime_date = MyByteBuffer.getInt(data, offset);
		    offset+=4;
		    stock.hqtime_time = MyByteBuffer.getInt(data, offset);
		    offset+=4;
		}
		break;
		case 40: i=4; if (size-offset<i) return 0; stock.index_wb = MyByteBuffer.getInt(data, offset); break;
		case 41: i=8;if (size-offset<i) return 0; stock.index_wc = MyByteBuffer.getLong(data, offset); break;
		case 42: i=2; if (size-offset<i) return 0; stock.index_up = MyByteBuffer.getShort(data, offset)&0x0000FFFF; break;
		case 43: i=2; if (size-offset<i) return 0; stock.index_same = MyByteBuffer.getShort(data, offset)&0x0000FFFF; break;
		case 44: i=2;if (size-offset<i) return 0; stock.index_down = MyByteBuffer.getShort(data, offset)&0x0000FFFF; break;
		case 46 : i=4; if (size-offset<i) return 0; stock.qrd = MyByteBuffer.getInt(data, offset); break;
		case 47 :i=2; if (size-offset<i) return 0; stock.hlz = MyByteBuffer.getShort(data, offset); break;
			
			//外盘
		case 60: i=8;if (size-offset<i) return 0; stock.bvolume1 = MyByteBuffer.getLong(data, offset); break;
		case 61: i=8;if (size-offset<i) return 0; stock.svolume1 = MyByteBuffer.getLong(data, offset); break;
		case 62: i=8;if (size-offset<i) return 0; stock.involume1 = MyByteBuffer.getLong(data, offset); break;

		case 70: i=4;if (size-offset<i) return 0; stock.upprice = MyByteBuffer.getInt(data, offset); break;
		case 71: i=4;if (size-offset<i) return 0; stock.downprice = MyByteBuffer.getInt(data, offset); break;
		case 72:
			i=4; if (size-offset<i) return 0; stock.buyprice10[0] = MyByteBuffer.getInt(data, offset); break;
		case 73:
			i=4; if (size-offset<i) return 0; stock.sellprice10[0] = MyByteBuffer.getInt(data, offset); break;
			
		case 74:
		{
			// Takes five buy levels then five sell levels, each a 4-byte price and an 8-byte
			// volume, 12 bytes per level and 120 in all. Id 76 has the same layout with ten levels
			// and 240 bytes.
			i=10*12; if (size-offset<i) return 0;
			for (int j=0;j<5;j++)
			{
				stock.buyprice10[j] = MyByteBuffer.getInt(data, offset);
				offset+=4;
				stock.buyvolume10[j] = MyByteBuffer.getLong(data, offset);
				offset+=8;
			}
			for (int j=0;j<5;j++)
			{
				stock.sellprice10[j] = MyByteBuffer.getInt(data, offset);
				offset+=4;
				stock.sellvolume10[j] = MyByteBuffer.getLong(data, offset);
				offset+=8;
			}
		}
		break;
		
		case 75: i=8; if (size-offset<i) return 0; stock.out = MyByteBuffer.getLong(data, offset); break;
		case 76:
		{
			i=20*12; if (size-offset<i) return 0;
			for (int j=0;j<10;j++)
			{
				stock.buyprice10[j] = MyByteBuffer.getInt(data, offset);
				offset+=4;
				stock.buyvolume10[j] = MyByteBuffer.getLong(data, offset);
				offset+=8;
			}
			for (int j=0;j<10;j++)
			{
				stock.sellprice10[j] = MyByteBuffer.getInt(data, offset);
				offset+=4;
				stock.sellvolume10[j] = MyByteBuffer.getLong(data, offset);
				offset+=8;
			}
		}
		break;
		case 77:
			// Takes 24 bytes: buy price and volume, then sell price and volume.
			stock.vbuyprice = MyByteBuffer.getInt(data, offset);
			offset+=4;
			stock.vbuyvolume = MyByteBuffer.getLong(data, offset);
			offset+=8;
			stock.vsellprice = MyByteBuffer.getInt(data, offset);
			offset+=4;
			stock.vsellvolume = MyByteBuffer.getLong(data, offset);
			i=24;
			break;
			
		case 78:
			// Variable length: a 14-byte buy header, 2 bytes per buy volume, a 14-byte sell
			// header, then 2 bytes per sell volume. The first check requires the buy volumes plus
			// the sell header to fit, and a negative count or short data returns 0. With 3 buy and
			// 2 sell volumes, the width is 28+10 = 38.
			i=28; if (size-offset<i) return 0; 
			stock.price_buy = MyByteBuffer.getInt(data, offset); offset+=4;
			stock.totalvol_buy = MyByteBuffer.getInt(data, offset);offset+=4;
			stock.volrecord_buy = MyByteBuffer.getInt(data, offset);offset+=4;
			stock.volcount_buy = MyByteBuffer.getShort(data, offset);offset+=2;
			if (stock.volcount_buy<0 || size-offset<stock.volcount_buy*2+14) return 0;
			stock.vol_buy = new short[stock.volcount_buy];
			for(int j=0;j<stock.volcount_buy;j++){
				stock.vol_buy[j] = MyByteBuffer.getShort(data, offset); offset+=2;
			};
			stock.price_sell = MyByteBuffer.getInt(data, offset); offset+=4;
			stock.totalvol_sell = MyByteBuffer.getInt(data, offset);offset+=4;
			stock.volrecord_sell = MyByteBuffer.getInt(data, offset);offset+=4;
			stock.volcount_sell = MyByteBuffer.getShort(data, offset);offset+=2;
			if (stock.volcount_sell<0 || size-offset<stock.volcount_sell*2) return 0;
			stock.vol_sell = new short[stock.volcount_sell];
			for(int k=0;k<stock.volcount_sell;k++){
				stock.vol_sell[k] = MyByteBuffer.getShort(data, offset);offset+=2;
			}
			i+=(stock.volcount_buy+stock.volcount_sell)*2;
			break;
		case 80: i=8; if (size-offset<i) return 0; stock.ltgb = MyByteBuffer.getLong(data, offset); break;
		case 81: i=4; if (size-offset<i) return 0; stock.ycmgsy = MyByteBuffer.getInt(data, offset); break;
		case 82: i=8; if (size-offset<i) return 0; stock.volrate = MyByteBuffer.getLong(data, offset); break;
		case 83: i=8; if (size-offset<i) return 0; stock.zgb = MyByteBuffer.getLong(data, offset); break;
		case 84: i=8; if (size-offset<i) return 0; stock.ltsz = MyByteBuffer.getLong(data, offset); break;
		case 85: i=8; if (size-offset<i) return 0; stock.zsz = MyByteBuffer.getLong(data, offset); break;
		case 86: i=8; if (size-offset<i) return 0; stock.ltbg = MyByteBuffer.getLong(data, offset); break;
		case 87: i=4; if (size-offset<i) return 0; stock.mgjzc = MyByteBuffer.getInt(data, offset); break;
		case 88: i=4; if (size-offset<i) return 0; stock.zzcsyl = MyByteBuffer.getInt(data, offset); break;
		case 89: i=4; if (size-offset<i) return 0; stock.zcfzl = MyByteBuffer.getInt(data, offset); break;
		case 90: i=8; if (size-offset<i) return 0; stock.zysr = MyByteBuffer.getLong(data, offset); break;
		case 91: i=8; if (size-offset<i) return 0; stock.zlr = MyByteBuffer.getLong(data, offset); break;
		case 92: i=8; if (size-offset<i) return 0; stock.zzc = MyByteBuffer.getLong(data, offset); break;
		case 93: i=4; if (size-offset<i) return 0; stock.zxmgsy = MyByteBuffer.getInt(data, offset); break;
			
		case 99: i=8; stock.BuyAvr5= MyByteBuffer.getLong(data, offset); break;
		case 100: i=8; stock.SellAvr5= MyByteBuffer.getLong(data, offset); break;
		case 101: i=4; stock.MMQ= MyByteBuffer.getInt(data, offset);break;
		case 102: i=4; stock.ZLZJ= MyByteBuffer.getInt(data, offset);break;
		case 103: i=4; stock.RZJ5= MyByteBuffer.getInt(data, offset);break;
		case 104: i=4; stock.RZJ10= MyByteBuffer.getInt(data, offset);break;
		case 105: i=4; stock.RZJ20= MyByteBuffer.getInt(data, offset);break;
		case 106: i=1; stock.RNH10= MyByteBuffer.getByte(data, offset);break;
		case 107: i=2; stock.ZLLH= MyByteBuffer.getShort(data, offset);break;
		case 108: //通用主买卖资金
			// Takes two longs, buy then sell, 16 bytes in all; id 109 has the same layout for
			// volumes.
			stock.MainBuyAmount=  MyByteBuffer.getLong(data, offset);
			stock.MainSellAmount=  MyByteBuffer.getLong(data, offset+8);
			i=16;
			break;
		case 109: //通用主买卖量
			stock.MainBuyVolume=  MyByteBuffer.getLong(data, offset);
			stock.MainSellVolume=  MyByteBuffer.getLong(data, offset+8);
			i=16;
			break;
		default:
		{
			Log.e("qlmobile", "----- HQ_FIELD_FUNC ----- Unknown Field - "+index);
			i=0;
		}
		}
		
		return i;
	}

	
	/***************************************************************************
	 * Function   : updateHQ()
	 * Description: 处理行情推送
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 *          old   - 输出：原行情，若股票变更，则为原股票的行情
	 * Output     : stock- 输出：新股票或行情变化后的行情
	 * Return     : true - 是原来的股票
	 *        : false- 不是原来的股票
	 ******************************************************************************/
	public static boolean updateHQ(byte[] data, int size, tagLocalStockData old, tagLocalStockData stock)
	{
		// Parses a pushed quote into stock through Analy_10, which also refreshes the shared price
		// scale. If the result is for a different instrument than old, it calls stock.copy(old)
		// and returns false; otherwise it returns true.
		boolean ret = true;
		
		Analy_10(data, size, stock);
		
		if (old.code.compareTo(stock.code)!=0 || old.market!=stock.market)
		{
			stock.copy(old);
			ret = false;
		}
		
		return ret;
	}
	/***************************************************************************
	 * Function   : UpdateTrendData()
	 * Description: 更新分时数据
	 * Input      : data - 输入数据缓冲区
	 *          size   - 输入数据大小
	 *          old   - 原行情
	 * Output     : app中当前股票的分时数据
	 * Return     : 无
	 ******************************************************************************/
	public static void UpdateTrendData(int pageId, byte[] data, int size, tagLocalStockData old, QLMobile app)
	{		
		// Merges the latest quote into the current stock's minute trend. The volume, amount,
		// average, date and time of old are copied first, and app.getCurrStockData() is compared
		// against them as the newer quote.
		long old_vol, old_amt;
		int old_avg,old_hour,old_min;
		int date;
		
		// 记录原有数据
		old_vol = old.volume;
		old_amt = old.amount;
		old_avg = old.average;
		date  = old.hqdate;
		old_hour = old.hqtime/10000;
		old_min = old.hqtime/100%100;
		
		// 更新行情
		tagLocalStockData stock = app.getCurrStockData();
		
		if (date != stock.hqdate)
		{
			// A new trading date discards the trend and requests a fresh one for pageId.
			stock.resetTrendData();
			globalNetProcess.RequestTrendData_S(app.mNetClass, stock.market, stock.code, stock.zqlb, pageId);
			
		}
		else if (stock.volume>old_vol)
		{
			// The trend is touched only when volume has grown, so a quote with no new volume
			// changes nothing. A zero average keeps the previous one.
			if (stock.average==0) stock.average = old_avg;
			
			int hour = stock.hqtime/10000;
			int min = stock.hqtime/100%100;
			int minnutes = stock.getTimePoint(hour, min);
			
			// Cash speeds compare the main buy or sell amount with BuyAvr5 or SellAvr5 prorated
			// over 240 minutes, as a rounded percentage. BuyAvr5 2400 at minute 60 gives a divisor
			// of 600, and MainBuyAmount 300 then gives 50. The speeds stay 0 before the first
			// minute or when the average is not positive.
			int BUY_CASH_SPEED = 0;
			int SELL_CASH_SPEED = 0;
			long MAINZJ = stock.MainBuyAmount-stock.MainSellAmount;
			
			if(minnutes>0){
				if(stock.BuyAvr5>0)
					BUY_CASH_SPEED  = (int) (100.0*stock.MainBuyAmount/(stock.BuyAvr5*minnutes/240L)+0.5);					
			}
			
			if(minnutes>0){
				if(stock.SellAvr5>0)
					SELL_CASH_SPEED  = (int) (100.0*stock.MainSellAmount/(minnutes*stock.SellAvr5/240L)+0.5);					
			}

			// Still in the same minute as the old quote with a point present: the last point is
			// updated, and its volume and amount grow by the difference. Otherwise a new point
			// holding just the difference is appended.
			if (old_hour==hour && old_min==min && stock.getTrendNum()>0) {
				tagLocalTrendData tData = (stock.getTrendData(stock.getTrendNum() - 1));
				if (tData == null)
					return;

				tData.now = stock.now;
				tData.average = stock.average;
				tData.lb = stock.lb;
				tData.volume += (stock.volume - old_vol);
				tData.amount += (stock.amount - old_amt);
				tData.LJZLDX = stock.ZLZJ;
				tData.WBZL = stock.vbuyvolume;
				tData.WSZL = stock.vsellvolume;
				tData.BUY_CASH_SPEED = BUY_CASH_SPEED;
				tData.SELL_CASH_SPEED = SELL_CASH_SPEED;
				tData.ZLZJL = MAINZJ;
			}
			else {
				tagLocalTrendData tData = new tagLocalTrendData();
				tData.now = stock.now;
				tData.average = stock.average;
				tData.lb = stock.lb;
				tData.volume = stock.volume - old_vol;
				tData.amount = stock.amount - old_amt;
				tData.LJZLDX = stock.ZLZJ;
				tData.WBZL = stock.vbuyvolume;
				tData.WSZL = stock.vsellvolume;
				tData.BUY_CASH_SPEED = BUY_CASH_SPEED;
				tData.SELL_CASH_SPEED = SELL_CASH_SPEED;
				tData.ZLZJL = MAINZJ;
				tData.HLZ = stock.hlz;
				stock.trendData.add(tData);
			}
			//格式化trendData
			formatNullTrend(stock, stock.trendData);
		}
	}
	
	public static void UpdateMiniTrendData(tagLocalStockData stock, tagLocalStockData newdata)
	{
		// Performs the same minute merge, with stock as the stored entry and newdata as the
		// freshly parsed quote; they are compared before any field is copied. Does nothing when
		// either is null. A date change only resets the trend and adds no point.
		if (stock==null || newdata==null) return;
		
		if (stock.hqdate != newdata.hqdate)
		{
			stock.resetTrendData();
			return;
		}
		else
		{
			if (newdata.average==0) newdata.average = stock.average;
			
			int old_hour = stock.hqtime/10000;
			int old_min = stock.hqtime/100%100;
			int hour = newdata.hqtime/10000;
			int min = newdata.hqtime/100%100;
			
			// Uses the same same-minute test as UpdateTrendData. Volume and amount differences are
			// taken between newdata and the still-unchanged stock.
			if (old_hour==hour && old_min==min && stock.getTrendNum()>0)
			{
				tagLocalTrendData tData = (stock.getTrendData(stock.getTrendNum()-1));
				if (tData==null) return;
				
				tData.now = newdata.now;
				tData.average = newdata.average;
				tData.volume += (newdata.volume-stock.volume);
				tData.amount += (newdata.amount-stock.amount);
			}
			else
			{
				tagLocalTrendData tData = new tagLocalTrendData();
				tData.now = newdata.now;
				tData.average = newdata.average;
				tData.volume = newdata.volume-stock.volume;
				tData.amount = newdata.amount-stock.amount;
				stock.trendData.add(tData);
			}
			
			//格式化trendData
			formatNullTrend(stock, stock.trendData);
		}
	}
	
	public static void UpdateDealData(byte[] data, int size, tagLocalStockData old, QLMobile app)
	{		
		// Appends one tick built from the change between old and the current stock, keeping at
		// most 17 ticks. A date change instead clears the ticks and requests 17 fresh ones.
		int date;
		long old_vol;
		int old_cjbs;
				
		date  = old.hqdate;
		old_vol = old.volume;
		old_cjbs = old.cjbs;
		
		// 更新行情
		tagLocalStockData stock = app.getCurrStockData();
		
		if (date != stock.hqdate)
		{
			app.resetDealData();
			globalNetProcess.RequestDetailData(app.mNetClass, stock.market, stock.code, 17);
		}
		else if (stock.volume>old_vol)
		{
			int unit = stock.unit;
			// A zero unit is treated as 1 so the division below never divides by zero.
			if (unit==0) unit = 1;
			
			// The volume difference is converted to units and rounded: a difference of 250 with
			// unit 100 gives 3.
			int volume = (int) ((double)(stock.volume-old_vol)/unit+0.5);
			int new_cjbs = (stock.cjbs-old_cjbs);
			
			int temp = stock.hqtime_time;
			int h, m, s, time_hms;
			// The hhmmss value is turned into a count of seconds: 93015 gives 34215.
			h = temp/10000; m = temp/100%100; s = temp%100;
			time_hms = h*3600+m*60+s;
			tagLocalDealData tData = new tagLocalDealData(stock.now, volume, stock.mmpflag, new_cjbs, time_hms);
			
			ArrayList<tagLocalDealData> dealData = app.getDealData();
			dealData.add(tData);
			// Once the list passes 17 entries, the oldest tick is dropped.
			if (dealData.size()>17){
				dealData.remove(0);
			}
		}
	}
	
	public static int AnalyNewsTypeList(byte[] data, int size, ArrayList<PublicData.NEWSTYPEINFO> newsTypeList)
	{
		// Uses the same MDBF package walk as AnalyRadarList. Each record becomes a NEWSTYPEINFO
		// with id, name, attr and addition, appended without clearing the list.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				PublicData.NEWSTYPEINFO newsType = new PublicData.NEWSTYPEINFO();
				newsType.id = mdbf.GetFieldValueINT(32);
				newsType.name = mdbf.GetFieldValueString(33);
				newsType.attr = mdbf.GetFieldValueINT(34);
				newsType.addition = mdbf.GetFieldValueString(36);
				newsTypeList.add(newsType);
			}
			offset += ret;
		}
		
		return(offset);
	}
	 
	public static int AnalyNewsMulList(byte[] data, int size, ArrayList<PublicData.NEWSMULINFO> newsMulList)
	{
		// Uses the same package walk. Each record becomes a NEWSMULINFO with time, date, id,
		// addition, title and content, appended to newsMulList.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				PublicData.NEWSMULINFO news = new PublicData.NEWSMULINFO();
				news.time = mdbf.GetFieldValueINT(20);
				news.date = mdbf.GetFieldValueINT(21);
				news.id = mdbf.GetFieldValueINT(32);
				news.addition = mdbf.GetFieldValueString(36);
				news.title = mdbf.GetFieldValueString(23);
				news.content = mdbf.GetFieldValueString(37);
				newsMulList.add(news);
			}
			offset += ret;
		}
		
		return(offset);
	}
	
	public static int AnalyNewsContent(byte[] data, int size, PublicData.NEWSCONTENT newscontent)
	{
		// Each record overwrites newscontent, so only the last record's time, date, title and
		// content remain.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				newscontent.time = mdbf.GetFieldValueINT(20);
				newscontent.date = mdbf.GetFieldValueINT(21);
				newscontent.title = mdbf.GetFieldValueString(23);
				newscontent.content = mdbf.GetFieldValueString(24);
			}
			offset += ret;
		}
		
		return(offset);
	}
	
	
	public static int AnalyNewsTitleList(byte[] data, int size, ArrayList<PublicData.NEWTITLE> mNewsTitleList)
	{
		// Uses the same package walk. Each record becomes a NEWTITLE appended to mNewsTitleList
		// without clearing it.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				PublicData.NEWTITLE news = new PublicData.NEWTITLE();
				news.time = mdbf.GetFieldValueINT(20);
				news.date = mdbf.GetFieldValueINT(21);
				news.addition = mdbf.GetFieldValueString(36);
				news.title = mdbf.GetFieldValueString(23);
				mNewsTitleList.add(news);
			}
			offset += ret;
		}
		
		return(offset);
	}
	
	public static int AnalyF10Content(byte[] data, int size, PublicData.F10CONTENT newscontent)
	{
		Log.d("net", "AnalyF10Content");
		// Each record overwrites newscontent, so the final total_len, own_len, start and content
		// come from the last record read.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				newscontent.total_len = mdbf.GetFieldValueINT(70);
				newscontent.own_len = mdbf.GetFieldValueINT(69);
				newscontent.start = mdbf.GetFieldValueINT(68);
				newscontent.content = mdbf.GetFieldValueString(24);
			}
			offset += ret;
		}
		
		return(offset);
	}
	public static int AnalyF10TitleList(byte[] data, int size, ArrayList<PublicData.F10TITLE> mF10TitleList)
	{
		int ret, offset;
		int i;

		offset = 0;
		// Unlike the other list parsers, this one clears mF10TitleList first, so the reply
		// replaces the list rather than extending it.
		if(mF10TitleList.size() > 0)
			mF10TitleList.clear();
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				PublicData.F10TITLE news = new PublicData.F10TITLE();
				news.addition = mdbf.GetFieldValueString(36);
				news.title = mdbf.GetFieldValueString(23);
				mF10TitleList.add(news);
			}
			offset += ret;
		}
		
		return(offset);
	}	
	
	/***************************************************************************
	 * Function   : MakeRequest_5()
	 * Description: 创建股票字典查询请求
	 * Input      : 
	 *          requestType-请求分类
	 *          market     -市场
	 *          date       -日期
	 *          time       -时间
	 *          stockNum   -股票总数
	 *          updateType -更新标记
	 *          fix        -股票字段索引数
	 *          
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_5(int SessionID, int RequestCode, int pageNo,
			int requestType, int market, int date, int time, int stockNum,  int updateType,
			int fix_num, byte[] fix,
			byte[] data, int offset)
	{
		int totalsize;
		int datasize;
		
		// Body layout: request type and market bytes, then date, time and stock count as ints, an
		// update type byte, and the field id list. With 3 ids, totalsize is 16+15+1+3 = 35.
		totalsize = 16+1+1+4+4+4+1+1+fix_num;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		
		data[offset+datasize] = (byte) requestType;
		datasize++;
		data[offset+datasize] = (byte) market;
		datasize++;
		MyByteBuffer.putInt(data, offset+datasize, date);
		datasize+=4;
		MyByteBuffer.putInt(data, offset+datasize, time);
		datasize+=4;
		MyByteBuffer.putInt(data, offset+datasize, stockNum);
		datasize+=4;
		data[offset+datasize] = (byte) updateType;
		datasize++;
		
		data[offset+datasize] = (byte) fix_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
		datasize+=fix_num;
		
		return MakeEncryptPackage(0x91, 5, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	public static int Analy_5(MC_FrameHead head, byte[] data, int size, QLMobile app)
	{
		// Decodes one package of the stock dictionary for a market. Header: a skipped byte, the
		// market, date and time, another skipped byte, and the market's total count. Then come the
		// count in this package, a field count, the field ids, and per stock one value per id
		// through DIC_FIELD_FUNC. Package 0 clears the market's list and later packages append to
		// it. Returns -1 when the total is below 1, else the offset reached.
		int stockCurNum, fieldnum, i;
		int fieldid_offset;
	    int stockNum;
	    int date, time;
	    byte market;
		int offset=0;
		
		offset++;
		market = MyByteBuffer.getByte(data, offset);
		offset++;
		date = MyByteBuffer.getInt(data, offset);
		offset+=4;
		time = MyByteBuffer.getInt(data, offset);
		offset+=4;
		offset++;
		stockNum = MyByteBuffer.getShort(data, offset);
		offset+=2;
		
		// mDic_Market is set even when the count check below fails.
		app.mDic_Market = market;
		
		if (stockNum<1) return -1; // stockNum error
		
		PublicData.STOCK_DIC stockDic = app.getStockDicByMarket(market);
		stockDic.market = market;
		stockDic.date = date;
		stockDic.time = time;
		stockDic.stockNum = stockNum;
		
		if (head.PackageNo==0)
		{
			stockDic.mStockList.clear();
		}
		
		stockCurNum = MyByteBuffer.getShort(data, offset);
		offset+=2;
				
		fieldnum = MyByteBuffer.getByte(data, offset);
		offset++;
		
		fieldid_offset = offset;
		offset+=fieldnum;
		
		for (int n=0;n<stockCurNum;n++){
			PublicData.DIC_STOCKINFO temp = new PublicData.DIC_STOCKINFO();
			for(i=0;i<fieldnum;i++)
			{
				offset+=CMobileProt.DIC_FIELD_FUNC(data, offset, size, data[fieldid_offset+i], temp);
			}
			// The header's market is set on every entry, since none of the dictionary fields
			// carries it.
			temp.market = market;
			
			stockDic.mStockList.add(temp);
		}
		
		return offset;
	}
	
	private static int DIC_FIELD_FUNC(byte[] data, int offset, int size, byte index, PublicData.DIC_STOCKINFO stock)
	{		
		// Dictionary counterpart of HQ_FIELD_FUNC: returns the width used, or 0 when too little
		// data remains or the id is unknown. Ids 1 and 2 both fill name, with 16 and 8 bytes, so
		// whichever comes later overwrites the other.
		int i;
		switch (index) {
		case 1: 
		{
			i=16;if (size-offset<i) return 0;
			stock.name = new byte[16];
			System.arraycopy(data, offset, stock.name, 0, 16);
			break;
		}
		case 2: 
			i=8;if (size-offset<i) return 0;
			stock.name = new byte[8];
			STD.bytecpy(stock.name, 0, data, offset, 8);
			break;
		case 3: 
			i=8; if (size-offset<i) return 0;
			stock.code = new byte[8];
			STD.bytecpy(stock.code, 0, data, offset, 8);
			break;
		case 5: i=1; if (size-offset<i) return 0; 
			stock.zqlb = data[offset];
			break;
		default:
		{
			Log.e("qlmobile", "----- DIC_FIELD_FUNC ----- Unknown Field - "+index);
			i=0;
		}
		}
		
		return i;
	}
	
	/***************************************************************************
	 * Function   : MakeRequest_22()
	 * Description: 创建自选股票数据查询请求
	 * Input      : data- 输入数据缓冲区
	 *          offset-输入数据偏移值
	 * Output     : data- 输出数据缓冲区
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_22(int SessionID, int RequestCode, int pageNo, PublicData.STOCKINFO[] stock, int num,
			byte[] data, int offset)
	{
		int totalsize;
		int datasize;
		
		// Body layout: stock count in one byte plus a second byte that is not written, then a
		// market byte and an 8-byte code per stock. For 4 stocks, totalsize is 16+2+36 = 54.
		totalsize = 16+2+num*(8+1);
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		
		data[offset+datasize] = (byte) num;
		datasize+=2;
		
		for(int i=0;i<num;i++)
		{
			data[offset+datasize] = stock[i].market;
			datasize++;
			
			byte[] temp = stock[i].code.getBytes();
			int codelen = Math.min(temp.length, 8);
			MyByteBuffer.putBytes(data, offset+datasize, temp, 0, codelen);
			datasize+=8;
		}
		
		return MakeEncryptPackage(0x91, 22, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	
	/***************************************************************************
	 * Function   : MakeRequest_24()
	 * Description: 创建股票扩展信息查询请求
	 * Input      : fix - fieldID(已排序)
	 *          data- 输入数据缓冲区
	 *          offset-输入数据偏移值
	 * Output     : data- 输出数据缓冲区
	 * Return     : <0 - 错误；>0 - 数据包大小(字节)
	 ******************************************************************************/
	public static int MakeRequest_24(int SessionID, int RequestCode, int pageNo, 
			String boardID, int sorttype, int startpos, int num, String unsigned,
			int fix_num, byte[] fix,
			byte[] data, int offset)
	{
		int totalsize;
		int datasize;
		
		// Body layout: 8-byte board id, sort type, 16-bit start position and count, a 40-byte
		// block that datasize steps over without writing, then the field id list.
		totalsize = 16+8+1+2+2+40+fix_num;
		if ((data.length-offset)<totalsize)
		{
			return -1;
		}
		datasize = 16;
		
		byte[] temp = boardID.getBytes();
		int len = Math.min(temp.length, 8);
		MyByteBuffer.putBytes(data, offset+datasize, temp, 0, len);
		datasize+=8;
		
		data[offset+datasize] = (byte) sorttype;
		datasize++;
		MyByteBuffer.putShort(data, offset+datasize, (short) startpos);
		datasize+=2;
		MyByteBuffer.putShort(data, offset+datasize, (short) num);
		datasize+=2;
		
		datasize+=40;
		
		data[offset+datasize] = (byte) fix_num;
		datasize++;
		MyByteBuffer.putBytes(data, offset+datasize, fix, 0, fix_num);
		datasize+=fix_num;
		
		return MakeEncryptPackage(0x91, 24, pageNo, SessionID, RequestCode, data, offset, datasize, 0);
	}
	
	
	public static int Analy_24(byte[] data, int size, ArrayList<tagLocalStockData> stock)
	{
		// Reply layout: 8-byte board id, sort type, 16-bit total, start position, count in this
		// reply, a 40-byte block, the field count at byte 55 and ids from byte 56 (hence
		// data[i+56]). Clears and refills stock, and like Analy_17 returns total.
		int total, fieldnum,fieldid_offset;
		int stocknum;
		int offset=0;
		
		offset+=8;//板块ID
		offset++;//排序类型
		total = MyByteBuffer.getShort(data, offset);
		offset+=2;
		
		offset+=2;//startpos
		stocknum = MyByteBuffer.getShort(data, offset);
		offset+=2;
		
		offset+=40;//id
		
		fieldnum = (int)(data[offset]&0x000000FF);
		fieldid_offset = offset+1;
		offset+=(1+fieldnum);
		
		stock.clear();
		
		for (int n=0;n<stocknum;n++){
			tagLocalStockData temp = new tagLocalStockData();

			for(int i=0;i<fieldnum;i++)
			{
				offset+=CMobileProt.HQ_FIELD_FUNC(data, offset, size, data[i+56], temp);
			}
			
			temp.HQ_FIELD_FUNC_PRICE(data, fieldid_offset, fieldnum);
			stock.add(temp);
		}
		
		return total;
	}
	
	
	public static int Analy_22(byte[] data, int size, ArrayList<tagLocalStockData> stock)
	{
		// Updates stocks already in the list, matched by market and code, and never adds to it.
		// After the code, each record is 18 bytes: type, pricedot, now, yesterday and amount.
		// Records for unknown stocks skip those 18 bytes, which keeps the stream aligned.
		int stocknum;
		int offset=0;
		
		stocknum = MyByteBuffer.getShort(data, offset);
		offset+=2;
		
		for (int n=0;n<stocknum;n++){
			byte market = MyByteBuffer.getByte(data, offset);//市场
			offset++;
			
			int len = CMobileProt.getByteStringLen(data, offset, 8);
			String code = new String(data, offset, len);
			offset+=8;
			
			tagLocalStockData temp = null;
			
			for (int k=0;k<stock.size();k++){
				if (stock.get(k).code.compareTo(code)==0 && market==(stock.get(k)).market){
					temp = stock.get(k);
					break;
				}
			}
			if (temp==null){
				offset+=(6+6+6);
				continue;
			}
			
			temp.zqlb = MyByteBuffer.getByte(data, offset);
			offset++;
			temp.pricedot = MyByteBuffer.getByte(data, offset);
			offset++;
			
			// pricedot is stored before getPriceTimes is called, and now and yesterday are
			// multiplied by its result.
			int pricetimes = temp.getPriceTimes();

			temp.now = MyByteBuffer.getInt(data, offset)*pricetimes;
			offset+=4;
			temp.yesterday = MyByteBuffer.getInt(data, offset)*pricetimes;
			offset+=4;
			temp.amount = MyByteBuffer.getLong(data, offset);
			offset+=8;
		}
		
		return offset;
	}
	public static int AnalySanBanList(byte[] data, int size, ArrayList<SanBan> list)
	{
		// Uses the same MDBF package walk. Each record becomes a SanBan whose fields are taken by
		// MDBF field id, appended to list without clearing it.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();
		Log.e("123", "-----------AnalySanBanList-------------");
		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			Log.e("123", "-----------mdbf.GetRecNum()-------------"+mdbf.GetRecNum());
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				SanBan instance = new SanBan();
				instance.ZQDM = mdbf.GetFieldValueString(8);
				instance.ZQMC = mdbf.GetFieldValueString(9);
				instance.MMLB = mdbf.GetFieldValueINT(22);
				instance.MMLBMC = mdbf.GetFieldValueString(23);
				instance.LSH = mdbf.GetFieldValueString(38);
				instance.SBWTSL = mdbf.GetFieldValueINT(36);
				instance.SBWTJG = mdbf.GetFieldValueString(37);
				instance.SBXW = mdbf.GetFieldValueString(35);
				instance.YHJBXX = mdbf.GetFieldValueString(39);
				instance.ZHXM = mdbf.GetFieldValueString(40);
				instance.WTBH = mdbf.GetFieldValueString(10);
				instance.WTSJ = mdbf.GetFieldValueString(26);
				instance.BZ = mdbf.GetFieldValueString(41);
				instance.SBZH = mdbf.GetFieldValueString(33);
				instance.YDXH = mdbf.GetFieldValueString(24);
				instance.SCDM = mdbf.GetFieldValueINT(7);
				instance.SCMC = mdbf.GetFieldValueString(17);
				list.add(instance);
			}
			offset += ret;
		}
		
		return(offset);
	}
	
	public static int AnalySanBanWTCXList(byte[] data, int size, ArrayList<SanBan> list)
	{
		// Uses the same package walk and fills a wider set of SanBan fields per record; the list
		// is not cleared first.
		int ret, offset;
		int i;

		offset=0;
		ret = 0;
		MDBF mdbf = new MDBF();

		while (size > 0)
		{
			if ((ret = mdbf.SetPackage(data, offset, size)) <= 0)
			{
				break;
			}
			size -= ret;
			for (i=0;i<mdbf.GetRecNum();i++)
			{
				mdbf.Goto(i);
				SanBan instance = new SanBan();
				instance.ZJZH = mdbf.GetFieldValueString(1);
				instance.WTBH = mdbf.GetFieldValueString(10);
				instance.WTRQ = mdbf.GetFieldValueString(27);
				instance.WTSJ = mdbf.GetFieldValueString(26);
				instance.SCDM = mdbf.GetFieldValueINT(7);
				instance.SCMC = mdbf.GetFieldValueString(17);
				instance.GDZH = mdbf.GetFieldValueString(5);
				instance.ZQDM = mdbf.GetFieldValueString(8);
				instance.ZQMC = mdbf.GetFieldValueString(9);
				instance.MMLB = mdbf.GetFieldValueINT(22);
				instance.MMLBMC = mdbf.GetFieldValueString(23);
				instance.WTSL = mdbf.GetFieldValueINT(20);
				instance.WTJG = mdbf.GetFieldValueString(21);
				instance.WTZT = mdbf.GetFieldValueINT(29);
				instance.WTZTMC = mdbf.GetFieldValueString(30);
				instance.CJSL = mdbf.GetFieldValueINT(31);
				instance.CJJG = mdbf.GetFieldValueString(32);
				instance.SBZH = mdbf.GetFieldValueString(33);
				instance.FDYY = mdbf.GetFieldValueString(34);
				instance.SBXW = mdbf.GetFieldValueString(35);
				instance.SBWTSL = mdbf.GetFieldValueINT(36);
				instance.SBWTJG = mdbf.GetFieldValueString(37);
				
                list.add(instance);
			}
			offset += ret;
		}
		
		return(offset);
	}
}
