/*
 * Measures how fast each server in a list answers by connecting to them one at a time, sending one
 * heartbeat frame and timing the reply. connectTest moves a shared index forward and queues a
 * heartbeat. The NetSendThread loop sees the queued bytes, opens a non-blocking channel, writes
 * the frame, reads, and passes buffered bytes to decode. decode checks the frame, stores the
 * round-trip time in the current ServerAddr and starts the next server. Failures and timeouts
 * store fixed large values in that time field instead. When the index runs past the list, a
 * MSG_IPTEST_FINISHED message carrying the type goes to the handler and the loop ends.
 */
package obnonia.qlmobile.nettest;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.tools.STD;

public class IPConnectTest {

	public static final int MSG_IPTEST_FINISHED = 300;

	public static final int MAX_MOBILE_PACKAGE_SIZE = 8192;
	public static final int MC_FrameHead_LEN = 16;
	public static final int MAX_HQ_FIELD_NUM = 256;

	/**
	 * Copied from the current ServerAddr by connectTest and read by connect; setAddress can
	 * overwrite them.
	 */
	String mIP;
	int mPort;

	private int mType = 0;
	/**
	 * Upper bound for polling finishConnect in connect, in milliseconds.
	 */
	private static final long CONNECT_TIMEOUT = 1000 * 10;
	// 最长20s必须刷新下数据，否则这条连接断掉 AND 告警
	private static final long NETDATA_TIMEOUT = 1000l * 20;

	/**
	 * Zero means no session yet: decode adopts the first frame's SessionID and rejects a later
	 * mismatch with -10. closeConnect resets it, so each server starts fresh.
	 */
	public int mSessionID;
	public int mPageId;
	public int mRequestCode;

	int mChildType;

	private ServerAddr mCurServer;

	private ArrayList<ServerAddr> mServerList;

	private Handler mHandler;

	private NetSendThread mSendThread;

	/**
	 * startTime is set when connect begins, so deltaTime covers name lookup, connecting and the
	 * round trip. Both are zeroed by resetTime on every closeConnect.
	 */
	private long startTime = 0;
	private long deltaTime = 0;

	/**
	 * Starts at -1 so that the first connectTest selects element 0.
	 */
	private int mIndex = -1;

	private MLZW8192 mLZW8192 = new MLZW8192();

	/**
	 * The worker starts at once but opens no connection until a heartbeat is queued, so the caller
	 * must call connectTest to begin.
	 */
	public IPConnectTest(int type, ArrayList<ServerAddr> ipList, Handler handler) {
		mType = type;
		mServerList = ipList;
		mHandler = handler;

		Log.w("IPConnect", "=========== IPConnectTest ============");

		mSendThread = new NetSendThread();
		mSendThread.mRun = true;
		mSendThread.start();
	}

	// 测试下一个IP，全部测试完成后通知并返回-1
	public int connectTest() {
		// With three servers, calls select indexes 0, 1 and 2, and the fourth call posts the
		// finished message and returns -1.
		mIndex += 1;
		if (mIndex >= mServerList.size()) {
			Log.w("IPConnect", "=========== Finished test. ===========");
			// arg1 carries mType so the receiver knows which list the times belong to.
			Message msg = mHandler.obtainMessage(MSG_IPTEST_FINISHED, mType, 0, null);
			mHandler.sendMessage(msg);
			return -1;
		} else {
			mCurServer = mServerList.get(mIndex);
			mIP = mCurServer.address;
			mPort = mCurServer.port;
			// 发送心跳包
			SendHeartRequest();
		}
		return 0;
	}

	public void closeConnect() {
		if (mSendThread != null) {
			// Clearing mRun first ends the run loop and the finishConnect polling at their next
			// check.
			mSendThread.mRun = false;
			mSendThread.closeConnect();
		}

	}

	public boolean IsConnected() {
		return mSendThread != null && mSendThread.isConnected();
	}

	public void setAddress(String addr) {
		// Takes the host:port|... form that IPTestModule stores and keeps only the host and port.
		mIP = STD.GetValue(addr, 1, ':');
		String port = STD.GetValue(addr, 2, ':');
		String temp = STD.GetValue(port, 1, '|');
		mPort = Integer.parseInt(temp);
	}

	public long getSpendTime() {
		return deltaTime;
	}

