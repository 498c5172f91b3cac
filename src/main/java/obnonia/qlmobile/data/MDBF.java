/*
 * Holds a table of fixed-length records in memory. A field list gives each field's number, type,
 * width and byte offset, and the record bytes sit back to back in one growable buffer. SetPackage
 * parses a packed header, field descriptors and rows into the table, MakePackage writes the same
 * layout back out, and AddPackage merges another package, widening or extending the field list
 * when layouts differ. A cursor set by Goto picks the record that field getters and setters use,
 * so callers position it first. Fields are found by number through m_iFieldSerno, which maps a
 * number to its 1-based position, with 0 meaning absent.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.tools.STD;

public final  class MDBF
{
	/**
	 * Bounds both the field count and the field numbers, since m_iFieldSerno has this many slots
	 * and is indexed by number & 0xFF.
	 */
	public final static int MAX_MDBF_FIELD_NUM = 256;
	public final static int MAX_MDBF_FIELD_WIDTH = 4096;
	/**
	 * Each descriptor is 4 bytes on the wire: a number byte, a width short and a type byte, as
	 * SetFieldInfo reads and MakePackage writes them.
	 */
	public final static int MDBF_FIELD_LEN = 4;
	
	/**
	 * Header offsets are 0 for field count, 1 for total rows, 3 for start row and 5 for rows
	 * carried.
	 */
	public final static int MDBF_FIELD_HEAD_LEN = 7;
	
	/**
	 * FT_CHAR holds byte text, FT_INT a binary integer of 1, 2, 4 or 8 bytes, and FT_WCHAR
	 * two-byte characters read through MyByteBuffer.getChar.
	 */
	public final static int FT_CHAR = 0;
	public final static int FT_INT = 1;
	public final static int FT_WCHAR = 3;
	
	/**
	 * Sum of all field widths; record i starts at byte i * m_iRecordLen.
	 */
	int						m_iRecordLen;
	int                     m_iRecordNum;
	int                     m_iFieldNum;
	/**
	 * Current record index, or -1 after Goto is given an out-of-range position; m_CurrRecStart is
	 * that record's byte offset.
	 */
	int                     m_iRecno;
	int                     m_CurrRecStart;
	/**
	 * Taken from a package header and carried by Copy; they play no part in record layout.
	 */
	int                     m_iTotalRecNum;
	int                     m_iStartRecNum;
	
	/**
	 * All slots are created once in the constructor and reused; only the first m_iFieldNum
	 * describe the layout.
	 */
	MDBF_FieldInfo[]		m_FieldInfo_Tail = new MDBF_FieldInfo[MAX_MDBF_FIELD_NUM];
	byte[]                  m_iFieldSerno;
	tagListBuffer			m_RecData;
	
    /**
     * start is the field's byte offset inside a record; maxlen is 0 after parsing and set to the
     * width by AddField and SetFieldValueINT.
     */
    class MDBF_FieldInfo
	{
	    public byte no;
		public byte type;
		public short start;
		public short width;
		public short maxlen;
		
		/**
		 * maxlen takes part too, so two layouts with the same number, type, start and width
		 * compare unequal once only one has had a value set through SetFieldValueINT.
		 */
		public boolean isEqual(MDBF_FieldInfo other)
		{
			return no==other.no
					&& type==other.type
					&& start==other.start
					&& width==other.width 
					&& maxlen==other.maxlen;
		}
	}
    
    /**
     * Layout entry without offsets, used by AddPackage to build a merged field list; SetFieldInfo
     * computes the offsets from it.
     */
    class  MTC_FieldInfo
    {
    	public byte no;
    	public byte type;
    	public short width;
    }
	/**
	 * m_iUseSize counts bytes holding records; m_iMaxSize is the array's capacity.
	 */
	class  tagListBuffer
	{
		byte[] m_pszData = null;
		int m_iUseSize = 0;
		int m_iMaxSize = 0;
		public tagListBuffer(){

		}
		public byte[] GetPtr()
		{
			return m_pszData;
		}

		/**
		 * Keeps the array, so its capacity is reused by the next Add.
		 */
		public void Empty()
		{
			if (m_iUseSize > 0)
			{
				STD.memset(m_pszData, 0, m_iUseSize);
				m_iUseSize = 0;
			}
		}

		public void Free()
		{
			m_pszData = null;
			m_iUseSize = 0;
			m_iMaxSize = 0;
		}

		/**
		 * Only ever grows: a request of 1500 bytes gets a 2048-byte array, and the used bytes are
		 * carried over. The capacity is returned so callers can compare it with what they need.
		 */
		public int AllocMem(int newsize)
		{
			if (newsize > m_iMaxSize)
			{
				// round up to a multiple of 1024 bytes
				int i = (((newsize + 1023) >> 10) << 10);
				int nSize = i;
				byte[] p = new byte[nSize];
				if (p != null)
				{
					if (m_iUseSize > 0)
					{
						System.arraycopy(m_pszData, 0, p, 0, m_iUseSize);
					}
					m_pszData = p;
					m_iMaxSize = nSize;
				}
			}
			return m_iMaxSize;
		}

		/**
		 * Claims size more bytes without writing them; Append uses this to reserve one blank
		 * record.
		 */
		public boolean Add(int size)
		{
			int newsize = size + m_iUseSize;
			if (AllocMem(newsize) < newsize)
			{
				return false;
			}
			m_iUseSize = newsize;
			return true;
		}

		/**
		 * A size of zero or less is refused and changes nothing.
		 */
		public boolean Add(byte[] buff, int offset, int size)
		{
			if (size <= 0)
			{
				return false;
			}
			int newsize = size + m_iUseSize;
			if (AllocMem(newsize) < newsize)
			{
				return false;
			}
			System.arraycopy(buff, offset, m_pszData, m_iUseSize, size);
			m_iUseSize = newsize;
			return true;
		}
	}

    /**
     * index is a field number, not a position: if number 7 was stored third, m_iFieldSerno[7] is 3
     * and this returns m_FieldInfo_Tail[2]. An unused number gives null.
     */
    MDBF_FieldInfo GetFieldInfo(int index)
	{
		MDBF_FieldInfo pinfo = null;
		int no = m_iFieldSerno[index] & 0xFF;
		if (no != 0)
		{
			pinfo = m_FieldInfo_Tail[no - 1];
		}
		return pinfo;
	}
    /**
     * Reserves one blank record and moves the cursor onto it, returning its index.
     */
    int Append()
	{
		m_RecData.Add(m_iRecordLen);
		m_iRecordNum++;
		return GotoEnd();
	}
     
    /**
     * Copies num whole records of this table's length, so rec must use this table's layout; the
     * cursor ends on the last record.
     */
    int Append(byte[] rec, int offset, int num)
	{
		m_RecData.Add(rec, offset, m_iRecordLen * num);
		m_iRecordNum += num;
		return GotoEnd();
	}
    /**
     * Raw byte copy, valid only when both tables have the same layout.
     */
    int AppendSame(MDBF dbf)
	{
		return Append(dbf.m_RecData.GetPtr(), 0, dbf.GetRecNum());
	}
    
    /**
     * Compares position by position, so the same fields in a different order count as different.
     */
    boolean isEqualField(MDBF dbf)
	{
		boolean b = true;
		if (GetFieldNum() == dbf.GetFieldNum())
		{
			for (int i = 0; i < GetFieldNum(); i++)
			{
				if (!(m_FieldInfo_Tail[i].isEqual(dbf.m_FieldInfo_Tail[i])))
				{
					return false;
				}
			}
		}
		else
		{
			b = false;
		}
		return b;
	}
    /**
     * With differing layouts, each source record becomes a new blank record here, and every source
     * field is copied into the field with the same number, taking the smaller width. A 20-byte
     * source value into a 10-byte field keeps its first 10 bytes; fields this table lacks are
     * dropped. This also moves dbf's cursor.
     */
    int AppendDiffer(MDBF dbf)
	{
		if (!isEqualField(dbf))
		{	
			for (int i = 0; i < dbf.GetRecNum(); i++)
			{
				Append();
				dbf.Goto(i);
				byte[] pdata = dbf.m_RecData.GetPtr();
				for (int j = 0; j < dbf.GetFieldNum(); j++)
				{
					MDBF_FieldInfo finfo = dbf.m_FieldInfo_Tail[j];
					MDBF_FieldInfo dinfo = GetFieldInfo(finfo.no & 0xFF);
					if (dinfo != null)
					{
						System.arraycopy(pdata,dbf.m_CurrRecStart + finfo.start, m_RecData.GetPtr(), m_CurrRecStart + dinfo.start, Math.min(finfo.width, dinfo.width));
					}
				}
			}
			return GotoEnd();
		}
		return AppendSame(dbf);
	}
    
	public MDBF()
	{
		for(int i=0;i<MAX_MDBF_FIELD_NUM;i++){
			m_FieldInfo_Tail[i] = new MDBF_FieldInfo();
		}
		m_iFieldSerno = new byte[MAX_MDBF_FIELD_NUM];
		m_RecData  = new tagListBuffer();
		Init();
	}

	/**
	 * Clears layout, records and cursor but keeps the buffer capacity and the field objects, whose
	 * stale values are hidden by m_iFieldNum being 0.
	 */
	public void Init()
	{
		m_iRecordLen = 0;
		m_iRecordNum = 0;
		m_iFieldNum = 0;
		m_iRecno = 0;
	    m_CurrRecStart = 0;
	    m_iTotalRecNum = 0;
		m_iStartRecNum = 0;
		STD.memset(m_iFieldSerno,0,m_iFieldSerno.length);
		m_RecData.Empty();	   
	}

	public void Free()
	{
		Init();
	}
    /**
     * 解包操作
     * @return 已解析的字节数，数据不足时为 -1
     */
	public int SetPackage(byte[] data,int start, int size)
	{
		// Returns -1 when the data is too short or invalid, 7 when the field count is zero,
		// otherwise the bytes consumed: 2 fields of widths 4 and 10 with 3 records give 7 + 8 + 42
		// = 57.
		int iRecordNum,iFieldNum;
		int retsize = 0;
		int dataeLen=0;
		int len;
		// Starting empty means a refused package leaves an empty table; later failures call Init
		// again because SetFieldInfo has already filled in a layout.
		Init();

		if (size < MDBF_FIELD_HEAD_LEN)
		{
			return -1;
		}
		
		int offset = start;
		iRecordNum = MyByteBuffer.getShort(data,offset+5);
		iFieldNum = MyByteBuffer.getByte(data,offset+0);
	
		if (iFieldNum <= 0)
		{
			return MDBF_FIELD_HEAD_LEN;
		}
		//数据结构：Byte 字段数目 short 总共有效行数 short起始行号 short返回行数
		retsize = MDBF_FIELD_HEAD_LEN;
		dataeLen = size - retsize ;
		offset += retsize;
		len = MDBF_FIELD_LEN* iFieldNum;
		if (dataeLen < len)
		{
			return -1;
		}
		// SetFieldInfo calls Init, so the header totals are read after it; read earlier they would
		// be reset to 0.
		SetFieldInfo(data, offset, iFieldNum);
		m_iTotalRecNum = MyByteBuffer.getShort(data,start+1);
		m_iStartRecNum = MyByteBuffer.getShort(data,start+3);
		for (int i = 0; i < m_iFieldNum; i++)
		{
			// A negative width would shift every later start and the record length, so the whole
			// package is refused.
			if (m_FieldInfo_Tail[i].width < 0)
			{
				Init();
				return -1;
			}
		}
		retsize += len;
		dataeLen = dataeLen - len;
		offset += len;
		// The long product keeps a large record count from overflowing int in this check.
		if (iRecordNum < 0 || dataeLen < (long)m_iRecordLen * iRecordNum)
		{
			Init();
			return -1;
		}
		len = m_iRecordLen * iRecordNum;
		Append(data, offset, iRecordNum);
		retsize += len;
		return retsize;
	}
    
	/**
	 * Parses into a temporary table and returns its result; on -1 this table is untouched. An
	 * empty table simply takes the parsed one. Otherwise a merged list is built: this table's
	 * fields in order, then new numbers appended, and shared numbers widened to the larger width.
	 * With fields 1(w4), 2(w10) here and 2(w20), 3(w4) incoming, the merged layout is 1(w4),
	 * 2(w20), 3(w4), 28 bytes per record.
	 */
	public int AddPackage(byte[] data,int offset, int size)
	{
		int retsize = 0;
		int  dstFieldChangeFlag = 0;
		MDBF dbf = new MDBF();
		retsize = dbf.SetPackage(data,offset,size);
		if (retsize > 0)
		{
			if (m_iRecordNum == 0)
			{
				Copy(dbf);
			}
			else
			{
				if (!isEqualField(dbf))
				{
					MTC_FieldInfo[] field = new MTC_FieldInfo[MAX_MDBF_FIELD_NUM];
					int fieldIndex;
					int fieldnum;
					MDBF_FieldInfo pinfo;
					MDBF_FieldInfo psrcField;
					MTC_FieldInfo pdstField;
					for(fieldIndex =0;fieldIndex < MAX_MDBF_FIELD_NUM;fieldIndex++){
						field[fieldIndex] = new MTC_FieldInfo();
					}
					fieldnum = 0;
					pinfo = m_FieldInfo_Tail[0];
					pdstField = field[0];
					for (fieldIndex = 0; fieldIndex < GetFieldNum(); ++fieldIndex)
					{
						psrcField = m_FieldInfo_Tail[fieldIndex];
						pdstField = field[fieldIndex];
						pdstField.no = psrcField.no;
						pdstField.type = psrcField.type;
						pdstField.width = psrcField.width;
						fieldnum++;
					}
					pinfo = dbf.m_FieldInfo_Tail[0];
					for (fieldIndex = 0; fieldIndex < dbf.GetFieldNum(); ++fieldIndex)
					{
						psrcField = dbf.m_FieldInfo_Tail[fieldIndex];
						pdstField = field[0];
						int index;
						for (index = 0; index < fieldnum; ++index)
						{
							pdstField = field[index];
							if (pdstField.no == psrcField.no)
							{
								
								break;
							}
						}
						if (index == fieldnum)
						{
							if (fieldnum < MAX_MDBF_FIELD_NUM)
							{
								pdstField = field[fieldnum];
								pdstField.no = psrcField.no;
								pdstField.type = psrcField.type;
								pdstField.width = psrcField.width;
								fieldnum++;
								dstFieldChangeFlag = 1;
							}
						}
						else
						{
							if (psrcField.width > pdstField.width)
							{
								pdstField.width = psrcField.width;
								dstFieldChangeFlag = 1;
							}
						}
						
					}
					// Existing records are rebuilt in the merged layout through AppendDiffer
					// before the incoming ones are mapped in.
					if (dstFieldChangeFlag == 1)
					{
						MDBF t_dbf = new MDBF();
						t_dbf.SetFieldInfo(field, fieldnum);
						t_dbf.AppendDiffer(this);
						Copy(t_dbf);
					}
					
				}
				AppendDiffer(dbf);
			}
		}
		return retsize;
	}

	/**
	 * Rows written are capped by free space, by num and by records left after start. With memlen
	 * 100, 2 fields and 14-byte records: (100 - 7 - 8) / 14 = 6; with num 10, 20 records and start
	 * 17 the result is min(6, 10, 3) = 3 and the return is 7 + 8 + 42 = 57.
	 */
	public int MakePackage(int start,int num,byte[] dstmem,int offset,int memlen)
	{
		int fieldlen = 0;
		int retnum = 0;
		int datalen = 0;
		int dataLen = MDBF_FIELD_HEAD_LEN ;
		int fieldIndex;
		// Clears the start of the header area with putLong and reports just the 7-byte header.
		if (m_iRecordNum == 0 || num <= 0 || m_iRecordLen <= 0)	{
				MyByteBuffer.putLong(dstmem, offset, 0);
				return dataLen;
		}
		fieldlen = MDBF_FIELD_LEN * m_iFieldNum;
		retnum = (memlen - MDBF_FIELD_HEAD_LEN - fieldlen ) / m_iRecordLen;
		retnum = Math.min(num, retnum);
		retnum = Math.min(m_iRecordNum - start, retnum);
		if (retnum > 0)
		{
				datalen = retnum * m_iRecordLen;
				dataLen = dataLen + fieldlen + datalen;

				 MyByteBuffer.putByte(dstmem, offset, (byte)m_iFieldNum);
				 // The total written is this table's record count, not m_iTotalRecNum.
				 MyByteBuffer.putShort(dstmem,offset+1,(short) m_iRecordNum);
				 MyByteBuffer.putShort(dstmem,offset+3,(short) start);
				 MyByteBuffer.putShort(dstmem, offset+5,(short) retnum);
				 offset += MDBF_FIELD_HEAD_LEN;
				for (fieldIndex = 0; fieldIndex < m_iFieldNum; fieldIndex++)
				{
					 MDBF_FieldInfo pinfo = m_FieldInfo_Tail[fieldIndex];
					MyByteBuffer.putByte(dstmem, offset,(byte)pinfo.no);
					 offset++;
					 MyByteBuffer.putShort(dstmem,offset,(short) pinfo.width);
					 offset +=2;
					 MyByteBuffer.putByte(dstmem, offset,(byte)pinfo.type);
					 offset++;
					
				}
				// Records are contiguous, so one copy from record start covers all retnum rows.
				System.arraycopy(m_RecData.GetPtr(), m_iRecordLen * start,dstmem, offset, datalen);
		}
		else
		{
			 // No room for a single record, or start at or past the end: the header says zero
			 // fields and zero rows, so SetPackage on it stops after the header.
			 MyByteBuffer.putByte(dstmem, offset,(byte)0);
			 MyByteBuffer.putShort(dstmem,offset+1,(short) m_iRecordNum);
			 MyByteBuffer.putShort(dstmem,offset+3,(short) start);
			 MyByteBuffer.putShort(dstmem, offset+5,(short) 0);
		}

		return dataLen;
	}
	
	public int MakePackage(byte[] dstmem, int offset, int memlen)
	{
		return MakePackage(0, m_iRecordNum, dstmem,offset, memlen);
	}
	
	/**
	 * Descriptors are read as number, width, type. Starts are assigned cumulatively, so widths 4,
	 * 10 and 2 give starts 0, 4 and 14 and a 16-byte record. A repeated number leaves
	 * m_iFieldSerno pointing at its later position.
	 */
	int SetFieldInfo(byte[] fieldinfo,int offset, int fieldnum)
	{
		int fieldIndex;
		MDBF_FieldInfo pinfo;
		MDBF_FieldInfo pdst;
		
		Init();
		m_iFieldNum = Math.min(fieldnum, MAX_MDBF_FIELD_NUM);
		pinfo = m_FieldInfo_Tail[0];
		for (fieldIndex = 0; fieldIndex < m_iFieldNum; fieldIndex++)
		{
			pdst = m_FieldInfo_Tail[fieldIndex];
			pdst.no = MyByteBuffer.getByte(fieldinfo,offset++);
			m_iFieldSerno[pdst.no & 0xFF] = (byte)(fieldIndex + 1);
			pdst.width = MyByteBuffer.getShort(fieldinfo,offset);
			offset += 2;
			pdst.type = MyByteBuffer.getByte(fieldinfo,offset++);
			pdst.start =(short) m_iRecordLen;
			m_iRecordLen += pdst.width;
			pdst.maxlen = 0;
		}
		
		return m_iFieldNum;
	}
	
	 /**
	  * Same layout rules as the byte-array version, taking entries from MTC_FieldInfo objects.
	  */
	 int SetFieldInfo(MTC_FieldInfo[] fieldinfo,int fieldnum)
	{
		int fieldIndex;
		MTC_FieldInfo psrc;
		MDBF_FieldInfo pdst;
		
		Init();
		m_iFieldNum = Math.min(fieldnum, MAX_MDBF_FIELD_NUM);
		MDBF_FieldInfo pinfo = m_FieldInfo_Tail[0];
		MTC_FieldInfo      plsrc = fieldinfo[0];
		for (fieldIndex = 0; fieldIndex < m_iFieldNum; fieldIndex++)
		{
			psrc = fieldinfo[fieldIndex];
			pdst = m_FieldInfo_Tail[fieldIndex];
			pdst.no = psrc.no;
			m_iFieldSerno[pdst.no & 0xFF] = (byte)(fieldIndex + 1);
			pdst.type = psrc.type;
			pdst.start = (short)m_iRecordLen;
			pdst.width = psrc.width;
			m_iRecordLen += pdst.width;
			pdst.maxlen = 0;
		}
		return m_iFieldNum;
	}
	
	
    public int GetFieldNum()
	{
		return m_iFieldNum;
	}
    /**
     * no is a byte, so numbers above 127 come back negative; -1 also marks an out-of-range
     * position.
     */
    public int GetFieldNo(int pos)
	{
		return pos < 0 || pos >= m_iFieldNum ? -1 : m_FieldInfo_Tail[pos].no;
	}
    public void InitRecord()
	{
		if (m_CurrRecStart != -1)
		{
			STD.memset(m_RecData.GetPtr(), m_CurrRecStart, m_iRecordLen);
		}
	}
    /**
     * An out-of-range position, including any on an empty table, gives -1 and a start of 0.
     */
    public int Goto(int pos)
	{
		if (pos < 0 || pos >= m_iRecordNum)
		{
			m_CurrRecStart = 0;
			m_iRecno = -1;
		}
		else
		{
			m_iRecno = pos;
			m_CurrRecStart = m_iRecno * m_iRecordLen;
		}
		return m_iRecno;
	}
    public int GotoFirst()
	{
		return Goto(0);
	}
    public int GotoEnd()
	{
		return Goto(m_iRecordNum - 1);
	}
    /**
     * From -1 this moves to record 0.
     */
    public int GotoNext()
	{
		return Goto(m_iRecno + 1);
	}
    public int GotoPrev()
	{
		return Goto(m_iRecno - 1);
	}
    public int GetCurrRec()
	{
		return m_iRecno;
	}
    public int GetRecNum()
	{
		return m_iRecordNum;
	}
    public int GetTotalRecNum()
	{
		return m_iTotalRecNum;
	}
    public int GetStartRecNo()
	{
		return m_iStartRecNum;
	}
    public void SetFieldValueINT(int index, int p_value)
	{
		SetFieldValueINT(index, (long)p_value);
	}
    /**
     * Only FT_INT fields are written, cut to the field width by the cast: 300 into a 1-byte field
     * stores 44. Any other width leaves the record unchanged.
     */
    public void SetFieldValueINT(int index, long p_value)
	{
		MDBF_FieldInfo pinfo;
		byte pdata[];
		int offset;
		pinfo = GetFieldInfo(index);
		if (pinfo == null || m_CurrRecStart == -1)
		{
			return;
		}
		offset = m_CurrRecStart + pinfo.start;
		pdata = m_RecData.GetPtr();
		switch (pinfo.type)
		{
		case FT_INT:
			if (pinfo.width == 1)
			{
				
				MyByteBuffer.putByte(pdata, offset, (byte)p_value);
				pinfo.maxlen = 1;
			}
			else if (pinfo.width == 2)
			{
				
				MyByteBuffer.putShort(pdata, offset, (short)p_value);
				pinfo.maxlen = 2;
			}
			else if (pinfo.width == 4)
			{
				
				MyByteBuffer.putInt(pdata,offset, (int)p_value);
				pinfo.maxlen = 4;
			}
			else if (pinfo.width == 8)
			{
				MyByteBuffer.putLong(pdata,offset, p_value);
				pinfo.maxlen = 8;
			}
			break;
		default:
			break;
		}
	}
	public void SetFieldValueINT(int index, short p_value) {
		  SetFieldValueINT(index, (long) p_value);

	 }
	 public void SetFieldValueINT(int index, char p_value) {
		  SetFieldValueINT(index, (long) p_value);

	 }

   /**
    * The copy is not limited to the field width, so size must not exceed it or the following
    * fields are overwritten.
    */
   public void SetFieldValueBuffer(int index, byte[] buff,int offset, int size)
	{
		MDBF_FieldInfo pinfo;
		pinfo = GetFieldInfo(index);
		if (pinfo == null || m_CurrRecStart == -1)
		{
			return;
		}
		System.arraycopy(buff, offset, m_RecData.GetPtr(), m_CurrRecStart + pinfo.start, size);
	}
   /**
    * Values beyond int range are truncated by the cast.
    */
   public int GetFieldValueINT(int index)
	{
		return (int)GetFieldValueINT64(index);
	}

	/**
	 * Reads at most width / 2 characters and stops at the first zero character; with an odd width
	 * the last byte is ignored.
	 */
	public static StringBuffer  wcharToString(byte[] base,int offset,int width)
	{
		int len = width / 2;
		StringBuffer str = new StringBuffer(len);
	    for (int i = 0; i < len; i++)
	    {
	    	char c =  MyByteBuffer.getChar(base,offset);
	    	if ( c == 0)
	    	  {
	    		break;
	    	  }
	    	offset += 2;
	    	str.append(c);
	    }
	    return str;
	}
	
    /**
     * Widths other than 1, 2, 4 or 8 give 0.
     */
    static  long s_GetFieldValueINT64(byte[] base,int offset, int width)
	{
		long value;
		if (width == 1)
		{
			value = MyByteBuffer.getByte(base, offset);
		}
		else if (width == 2)
		{
			value = MyByteBuffer.getShort(base, offset);
		}
		else if (width == 4)
		{
			value = MyByteBuffer.getInt(base, offset);
		}
		else if (width == 8)
		{
			value = MyByteBuffer.getLong(base, offset);
		}
		else
		{
			value = 0;
		}
		
		return value;
	}

    /**
     * FT_CHAR text is parsed with Long.parseLong and FT_WCHAR text with Integer.valueOf, so
     * non-numeric text throws NumberFormatException, as does FT_WCHAR text beyond int range. Empty
     * text gives 0.
     */
    public long GetFieldValueINT64(int index)
	{
		MDBF_FieldInfo pinfo;
		byte[] pdata;
		
		int offset;
		long value=0;
		pinfo = GetFieldInfo(index);
		if (pinfo == null || m_CurrRecStart == -1)
		{
			return value;
		}
		offset = m_CurrRecStart + pinfo.start;
		pdata = m_RecData.GetPtr();
		switch (pinfo.type)
		{
		case FT_CHAR:
			String str =new String(pdata,offset,STD.strlen(pdata, offset, pinfo.width));
			value = str.length() > 0 ? Long.parseLong(str) : 0;
			break;
		case FT_INT:
			 value = s_GetFieldValueINT64(pdata, offset, pinfo.width);
			break;
		case FT_WCHAR:
			StringBuffer temp = wcharToString(pdata, offset,pinfo.width);
			value = temp.length() > 0 ? Integer.valueOf(temp.toString()) : 0;
			break;
		default:
			break;
		}
		return value;
	}
   
    /**
     * FT_CHAR bytes are decoded with the platform default charset; FT_INT is formatted as a
     * decimal number.
     */
    public String GetFieldValueString(int index)
	{
		MDBF_FieldInfo pinfo;
		byte[] pdata;
		String temp;
		int offset;
		int len;
		pinfo = GetFieldInfo(index);
		String retStr="";
		if (pinfo == null || m_CurrRecStart == -1)
		{
			return retStr;
		}
		offset = m_CurrRecStart + pinfo.start;
		pdata =  m_RecData.GetPtr();
		if (pdata == null)
		{
			return "";
		}
		switch (pinfo.type)
		{
		case FT_CHAR:
			len = STD.strlen(pdata, offset, pinfo.width);
			temp = new String(pdata,offset,len);
			retStr =temp;
			
			break;
		case FT_INT:
			{
				long value = s_GetFieldValueINT64(pdata, offset, pinfo.width);
				retStr = Long.toString(value);
				break;
			}
		case FT_WCHAR:
		{	
			StringBuffer str = wcharToString(pdata, offset, pinfo.width);
			retStr = str.toString();
			break;
		}
			
		default:
			retStr="";
			break;
		}

		return retStr;
	}
    /**
     * index is the field number and the new field goes at the end of the layout. The first field
     * creates one record; each later field adds len bytes at the buffer's end, which is exactly
     * the new field's start while the table holds one record.
     */
    boolean AddField(int index, byte type, int len)
	{
		MDBF_FieldInfo pinfo;

		if (m_iFieldNum < MAX_MDBF_FIELD_NUM)
		{
			m_iFieldSerno[index] = (byte)(m_iFieldNum + 1);
			pinfo = m_FieldInfo_Tail[m_iFieldNum];
			pinfo.no = (byte)index;
			pinfo.type = type;
			pinfo.start = (short)m_iRecordLen;
			pinfo.width = (short)len;
			pinfo.maxlen = pinfo.width;
			m_iRecordLen += len;
			m_iFieldNum++;
			if (m_iRecordNum == 0)
			{
				Append();
			}
			else
			{
				m_RecData.Add(len);
				Goto(0);
			}
			return true;
		}
		return false;
	}
    /**
     * The value goes into the cursor's record at the new last field's start.
     */
    public void AddFieldINT(int index, byte p_value)
	{
		if (AddField(index, (byte)FT_INT, 0x01))
		{
			MyByteBuffer.putByte(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, p_value);
		}
	}
    public void AddFieldINT(int index, short p_value)
	{
		if (AddField(index, (byte)FT_INT, 0x02))
		{
			MyByteBuffer.putShort(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, p_value);
		}
	}
    public void AddFieldINT(int index, int p_value)
	{
		if (AddField(index, (byte)FT_INT, 0x04))
		{
			MyByteBuffer.putInt(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, p_value);
		}
	}
    public void AddFieldINT(int index, long p_value)
	{
		if (AddField(index, (byte)FT_INT, 0x08))
		{
			MyByteBuffer.putLong(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, p_value);
		}
	}
    /**
     * The field's width is the array length, so an empty array makes a zero-width field.
     */
    public void AddFieldString(int index, byte[] p_value)
	{
		int len = p_value.length;
		
		if (AddField(index, (byte)FT_CHAR, len))
		{
			MyByteBuffer.putBytes(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start,p_value,0,len);
		}
	}
    public void AddFieldString(int index, char[] p_value)
	{
		int len = STD.strlen(p_value);
		if (AddField(index, (byte)FT_CHAR, len))
		{
			STD.bytecpy(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, p_value);
		}
	}
	
	/**
	 * null is treated as an empty string; the width is the encoded length in the platform default
	 * charset.
	 */
	public void AddFieldString(int index, String p_value)
	{
		   String temp=p_value;
			if (temp==null)
			{
				temp = new String();
			}
			byte[] data = temp.getBytes();
			int len = data.length;
			if (AddField(index, (byte)FT_CHAR, len))
			{
				MyByteBuffer.putBytes(m_RecData.GetPtr(), m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start, data,0, len);
			}
	}
	
	  /**
	   * Each character takes two bytes, so the width is twice the string length.
	   */
	  public void AddFieldStringW(int index,String p_value)
	  {
			int len = p_value.length();
			if (AddField(index, (byte)FT_WCHAR, len * 2))
			{
				 byte[] data = m_RecData.GetPtr();
				 int offset=m_CurrRecStart + m_FieldInfo_Tail[m_iFieldNum - 1].start;
				for (int i = 0; i < len;i++)
				{
					char c = p_value.charAt(i);
					MyByteBuffer.putChar(data,offset,c);
					offset+=2;
				}
			}
	  }
	  
	  public int Copy(MDBF dbf)
	{
		return Copy(dbf, 0, -1);
	}
	
	/**
	 * Replaces layout and header totals, then copies up to num records from start; -1 means all
	 * remaining. A start below 0 is treated as 0, and one past the end leaves the layout with no
	 * records. With 10 source records, start 7 and num 5, 3 records are copied.
	 */
	public int Copy(MDBF dbf, int start, int num)
	{
		Init();
		m_iRecordLen = dbf.m_iRecordLen;
		m_iTotalRecNum = dbf.m_iTotalRecNum;
		m_iStartRecNum = dbf.m_iStartRecNum;
		
		m_iFieldNum = dbf.m_iFieldNum;
		
		for (int i = 0; i < dbf.m_iFieldNum; i++)
		{
			MDBF_FieldInfo src = dbf.m_FieldInfo_Tail[i];
			MDBF_FieldInfo dst = m_FieldInfo_Tail[i];
			dst.no = src.no;
			dst.type = src.type;
			dst.start = src.start;
			dst.width = src.width;
			dst.maxlen = src.maxlen;
		}
		
		// the serial number table is indexed by field number, not by position
		System.arraycopy(dbf.m_iFieldSerno, 0, m_iFieldSerno, 0, m_iFieldSerno.length);
		
		if (start < 0)
		{
			start = 0;
		}
		if (start >= dbf.m_iRecordNum)
		{
			return m_iRecordNum;
		}
		int left = dbf.m_iRecordNum - start;
		if (num == -1)
		{
			num = left;
		}
		num = Math.min(num, left);
		
		if (num > 0)
		{
			dbf.Goto(start);
			if (dbf.m_CurrRecStart != -1)
			{
				Append(dbf.m_RecData.GetPtr(), dbf.m_CurrRecStart, num);
			}
		}
		return GetRecNum();

	}
	
	// prints the field numbers of every record to standard output
	public void  DispData()
	{
		StringBuffer  str =new StringBuffer(MAX_MDBF_FIELD_WIDTH);
		
		str.append("NO  ");
		for (int i=0; i < GetFieldNum(); i++){
			   
			int no = GetFieldNo(i);
			
			str.append("      " +no);
		}
			
			for (int i=0; i<GetRecNum(); i++){
				Goto(i);
				
				for (int j=0; j< GetFieldNum(); j++){
					int no = GetFieldNo(j);
					System.out.print(no+":");
				}
			}
	}

	

}
