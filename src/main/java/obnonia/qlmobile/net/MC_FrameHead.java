package obnonia.qlmobile.net;

public class MC_FrameHead {

	public int PackageSize; // 包总字节数
	public short PackageNum; // 总包数
	public short PackageNo; // 当前包号
	public byte DataFlag; // 包数据标志位：
	// ①当一个请求所有返回数据的要一次性返回的话，此标志应为 0x3，此情况下一个请求只返回一个包；
	// ②当一个请求所有返回数据要分包返回的话，此标志为第一包应为 0x1，包尾（最后一包）为0x2，包中间为0x0，
	// 此种情况下一个请求返回至少需要两个包来发送；一个请求如果没有返回数据实际上只有一个包，这也是一种情况1所有数据要一次性返回
	// 如，客户端发送心跳包背景要返回一个信息包告诉客户端 *
	public byte ErrorFlag; // 错误标示：
	// ①当 ErrorFlag 为 0x1时，此包没有包头信息(即 DataFlag=0x0, PackageSize= 总字节数, MainType ,ChildType无意义)，只有包体信息(返回的错误信息)；
	// ②当 ErrorFlag 为 0x0时，此包含有包头和包体信息；DataFlag, PackageSize, MainType,ChildType 有意义
	public short MainType;
	public short ChildType;
	public byte PageID;
	public int ErrorCode;
	public short RequestCode;
	public byte Market;
	public byte crypt; // 加密标志
	public byte zip; // 压缩标志
	public int SessionID;
	public short CheckCode;

}