	public String getAddress() {
		StringBuilder sb = new StringBuilder();
		sb.append(mIP);
		sb.append(":");
		sb.append(mPort);

		return sb.toString();
	}

	public class NetSendThread extends Thread {
		public boolean mRun = false;

		/**
		 * addSendData refuses any append that would overflow this buffer.
		 */
		private byte[] mSendData = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];
		private int mSendSize = 0; // 待发送大小

		/**
		 * Room for a partial frame plus a full read; run treats overflow beyond this as a failed
		 * server.
		 */
		byte[] mReadData = new byte[MAX_MOBILE_PACKAGE_SIZE * 2 + 100];
		int mReadSize = 0;

		/**
		 * One direct buffer stages outgoing bytes and also receives. Each use clears it first, so
		 * it never holds both at once.
		 */
		ByteBuffer mSendByteBuffer = ByteBuffer.allocateDirect(MAX_MOBILE_PACKAGE_SIZE + 100);

		SocketChannel mSocketChannel;

		// 最后一次收发数据时间
		private long mLastNetDataTime = System.currentTimeMillis();
		// 最初请求时间
		private long mLastRequestTime = -1;

		public synchronized boolean isConnected() {
			return mSocketChannel != null && mSocketChannel.isConnected();
		}

		// 关闭连接
		public synchronized void closeConnect() {
			// Time and session are reset even when no channel is open.
			resetTime();
			mSessionID = 0;
			if (mSocketChannel != null) {
				Log.i("IPConnect", "closeConnect");
				mLastNetDataTime = System.currentTimeMillis();
				mLastRequestTime = -1;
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

		private void closeChannel(SocketChannel ch) {
			if (ch != null) {
				try {
					ch.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 连接
		protected int connect() {
			startTime = System.currentTimeMillis();
			Log.d("IPConnect", "--------------------------------------");
			Log.d("IPConnect", "connect..." + mIP + ":" + mPort);

			SocketChannel tSocketChannel = null;
			try {
				tSocketChannel = SocketChannel.open();
				// Non-blocking mode makes connect return at once. finishConnect is then polled
				// every 10 ms until it succeeds, mRun is cleared or CONNECT_TIMEOUT passes.
				tSocketChannel.configureBlocking(false);

				InetAddress inetAddr = InetAddress.getByName(mIP);
				Log.d("IPConnect", "ip:  " + inetAddr.getHostAddress());

				tSocketChannel.connect(new InetSocketAddress(inetAddr.getHostAddress(), mPort));

				long lasttimes = System.currentTimeMillis();
				while (!tSocketChannel.finishConnect() && mRun) {
					long now = System.currentTimeMillis();
					if (now - lasttimes >= CONNECT_TIMEOUT) {
						closeChannel(tSocketChannel);
						return -1;
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IPConnect", "connect IOException");
				closeChannel(tSocketChannel);
				return -1;
			}

			int ret = -1;
			// The polling loop can also end because mRun was cleared before the connection
			// completed, hence this check.
			if (tSocketChannel.isConnected()) {
				synchronized (this) {
					mSocketChannel = tSocketChannel;
				}
				Log.i("IPConnect", "connect successed");
				ret = 0;
			} else {
				Log.e("IPConnect", "connect failed");
				closeChannel(tSocketChannel);
				ret = -1;
			}

			return ret;
		}

		// 加入要发送的数据
		public int addSendDataWithHeartFlag(byte[] data, int offset, int size, boolean heart) {
			synchronized (this) {
				// All or nothing: if the bytes don't fit, none are copied and -1 is returned;
				// otherwise the new queued total is returned.
				if (mSendSize + size > mSendData.length) {
					return -1;
				} else {
					System.arraycopy(data, offset, mSendData, mSendSize, size);
					mSendSize += size;
					mLastNetDataTime = System.currentTimeMillis();
					return mSendSize;
				}
			}
		}

		public int addSendData(byte[] data, int offset, int size) {
			return addSendDataWithHeartFlag(data, offset, size, false);
		}

		@Override
		public void run() {
			while (mRun) {
				// 连接
				if (mSendSize > 0 && connect() != 0) {
					// This failure value is larger than the timeout value, so after sorting by
					// time, failed servers come after timed-out ones.
					mCurServer.time = 536870911L; // 连接失败
					closeConnect();
					if (connectTest() < 0) {
						break; // 结束本次测试
					}
				}

				if (mSocketChannel != null) {
					// 发送数据
					if (mSendSize > 0) {
						// 填充发送数据
						synchronized (this) {
							// The buffer is flipped so the write reads from position 0 to the
							// staged length.
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
						}

						mLastNetDataTime = System.currentTimeMillis();
						// Only the first send of an unanswered request starts the timeout clock.
						if (mLastRequestTime == -1)
							mLastRequestTime = mLastNetDataTime;

						Log.d("IPConnect", "sendsize:" + mSendSize);
						synchronized (this) {
							try {
									mSocketChannel.write(mSendByteBuffer);

							} catch (IOException e1) {
								Log.e("IPConnect", "网络连接失败！");
								mCurServer.time = 536870911L; // 连接失败
								closeConnect();
								if (connectTest() < 0) {
									break; // 结束本次测试
								}
								// Skips the read, since the channel has just been closed.
								continue;
							}
							mSendSize = 0;
						}

					}

					// 接收数据
					try {
						int readsize = 0;
						synchronized (this) {
							// On a non-blocking channel the read returns 0 when nothing has
							// arrived and -1 when the peer has closed.
							mSendByteBuffer.clear();
							readsize = mSocketChannel.read(mSendByteBuffer);
							mSendByteBuffer.flip();
						}

						if (readsize < 0) {
							Log.e("IPConnect", "readsize:" + readsize);
							mCurServer.time = 536870911L; // 连接失败
							closeConnect();
							if (connectTest() < 0) {
								break; // 结束本次测试
							}
						} else if (readsize > 0) {
							// Any received byte counts as an answer and stops the request timeout.
							mLastRequestTime = -1;
							Log.d("IPConnect", "readsize:" + readsize);
							if (mReadSize + readsize > mReadData.length) {
								Log.e("IPConnect", "数据有误...");
								mCurServer.time = 536870911L; // 连接失败
								closeConnect();
								if (connectTest() < 0) {
									break; // 结束本次测试
								}
							} else {
								mSendByteBuffer.get(mReadData, mReadSize, readsize);
								mReadSize += readsize;

								while (mRun) {
									// decode returns the byte count of one complete frame, 0 when
									// more data is needed, or a negative error. For example, with
									// 40 bytes buffered and a 30-byte frame, the remaining 10
									// bytes move to the front and decoding is tried again.
									int size = decode(mReadData, mReadSize);
									if (size <= 0) {
										// 数据不完整或解析出错
										break;
									}
									int left = mReadSize - size;
									if (left > 0) {
										System.arraycopy(mReadData, size, mReadData, 0, left);
										mReadSize = left;
									} else {
										mReadSize = 0;
										break;
									}
								}
							}
						}

					} catch (IOException e) {
						Log.e("IPConnect", "接收数据异常！");
						mCurServer.time = 536870911L; // 连接失败
						closeConnect();
						if (connectTest() < 0) {
							break; // 结束本次测试
						}
					}
				}

				// 请求超时，测试下一个
				long now = System.currentTimeMillis();
				// The > 0 test excludes the -1 "no pending request" marker.
				if (mLastRequestTime > 0 && now - mLastRequestTime >= NETDATA_TIMEOUT) {
					Log.e("IPConnect", "请求数据超时！");
					// The timeout value is smaller than the failure value, so timed-out servers
					// sort ahead of failed ones.
					mCurServer.time = 268435457L; // 设置超时时间
					closeConnect();
					if (connectTest() < 0) {
						break; // 结束本次测试
					}
				}
			}

			// Makes sure the channel is closed however the loop ended.
			closeConnect();
		}
	}

	// 解析
	protected int decode(byte[] data, int size) {
		// A whole 16-byte header must be buffered before CheckData is called.
		if (size < MC_FrameHead_LEN) {
			Log.e("IPConnect", "size < MC_FrameHead_LEN!");
			return 0;
		}
		MC_FrameHead head = new MC_FrameHead();
		// CheckData fills head. A result of zero or less is passed back unchanged to the read
		// loop.
		int ret = CMobileProt.CheckData(data, size, head);
		if (ret <= 0) {
			if (ret < 0) {
				Log.e("IPConnect", "CheckData Error!!! " + ret);
			}
			return ret;
		} else {
			if (mSessionID == 0) {
				mSessionID = head.SessionID;
			} else if (mSessionID != head.SessionID) {
				Log.e("IPConnect", "SessionID Error!!! ----" + mSessionID + " ===== " + head.SessionID);
				return -10;
			}

			int packagesize = head.PackageSize;
			// The payload must fit the maximum and already be fully buffered. With 100 bytes
			// buffered, packagesize may be at most 84.
			if (packagesize < 0 || packagesize > MAX_MOBILE_PACKAGE_SIZE || packagesize > size - MC_FrameHead_LEN) {
				Log.e("IPConnect", "PackageSize Error!!! " + packagesize);
				return -14;
			}
			// 用于解密、解压的缓冲区，多申请100字节，保证越界也不崩
			byte[] expanddata = null;

			int offset = 0;

			int datasize = head.PackageSize;

			Log.d("IPConnect", "MainType: " + head.MainType + " ChildType: " + head.ChildType);

			// 解密
			offset += MC_FrameHead_LEN;
			if (head.crypt == 1) {
				// Decrypts in place, right after the header in the read buffer.
				int tempsize = CDataEncrypt.Decrypt(data, offset, datasize, data, offset, datasize, CDataEncrypt.HQ_DEFAULT_KEY);
				if (tempsize < 0) {
					Log.e("IPConnect", "Decrypt Error!!! " + tempsize);
					return tempsize;
				}
				datasize = tempsize;
			} else if (head.crypt != 0) {
				Log.e("IPConnect", "head.crypt not support...");
				return -11;
			}

			expanddata = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];

			// 解压缩
			if (head.zip == 1) {
				byte[] zipdata = new byte[packagesize + 100];
				System.arraycopy(data, MC_FrameHead_LEN, zipdata, 0, packagesize);
				ret = mLZW8192.ExpandBuf(zipdata, packagesize, expanddata, MAX_MOBILE_PACKAGE_SIZE);
				zipdata = null;
				if (ret <= 0) {
					Log.e("IPConnect", "ExpandBuf Error!!!");
					expanddata = null;
					return -12;
				}
			} else if (head.zip != 0) {
				Log.e("IPConnect", "head.zip not support...");
				expanddata = null;
				return -13;
			} else {
				System.arraycopy(data, MC_FrameHead_LEN, expanddata, 0, packagesize);
			}

			if (head.ErrorFlag == 1) {
				Log.e("IPConnect", "head.ErrorFlag == 1!!!");
				expanddata = null;
				// Error frames are consumed but do not stop the timing.
				return packagesize + MC_FrameHead_LEN;
			} else {

				mChildType = head.ChildType;

				switch (head.MainType) {
				case 0:// 心跳
				{
					switch (head.ChildType) {
					case 0: // 心跳应答
					{
						// Only a main type 0, child type 0 reply ends the timing for the current
						// server.
						long endTime = System.currentTimeMillis();
						deltaTime = endTime - startTime;

						mCurServer.time = deltaTime;
						Log.i("IPConnect", "心跳包已返回，测试成功！ time = " + deltaTime);

						// The next server is started from inside decode on the worker thread; its
						// queued heartbeat makes the loop reconnect.
						closeConnect();
						if (connectTest() < 0) {
							// -99 stops the caller's decode loop after the last server is
							// finished, and the thread ends with it.
							mSendThread.mRun = false;
							return -99;
						}
					}
						break;
					}
				}
					break;
				}

				expanddata = null;
				// The consumed length lets the read loop shift any leftover bytes to the front.
				return packagesize + MC_FrameHead_LEN;
			}
		}
	}

	public int SendHeartRequest() {
		int ret;
		byte[] data = new byte[MAX_MOBILE_PACKAGE_SIZE];

		int datasize = 0;

		datasize += MC_FrameHead_LEN;

		// The frame is a bare header with main and child type 0, the pair that decode accepts as
		// the heartbeat reply. The returned length is what gets queued.
		ret = CMobileProt.MakeEncryptPackage((byte) 0, (byte) 0, (byte) 0, mSessionID, 0, data, 0, datasize, (byte) 0);

		// Returns the queued total, or -1 if the send buffer is full.
		return mSendThread.addSendData(data, 0, ret);
	}

	private void resetTime() {
		startTime = 0;
		deltaTime = 0;
	}
}
