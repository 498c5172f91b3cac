/*
 * Keeps one non-blocking socket connection to a server, queues outgoing request packets and turns
 * incoming frames into Handler messages for the main thread. Callers set a Handler and call
 * addSendData, which starts a NetSendThread when none is running. That thread picks an address
 * from the QLMobile app object, connects, re-sends login or init data after a reconnect, flushes
 * the send buffer, and reads bytes into mReadData. It then calls decode repeatedly until only a
 * partial frame remains. decode checks the 16-byte frame head, decrypts and expands the body, and
 * dispatches on MainType and ChildType to CMobileProt parsers that fill data held by the app. It
 * reports back through the fields mMsgId, mChildType, mArg2, mMsgObject and isUpdate, which the
 * reader loop reads right after each call.
 */
package obnonia.qlmobile.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.nettest.IPTestModule;
import obnonia.qlmobile.tools.MyLog;
import obnonia.qlmobile.tools.STD;

// 网络连接管理类 
public class global_net_class {
	/**
	 * Message.what codes for mMainHandle. decode picks MSG_UPDATE_DATA, MSG_PUSH_DATA,
	 * MSG_RET_ERROR, MSG_RELOGIN, MSG_RT_COMMENT or MSG_PUSH_INDEX per frame, and the send thread
	 * posts MSG_CONNECT_ERROR when it stops.
	 */
	public static final int MSG_UPDATE_DATA = 100;
	public static final int MSG_CONNECT_FAIL = -1;
	public static final int MSG_READDATA_ERROR = -2;
	public static final int MSG_CONNECT_ERROR = -100;
	public static final int MSG_PUSH_DATA = 101;
	public static final int MSG_RET_ERROR = 102;
	public static final int MSG_SEARCH = 103;
	public static final int MSG_RELOGIN = 104;
	public static final int MSG_UPDATE_VERSION = 105;
	public static final int MSG_TIMEOUT = 106;
	public static final int MSG_RT_COMMENT = 108;
	public static final int MSG_PUSH_INDEX = 109;

	/**
	 * decode also skips the head with literal 16s, so those literals must change together with
	 * this constant.
	 */
	public static final int MC_FrameHead_LEN = 16;
	public static final int SERVICE_ZX = 1;

	/**
	 * All timings are milliseconds compared with System.currentTimeMillis in the send thread.
	 * connect polls every 10 ms and gives up after this limit.
	 */
	private static final long CONNECT_TIMEOUT = 10000;		// 连接超时时间
	/**
	 * A heartbeat is queued when nothing has been queued or sent for this long, which keeps an
	 * idle connection active.
	 */
	private static final long HEART_TIMER= 30000;			// 心跳包发送间隔时间
	/**
	 * Once a request is written, the thread ends with bNeedReconnect set if no bytes at all arrive
	 * within this time.
	 */
	private static final long NETDATA_TIMEOUT = 20000;		// 发送请求后收数据超时时间
	/**
	 * Measured from the last non-heartbeat request; exceeding it ends the thread so the next
	 * request opens a new connection and session.
	 */
	private static final long SESSION_TIMEOUT = 15 * 60 * 1000;	// SessionId过期时间
	public static final int MAX_HQ_FIELD_NUM = 256;
	/**
	 * Caps the expanded body of a frame. decode accepts bodies up to this size plus 100, which
	 * matches the send buffer and szTemp sizes. The read buffer is twice this plus 100, so
	 * leftover bytes plus one full read fit.
	 */
	public static final int MAX_MOBILE_PACKAGE_SIZE = 8192;

	
	/**
	 * When null, bytes read from the socket are discarded instead of decoded.
	 */
	private Handler mMainHandle;
	private QLMobile mMyApp;
	private NetSendThread mSendThread;
	private MLZW8192 mLZW8192;
	
	/**
	 * True makes the thread rotate through the app's main address list and send heartbeats and
	 * re-login data. False uses the ZX list when netFlag is SERVICE_ZX, else the current main
	 * address.
	 */
	public boolean mMainFlag = true;///主站 false 资讯站
	/**
	 * Only compared with SERVICE_ZX here, to choose the ZX address list and the ZX init packet.
	 */
	public int netFlag = 0; // 0行情 1资讯 2 交易
	/**
	 * Zero means no session yet. decode adopts the first frame's SessionID and rejects later
	 * frames with a different one. NetSendThread.closeConnect resets it to zero.
	 */
	public int mSessionID;
	/**
	 * Set by callers for the request and page on screen. Several ChildType branches in decode
	 * ignore or silently accept replies whose RequestCode or PageID differ.
	 */
	public int mRequestCode;
	public int mPageId;
	/**
	 * When true as the send thread ends, the MSG_CONNECT_ERROR message is skipped and the flag is
	 * cleared. It is set on a login error frame or a server-requested reconnect.
	 */
	private boolean mIsReconnect = false;

	
	/**
	 * Written by setAddress and read by connect on the send thread.
	 */
	String mIP;
	int mPort;
	
	/**
	 * Static, so stock dictionary parsing is serialized across every instance of this class.
	 */
	private static final byte[] lock = new byte[0];
	
	/**
	 * A single MLZW8192 is kept per instance and reused for every compressed frame.
	 */
	public global_net_class(QLMobile app)  {
		mMyApp = app;
		mLZW8192 = new MLZW8192();
	}
	
	/**
	 * Stops the thread's loop and drops it, so the next addSendData starts a fresh thread. decode
	 * calls this from the reader thread itself, which ends that thread's loop.
	 */
	public synchronized void closeConnect()
	{
		if (mSendThread != null) {
			mSendThread.closeConnect();
			mSendThread = null;
		}
	}
	
	/**
	 * True only when a send thread exists and its socket channel reports connected.
	 */
	public boolean IsConnected() {
		if (mSendThread != null && mSendThread.isConnected()) {
			return true;
		}
		return false;
	}

	public void setMainHandler(Handler handle)
	{
		mMainHandle = handle;
	}
	
	public Handler getHandler() {
		return mMainHandle;
	}
	
