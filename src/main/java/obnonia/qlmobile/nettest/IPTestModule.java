/*
 * Holds the server lists for three types (HQ, QS and trade) and loads them in init. Saved results
 * in server.ini come first; otherwise config files are read, and a list that came from config is
 * marked for testing. startTest hands a list by reference to an IPConnectTest, so the times it
 * writes into each ServerAddr are visible here. When the finished message reaches mHandler,
 * saveTestResult sorts that list and writes it back under a section named from the type. init must
 * run first, because saving uses mContext.
 */
package obnonia.qlmobile.nettest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.MyLog;
import obnonia.qlmobile.tools.STD;

public class IPTestModule {

	public static final int SERVER_HQ = 0x01; // 行情服务器
	public static final int SERVER_QS = 0x02; // 行情服务器(isQL为false时)
	public static final int SERVER_INFO = 0x03; // 资讯服务器(不做读取和保存)
    public static final int SERVER_TRADE = 0x04; // 交易服务器

	public  static final String IPTEST_FILE = "server.ini";

    /**
     * Stored as each section's "date" entry, but only when positive.
     */
    public static int mConfigDateHQ = 0;
    public static int mConfigDateTRADE = 0;
    /**
     * Set when a list had to come from a config file; startTestAll tests that list once and then
     * clears the flag.
     */
    public static boolean bNeedTestHQ = false;
    public static boolean bNeedTestTRADE = false;

	private Context mContext;

	private static IPTestModule instance = null;

	public ArrayList<ServerAddr> mHqServerList;
	public ArrayList<ServerAddr> mQsServerList;
	public ArrayList<ServerAddr> mTradeServerList;

	public static synchronized IPTestModule getInstance() {
		if (instance == null) {
			instance = new IPTestModule();
		}

		return instance;
	}

	public IPTestModule() {
        mHqServerList = new ArrayList<ServerAddr>();
        mQsServerList = new ArrayList<ServerAddr>();
        mTradeServerList = new ArrayList<ServerAddr>();
	}

	public void init(Context context) {
		mContext = context;

        // isFileExist checks the app's files directory for a regular file of this name.
        String filePath = mContext.getFilesDir() + "/" + IPTEST_FILE;
		boolean bFileExist = isFileExist(filePath);
		if (bFileExist) {
            MIniFile iniFile = new MIniFile();
            iniFile.setFilePath(mContext, IPTestModule.IPTEST_FILE);
            // Reads keys addr1 to addr10 in each section. Missing keys give an empty string and
            // are skipped, so gaps are allowed.
            for (int i = 0; i < 10; i++) {
                String section;
                String key = "addr" + (i + 1);
                String addr;

                // Entries use the address:port|name|permission|time form that saveTestResult
                // writes. A malformed number makes parseInt or parseLong throw
                // NumberFormatException.
                section = "server" + IPTestModule.SERVER_HQ;
                addr = iniFile.ReadString(section, key, "");
                if (addr.length() > 0) {
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    String temp = STD.GetValue(addr, 2, ':');
                    server.port = Integer.parseInt(STD.GetValue(temp, 1, '|'));
                    server.name = STD.GetValue(temp, 2, '|');
                    server.permission = Integer.parseInt(STD.GetValue(temp, 3, '|'));
                    server.time = Long.parseLong(STD.GetValue(temp, 4, '|'));
                    mHqServerList.add(server);
                }

                section = "server" + IPTestModule.SERVER_QS;
                addr = iniFile.ReadString(section, key, "");
                if (addr.length() > 0) {
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    String temp = STD.GetValue(addr, 2, ':');
                    server.port = Integer.parseInt(STD.GetValue(temp, 1, '|'));
                    server.name = STD.GetValue(temp, 2, '|');
                    server.permission = Integer.parseInt(STD.GetValue(temp, 3, '|'));
                    server.time = Long.parseLong(STD.GetValue(temp, 4, '|'));
                    mQsServerList.add(server);
                }

                section = "server" + IPTestModule.SERVER_TRADE;
                addr = iniFile.ReadString(section, key, "");
                if (addr.length() > 0) {
                    Log.d("IPConnect", "init Trade Server : " + addr);
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    String temp = STD.GetValue(addr, 2, ':');
                    server.port = Integer.parseInt(STD.GetValue(temp, 1, '|'));
                    server.name = STD.GetValue(temp, 2, '|');
                    server.permission = Integer.parseInt(STD.GetValue(temp, 3, '|'));
                    server.time = Long.parseLong(STD.GetValue(temp, 4, '|'));
                    mTradeServerList.add(server);
                }
			}
        }
        // Config entries hold only host:port, so name, permission and time keep the ServerAddr
        // defaults.
        if (mHqServerList.size() == 0) {
            MIniFile iniFile = new MIniFile(context, "qlmobile.cfg");
            for (int i = 0; i < 10; i++) {
                String section;
                String key = "addr" + (i + 1);
                String addr;

                section = "server";
                addr = iniFile.ReadString(section, key, "");
                if (addr.length() > 0) {
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    server.port = Integer.parseInt(STD.GetValue(addr, 2, ':'));
                    mHqServerList.add(server);
                }
            }
            bNeedTestHQ = true;
        }
        if (mTradeServerList.size() == 0) {
            MIniFile t_iniFile = new MIniFile(context, "trade.cfg");
            for (int i = 0; i < 10; i++) {
                String section;
                String key = "addr" + (i + 1);
                String addr;

                section = "server";
                addr = t_iniFile.ReadString(section, key, "");
                if (addr.length() > 0) {
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    server.port = Integer.parseInt(STD.GetValue(addr, 2, ':'));
                    mTradeServerList.add(server);
                }
            }
            bNeedTestTRADE = true;
        }
        // Until a trial login's test has saved [server2], the QS list comes from the cfg.
        if (mQsServerList.size() == 0) {
            MIniFile iniFile = new MIniFile(context, "qlmobile.cfg");
            for (int i = 0; i < 10; i++) {
                String addr = iniFile.ReadString("qs_server", "addr" + (i + 1), "");
                if (addr.length() > 0) {
                    ServerAddr server = new ServerAddr();
                    server.address = STD.GetValue(addr, 1, ':');
                    server.port = Integer.parseInt(STD.GetValue(addr, 2, ':'));
                    mQsServerList.add(server);
                }
            }
        }
	}

