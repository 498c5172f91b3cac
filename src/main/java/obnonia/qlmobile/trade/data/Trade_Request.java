/*
 * Keeps one TCP link to a trade server and carries framed, encrypted request and response packets
 * over it. ConnectThread walks the app's trade address list until connect() succeeds, and
 * NetSendThread then polls the socket, writing queued bytes and passing received bytes to
 * decode(). decode() validates, decrypts and expands each frame, updates shared app state, and
 * leaves the message id, child type and payload in fields that the send thread posts to the main
 * Handler. Request_* methods build an MDBF body and pass it to AddRequest, which encrypts it with
 * the current key, frames it and queues it for sending. setMainHandler must be called before
 * initSocketThread, and Request_Connect before any other request, because later frames depend on
 * the key it sets up.
 */
package obnonia.qlmobile.trade.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.tools.MyLog;
import obnonia.qlmobile.tools.STD;

/**
 * Only the connect thread, the send thread and the two Timer threads touch the socket fields and
 * the decode results outside of closeConnect, so callers should treat every field below as shared
 * across threads.
 */
public class Trade_Request {
    /**
     * Largest decoded body. Every byte buffer in this class is this size plus 100 bytes of slack,
     * and decode rejects frames that would not fit in such a buffer.
     */
    public static final int MAX_MOBILE_PACKAGE_SIZE = 8192;

    /**
     * In seconds; procTimeout multiplies it by 1000 for the Timer.
     */
    private static final long REQUEST_TIMEOUT = 30;

    /**
     * Bytes reserved at the start of every frame for the header, both when reading in decode and
     * when building in AddRequest.
     */
    public static final int MC_FrameHead_LEN = 16;

    int mPort;
    String mIP;

    OutputStream mOutStream;
    InputStream mInStream;

    Socket mSocket;
    Handler mMainHandle;
    NetSendThread mSendThread;
    public int mPageId;

    /**
     * Zero means no session yet: decode adopts the first SessionID it sees and then rejects frames
     * carrying any other one; closeConnect sets it back to zero.
     */
    public int mSessionID;
    /**
     * Child type of the last request sent; decode compares it with each response so the timeout
     * task knows whether the answer came.
     */
    private int mRequestChildID = 0;
    /**
     * Cleared by AddRequest and set by decode on matching responses or errors; the timeout task
     * posts MSG_TIMEOUT only while it is still false.
     */
    private boolean mIsProceeded = false;
    MLZW8192 mLZW8192;

    /**
     * 16 key bytes plus a trailing zero byte; it starts from CDataEncrypt.DEFAULT_KEY and is
     * replaced during the connect handshake.
     */
    private byte[] key = null;

    /**
     * mMsgObject, mMsgId, isUpdate and mChildType are written by decode and read right after it by
     * the send thread's loop, both on the send thread.
     */
    private Object mMsgObject;
    private int mMsgId;
    private boolean isUpdate;
    private Timer mTimeoutTimer;
    private Timer mLockTimer;
    private Timer mTimer;
    private int mChildType;

    public static final int MSG_UPDATE_DATA = 200;
    public static final int MSG_RET_ERROR = 201;
    public static final int MSG_LOCK = 202;
    public static final int MSG_TIMEOUT = 203;
    public static final int MSG_DISCONNECT = 204;
    public static final int MSG_ADAPTER_BUTTON_CLICK = 210;
    public static final int MSG_STOCKBOARD_CLICK = 211;
    public static final int MSG_MENUTAB_CLICK = 212;

    QLMobile mMyApp;
    public int mRequestCode;

    /**
     * Only allocates the key and the LZW expander; no thread or socket exists until
     * initSocketThread.
     */
    public Trade_Request(QLMobile app) {
        super();
        mMyApp = app;
        key = new byte[17];

        mLZW8192 = new MLZW8192();
    }