	// 解析服务器地址 ip:port|...
	public void setAddress(String addr)
	{
		// For "host:8000|more", mIP becomes "host" and mPort 8000. A non-numeric port makes
		// Integer.parseInt throw NumberFormatException.
		mIP = STD.GetValue(addr, 1, ':');
		String port = STD.GetValue(STD.GetValue(addr, 2, ':'), 1, '|');
		mPort = Integer.parseInt(port);
	}
	
	/**
	 * Returns the bytes consumed by one frame (head plus PackageSize), zero when more bytes are
	 * needed, or a negative code that makes the reader end the thread. Zero is also returned after
	 * AnalyLogin requested a reconnect.
	 */
	protected int decode(byte[] data, int size) {
		// Fewer than 16 bytes cannot hold a head, so zero tells the reader to wait for more data.
		if (size < MC_FrameHead_LEN) {
			Log.e("qlmobile", "size < MC_FrameHead_LEN!");
			return 0;
		}

		int offset = 0;
		MC_FrameHead head = new MC_FrameHead();
		// CheckData fills head, and its non-positive results are passed straight back: zero means
		// wait, negative is fatal.
		int ret = CMobileProt.CheckData(data, size, head);
		if (ret <= 0) {
			if (ret < 0) {
				Log.e("qlmobile", "CheckData Error!!! " + ret);
			}
			return ret;
		}

		// The first frame of a connection fixes the session; a later mismatch returns -10 and ends
		// the thread.
		if (mSessionID == 0) {
			mSessionID = head.SessionID;
		} else if (mSessionID != head.SessionID) {
			Log.e("qlmobile", "SessionID Error!!! ----" + mSessionID + " ===== " + head.SessionID);
			return -10;
		}

		boolean bMultiPackage = false;

		/////////////判断数据的完整性/////////////////
		if ((head.PackageNum > 1) &&  (head.PackageNo > 0))
		{
			Log.i("qlmobile", "Multi-Package!");
			// Set only for a non-first package of a multi-package reply. It changes only the 0x93
			// branch, which then calls AddPackage instead of SetPackage.
			bMultiPackage = true;
		}
		////////////////////////////////////////////////
		int packagesize = head.PackageSize;
		// A negative size or one above 8292 cannot be a valid body, so the stream is treated as
		// corrupt with -14.
		if (packagesize < 0 || packagesize > MAX_MOBILE_PACKAGE_SIZE + 100) {
			Log.e("qlmobile", "PackageSize Error!!! " + packagesize);
			return -14;
		}
		// Waits until the whole body has arrived: with 100 bytes buffered and PackageSize 120, 120
		// > 84, so zero is returned.
		if (packagesize > size - MC_FrameHead_LEN) {
			return 0;
		}
		Log.d("qlmobile", "MainType: " + (int) head.MainType + " ChildType: " + (int) head.ChildType);

		offset += 16;
		int datasize = packagesize;
		// Only crypt 1 is handled, decrypting in place after the head. A negative result is
		// returned as a fatal error, and any crypt value other than 0 or 1 gives -11.
		if (head.crypt == 1)
		{
			datasize = CDataEncrypt.Decrypt(data, offset, datasize, data, offset, datasize, CDataEncrypt.HQ_DEFAULT_KEY);
			if (datasize < 0) {
				Log.e("qlmobile", "Decrypt Error!!! " + datasize);
				ret = datasize;
				return ret;
			}
		}
		else if (head.crypt != 0)
		{
			Log.e("qlmobile", "head.crypt not support...");
			return -11;	
		}		
		
		// Holds the decoded body passed to the parsers. Its 8292 bytes match the largest
		// PackageSize accepted above.
		byte[] szTemp = new byte[8192+100];

		// Compressed bodies are copied into a padded scratch array and expanded into szTemp, at
		// most 8192 bytes. datasize becomes the expanded length, and a non-positive result gives
		// -12.
		if (head.zip == 1)
		{
			byte[] datatemp = new byte[packagesize + 100];
			System.arraycopy(data, 16, datatemp, 0, packagesize);

			ret = mLZW8192.ExpandBuf(datatemp, packagesize, szTemp, MAX_MOBILE_PACKAGE_SIZE);
			datatemp = null;
			if (ret <= 0) {
				Log.e("qlmobile", "ExpandBuf Error!!!");

				szTemp = null;
				return -12;
			}

			datasize = ret;

		}
		else if (head.zip != 0)
		{
			Log.e("qlmobile", "head.zip not support...");
			szTemp = null;
			return -13;
		}
		else
		{
			// An uncompressed body is copied as is, so datasize stays PackageSize or the decrypted
			// length.
			System.arraycopy(data, 16, szTemp, 0, packagesize);
		}
		
		////////////////////////////////////////////////////////////
		if (head.ErrorFlag == 1) {
			Log.e("qlmobile", "head.ErrorFlag == 1!!!");
			if (head.MainType == 0x90 && head.ChildType == 0){
				closeConnect();
				mMyApp.mLoginFlag = true;
				mIsReconnect = true;
			}
			// 0x91-0x50/0x51 返回错误时清空之前的雷达列表
			if (head.MainType == 0x91 && (head.ChildType == 0x50||head.ChildType == 0x51)){
				mMyApp.getRadarList().clear();
				mMsgId = MSG_UPDATE_DATA;
				mChildType = head.ChildType;
				mMsgObject = "";
				isUpdate = true;
			}
			else if (head.MainType == 0x91 && (head.ChildType == 0x5c)){
				mMyApp.getF10TitleList().clear();
				mMsgId = MSG_UPDATE_DATA;
				mChildType = head.ChildType;
				mMsgObject = "";
				isUpdate = true;
			}
			else {
				mMsgId = MSG_RET_ERROR;
				mMsgObject = STD.strcpy(szTemp, 0, packagesize);
				isUpdate = true;
			}
			szTemp = null;
			return packagesize + MC_FrameHead_LEN;
		}

		// Per-frame defaults: a DataFlag 2 frame becomes a push message, others an update. The
		// reader clears isUpdate before each call, so a frame matching no case below is consumed
		// without a message.
		mMsgObject = "";
		mArg2 = 0;
		if (head.DataFlag == 2) {
			mMsgId = MSG_PUSH_DATA;
		} else {
			mMsgId = MSG_UPDATE_DATA;
		}
		mChildType = head.ChildType;

		switch (head.MainType) {
		case 0x0:
			switch (head.ChildType) {
			case 0:			//null
				isUpdate = false;
				break;
				
			// Closing here clears mRun, so the reader stops after this frame and the thread exits.
			case 1:			//heart(心跳)
				// 关闭目前连接
				closeConnect();
				isUpdate = false;
				break;
			}
			break;
		case 0x90://登录相关功能号
			switch (head.ChildType) {
			case 0:// 登陆
			{
				// A negative result means AnalyLogin already reset the connection and queued a new
				// login. Otherwise a message is posted only for the first login, when mLoginFlag
				// was still false.
				int login_ret = AnalyLogin(szTemp, datasize);
				if (login_ret < 0) {
					return 0;
				} else 
				{
					if (login_ret == 0 && !mMyApp.mLoginFlag)
					{
						isUpdate = true;
					}
					mMyApp.mLoginFlag = true;

				}
			}
				break;
				
			// mMsgObject ends up with field 38 of the last record read by AnalyRegister.
			case 1:// 注册
			case 2:// 手机号变更
				AnalyRegister(szTemp, datasize);
				isUpdate = true;
				break;
				
			// Posts MSG_RELOGIN with the text of field 38 and then closes the connection, ending
			// this thread.
			case 12:// 号码锁定
			{
				mMsgId = MSG_RELOGIN;

				// 重复登录
				MDBF mdbf = new MDBF();
				int retsize = 0;
				int start = 0;
				// SetPackage returns the bytes it used, so the loop walks packages laid end to end
				// until the data runs out or a call returns nothing. Each record overwrites
				// mMsgObject, so the last one wins.
				while (datasize > 0) {
					retsize = mdbf.SetPackage(szTemp, start, datasize);
					if (retsize <= 0) {
						break;
					}
					datasize -= retsize;
					start += retsize;

					for (int i = 0; i < mdbf.GetRecNum(); i++) {
						mdbf.Goto(i);
						String mErrMsg = mdbf.GetFieldValueString(38).replace("\r", "");
						mMsgObject = mErrMsg;
					}
				}
				closeConnect();
				isUpdate = true;
			}
				break;
			}
			break;
		case 0x91://行情相关功能号
			switch (head.ChildType) {
			case 5:// 股票字典
				// An Analy_5 result of -1 posts at once. Otherwise a message is posted and a
				// DownLoadThread saves the dictionary only when the stored count equals stockNum,
				// so partial dictionary frames post nothing.
				synchronized (lock) {
					if (-1 == CMobileProt.Analy_5(head, szTemp, datasize, mMyApp)) {
						isUpdate = true;
					} else {
						int market = mMyApp.mDic_Market;
						PublicData.STOCK_DIC stockDic = mMyApp.getStockDicByMarket(market);
						// 字典接收完整后保存到文件
						if (stockDic.stockNum == stockDic.mStockList.size()) {
							new DownLoadThread(market).start();
							isUpdate = true;
						}
					}
				}
				break;
				
			case 11:// 查询股票
				CMobileProt.Analy_11(szTemp, datasize, mMyApp.getSearchList());
				isUpdate = true;
				break;
				
			case 12:// 列表行情
			{
				// Replies for a page no longer shown are dropped. PageID 21 fills the index list,
				// 32 the scroll list and any other the user's stock list, and DataFlag 2 frames
				// pass true to Analy_12 for the index and stock lists.
				if (head.PageID != mPageId) {
					isUpdate=false;
				} else {
					if (head.PageID == 21) {
						if (head.DataFlag == 2) {
							CMobileProt.Analy_12(szTemp, datasize, mMyApp.getIndexDataList(),true);
						} else {
							CMobileProt.Analy_12(szTemp, datasize, mMyApp.getIndexDataList(),false);
						}
					} else if (head.PageID == 32) {
						CMobileProt.Analy_12(szTemp, datasize, mMyApp.getScrollStockList(),false);
					}else {
						if (head.DataFlag == 2) {
							CMobileProt.Analy_12(szTemp, datasize, mMyApp.getMyStockList(),true);
						} else {
							CMobileProt.Analy_12(szTemp, datasize, mMyApp.getMyStockList(),false);
						}
					}
					isUpdate = true;
				}
			}
				break;
			case 13://五档行情
			{
				// PageID picks the target: 12 the user's stock list, 21 the index list, anything
				// else the current stock.
				if (head.PageID == 12) {
					CMobileProt.Analy_13(head, szTemp, datasize, mMyApp.getMyStockList());
				}else if (head.PageID == 21) {
					CMobileProt.Analy_13(head, szTemp, datasize, mMyApp.getIndexDataList());
				}else {
					CMobileProt.Analy_13(head, szTemp, datasize, mMyApp.getCurrStockData());
				}
				isUpdate = true;
			}
				break;
			case 14://分笔行情
				// resetDealData runs before every Analy_14 call, so each reply is parsed against
				// freshly reset deal data.
				mMyApp.resetDealData();
				CMobileProt.Analy_14(szTemp, datasize, mMyApp.getCurrStockData(), mMyApp.getDealData());
				isUpdate = true;
				break;
			case 10:// 盘中分时数据
			{
				// Push frames are merged through UpdateHQData using mPageId, the page on screen,
				// rather than head.PageID.
				if (head.DataFlag == 2) {
					UpdateHQData(mPageId, szTemp, datasize);
				} else {
					CMobileProt.Analy_10(szTemp, datasize, mMyApp.getCurrStockData());
				}
				isUpdate = true;
			}
				break;
			case 25://分时数据今日及五日
				mMyApp.resetZhubiData();
				CMobileProt.Analy_25(szTemp, datasize, mMyApp.getCurrStockData(), mMyApp.getZhubiData());
				// RequestCode goes to the handler as arg2, so the receiver can tell which request
				// this reply answers.
				mArg2 = head.RequestCode;
				isUpdate = true;
				break;
				
			case 31:// K线数据 日线，周线，月线，1，5，15，30，60
			{
				CMobileProt.Analy_31(head, szTemp, datasize, mMyApp.getCurrStockData(), mMyApp.getKLineData());
				// With PackageNum 3, packages 0 and 1 are parsed silently and package 2 posts the
				// message.
				if (head.PackageNum > 1 && head.PackageNo < head.PackageNum - 1) {
					isUpdate = false;
				} else {
					isUpdate = true;
				}
			}
				break;
				
			case 18://左右滑动行情刷新
				CMobileProt.Analy_18(head, szTemp, datasize, mMyApp.getCurrStockData());
				isUpdate = true;
				break;
				
			// A reply for another page or request posts an update without parsing. PageID 17 or 18
			// parses into the stock data list and sets mSortNum. PageID 104 parses into mZHPMData
			// with its sort type in arg2, but a DataFlag 2 frame for it posts nothing. Other
			// PageIDs post without parsing.
			case 17:{ // 批量实时行情
					if (head.PageID == mPageId && head.RequestCode == mRequestCode) {
						if (head.PageID != 17 && head.PageID != 18) {
							if (head.PageID == 104) {
								if (head.DataFlag == 2) {
									break;
								}
								byte sort_type = CMobileProt.Analy_17_ZHPM(szTemp, datasize, mMyApp.mZHPMData);
								mArg2 = sort_type;
							}
						}
						else 
							mMyApp.mSortNum = CMobileProt.Analy_17(szTemp, datasize, mMyApp.getStockDataList());
						isUpdate = true;
					}
					else {
						isUpdate = true;
					}
			}
				break;
				
			case 24://监控页行情
				// A mismatched page or request still posts an update, but only a matching one is
				// parsed.
				if (head.PageID == mPageId && head.RequestCode == mRequestCode) {
					mMyApp.mSortNum = CMobileProt.Analy_24(szTemp, datasize, mMyApp.getStockDataList());
					isUpdate = true;
				} else {
					isUpdate = true;
				}
				break;
			case 22://指数动图
				// Posted with its own code so receivers can tell index push data from other
				// updates.
				CMobileProt.Analy_22(szTemp, datasize, mMyApp.mMarqueeIndexList);
				mMsgId = MSG_PUSH_INDEX;
				isUpdate = true;
				break;			
			case 16://权息数据
				// Parsed with no message, because isUpdate stays false.
				CMobileProt.Analy_16(head, szTemp, datasize, mMyApp.getCurrStockData().weightData);
				break;
			case 36:// 交易股票列表
			{
				if (head.PageID != mPageId) {
					isUpdate = false;
				} else {
					// The trade list is cleared and refilled only for the current page, so each
					// reply replaces it.
					mMyApp.mTradeStockList.clear();
					CMobileProt.Analy_12(szTemp, datasize, mMyApp.mTradeStockList, false);
					isUpdate = true;
				}
			}
				break;
			case 81: //雷达预警列表
				// Package 0 clears the list and every package appends, with a message only after
				// the last. With PackageNum 1, package 0 both clears and posts.
				if(head.PackageNo == 0){ //若是首包数据则清空之前数据
					mMyApp.getRadarList().clear();
				}
				CMobileProt.AnalyRadarList(szTemp, datasize, mMyApp.getRadarList());
				if(head.PackageNo == head.PackageNum - 1){
					isUpdate = true;
				}
				break;
			case 82: //雷达预警详细内容
				// Only the reply to the latest request is parsed and posted.
				if(head.RequestCode == mRequestCode){
					CMobileProt.AnalyRadarContent(szTemp, datasize, mMyApp.getRadarContent());
					isUpdate = true;
				}
				break;
			case 83://实时评论
				mMsgId = MSG_RT_COMMENT;
				// A single SetPackage call loads the body, and the MDBF object itself is handed to
				// the handler.
				MDBF mdbf = new MDBF();
				mdbf.SetPackage(szTemp, 0, datasize);
				mMsgObject = mdbf;
				isUpdate = true;
				break;
				
			case 91:
				// Each package appends to the list, and the message is posted only with the last
				// package.
				CMobileProt.AnalyNewsMulList(szTemp, datasize, mMyApp.getNewsMulList());
				if(head.PackageNo == head.PackageNum - 1){
					isUpdate = true;
				}
				break;
			
			case 85: //新闻内容类型标题列表
				CMobileProt.AnalyNewsTypeList(szTemp, datasize, mMyApp.getNewsTypeList());
				isUpdate = true;
				break;
			case 86: //新闻标题列表
				CMobileProt.AnalyNewsTitleList(szTemp, datasize, mMyApp.getNewsTitleList());
				isUpdate = true;
				break;
			case 87: //新闻内容类型详情
				CMobileProt.AnalyNewsContent(szTemp, datasize,mMyApp.getNewsContent());
				isUpdate = true;
				break;
			case 92: 
				CMobileProt.AnalyF10TitleList(szTemp, datasize, mMyApp.getF10TitleList());
				isUpdate = true;
				break;
			case 93: 
				CMobileProt.AnalyF10Content(szTemp, datasize, mMyApp.getF10Content());
				isUpdate = true;
				break;
			}
			break;

		case 0x93://分析报告
			switch (head.ChildType) {
			case 0:
			case 1:
			case 10:
			case 11:
			case 20:
			case 21:
			case 22:
			case 30:
				// For these child types the reply is used only when RequestCode matches the latest
				// request, and the MDBF object goes to the handler.
				if (head.RequestCode == mRequestCode) {
					MDBF mdbf1 = new MDBF();
					if (bMultiPackage) {
						mdbf1.AddPackage(szTemp, 0, datasize);
					} else {
						mdbf1.SetPackage(szTemp, 0, datasize);
					}
					mMsgObject = mdbf1;
					isUpdate = true;
				}
				break;
			}
			break;
		}
		
		// The consumed length lets the reader shift any following frame to the front of mReadData.
		szTemp = null;
		return packagesize + MC_FrameHead_LEN;
	}

