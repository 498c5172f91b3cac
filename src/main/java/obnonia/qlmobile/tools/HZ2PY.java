/*
 * Maps CJK characters in 0x4E00–0x9FA5 to pinyin letter bytes read from an asset, and expands a
 * short string into every letter combination. The table is loaded once in the constructor.
 * getPinYin converts ASCII and full-width letters and digits to lowercase ASCII and drops other
 * characters. paiLie then forms the cross product of the per-character letter sets.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class HZ2PY{
	private final static int FIELD_START = 0x4E00;// 字段开始
	private final static int FIELD_END = 0x9FA5;// 字段结束

	private final static String resourceName = "unicode_py.ini";
	// 存放每个汉字的拼音
	private byte[][] mPinYinArray;	// 包含20902个汉字的拼音
	private Context mContext;

	public HZ2PY(Context context){
		mContext = context;
		// One 6-byte row per character in the range, indexed by its code minus FIELD_START.
		mPinYinArray = new byte[FIELD_END-FIELD_START+1][6];
		loadPinYinFile();
	}
	
	//取得字符串(最多6个字符)的拼音组合
	public byte[][] getPinYin(String src){
		char[] srcChar;
		srcChar = src.toCharArray();
		return getPinYin(srcChar, src.length());
	}

	//取得字符数组前len个字符(最多6个)的拼音组合
	public byte[][] getPinYin(char[] srcChar, int len){
		// Only the first 6 characters count, which bounds how many combinations are produced.
		if(len>6) len=6;
		byte[][] temp = new byte[len][1];
		for (int i = 0; i < len; i++){	
			char c=srcChar[i];
			if (c >= 0x4E00 && c <= 0x9FA5)// 判断是否为汉字
				temp[i] = getPinYinArray(c);
			else if (( c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c=='*'))
				temp[i][0] = (byte)c;
			else if (( c >= 'A' && c <= 'Z') )
				temp[i][0] = (byte)(c+ 'a' - 'A');
			else if (( c >= '０' && c <= '９') )
				temp[i][0] = (byte)(c- '０' + '0');
			else	if (( c >= 'Ａ' && c <= 'Ｚ') )
				temp[i][0] = (byte)(c- 'Ａ' + 'A' + 'a' - 'A');
			else if (( c >= 'ａ' && c <= 'ｚ') )
				temp[i][0] = (byte)(c- 'ａ' + 'a');
			else 
				temp[i] = null;
		}

		byte[][] ret=paiLie(temp,len);		

		temp=null;
		return ret;
	}
	
	//将n维数组中元素进行排列组合
	private byte[][] paiLie(byte[][] str, int len){
		int i, j, temp=1, max=1;
		for(i=0; i<len; i++){
			if(str[i]!=null) max*=STD.strlen(str[i]);
		}
		// Each stored byte of a character is one alternative, and row i picks index
		// i/(max/temp)%len for each character. Example: "ab" and "c" give the rows "ac" and "bc";
		// dropped characters leave trailing zero bytes.
		byte[][] result = new byte[max][len];
		int n,str_l;
		for(i=0;i<max; i++){
			n=0;
			temp=1;
			for (j=0; j<len; j++){
				if (str[j]!=null){
					str_l=STD.strlen(str[j]);
					temp*=str_l;
					result[i][n++]=str[j][i/(max/temp)%str_l];
				}
			}
		}
		return result;
	}
	
	//从数组中取得汉字的拼音,没有时返回空数组
	private byte[] getPinYinArray(char c){
		byte[] t = new byte[0];
		return (mPinYinArray[c-FIELD_START]==null?t:mPinYinArray[c-FIELD_START]);
	}
	
	//加载unicode_py.ini到内存,每行一个汉字的拼音,存入mPinYinArray
	private void loadPinYinFile(){
		try{	
			int length=FIELD_END-FIELD_START+1;
			InputStream in = mContext.getResources().getAssets().open(resourceName);
			int size = in.available(); //得到文件大小
			byte[] buffer = new byte[size];
			in.read(buffer);
			int j=0;
			int index=0;
			// Each line is one character in code order: the first 4 non-space bytes are skipped
			// and the rest fill the row, which holds at most 6 letters. A zero byte stops the
			// scan.
			for(int i=0; index<length && buffer[i]!=0; i++){
				//读到一个换行
				if(buffer[i]=='\n'){
					index++;
					j=0;
				}
				else if(buffer[i]=='\r' || buffer[i]==' ');
				else{
					//前面4位为标识
					if(j>3) 
						mPinYinArray[index][j-4] = buffer[i];
					j++;
				}
			}
			in.close();
		}
		catch (IOException e){
			e.printStackTrace();
			Log.e("HZ2PY", "loadPinYinFile ERROR...");
		}
	}
	
}