    /**
     * The first call starts the single long-lived send thread. Later calls keep that thread but
     * drop the link and any unsent bytes, so a reconnect never replays requests queued for the old
     * session.
     */
    public void initSocketThread() {
        if (mSendThread == null) {
            Log.i("trade", "initSocketThread");
            mSendThread = new NetSendThread();
            mSendThread.start();
        } else {
            closeConnect();
            mSendThread.resetSendSize();
        }
        Thread mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    /**
     * Runs once per initSocketThread call, so a blocking Socket constructor does not stall the
     * caller.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        /**
         * If mSocket is already set, no new connection is made. Otherwise exactly one
         * MSG_DISCONNECT is posted when no address works, and the app's address index is reset on
         * every exit so the next attempt starts from the first address again.
         */
        public void run() {
            if (mSocket == null) {
                String addr = mMyApp.getCurAddr_Trade();
                Log.d("qlmobile", "addr = " + addr + ", index = " + mMyApp.getCurAddrIndex_Trade());
                // The index is advanced by getNextAddr_Trade at the bottom of the loop; the exits
                // inside the loop normally end it before the index reaches the count.
                while (mMyApp.getCurAddrIndex_Trade() < mMyApp.getAddrCount_Trade()) {

                    // An empty or null address ends the search at once with a disconnect notice,
                    // since setAddress could not parse it.
                    if (addr == null || addr.length() == 0) {
                        Log.e("qlmobile", "Connect Failed 1!");
                        Message Msg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                        mMainHandle.sendMessage(Msg);
                        mMyApp.resetAddr_Trade();
                        return;
                    }

                    setAddress(addr);

                    // connect() returns 0 once the streams and mSocket are set, at which point the
                    // send thread starts polling on its own.
                    if (0 == connect()) {
                        Log.i("trade", "initSocketThread OK!");
                        mMyApp.resetAddr_Trade();
                        return;
                    }

                    Log.e("qlmobile", "Connect Failed 2!");
                    // On the last address the failure is final: the UI is told to disconnect
                    // rather than waiting for more attempts.
                    if (mMyApp.getCurAddrIndex_Trade() == mMyApp.getAddrCount_Trade() - 1) {
                        Log.w("trade", "send MSG_DISCONNECT");
                        Message Msg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                        mMainHandle.sendMessage(Msg);
                        mMyApp.resetAddr_Trade();
                        return;
                    }

                    addr = mMyApp.getNextAddr_Trade();
                }
            } else {
                Log.i("trade", "mSocket is existed!");
            }
        }
    }

    public void setMainHandler(Handler handler) {
        mMainHandle = handler;
    }

    public Handler getHandler() {
        return mMainHandle;
    }

    /**
     * The IP is field 1 of addr split on ':'. The port is field 1, split on '|', of field 2 split
     * on ':', so text after a '|' in the port part is ignored. Integer.parseInt throws
     * NumberFormatException if the port text is not a number.
     */
    public void setAddress(String addr) {
        mIP = STD.GetValue(addr, 1, ':');

        String portText = STD.GetValue(STD.GetValue(addr, 2, ':'), 1, '|');
        mPort = Integer.parseInt(portText);
    }

    /**
     * Synchronized so the send thread, which calls it on I/O errors, and the connect path cannot
     * tear down the socket at the same time. It does nothing when no socket is open.
     */
    public synchronized void closeConnect() {
        if (mSocket != null) {
            Log.d("trade", "closeConnect!");
            // Resetting the session and request counters lets the next connection adopt a fresh
            // SessionID and number requests from 1 again.
            mSessionID = 0;
            mRequestCode = 0;
            try {
                if (mSocket != null) {
                    // Closing a Socket also closes its streams, so the two stream closes that
                    // follow have no further effect.
                    mSocket.close();
                }

                if (mOutStream != null) {
                    mOutStream.close();
                }

                if (mInStream != null) {
                    mInStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("trade", "closeConnect: " + e.getMessage());
            }

            mSocket = null;
            mOutStream = null;
            mInStream = null;

            // Pending lock and timeout tasks are cancelled so they cannot fire MSG_LOCK or
            // MSG_TIMEOUT for a link that no longer exists.
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mLockTimer != null) {
                mLockTimer.cancel();
            }

            if (mTimeoutTimer != null) {
                mTimeoutTimer.cancel();
            }
        }
    }

    /**
     * Returns 0 on success and -1 on any IOException, including an unknown host or a refused
     * connection. It always drops the current link first.
     */
    protected int connect() {
        closeConnect();
        int ret = 0;

        try {
            Log.i("trade", "===============================");
            Log.d("trade", "connect..." + mIP + " : " + mPort);
            Log.i("trade", "===============================");
            MyLog.getInstance().d("TRADE", "===============================");
            MyLog.getInstance().d("TRADE", "connect..." + mIP + ":" + mPort);
            MyLog.getInstance().d("TRADE", "===============================");
            // The send thread starts reading once mSocket is set, so the streams are set first.
            Socket socket = new Socket(mIP, mPort);
            socket.setKeepAlive(true);

            Log.d("trade", "connect over!");
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
            mSocket = socket;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("trade", "connect... " + e.getMessage());
            ret = -1;
        }

        return ret;
    }

    /**
     * One thread both writes and reads, polling every 50 ms when idle instead of blocking on read,
     * so queued requests go out even while no data arrives.
     */
    public class NetSendThread extends Thread {

        private boolean mRun;

        /**
         * Queue shared with callers of addSendData; guarded by synchronizing on this thread
         * object.
         */
        private byte[] mSendData;
        private int mSendSize;

        private Message mMsg;

        public NetSendThread() {
            mSendSize = 0;
            mRun = true;
            mSendData = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];
        }

        public void resetSendSize() {
            mSendSize = 0;
        }

        /**
         * Returns the new queued byte count, or -1 without copying anything when the data would
         * overflow the queue of MAX_MOBILE_PACKAGE_SIZE + 100 bytes.
         */
        public int addSendData(byte[] data, int start, int size) {
            int ret;
            // The capacity check runs outside the lock; only the copy and the size update happen
            // inside it.
            if (mSendSize + size > mSendData.length) {
                Log.e("trade", "addSendData->buffer is not enough!");
                ret = -1;
            } else {
                // Example: with 100 bytes queued, adding a 60-byte frame copies it to offset 100
                // and returns 160.
                synchronized (this) {
                    System.arraycopy(data, start, mSendData, mSendSize, size);
                    mSendSize += size;
                }

                ret = mSendSize;
            }

            return ret;
        }