	/**
	 * Walks the login reply records and stores the version, update URL and message fields in the
	 * app, then refreshes the server lists from field 36. A positive field 40 means the server
	 * asks for a reconnect: the connection is closed, mLoginFlag is cleared, and a new login is
	 * queued through addSendData, which starts a new thread. The method then returns -1. Otherwise
	 * it applies the rights string, keeps field 38 as the message, and after all records requests
	 * the index push and starts the IP speed tests.
	 */
	private int AnalyLogin(byte[] data, int size) {
		MDBF mdbf = new MDBF();
		int ret = 0;
		int offset = 0;
		while (size > 0) {
			ret = mdbf.SetPackage(data, offset, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			offset += ret;

			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				mMyApp.mNewestVersion = mdbf.GetFieldValueString(20);
				mMyApp.mUpdateURL = mdbf.GetFieldValueString(46);
				mMyApp.mUpdateMSG = mdbf.GetFieldValueString(28);

				String FID_ADDR = mdbf.GetFieldValueString(36);
				updateAddressWithName(FID_ADDR);

				int isReConnect = mdbf.GetFieldValueINT(40);
				// 断网重新登录
				if (isReConnect > 0) {
					mIsReconnect = true;
					closeConnect();
					mMyApp.mLoginFlag = false;

					byte[] senddata = new byte[1024];
					int sendsize = 0;
					// Builds the login packet into senddata from offset 0 and returns its length,
					// which is exactly what gets queued.
					sendsize = globalNetProcess.getLoginData(senddata, sendsize, mMyApp.mLoginData,
							mMyApp.mPhoneNum,	mMyApp.mPassWord,mMyApp.passport);
					addSendData(senddata, 0, sendsize);
					return -1;
				}
				
				String rightStr = mdbf.GetFieldValueString(35);
				mMyApp.SetRights(rightStr);
				
				mdbf.GetFieldValueINT64(37);
				mMsgObject = mdbf.GetFieldValueString(38).replace("\r", "");
			}
		}

		// 推送指数列表
		globalNetProcess.RequestIndexPush(this, mMyApp.mMarqueeIndexList);

		// 测速
		IPTestModule.getInstance().startTestAll(mMyApp.isQL);

		return 0;
	}
	