	// 返回0表示加入成功，-1表示地址已存在
	public int addAddress(int type, String addr) {
		// Expects address:port|name|permission, with no time part.
		ServerAddr server = new ServerAddr();
		server.address = STD.GetValue(addr, 1, ':');
		String temp = STD.GetValue(addr, 2, ':');
		server.port = Integer.parseInt(STD.GetValue(temp, 1, '|'));
		server.name = STD.GetValue(temp, 2, '|');
		server.permission = Integer.parseInt(STD.GetValue(temp, 3, '|'));

		ArrayList<ServerAddr> ipList = getAddrList(type);

		// If the same host and port is already listed, isAddressExist updates its name and
		// permission in place and -1 is returned.
		if (isAddressExist(server, ipList)) {
			return -1;
		} else {
			ipList.add(server);
		}

		return 0;
	}

	/**
	 * isQL picks the HQ or QS list. The HQ and trade tests each run on their own worker thread, so
	 * they proceed at the same time.
	 */
	public void startTestAll(boolean isQL) {
        int hqType = SERVER_HQ;
		if (!isQL)
			hqType = SERVER_QS;


        if (bNeedTestHQ) {
            MyLog.getInstance().d("IPTest", "---------- start test hq ----------" + hqType);
            startTest(hqType);
            bNeedTestHQ = false;
        }

        if (bNeedTestTRADE) {
            MyLog.getInstance().d("IPTest", "---------- start test trade ----------");
            startTest(SERVER_TRADE);
            bNeedTestTRADE = false;
        }
    }

	public void startTest(int type) {
		ArrayList<ServerAddr> ipList = getAddrList(type);

		// An empty list starts nothing, so no finished message comes and nothing is saved.
		if (ipList.size() < 1) {
			return;
		}

		IPConnectTest IPTest = new IPConnectTest(type, ipList, mHandler);
		IPTest.connectTest();
	}