        /**
         * Each pass drains the whole send queue in one write, then reads whatever is available and
         * decodes as many complete frames as the receive buffer holds.
         */
        public void run() {
            // Private copy, so the write happens outside the lock and addSendData is not blocked
            // during network I/O.
            byte[] mSendData_m = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];
            byte[] mRecvData = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];

            // Bytes in mRecvData not yet consumed by decode; it carries partial frames across
            // passes until the rest arrives.
            int curDataSize = 0;
            boolean sleepflag;
            int size;
            int asize;

            while (mRun) {
                sleepflag = true;
                size = 0;

                if (mSocket != null) {
                    synchronized (this) {
                        // size is 0 here, so this only checks that the queued bytes fit the local
                        // copy, which they always do because both buffers have the same length.
                        if (mSendSize > 0 && mSendSize + size <= mSendData_m.length) {
                            System.arraycopy(mSendData, 0, mSendData_m, size, mSendSize);
                            size += mSendSize;
                            mSendSize = 0;
                        }
                    }

                    if (size > 0) {
                        try {
                            Log.w("trade", "send: sendsize = " + size);
                            // Read once into a local because closeConnect on another thread may
                            // set the field to null between the check and the write.
                            OutputStream out = mOutStream;
                            if (out != null) {
                                out.write(mSendData_m, 0, size);
                                out.flush();
                            }

                            sleepflag = false;
                        } catch (IOException e) {
                            Log.e("trade", "send: " + e.getMessage());
                            // A failed write drops the link and skips the read step; no disconnect
                            // message is posted on this path.
                            closeConnect();
                            continue;
                        }
                    }

                    try {
                        InputStream in = mInStream;
                        // available() lets the loop read without blocking, so the thread can go
                        // back to sending.
                        asize = in == null ? 0 : in.available();
                        if (asize > 0) {

                            // The read is capped by the free space left after the buffered partial
                            // frame. If the buffer is already full the length is 0, read returns
                            // 0, and the else branch below closes the link.
                            int readSize = in.read(mRecvData, curDataSize,
                                    Math.min(asize, mRecvData.length - curDataSize));
                            Log.w("trade", "receive : mInStream = " + readSize);
                            if (readSize > 0) {
                                // With no Handler there is nobody to deliver results to, so the
                                // buffered bytes are thrown away instead of being decoded.
                                if (mMainHandle == null) {
                                    Log.e("trade", "mMainHandle == null");
                                    curDataSize = 0;
                                    continue;
                                } else {
                                    asize -= readSize;
                                    curDataSize += readSize;
                                    // decode every complete frame in the buffer
                                    while (true) {
                                        // decode only ever sets isUpdate to true, so it must be
                                        // cleared here before each frame, or a frame that posts
                                        // nothing would repeat the previous message.
                                        isUpdate = false;
                                        int ret = decode(mRecvData, curDataSize);
                                        Log.i("trade", "decode ret======" + ret);
                                        // Any decode error makes the stream unusable, because
                                        // frame boundaries can no longer be trusted, so the link
                                        // is closed and the UI is told.
                                        if (ret < 0) {
                                            curDataSize = 0;

                                            closeConnect();
                                            if (mMainHandle != null) {
                                                Log.w("trade", "send MSG_DISCONNECT");
                                                Message Msg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                                mMainHandle.sendMessage(Msg);
                                            }

                                            break;
                                        } else if (ret > 0) {
                                            // The Message carries what = mMsgId, arg1 = the
                                            // frame's child type and obj = the parsed payload or
                                            // error text.
                                            if (isUpdate) {
                                                if (mMainHandle != null) {
                                                    mMsg = mMainHandle.obtainMessage(mMsgId, mChildType, 0, mMsgObject);
                                                    mMainHandle.sendMessage(mMsg);
                                                }
                                            }

                                            // Leftover bytes are moved to the front. Example: 700
                                            // bytes buffered and a 516-byte frame consumed leaves
                                            // 184 bytes at offset 0, which the next loop pass
                                            // tries to decode.
                                            size = curDataSize - ret;
                                            if (size > 0) {
                                                System.arraycopy(mRecvData, ret, mRecvData, 0, size);
                                                curDataSize = size;
                                            } else {
                                                curDataSize = 0;
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }

                                    // More bytes were already available than this read took, so
                                    // the 50 ms sleep is skipped to fetch them at once.
                                    if (asize > 0) {
                                        sleepflag = false;
                                    }
                                }
                            } else {
                                // A read returning -1 means the peer closed the stream; the link
                                // is dropped without posting MSG_DISCONNECT on this path.
                                curDataSize = 0;

                                closeConnect();
                            }
                        }

                    } catch (IOException e) {
                        Log.e("trade", "recieve: " + e.getMessage());
                        curDataSize = 0;

                        closeConnect();

                        if (mMainHandle != null) {
                            Message Msg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                            mMainHandle.sendMessage(Msg);
                        }
                    }

                }

                // Sleep only when nothing was written and no further input is known to be waiting.
                if (sleepflag) {
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Handles one frame from the start of data. It sets mIsProceeded on most failures, and on
     * success fills the message fields that the send thread posts. The caller resets isUpdate
     * beforehand.
     */
    protected int decode(byte[] data, int size) {
        // <0: error
        // =0: nothing consumed
        // >0: success, return size of the consumed frame
        int ret;

        // Fewer than 16 bytes cannot hold a header, so this waits for more data.
        if (size < MC_FrameHead_LEN) {
            mIsProceeded = true;
            Log.e("trade", "size < MC_FrameHead_LEN");
            return 0;
        }

        MC_FrameHead head = new MC_FrameHead();

        // CheckData fills head from the first bytes; its negative codes are passed back to the
        // caller, and 0 means the header is not yet usable.
        ret = CMobileProt.CheckData(data, size, head);
        if (ret < 0) {
            Log.e("trade", new String("CheckData Error!!! ret = " + ret));
            mIsProceeded = true;
            return ret;
        } else if (ret == 0) {
            mIsProceeded = true;
            Log.w("trade", "CheckData: ret==0");
            return 0;
        }

        // Upper bound is 8192 + 100 - 16 = 8276, so a whole frame always fits in the send thread's
        // receive buffer.
        if (head.PackageSize < 0 || head.PackageSize > MAX_MOBILE_PACKAGE_SIZE + 100 - MC_FrameHead_LEN) {
            Log.e("trade", "PackageSize Error!!! " + head.PackageSize);
            mIsProceeded = true;
            return -14;
        }
        // Example: PackageSize 500 needs 516 bytes; with 300 buffered this returns 0 and the bytes
        // stay for the next read. mIsProceeded is left unchanged here.
        if (MC_FrameHead_LEN + head.PackageSize > size) {
            Log.w("trade", "frame incomplete");
            return 0;
        }

        // The first valid frame after a reset fixes the session; later frames must match it, or
        // -10 drops the link.
        if (mSessionID == 0) {
            mSessionID = head.SessionID;
        } else if (mSessionID != head.SessionID) {
            Log.e("trade", "SessionID Error!!!");
            mIsProceeded = true;
            return -10;
        }

        // 分包
        boolean bMultiPackage = false;
        // Only the second and later parts of a split response count as continuations; part 0 is
        // parsed like a single package.
        if (head.PackageNum > 1) { // 分包
            if (head.PackageNo > 0) {
                bMultiPackage = true;
                Log.i("trade", "Multi-Package!");
            }
        }

        // The number of bytes the caller drops from the buffer, taken from the header before
        // decryption or expansion change the body length.
        int frame_size = MC_FrameHead_LEN + head.PackageSize;
        int wdatasize = head.PackageSize; // 实际的包体长度，此长度后面会改变成
                                          // 压缩解压后的长度

        int rdatastart = MC_FrameHead_LEN;

        if (head.crypt == 1) {
            // Decrypts the body in place with the current key; wdatasize goes in as the output
            // limit and comes back as the plain length or a negative error that is returned as is.
            wdatasize = CDataEncrypt.Decrypt(data, rdatastart, head.PackageSize, data, rdatastart, wdatasize, key); // 解密
            if (wdatasize < 0) {
                Log.e("trade", "Decrypt Error! " + wdatasize);
                mIsProceeded = true;
                return wdatasize;
            }
        } else if (head.crypt != 0) {
            Log.e("trade", "head.crypt not support...");
            mIsProceeded = true;
            return -11;
        }

        // Fresh output buffer per frame, so a posted payload is never overwritten by the next
        // frame.
        byte[] wdata = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];

        if (head.zip == 1) {
            // Copied into its own buffer with 100 spare bytes before expansion; wdata receives at
            // most MAX_MOBILE_PACKAGE_SIZE bytes.
            byte[] rdata = new byte[head.PackageSize + 100];
            System.arraycopy(data, rdatastart, rdata, 0, head.PackageSize);
            ret = mLZW8192.ExpandBuf(rdata, head.PackageSize, wdata, MAX_MOBILE_PACKAGE_SIZE); // 解压
            if (ret <= 0) {
                Log.e("trade", "ExpandBuf Error!!!");
                mIsProceeded = true;
                return -12;
            }

            wdatasize = ret;
        } else if (head.zip == 0) {
            // Uncompressed body copied as is; wdatasize keeps the length returned by decryption.
            System.arraycopy(data, rdatastart, wdata, 0, head.PackageSize);
        } else {
            Log.e("trade", "head.zip not support...");
            mIsProceeded = true;
            return -13;
        }

        mChildType = head.ChildType;
        // A server error frame is still consumed normally; its body is turned into text and posted
        // as MSG_RET_ERROR, and no MainType handling is done.
        if (head.ErrorFlag == 1) { // error
            Log.e("trade", "head.ErrorFlag == 1");
            mIsProceeded = true;
            mMsgId = MSG_RET_ERROR;
            // The text length uses the header's PackageSize, not the expanded length.
            String mErrMsg = STD.strcpy(wdata, 0, head.PackageSize);
            mMsgObject = mErrMsg;
            isUpdate = true;

            return frame_size;
        }

        mMsgObject = "";
        mMsgId = MSG_UPDATE_DATA;
        MDBF mdbf = null;
        int subType = head.ChildType;

        Log.d("trade", "receive -- M: " + (int) head.MainType + " C: " + (int) head.ChildType);

        // Only a response to the most recently sent child type stops that request's timeout
        // message.
        if (mChildType == mRequestChildID) {
            mIsProceeded = true;
        }

        // MainType 146 is the trade family that AddRequest sends; the child type chooses how the
        // body is parsed. Unknown child types, MainType 0 and other main types consume the frame
        // without posting anything.
        switch (head.MainType) {
            case 146: {
                switch (subType) {
                    case 0: {
                        Response_Connect(wdata, wdatasize);
                        isUpdate = true;
                    }
                        break;

                    case 1: {
                        Response_Login(wdata, wdatasize);
                        isUpdate = true;
                    }
                        break;

                    case 2: {
                        mdbf = new MDBF();
                        // The item count is read as a short at offset 1 of the decoded body and
                        // stored on the app before the body is parsed.
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMyApp.m_AccountInfo.SetMoneyInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                    case 13: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        // Continuation parts are fed through AddPackage and the first or only part
                        // through SetPackage; a new MDBF is made for each frame in both cases.
                        if (bMultiPackage) {
                            mdbf.AddPackage(wdata, 0, wdatasize);
                        } else {
                            mdbf.SetPackage(wdata, 0, wdatasize);
                        }
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 10: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        if (bMultiPackage) {
                            mdbf.AddPackage(wdata, 0, wdatasize);
                        } else {
                            mdbf.SetPackage(wdata, 0, wdatasize);
                        }
                        // Besides posting, the parsed result is stored in the shared account info
                        // so other screens can read it without handling this message.
                        mMyApp.m_AccountInfo.SetStockInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 20:
                    case 26:
                    case 27:
                    case 31:
                    case 32: {
                        mdbf = new MDBF();
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 25:
                    case 28:
                    case 29:
                    case 30: {
                        // These child types carry no parsed body: the posted message's obj is
                        // null.
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 34: {
                        mdbf = new MDBF();
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMyApp.m_AccountInfo.SetFeeInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                        // The fee test table is rebuilt from scratch out of the fee list that
                        // SetFeeInfo just filled.
                        mMyApp.mTestFee.ClearAllInfo();
                        for (int iIndex = 0; iIndex < mMyApp.m_AccountInfo.stFee.size(); iIndex++) {
                            mMyApp.mTestFee.InsertOneFeeInfo(mMyApp.m_AccountInfo.stFee.get(iIndex));
                        }
                    }
                        break;

                    case 40: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        if (bMultiPackage) {
                            mdbf.AddPackage(wdata, 0, wdatasize);
                        } else {
                            mdbf.SetPackage(wdata, 0, wdatasize);
                        }

                        mMyApp.m_AccountInfo.SetBankInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 41:
                    case 42:
                    case 43: {
                        mdbf = new MDBF();
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 44: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 60:
                    case 61: {
                        mdbf = new MDBF();
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 54: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        if (bMultiPackage) {
                            mdbf.AddPackage(wdata, 0, wdatasize);
                        } else {
                            mdbf.SetPackage(wdata, 0, wdatasize);
                        }

                        mMyApp.m_AccountInfo.SetOFundInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 55:
                    case 56:
                    case 57:
                    case 59:
                    case 62: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        if (bMultiPackage) {
                            mdbf.AddPackage(wdata, 0, wdatasize);
                        } else {
                            mdbf.SetPackage(wdata, 0, wdatasize);
                        }
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 58: {
                        mdbf = new MDBF();
                        mMyApp.mItemCount = MyByteBuffer.getShort(wdata, 1);
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMyApp.m_AccountInfo.setOFAccountInfo(mdbf);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 100:
                    case 101: {
                        mdbf = new MDBF();
                        mdbf.SetPackage(wdata, 0, wdatasize);
                        mMsgObject = mdbf;
                        isUpdate = true;
                    }
                        break;

                    case 102: {
                        // Split list responses build into one app list: the list is cleared on
                        // part 0, each part appends, and the UI is told only after the last part.
                        // Example: PackageNum 3 clears on part 0 and posts after part 2.
                        if (head.PackageNo == 0) {
                            mMyApp.getSanBanWTCXList().clear();
                        }
                        CMobileProt.AnalySanBanWTCXList(wdata, wdatasize, mMyApp.getSanBanWTCXList());

                        // A middle part consumes its frame but posts nothing.
                        if (head.PackageNo == (head.PackageNum - 1)) {
                            isUpdate = true;
                        }
                    }
                        break;

                    case 103: {
                        // bMultiPackage is only true for PackageNo > 0, so in practice the list is
                        // cleared on part 0 or on a single package and kept on later parts.
                        if (bMultiPackage) {
                            if (head.PackageNo == 0) {
                                mMyApp.getSanBanList().clear();
                            }
                        } else {
                            mMyApp.getSanBanList().clear();
                        }
                        CMobileProt.AnalySanBanList(wdata, wdatasize, mMyApp.getSanBanList());

                        if (head.PackageNo == (head.PackageNum - 1)) {
                            isUpdate = true;
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
                break;
            // MainType 0 frames are consumed with no message to the UI.
            case 0: {
                isUpdate = false;
            }
                break;
            default:
                break;
        }

        // On success the whole frame is consumed even when the child type was not recognized.
        return frame_size;
    }

    public int addSendData(byte[] data, int start, int size) {
        // Without a trade login (direct start) there is no link to send on.
        return mSendThread == null ? -1 : mSendThread.addSendData(data, start, size);
    }

    /**
     * Restarts the idle-lock countdown on each call. The task cancels itself on its first run, so
     * at most one MSG_LOCK is posted per call.
     */
    public int procLock() {
        Log.w("trade", "procLock");
        if (mLockTimer != null) {
            mLockTimer.cancel();
        }
        Log.w("trade", "mTradeLockTimeout========" + mMyApp.mTradeLockTimeout);
        mLockTimer = new Timer();

        // Delay and period are mTradeLockTimeout minutes in milliseconds, for example 5 gives
        // 300000. Timer throws IllegalArgumentException unless both values are positive.
        mLockTimer.schedule(new TimerTask() {
            public void run() {
                this.cancel();

                if (mMainHandle != null) {
                    Log.w("trade", "send MSG_LOCK, timeval = " + mMyApp.mTradeLockTimeout);
                    Message Msg = mMainHandle.obtainMessage(MSG_LOCK, 0, 0, 0);
                    mMainHandle.sendMessage(Msg);
                }
            }
        }, mMyApp.mTradeLockTimeout * 60 * 1000, mMyApp.mTradeLockTimeout * 60 * 1000);

        return 0;
    }

    /**
     * One timeout check per request: a newer request replaces the earlier pending check, so only
     * the latest request can report a timeout.
     */
    private int procTimeout() {
        Log.w("trade", "procTimeout");
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }

        mTimeoutTimer = new Timer();

        mTimeoutTimer.schedule(new TimerTask() {
            public void run() {
                // Cancelling itself turns the repeating schedule into a single check after
                // REQUEST_TIMEOUT seconds.
                this.cancel();

                // The check only reads mIsProceeded at the moment the 30 seconds end; a response
                // that arrives later does not undo a posted timeout.
                if (mIsProceeded) {
                    Log.w("trade", "procTimeout->mIsProceeded");
                } else {
                    if (mMainHandle != null) {
                        Log.w("trade", "MSG_TIMEOUT");
                        String ErrMsg = new String("请求超时！");
                        Object MsgObject = ErrMsg;
                        // arg1 holds the child type of the request that timed out.
                        Message Msg = mMainHandle.obtainMessage(MSG_TIMEOUT, mRequestChildID, 0, MsgObject);
                        mMainHandle.sendMessage(Msg);
                    }
                }
            }
        }, REQUEST_TIMEOUT * 1000, REQUEST_TIMEOUT * 1000);

        return 0;
    }

    /**
     * Returns the byte count now queued, or -1 if the send thread is missing or its queue is full.
     * The timers are started even when nothing is queued.
     */
    protected int AddRequest(int mainid, int childid, MDBF dbf) {
        Log.d("trade", "send -- M: " + mainid + " C: " + childid);

        // Child types 0 (connect) and 1 (login) do not count as user activity, so they do not
        // restart the idle-lock timer.
        if (childid != 0 && childid != 1) {
            procLock(); // 闲置无操作超时锁定;
        }

        // Set before the frame is queued, so a quick response cannot arrive before these fields
        // are ready.
        mRequestChildID = childid;
        mIsProceeded = false;
        procTimeout(); // 处理超时

        // 打包
        byte[] senddata = new byte[2048];
        // The body is written after 16 free bytes, where CMobileProt.MakePackage puts the header;
        // this leaves 2032 bytes for the body.
        int wdatastart = MC_FrameHead_LEN; // head
        int wdataMaxSize = senddata.length - wdatastart; // tail
        // The body is encrypted in place with whatever key holds at this moment, which is why
        // Request_Connect changes the key only after this call.
        int wdatasize = dbf.MakePackage(0, 1, senddata, wdatastart, wdataMaxSize);
        if (wdatasize >= 0) {
            wdatasize = CDataEncrypt.Encrypt(senddata, wdatastart, wdatasize, senddata, wdatastart, wdataMaxSize, key);
        }

        // 成帧
        mRequestCode++;
        // The counter is raised before framing, so after closeConnect the first request carries 1.
        // The frame length passed on is 16 + the encrypted body length.
        int packagesize = CMobileProt.MakePackage(mainid, childid, 0, mSessionID, mRequestCode, senddata, 0, wdatastart + wdatasize, (byte) 1);

        // 添加发送缓冲队列
        return addSendData(senddata, 0, packagesize);
    }

    /**
     * Starts the key exchange: the connect request goes out under the default key, and later
     * traffic uses keys derived from random data.
     */
    public int Request_Connect(String version) {

        // 1024 random bytes followed by one zero byte.
        byte[] randdata = new byte[1025];

        CDataEncrypt.CreateRandData(randdata, 1024);
        randdata[1024] = 0;

        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(20, version);
        mdbf.AddFieldString(21, randdata);

        // The default key must be in place before AddRequest encrypts this request.
        System.arraycopy(CDataEncrypt.DEFAULT_KEY, 0, key, 0, 16);
        key[16] = 0;
        // The return value is not checked, so this method reports 0 even when the request was not
        // queued.
        AddRequest(146, 0, mdbf);

        // Encryption has already happened inside AddRequest, so only traffic after this point,
        // including the connect response decode decrypts, uses the key made from these random
        // bytes.
        CDataEncrypt.GetKeyFromRandData(randdata, 1024, key, 16);
        key[16] = 0;

        return 0;
    }

    /**
     * Second half of the exchange: it replaces the key with one derived from the server's random
     * string in field 21, so every later request and response uses that key.
     */
    private void Response_Connect(byte[] data, int size) {
        MDBF mdbf = new MDBF();
        mdbf.SetPackage(data, 0, size);
        mdbf.GotoFirst();

        String randStr = mdbf.GetFieldValueString(21);
        CDataEncrypt.GetKeyFromRandData(randStr.getBytes(), randStr.length(), key, 16);
        key[16] = 0;
    }

    /**
     * Login request under child type 1. The password field id depends on QLMobile.bHS: field 2
     * when true, field 16 otherwise.
     */
    public int Request_Login(int type, int market, String account, String password) {

        MDBF mdbf = new MDBF();
        mdbf.AddFieldINT(20, type);
        mdbf.AddFieldINT(7, market);
        mdbf.AddFieldString(22, account);
        if (QLMobile.bHS) {
            mdbf.AddFieldString(2, password);
        } else {
            mdbf.AddFieldString(16, password);
        }

        return AddRequest(146, 1, mdbf);
    }

    /**
     * Same as the shorter overload, plus the login type in field 41 and the device's local IP and
     * MAC in fields 43 and 44 when the app can supply them.
     */
    public int Request_Login(int type, int market, String account, String password, int loginType) {

        MDBF mdbf = new MDBF();
        mdbf.AddFieldINT(20, type);
        mdbf.AddFieldINT(7, market);
        mdbf.AddFieldString(22, account);
        mdbf.AddFieldINT(41, loginType);
        if (QLMobile.bHS) {
            mdbf.AddFieldString(2, password);
        } else {
            mdbf.AddFieldString(16, password);
        }
        String tmpStr = null;
        tmpStr = mMyApp.getLocalIpAddress();
        if (tmpStr != null)
            mdbf.AddFieldString(43, tmpStr);
        tmpStr = mMyApp.getLocalMacAddress();
        if (tmpStr != null)
            mdbf.AddFieldString(44, tmpStr);
        return AddRequest(146, 1, mdbf);
    }

    /**
     * The login reply holds two MDBF packages back to back: the account info first, then, after a
     * successful login, the stockholder list.
     */
    private void Response_Login(byte[] data, int size) {
        MDBF dbf_acount = new MDBF();
        // SetPackage returns how many bytes it used; that count is where the stockholder package
        // begins.
        int ret = dbf_acount.SetPackage(data, 0, size);

        mMyApp.m_AccountInfo.SetAccountInfo(dbf_acount);

        // IsLoginSuccessFlag comes from the account package just parsed; values other than 0 and 1
        // leave the login flags unchanged.
        if (mMyApp.m_AccountInfo.IsLoginSuccessFlag == 1) {
            MDBF stockholder = new MDBF();
            stockholder.SetPackage(data, ret, size - ret);
            mMyApp.m_AccountInfo.SetStockHolderInfo(stockholder);
            // HK trading is logged in only once the risk disclosure is accepted (Trade_PopupLogin).
            mMyApp.mTradeLoginFlag = QLMobile.bHS;
            mMyApp.mTradeLoginIsReady = QLMobile.bHS;

        } else if (mMyApp.m_AccountInfo.IsLoginSuccessFlag == 0) {
            // A refused login clears both flags so no screen treats the account as logged in.
            mMyApp.mTradeLoginFlag = false;
            mMyApp.mTradeLoginIsReady = false;

        }
    }

    public int Request_QueryMoney() {
        return 0;
    }

    public int Request_QueryStock(String code, int market) {
        return 0;
    }

    /**
     * Paged query under child type 5: start and num go in fields 11 and 12, and the account and
     * password fields are sent with each query.
     */
    public int Request_QueryEntrust(int start, int num) {
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        // Field 16 carries the login password only when QLMobile.bHS is false, matching the field
        // chosen in Request_Login.
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldINT(11, start);
        mdbf.AddFieldINT(12, num);
        return AddRequest(146, 5, mdbf);
    }

    public int Request_QueryHistoryEntrust(int start, int num, String qsrq, String zzrq) {
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldINT(11, start);
        mdbf.AddFieldINT(12, num);
        // The date range goes in fields 31 (start) and 32 (end), passed through as the caller
        // gives them.
        mdbf.AddFieldString(31, qsrq);
        mdbf.AddFieldString(32, zzrq);
        return AddRequest(146, 6, mdbf);
    }

    public int Request_QueryBargain(int start, int num) {
        return 0;
    }

    public int Request_QueryEntrustList(int start, int num) {
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldINT(11, start);
        mdbf.AddFieldINT(12, num);
        return AddRequest(146, 7, mdbf);
    }

    public int Request_QueryHistoryBargain(int start, int num, String qsrq, String zzrq) {
        return 0;
    }

    public int Request_QueryHoldStock(int start, int num) {
        return 0;
    }

    public int Request_QueryCapital(int start, int num) {
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldINT(11, start);
        mdbf.AddFieldINT(12, num);
        return AddRequest(146, 8, mdbf);
    }

    public int Request_QueryHistoryCapital(int start, int num, String qsrq, String zzrq) {
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldINT(11, start);
        mdbf.AddFieldINT(12, num);
        mdbf.AddFieldString(31, qsrq);
        mdbf.AddFieldString(32, zzrq);
        return AddRequest(146, 9, mdbf);
    }

    public int Request_QueryMaxNum(String gdzh, int market, String zqdm, String wtjg, int mmlb, int hbdm,
            int jypb) {
        return 0;
    }

    public int Request_QueryMList(int start, int num, String qsrq, String zzrq) {
        return 0;
    }

    public int Request_QueryMList(String qsrq, String zzrq) {
        return 0;
    }

    public int Request_QuerySList(int start, int num, String qsrq, String zzrq) {
        return 0;
    }

    public int Request_QuerySList(String qsrq, String zzrq) {
        return 0;
    }

    public int Request_Entrust(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb) {
        return 0;
    }

    public int Request_Entrust_HK(int mmlb, String zqdm, String wtjg, int wtsl, int market, int jypb) {
        return 0;
    }

    public int Request_DisEntrust(String gdzh, String wtbh, String wtrq, String zqdm, int market,
            int mmlb, int wtsl, String wtjg, int jypb) {
        return 0;
    }

    /**
     * Sends the account, stockholder account (field 5), market (7), security code (8) and new
     * price text (20) under child type 29. The reply is one of the child types that decode posts
     * with a null payload.
     */
    public int Request_ResetPrice(String gdzh, int market, String zqdm, String cbj) {
        // 更改卖出价;
        MDBF mdbf = new MDBF();
        mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);// 资金账号
        mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);// 交易密码
        if (!QLMobile.bHS) {
            mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        }
        mdbf.AddFieldString(5, gdzh);
        mdbf.AddFieldINT(7, market);
        mdbf.AddFieldString(8, zqdm);// 证券代码
        mdbf.AddFieldString(20, cbj);
        // Like the other requests, the result is AddRequest's queued byte count or -1.
        return AddRequest(146, 29, mdbf);
    }

    public int Request_ChangeEntrust(String wtbh, String zqdm, String wtjg, int wtsl, int mmlb) {
        return 0;
    }

    public int Request_ChangePsw(String oldPwd, String newPwd, int pwdType) {
        return 0;
    }

    public int Request_ChangePsw(String ydlmm, String xdlmm, String yjymm, String xjymm) {
        return 0;
    }

    public int Request_YZZZ_QueryBankAccount(String yhbm) {
        return 0;
    }

    public int Request_YZZZ_Transfer(String yhbm, String yhzh, int hbdm, String fsje, int zzfx, String zjmm, String yhmm) {
        return 0;
    }

    public int Request_YZZZ_ChangeBankPsw(String yhbm, String yhzh, String yhmm, String xyhmm) {
        return 0;
    }

    public int Request_YZZZ_QueryBankMoney(String yhbm, String yhzh, int hbdm, String yhmm, String zjmm) {
        return 0;
    }

    public int Request_YZZZ_QueryTransfer(String lsh) {
        return 0;
    }

    public int Request_QueryExpense() {
        return 0;
    }

    public int Request103(int mmlb, String code, int srartPos, int requestNum) {
        return 0;
    }

    public int Request102(String gdzh, String wtbh, String code, int cxsc, int srartPos, int requestNum) {
        return 0;
    }

    public int Request100(String gdzh, int jysc, String code, int wtsl, String wtjg, int mmlb, String sbyyxh,
            String sbdfxwh) {
        return 0;
    }

    public int Request101(String gdzh, int jysc, String wtbh) {
        return 0;
    }

    public int Request_QueryBargainMerge(int start, int num, String qsrq, String zzrq) {
        return 0;
    }

}