	/**
	 * Only field 38 is kept, so the last record's text becomes the message posted by decode.
	 */
	private void AnalyRegister(byte[] data, int size) {
		MDBF mdbf = new MDBF();
		int ret = 0;
		int offset = 0;
		while (size > 0) {
			ret = mdbf.SetPackage(data, offset, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			offset += ret;

			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				mMsgObject = mdbf.GetFieldValueString(38);
			}
		}
	}

	/**
	 * Reads up to four ';'-separated groups, each carrying type and addrN parameters, and stops at
	 * the first empty group. Type 1 replaces up to 9 main addresses, types 2 and 4 up to 4 trade
	 * or ZX addresses, and type 3 sets mF10Addr. Values of one character or less are skipped.
	 */
	private void updateAddress(String addr) {
		Log.d("qlmobile", "updateAddress " + addr);

		for (int i = 0; i < 4; i++) {
			String buffer = STD.GetValue(addr, i + 1, ';');
			if (buffer.length() == 0) {
				break;
			}
			int type = STD.GetParaInt(buffer, "type", '=', ',');
			if (type == 1) {
				mMyApp.resetAddrNum();
				for (int j = 1; j < 10; j++) {
					String para = "addr" + j ;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress(temp);
					}
				}
			} else if (type == 2) {
				mMyApp.resetAddrNum_Trade();
				for (int j = 1; j < 5; j++) {
					String para = "addr" + j ;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Trade(temp);
						Log.d("qlmobile", "trade server" + j + ": " + temp);
					}
				}
			} else if (type == 3) {
				String para = "addr1";
				mMyApp.mF10Addr = STD.GetPara(buffer, para, '=', ',');
			} else if (type == 4) {
				mMyApp.resetAddrNum_ZX();
				for (int j = 1; j < 5; j++) {
					String para = "addr" + j ;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_ZX(temp);
					}
				}
			}
		}
	}
	
	/**
	 * Same parsing as updateAddress, but trade groups accept up to 9 addresses. Main and trade
	 * addresses are also registered with IPTestModule: main ones as kind 1 or 2 depending on isQL,
	 * trade ones as kind 4.
	 */
	private void updateAddressWithName(String addr) {
		Log.d("qlmobile", "updateAddressWithName " + addr);
		// 最多4个
		for (int i = 0; i < 4; i++) {
			String buffer = STD.GetValue(addr, i + 1, ';');
			if (buffer.length() == 0) {
				break;
			}
			int type = STD.GetParaInt(buffer, "type", '=', ',');
			if (type == 1) {
				mMyApp.resetAddrNum();
				for (int j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress(temp);
						int ret = -1;
						if (mMyApp.isQL)
							ret = IPTestModule.getInstance().addAddress(
									1, temp);
						else
							ret = IPTestModule.getInstance().addAddress(
									2, temp);
						// A non-negative result from addAddress counts as accepted and requests a
						// new main-server speed test.
						if (ret >= 0 && !IPTestModule.bNeedTestHQ)
						{
							IPTestModule.bNeedTestHQ = true;	
						}
					}
				}
			} else if (type == 2) {
				mMyApp.resetAddrNum_Trade();
				for (int j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Trade(temp);
						Log.d("qlmobile", "trade server" + j + ": " + temp);
						IPTestModule.getInstance().addAddress(
								4, temp);
					}
				}
			} else if (type == 3) {
				String para = "addr1";
				mMyApp.mF10Addr = STD.GetPara(buffer, para, '=', ',');
			} else if (type == 4) {
				mMyApp.resetAddrNum_ZX();
				for (int j = 1; j < 5; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_ZX(temp);
					}
				}
			}
		}
	}
	
	/**
	 * The current stock data is copied before updateHQ changes it, so the trend and deal updaters
	 * can compare old and new values. Pages 13 and 101 update trend data as well, and every page
	 * updates deal data when updateHQ returns true.
	 */
	private void UpdateHQData(int pageId, byte[] data, int size) {
		tagLocalStockData old = new tagLocalStockData();
		old.copy(mMyApp.getCurrStockData());
		
		if (CMobileProt.updateHQ(data, size, old, mMyApp.getCurrStockData())) {
			switch (pageId) {
			case 13:
			case 101:
				CMobileProt.UpdateTrendData(pageId, data, size, old, mMyApp);
				CMobileProt.UpdateDealData(data, size, old, mMyApp);
				break;
					
			case 14:
				CMobileProt.UpdateDealData(data, size, old, mMyApp);
				break;
			default:
				CMobileProt.UpdateDealData(data, size, old, mMyApp);
				break;
			}
		}
	}
	
	// 发送数据
	public synchronized int addSendData(byte[] data, int offset, int size) {
		// Starts a new send thread when none exists or the last one ended with an error. Returns
		// the bytes now queued, -1 if the packet does not fit, or 0 when sending is switched off.
		if(mSendThread == null || bNeedReconnect){
			mSendThread = new NetSendThread();
			mSendThread.mRun = true;
			mSendThread.start();
			
			if (bNeedReconnect) {
				bNeedReconnect = false;
			}
		}
		
		return mSendThread.addSendData(data, offset, size);
	}

	///发送心跳包
	public int SendHeartRequest() {
		// Only the main connection sends heartbeats. The frame uses MainType 0 and ChildType 0
		// with the current session and is queued with the heart flag, so the session timer is not
		// refreshed. Returns 0 when there is no thread.
		int size = 0;
		if (!mMainFlag) {
			return 0;
		}
		if (mSendThread != null) {
			byte[] data = new byte[MAX_MOBILE_PACKAGE_SIZE];
			int datasize = MC_FrameHead_LEN;
			size = CMobileProt.MakeEncryptPackage((byte) 0, (byte) 0, (byte) 0, mSessionID, 0, data, 0, datasize, (byte) 0);
			Log.e("qlmobile", "SendHeartRequest!");
			
			size = mSendThread.addSendDataWithHeartFlag(data, 0, size, true);
		}

		return size;
	}
	
	/**
	 * Results of the last decode call, read by the reader loop right after the call and before the
	 * next frame is decoded.
	 */
	private int mMsgId = MSG_UPDATE_DATA;
	int mChildType;
	private int mArg2;
	private Object mMsgObject;
	private boolean isUpdate;
	/**
	 * Set whenever the thread ends on an error or timeout; the next addSendData then starts a
	 * fresh thread and clears it.
	 */
	private boolean bNeedReconnect = false;
	
	public class AlarmRecevier extends BroadcastReceiver {
		/*
		 * onReceive在程序监听到广播时触发，执行里面的方法
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Only logs; no connection state is touched.
			Log.d("qlmobile", "onReceive Timer");
			
		}
	}
	
	class DownLoadThread extends Thread {
		private int market;
		DownLoadThread(int market) {
			this.market = market;
		}
		
		@Override
		public void run() {
			// Runs on its own thread, so saving the dictionary does not block socket reading.
			mMyApp.mFileService.saveToFile(mMyApp.getStockDicByMarket(market));
		}
    }
	
	public class NetSendThread extends Thread {
		/**
		 * Written under this thread's lock by connect and cleared by closeConnect; null means not
		 * connected.
		 */
		SocketChannel mSocketChannel;
		private Message mMsg;
		public boolean mRun = false;
		/**
		 * Packets queued by other threads are appended here under the thread lock, and mSendSize
		 * counts the valid bytes.
		 */
		private byte[] mSendData = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];
		private int mSendSize = 0;
		/**
		 * Bytes received but not yet decoded; mReadSize counts them and may end mid-frame.
		 */
		byte[] mReadData = new byte[MAX_MOBILE_PACKAGE_SIZE * 2 + 100];
		int mReadSize = 0;
		/**
		 * Shared by writes and reads, so each use clears it first under the lock.
		 */
		ByteBuffer mSendByteBuffer = ByteBuffer
				.allocateDirect(MAX_MOBILE_PACKAGE_SIZE + 100);
		/**
		 * Time of the last queued or sent data, used for heartbeats.
		 */
		private long mLastNetDataTime = System.currentTimeMillis();
		/**
		 * Time of the last non-heartbeat request, used for the session limit.
		 */
		private long mLastSessionTime = System.currentTimeMillis();
		/**
		 * -1 means no request is waiting for data. It is set on the first send after that and
		 * cleared when any bytes arrive.
		 */
		private long mLastRequestTime = -1L;

		/**
		 * Reports false when no channel is set, otherwise asks the channel whether it is
		 * connected.
		 */
		public synchronized boolean isConnected() {
			if (mSocketChannel == null) {
				return false;
			} else {
				return mSocketChannel.isConnected();
			}
		}
		
		/**
		 * Clearing mRun ends run's loop. The outer mSessionID is reset so the next connection
		 * adopts a new session. Queued and partly read bytes are dropped.
		 */
		public synchronized void closeConnect()
		{
			Log.d("qlmobile", "closeConnect");
			mRun = false;
			
			mSessionID = 0;
			//////////////////////////////////////////////////
			if (mSocketChannel != null) {
				Log.d("qlmobile", "NetSendThread...closeConnect");
				mLastNetDataTime = System.currentTimeMillis();
				mLastSessionTime = System.currentTimeMillis();
				mLastRequestTime = -1L;
				
				mRun = false;
				mSendSize = 0;
				mReadSize = 0;
				mSendByteBuffer.clear();

				try {
					mSocketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSocketChannel = null;
			}
		}

		/**
		 * Non-blocking connect polled every 10 ms until it finishes, mRun turns false, or
		 * CONNECT_TIMEOUT passes. Returns 0 and publishes the channel on success, -1 otherwise. On
		 * failure closeConnect has cleared mRun, which run sets back when it retries.
		 */
		protected int connect() {
			int ret;
			Log.d("qlmobile", "connect..." + mIP + ":" + mPort);
			if (mMainFlag) {
				MyLog.getInstance().d("HQ", "===============================");
				MyLog.getInstance().d("HQ", "connect..." + mIP + ":" + mPort);
				MyLog.getInstance().d("HQ", "===============================");
			}
			SocketChannel tSocketChannel = null;
			try {
				tSocketChannel = SocketChannel.open();
				tSocketChannel.configureBlocking(false);
				// getByName accepts a host name or literal IP and may block while resolving.
				InetAddress inetAddr = InetAddress.getByName(mIP);
				Log.d("qlmobile", "ip:  " + inetAddr.getHostAddress());
				tSocketChannel.connect(new InetSocketAddress(inetAddr
						.getHostAddress(), mPort));
				long lasttimes = System.currentTimeMillis();
				while (!tSocketChannel.finishConnect() && mRun) {
					long connect_timeout = System.currentTimeMillis()
							- lasttimes;
					if (connect_timeout >= CONNECT_TIMEOUT) {
						tSocketChannel.close();
						return -1;
					}
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("qlmobile", "connect IOException");
				if (tSocketChannel != null) {
					try {
						tSocketChannel.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				closeConnect();
				return -1;
			}

			if (tSocketChannel.isConnected()) {
				synchronized (this) {
					mSocketChannel = tSocketChannel;
				}
				Log.w("qlmobile", "connect successed");
				ret = 0;
			} else {
				Log.w("qlmobile", "connect failed");
				try {
					tSocketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				closeConnect();
				ret = -1;
			}

			return ret;
		}

		/**
		 * Drops the packet with 0 when sending is switched off. A packet that does not fit is
		 * refused whole with -1: with 8000 bytes queued, a 400-byte packet needs 8400 > 8292.
		 */
		public int addSendDataWithHeartFlag(byte[] data, int offset, int size,
				boolean isheart) {
			// 移动资讯关闭状态下不允许任何请求数据发出
			if (!mMyApp.isSchedule) {
				return 0;
			}

			synchronized (this) {
				if ((mSendSize + size) > mSendData.length) {
					return -1;
				}
				System.arraycopy(data, offset, mSendData, mSendSize, size);
				mSendSize += size;
				
				// Any queued packet postpones the next heartbeat, but only real requests keep the
				// session alive.
				mLastNetDataTime = System.currentTimeMillis();
				// 心跳包不刷新Session时间
				if (!isheart) {
					mLastSessionTime = mLastNetDataTime;
				}
				
				return mSendSize;
			}
		}

		public int addSendData(byte[] data, int offset, int size) {
			return addSendDataWithHeartFlag(data, offset, size, false);
		}

		@Override
		public void run() {
			Log.w("qlmobile", "NetSendThread start");

			// Addresses are read once at start and then advanced through getNextAddr or
			// getNextAddr_ZX after each failed connect.
			String addr = mMyApp.getCurAddr();
			String addr_ZX = "";
			if (netFlag == SERVICE_ZX) {
				addr_ZX = mMyApp.getCurAddr_ZX();
			}

			int errFlag = 0;
			String errMsg = "";

			while (mRun) {
				errFlag = 0;
				boolean sleepflag = true;
				// A socket is opened only when data is queued, so the thread idles unconnected
				// until the first request.
				if ((mSendSize > 0) && !IsConnected()) {
					if (mMainFlag || mIP == null) {
						// No address left: the address list is reset, queued data is dropped and
						// the thread ends with an error message.
						if (addr == null || addr.length() == 0) {
							mMyApp.resetAddr();
							synchronized (this) {
								mSendSize = 0;
							}
							Log.e("qlmobile", "行情Connect Failed!");
							errMsg = "网络连接失败！";
							bNeedReconnect =true;
							break;
						}

						setAddress(addr);
					}

					if (!mMainFlag) {
						if (netFlag == SERVICE_ZX) {
							if (addr_ZX == null || addr_ZX.length() == 0) {
								mMyApp.resetAddr_ZX();
								synchronized (this) {
									mSendSize = 0;
								}
								Log.e("qlmobile", "资讯Connect Failed!");
								errMsg = "网络连接失败！";
								break;
							}
							setAddress(addr_ZX);
						} else {
							setAddress(mMyApp.getCurAddr());
						}
					}

					// The main connection moves on to the next address and asks for a new speed
					// test, and ZX does the same with its own list. mRun is set again because
					// connect's failure path cleared it. Any other connection ends.
					if (connect() != 0) {
						if (mMainFlag) {
							addr = mMyApp.getNextAddr();
							mRun = true;
							IPTestModule.bNeedTestHQ = true;
							continue;
						} else {
							if (netFlag == SERVICE_ZX) {
								addr_ZX = mMyApp.getNextAddr_ZX();
								mRun = true;
								continue;
							} else {
								Log.e("qlmobile", "字典Connect Failed!");
								errMsg = "网络连接失败！";
								bNeedReconnect = true;
								break;
							}
						}
					}
					else
					{
						// After reconnecting while already logged in, the login packet is written
						// straight to the socket before the queued data, so the server sees a
						// login first.
						if (mMyApp.mLoginFlag && mMainFlag) {
							Log.w("qlmobile", "reConnect Success... reLogin...");
							
						    byte[] buffer = new byte[4096];
						    int size = globalNetProcess.getLoginData(buffer, 0, mMyApp.mLoginData, mMyApp.mPhoneNum, mMyApp.mPassWord,mMyApp.passport); 
						    synchronized(this)
						    {
						    	mSendByteBuffer.clear();
						    	mSendByteBuffer.put(buffer, 0, size);
						    	mSendByteBuffer.flip();
						    	Log.d("qlmobile", "send logindata size:" + size);
						    	try {
						    		mSocketChannel.write(mSendByteBuffer);
						    	} catch (IOException e) {
						    		e.printStackTrace();
						    		Log.e("qlmobile", "send logindata error");
						    		errMsg = "网络连接失败！";
						    		errFlag = 1;
						    		bNeedReconnect =true;
						    		break;
						    	}
						    }
							
						} 
						else if (!mMyApp.isZXFirstInit && (netFlag == SERVICE_ZX)) {
						    byte[] buffer = new byte[4096];
						    int size = QS_NetProcess.getInitData(buffer, 
						    		mMyApp.m_AccountInfo.QS_Passport,
						    		mMyApp.m_AccountInfo.ServiceType,
						    		(byte) 3);
						    
						    synchronized(this)
						    {
						    	mSendByteBuffer.clear();
						    	mSendByteBuffer.put(buffer, 0, size);
						    	mSendByteBuffer.flip();
						    	Log.d("123", "send ZX init size:" + size);
						    	try {
						    		mSocketChannel.write(mSendByteBuffer);
						    	} catch (IOException e) {
						    		e.printStackTrace();
						    		Log.e("123", "send ZX init error");
						    		bNeedReconnect =true;
						    		break;
						    	}
						    }
						}
					}
				}

				int readsize = 0;
				if (mSocketChannel != null) {
					if (mSendSize > 0) {
						// Only the bytes present at the snapshot are removed after the write. With
						// 300 queued, another 50 queued meanwhile remain and move to the front.
						final int sentSize;
						synchronized (this) {
							sentSize = mSendSize;
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
						}
						
						// mLastRequestTime is set only when no request is waiting, so the timeout
						// counts from the oldest unanswered send.
						mLastNetDataTime = System.currentTimeMillis();
						if(mLastRequestTime == -1){
							mLastRequestTime = mLastNetDataTime;
						}

						Log.d("qlmobile", "--------------------------------------");
						Log.d("qlmobile", "sendsize:" + mSendSize);

						synchronized (this) {
							if (mSocketChannel == null) {
								break;
							}
							try {
								mSocketChannel.write(mSendByteBuffer);
							} catch (IOException e) {
								e.printStackTrace();
								errMsg = "网络连接失败！";
								errFlag = 1;
								bNeedReconnect =true;
								break;
							}
							mSendSize -= sentSize;
							System.arraycopy(mSendData, sentSize, mSendData, 0, mSendSize);
							sleepflag = false;
						}
					}

					try {
						synchronized (this) {
							if (mSocketChannel == null) {
								break;
							}
							mSendByteBuffer.clear();
							// A non-blocking read returns 0 when nothing is waiting, and -1 when
							// the peer closed, which ends the thread.
							readsize = mSocketChannel.read(mSendByteBuffer);
							mSendByteBuffer.flip();
						}

						if (readsize < 0) {
							Log.e("qlmobile", "readsize:" + readsize);
							bNeedReconnect =true;
							break;
						}
						if (readsize > 0) {
							// 清除最后请求时间
							mLastRequestTime = -1;
							// With no handler, the bytes just read are not copied, and the timer
							// checks are skipped for this pass.
							if (mMainHandle == null) {
								continue;
							}

							sleepflag = false;

							Log.d("qlmobile", "readsize:" + readsize);

							// If buffered plus new bytes exceed mReadData, the stream is treated
							// as corrupt and the thread ends.
							if ((mReadSize + readsize) > mReadData.length) {
								Log.e("qlmobile", "数据有误...");
								errFlag = 1;
								bNeedReconnect =true;
								break;
							}
							mSendByteBuffer.get(mReadData, mReadSize, readsize);
							mReadSize += readsize;

							boolean quitflag = false;
							// Each positive decode result is one whole frame: post its message if
							// any, then shift the rest forward. With 300 bytes and a 120-byte
							// frame, 180 bytes move to the front and decode runs again. Zero means
							// wait for more.
							while (mRun) {
								
								isUpdate = false;
								int size = decode(mReadData, mReadSize);
								Log.w("qlmobile", "decode size:" + mReadSize
										+ "  ret:" + size);

								if (size < 0) {
									Log.e("qlmobile", "解析数据错误");
									errMsg = "解析数据错误";
									errFlag = 1;
									
									quitflag = true;
									bNeedReconnect =true;
									break;
								} else if (size == 0) {
									break;
								} else {
									if (isUpdate && mMainHandle != null) {
										mMsg = mMainHandle.obtainMessage(
												mMsgId,
												mChildType,
												mArg2,
												mMsgObject);
										mMainHandle.sendMessage(mMsg);
									}
									
									int _size = mReadSize - size;
									if (_size <= 0) {
										mReadSize = 0;
										break;
									} else {
										System.arraycopy(mReadData, size,
												mReadData, 0, _size);
										mReadSize = _size;
									}
								}
							}
							
							if (quitflag) {
								break;
							}
						}
					} catch (IOException e) {
						Log.e("qlmobile", "receive data IOException...");
						errFlag = 1;
						bNeedReconnect =true;
						break;
					}
				}
				
				// 检测网络活动状态
				long now = System.currentTimeMillis();
				// SendHeartRequest queues the frame and updates mLastNetDataTime, so the next
				// heartbeat comes 30 s later.
				if (now - mLastNetDataTime >= HEART_TIMER) {
					SendHeartRequest();
				}
				// 检测是否需要刷新sessionid
				if (now - mLastSessionTime >= SESSION_TIMEOUT) {
					// Reached when no real request has been queued for 15 minutes.
					Log.e("qlmobile", "SESSION TIMEOUT!");
					bNeedReconnect =true;
					break;
				}
				// 判断请求超时
				if(mLastRequestTime > 0 && now - mLastRequestTime >= NETDATA_TIMEOUT){
					// No bytes arrived within 20 s of the oldest unanswered send.
					Log.e("qlmobile", "Recv Data time out!");
					errMsg = "请求数据超时！";
					bNeedReconnect =true;
					break;
				}
				
				// The thread sleeps only when nothing was sent or read this pass. An interrupt
				// records an error but does not end the loop by itself.
				if (sleepflag) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Log.e("qlmobile", "Thread InterruptedException...");
						errMsg = "网络连接异常！";
						errFlag = 1;
						bNeedReconnect =true;
					}
				}
			}
			
			
			
			// Posts MSG_CONNECT_ERROR with errFlag as arg1 and errMsg as the object, unless this
			// stop was a planned reconnect. The reconnect flag is cleared either way.
			closeConnect();
			Log.e("qlmobile", "SendThread--->bNeedReconnect = " + bNeedReconnect);
			if(mMainHandle != null && !mIsReconnect){
				Message mMsg = mMainHandle.obtainMessage(MSG_CONNECT_ERROR, errFlag, 0, errMsg);
				mMainHandle.sendMessage(mMsg);
			}
			
			if (mIsReconnect) {
				mIsReconnect = false;
			}
			
			Log.w("qlmobile", "NetSendThread end");
		}
	}
}
