/*
 * Reads and writes raw byte files in the app's private storage and keeps the per-market stock
 * dictionary in a compact binary layout. Saving builds pinyin for each stock name through a lazily
 * created HZ2PY, stores it on the entry and writes stockDic<market>.dat. Loading reads that layout
 * back field by field and falls back to a bundled asset of the same name when no local copy
 * exists. saveToFile and getStockDic must agree on every field width and on the field order.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.MyByteBuffer;

public class FileService {
	private Context		 	 context;
	private HZ2PY			 hz2py;
	/**
	 * Same directory that openFileOutput writes to, so fileIsExists sees the files saved here.
	 */
	private String			 mFilePath;
	
	public FileService(Context context){
		this.context = context;	
		mFilePath = this.context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * 保存文件
	 * @param filename 文件名
	 * @param filecont 文件内容
	 * @param len, 长度
	 */
	public void saveToFile(String filename,byte[] filecont,int len){
		try{
			FileOutputStream outstream = context.openFileOutput(filename,Context.MODE_PRIVATE);
			DataOutputStream dos =new DataOutputStream(outstream);
			dos.write(filecont,0,len);
			dos.flush();
			dos.close();
			outstream.close();
		}catch(FileNotFoundException e){  
	        Log.e("qlmobile", "saveToFile Error! -- FileNotFoundException");
	    }catch(IOException e){
	    	Log.e("qlmobile", "saveToFile Error! -- IOException");
	    }	
	}

	/**
	 * 读取文件
	 * @param filename 文件名
	 * @param filecont, 返回文件内容
	 */
	public int readFile(String filename, byte[] filecont){
		int size=0;
		try{
			FileInputStream inStream = context.openFileInput(filename);
			byte[] buffer= new byte[1024];
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			int len =0;
			while( (len=inStream.read(buffer)) !=-1){
				outstream.write(buffer,0,len);
			}	
			outstream.close();
			size = outstream.size();
			// filecont needs room for the whole file, whose size getFileSize reports. The method
			// returns -1 when the file is missing and -2 on read errors.
			STD.memcpy(filecont, outstream.toByteArray(), size);
			return size;	
		}catch(FileNotFoundException e){
			Log.e("qlmobile", "readFile Error! -- FileNotFoundException");
			return -1;	
		}catch(IOException e){
			Log.e("qlmobile", "readFile Error! -- IOException");
			return -2;	
		}
	}

	/**
	 * 取得文件大小
	 * @return 文件大小字节数 filename, 文件名 
	 */
	public int getFileSize(String filename){
		int size=0;
		try{
			FileInputStream inStream = context.openFileInput(filename);
			// available() gives the remaining bytes, which here is the whole file. A missing file
			// also yields 0, so 0 cannot tell an empty file from an absent one.
			size=inStream.available();
			return size;
		}catch(FileNotFoundException e){
			return 0;	
		}catch(IOException e){
			return 0;	
		}
	}
	
	/**
	 * 	判断本地文件是否存在
	 */
	public boolean fileIsExists(int market){
		File f = new File(mFilePath+"//stockDic"+market+".dat");
		return f.exists();			
	}
	
	/**
	 * 保存字典文件
	 * stockDic 股票字典数据
	 */	
	public synchronized void saveToFile(PublicData.STOCK_DIC stockDic){
		// HZ2PY loads its whole table on construction, so it is built on the first save and then
		// reused.
		if(hz2py==null)
			hz2py=new HZ2PY(context);
		// Starts with the 13-byte header plus 30 bytes per stock and grows when long pinyin
		// lists need more room.
		byte[] buff= new byte[13+stockDic.stockNum*30];
		// The header is 13 bytes: date, time and stock count as ints, then the market byte.
		int index=0, i, j;
		char[] str= new char[8];
		int len;
		
		//data
		MyByteBuffer.putInt(buff,index,stockDic.date);
		index+=4;
		//time
		MyByteBuffer.putInt(buff,index,stockDic.time);
		index+=4;
		//StockNum
		MyByteBuffer.putInt(buff,index,stockDic.stockNum);
		index+=4;
		//market
		MyByteBuffer.putByte(buff,index,stockDic.market);
		index+=1;
		//StockInfo
		int psize=stockDic.mStockList.size();

		for(i=0;i<psize;i++){
			PublicData.DIC_STOCKINFO pInfo = stockDic.mStockList.get(i);
			// Before any write, reserves the fixed 10 bytes for zqlb, code and length, up to 16
			// name bytes and the pinyin count byte.
			buff=ensureCapacity(buff, index+1+8+1+16+1);
			//zqlb
			MyByteBuffer.putByte(buff,index,pInfo.zqlb);
			index+=1;
			//Code
			MyByteBuffer.putBytes(buff,index, pInfo.code, 0, 8);
			index+=8;
			//NameLen
			len=STD.strcpy(str, 0, pInfo.name, 0, 8);
			// The length byte counts name bytes, two per character, which is the unit getStockDic
			// reads back.
			MyByteBuffer.putByte(buff,index, (byte)(len<<1));
			index+=1;
			
			if(len>0){
				//Name
				MyByteBuffer.putBytes(buff,index, pInfo.name, 0, len<<1);
				index+=len<<1;
				
				// Each row is one pinyin combination, and it is also kept on pInfo so the
				// in-memory list matches the file.
				byte[][] pylist=hz2py.getPinYin(str, len);
				pInfo.setPinYin(pylist);
				//py count
				MyByteBuffer.putByte(buff,index, (byte)pylist.length);
				index+=1;
				
				for(j=0;j<pylist.length;j++){
					int pylen=pylist[j].length;
					buff=ensureCapacity(buff, index+1+pylen);
					//py len
					MyByteBuffer.putByte(buff,index, (byte)pylen);
					index+=1;
					//PinYin
					MyByteBuffer.putBytes(buff,index,pylist[j], 0, pylen);
					index+=pylen;
				}
			}
		}
		
		//save to file
		try{
			// Only index bytes are written, which drops the unused tail of the grown buffer.
			FileOutputStream outstream = context.openFileOutput("stockDic"+stockDic.market+".dat",Context.MODE_PRIVATE);
			DataOutputStream dos =new DataOutputStream(outstream);
			dos.write(buff,0,index);
			dos.flush();
			dos.close();
			outstream.close();
			dos=null;
			buff=null;
		}catch(FileNotFoundException e){  
			e.printStackTrace();
	        Log.e("FileService", "---saveToFile---FileNotFoundException...");
	    }catch(IOException e){
	    	e.printStackTrace();
	    	Log.e("FileService", "---saveToFile---Save StockDic ERROR...");
	    }		
	}
	
	private static byte[] ensureCapacity(byte[] buf, int need){
		if(need<=buf.length)
			return buf;
		// Grows to at least need and at least doubles, so repeated small growth stays cheap.
		byte[] nb=new byte[Math.max(need, buf.length*2)];
		System.arraycopy(buf, 0, nb, 0, buf.length);
		return nb;
	}
	
	/**
	 * 读取StockDic file数据
	 */	
	public void getStockDic(byte market, PublicData.STOCK_DIC stockdic){
		InputStream in = null;  
		try {  
		    // A local file written by saveToFile takes precedence over the bundled asset.
		    if(fileIsExists(market))
		    	in = context.openFileInput("stockDic"+market+".dat");  
		    else
		    	in = context.getResources().getAssets().open("stockDic"+market+".dat");  			    		
		} catch (IOException e) {  
		    e.printStackTrace();  
		}  
		DataInputStream dis = new DataInputStream(in);  
		byte[] buff = null;
		int index=0, iii=0;
		try{
            // 读取文件内容  
            buff = new byte[dis.available()];//获取文件大小  
            // The whole stream is taken in one read sized by available().
            dis.read(buff);  
			dis.close();
			in.close();			
		}catch(FileNotFoundException e){  
	        e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		
		stockdic.date=MyByteBuffer.getInt(buff, index);
		index+=4;
		stockdic.time=MyByteBuffer.getInt(buff, index);
		index+=4;
		stockdic.stockNum=MyByteBuffer.getInt(buff, index);
		index+=4;
		stockdic.market=MyByteBuffer.getByte(buff, index);
		index+=1;
		

		// Cleared first so that a reload replaces the entries instead of appending to them.
		stockdic.mStockList.clear();
		for(iii=0;iii<stockdic.stockNum;iii++){
			PublicData.DIC_STOCKINFO pInfo=new PublicData.DIC_STOCKINFO();
			pInfo.market=stockdic.market;
			//Zqlb
			pInfo.zqlb=MyByteBuffer.getByte(buff, index);
			index+=1;
			//Code
			pInfo.code=new byte[8];
			MyByteBuffer.getBytes(buff,index, pInfo.code, 0, 8);
			index+=8;
			
			//NameLen
			int len = MyByteBuffer.getByte(buff, index);
			index+=1;
			// name is always 16 bytes, and len is a byte count as saved, so at most 16 bytes fit.
			pInfo.name=new byte[16];
			if(len>0){
				
				//Name
				MyByteBuffer.getBytes(buff,index, pInfo.name, 0, len);
				index+=len;
				byte pycount=MyByteBuffer.getByte(buff, index);
				index+=1;

				byte[][] pylist=new byte[pycount][];
				byte pylen;
				
				for(int j=0;j<pycount;j++){
					pylen=MyByteBuffer.getByte(buff, index);
					index+=1;					
					pylist[j]=new byte[pylen];
					MyByteBuffer.getBytes(buff,index, pylist[j], 0, pylen);
					index+=pylen;
				}
				pInfo.setPinYin(pylist);
			}
			stockdic.mStockList.add(pInfo);			
		}

		buff=null;
	}	
}