	/**
	 * A Handler created without a Looper binds to the thread that builds this instance, so
	 * saveTestResult runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IPConnectTest.MSG_IPTEST_FINISHED:
					saveTestResult(msg.arg1);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void saveTestResult(int type) {
		ArrayList<ServerAddr> ipList = getAddrList(type);
		// 排序
		sortListByTime(ipList);

		// The section name comes from the type; for example, trade results go to "server4".
		String section = "server" + type;
        String result;
        if (type == SERVER_TRADE) result = "trade ";
        else result = "hq ";

		MyLog.getInstance().i("TestResult", "====================================");
		MIniFile saveIni = new MIniFile();
		saveIni.setFilePath(mContext, IPTestModule.IPTEST_FILE);

		if ((type == SERVER_HQ || type == SERVER_QS) && mConfigDateHQ > 0)
			saveIni.WriteInt(section, "date", mConfigDateHQ);
        else if (type == SERVER_TRADE && mConfigDateTRADE > 0)
            saveIni.WriteInt(section, "date", mConfigDateTRADE);

		ServerAddr addr;
		int date = getCurrentDate();

		// Entries are renumbered addr1 to addrN in sorted order, and each gets today's date.
		for (int i = 0; i < ipList.size(); i++) {
			addr = ipList.get(i);
			addr.lastDate = date;
			saveIni.WriteString(section, "addr" + (i + 1), addr.address + ":" + addr.port + "|" + addr.name + "|" + addr.permission + "|" + addr.time);

			Log.e("IPConnect",addr.address + ":" + addr.port + " -- time = " + addr.time);
			MyLog.getInstance().i("TestResult", result + (i + 1) + " -- " + addr.address + ":" + addr.port + " -- time = " + addr.time);
		}

		// The testdate is stored as yyyyMMdd, and Write persists every change made above.
		saveIni.WriteInt(section, "testdate", date);
		saveIni.Write();
		MyLog.getInstance().i("TestResult", "====================================");
        MyLog.getInstance().d("IPTest", "---------- finished test " + result + "----------");
	}

	/**
	 * Returns null for SERVER_INFO or any other type.
	 */
	private ArrayList<ServerAddr> getAddrList(int type) {
		ArrayList<ServerAddr> list = null;
		switch (type) {
			case SERVER_HQ:
				list = mHqServerList;
				break;
			case SERVER_QS:
				list = mQsServerList;
				break;
            case SERVER_TRADE:
                list = mTradeServerList;
                break;
			default:
				break;
		}
		return list;
	}

	/**
	 * Entries with permission 1 come before those with 0; otherwise time ascends. For example, A
	 * (permission 1, time 500) comes before B (permission 0, time 40). Other permission values
	 * fall through to the time comparison.
	 */
	public class Mycomparator implements java.util.Comparator<ServerAddr> {
		@Override
		public int compare(ServerAddr p1, ServerAddr p2) {
			if (p1.permission == 1 && p2.permission == 0) {
				return -1;
			} else if (p1.permission == 0 && p2.permission == 1) {
				return 1;
			} else {
                if (p1.time < p2.time) {
                    return -1;
                } 
                else if (p1.time > p2.time) {
                    return 1;
                }
				return 0;
			}
		}
	}

	public void sortListByTime(ArrayList<ServerAddr> list) {
		Mycomparator comp = new Mycomparator();
		// Collections.sort is stable, so entries that compare equal keep their relative order.
		Collections.sort(list, comp);
	}

	private boolean isAddressExist(ServerAddr addr, ArrayList<ServerAddr> addrList) {
		for (int i = 0; i < addrList.size(); i++) {
			ServerAddr temp = addrList.get(i);
			// A match needs exactly the same address string and port.
			if (addr.address.compareTo(temp.address) == 0 && addr.port == temp.port) {
				temp.name = addr.name;
				temp.permission = addr.permission;
				return true;
			}
		}

		return false;
	}

	// 返回yyyyMMdd格式的日期
	private int getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		// year*10000 + month*100 + day packs the date into yyyyMMdd digits.
		int iCurDate = year * 10000 + month * 100 + day;

		return iCurDate;
	}

	public static boolean isFileExist(String filePath) {
		if (filePath == null)
			return false;
		File file = new File(filePath);
		// Returns false for directories as well as for missing paths.
		return file.isFile();
	}
}
