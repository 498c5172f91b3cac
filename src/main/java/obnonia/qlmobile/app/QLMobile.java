/*
 * Holds the application-wide state that activities and network classes read and change directly:
 * login and trade flags, cached market data lists, the user's watchlist, indicator parameters and
 * per-function trade list layouts. onCreate builds this state in a fixed order: screen metrics,
 * helper objects, login data from qlmobile.cfg, ranking slots and index lists, trade.cfg,
 * speed-test server lists, the watchlist and indicator parameters, and last the three network
 * objects. Server addresses are kept as strings in three lists (quote, info, trade), each with its
 * own cursor. The address methods and the stock dictionary lookup are synchronized; the other
 * fields and methods are not.
 */
package obnonia.qlmobile.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalZhubiDetailData;
import obnonia.qlmobile.model.SanBan;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.nettest.IPTestModule;
import obnonia.qlmobile.nettest.ServerAddr;
import obnonia.qlmobile.tablet.csco.R;
import obnonia.qlmobile.tools.FileService;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.HK_Trade_Request;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.trade.data.TradeFeeCal;
import obnonia.qlmobile.trade.data.Trade_Request;
import obnonia.qlmobile.trade.fund.FundTradeActivity;
import obnonia.qlmobile.trade.ui.TradeActivity;
import obnonia.qlmobile.trade.ui.TradeLoginActivity;
import obnonia.qlmobile.trade.ui.TradeSettingActivity;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.HomePageActivity2;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.view.IndexMarqueeView;
import obnonia.qlmobile.view.PopupSearch;
import obnonia.qlmobile.view.SearchAdapter;

/**
 * 应用程序对象：全局数据、网络连接、服务器地址、自选股及交易配置
 */
public class QLMobile extends Application {

	// 三板买卖类别
	public static final int BSType_All = 0;
	public static final int BSType_YXBuy = 3;
	public static final int BSType_YXSell = 4;
	public static final int BSType_DJBuy = 5;
	public static final int BSType_DJSell = 6;
	public static final int BSType_BuyConfirm = 7;
	public static final int BSType_SellConfirm = 8;

	/**
	 * AddtoMyStock enforces this cap by returning 2, and showToast quotes it; readMyStock loads
	 * every well-formed saved line without checking the count.
	 */
	public static final int MAX_MYSTOCK = 50;
	/**
	 * Written whole by SaveMyStockData and parsed by readMyStock during onCreate, one
	 * "market,zqlb,code,name" line per stock.
	 */
	private static final String MYSTOCK_FILE = "mystock.dat";

	public static String[] address = {"", "", "", "", "", "", ""};
	/**
	 * Read once in onCreate before mTradeNet is built, so changing it later does not swap the
	 * trade request object.
	 */
	public static boolean bHS = true;		// true: 沪深交易, false: 港股交易 (trade.cfg [main] hs)
	public static boolean hasTrade = false;
	public static int pageId = 0;
	public static int whichPage = 0;
	public static int sortHK = 3;

	// 技术指标参数
	public static int[] userKLINE = {5, 10, 20, 30, 60, 120};
	/**
	 * userParams lists these nine arrays in a fixed order, so saved prefs key p0 maps to
	 * userKLINE, p1 to this MACD array, and so on up to p8 for userWR; reordering that list
	 * misreads values saved earlier.
	 */
	public static int[] userMACD = {12, 26, 9};
	public static int[] userKDJ = {9, 3, 3};
	public static int[] userRSI = {6, 12, 24};
	public static int[] userBIAS = {6, 12, 24};
	public static int[] userCCI = {14};
	public static int[] userBOLL = {20};
	public static int[] userASI = {6};
	public static int[] userWR = {10, 6};

	// 行情登录
	public boolean mLoginFlag = false;
	/**
	 * Passed to getAddress in onCreate: true takes the speed-tested quote server list, false the
	 * broker quote server list.
	 */
	public boolean isQL = true;
	public boolean isReLogin = false;
	public boolean isReLogin_for_ServicePage = false;
	public boolean isSchedule = true;
	public boolean isZXFirstInit = true;
	public boolean mSelfChanged = false;
	public String mPhoneNum = "";
	public String mPassWord = "";
	public String passport = "";
	public String mNewestVersion = "";
	public String mUpdateURL = "";
	public String mUpdateMSG = "";
	public String mF10Addr = "";
	public String fundCode = "";
	/**
	 * Created in onCreate with the version string resource, the device id, and qsdm and product
	 * from the [login] section of qlmobile.cfg.
	 */
	public PublicData.LoginData mLoginData;
	/**
	 * This and the next three rights are set together by SetRights from the login reply.
	 */
	public int m_hkrights;
	public int m_l2rights_sh;
	public int m_l2rights_sz;
	public int m_goldeye_rights;
	public int mDic_Market;
	public int mSortNum;
	public int period = 900000;
	public long time;

	// 交易
	public boolean mTradeLoginFlag = false;
	public boolean mTradeLoginIsReady = false;
	public boolean mTradeBacktoLogin = false;
	public boolean mTradeNotRequestFlag = false;
	public boolean mTradeNeedPasswordConfirm = true;
	public boolean mTradePasswordFirstPopup = false;
	public int mTradeLockTimeout = 5;		// 分钟
	public int mItemCount;
	public String mTradeVersion = "";
	public String mTradeUser = "";
	public String mTradePassword = "";
	public SharedPreferences mSP;
	public AccountInfo m_AccountInfo;
	public TradeFeeCal mTestFee;
	public ArrayList<tagLocalStockData> mTradeStockList = new ArrayList<tagLocalStockData>();
	public Map<String, String> mDetailDatas = new HashMap<String, String>();
	public CharSequence[] mDetailTag = new CharSequence[0];

	// 交易列表配置 (initConfig)
	public CharSequence[] trade_cfg_heads = new CharSequence[0];
	/**
	 * initConfig trims names and ids to the shorter of the two lists, so names[i] labels field
	 * ids[i].
	 */
	public CharSequence[] trade_cfg_names = new CharSequence[0];
	public int[] trade_cfg_ids = new int[0];
	/**
	 * Flat list of every field id in the layout, in column order; trade_cfg_array_ColItems_layout
	 * keeps the same ids grouped by column.
	 */
	public ArrayList<Integer> trade_cfg_array_ColItems = new ArrayList<Integer>();
	public ArrayList<ArrayList<Integer>> trade_cfg_array_ColItems_layout = new ArrayList<ArrayList<Integer>>();
	/**
	 * Rebuilt as a new map on every initConfig call, so a reference taken before the call keeps
	 * the previous function's names.
	 */
	public HashMap<Integer, String> trade_cfg_table_IdName = new HashMap<Integer, String>();
	public boolean trade_cfg_noDetail = false;

	// 网络
	public global_net_class mNetClass;		// 行情
	public global_net_class mInfoClass;		// 资讯
	/**
	 * Set in onCreate to an SH or HK request object depending on bHS.
	 */
	public Trade_Request mTradeNet;			// 交易

	public FileService mFileService;
	public SearchAdapter<PublicData.DIC_STOCKINFO> mSearchAdapter;
	public PopupSearch popupSearch;
	public DisplayMetrics mScreenSize;
	public int mViewWidth;
	public tagLocalStockData mCurrStockData_bak = new tagLocalStockData();
	public ArrayList<tagLocalStockData> mMarqueeIndexList = new ArrayList<tagLocalStockData>();
	/**
	 * Each of the nine slots is created and given its ranking type in onCreate.
	 */
	public PublicData.ZHPMData[] mZHPMData = new PublicData.ZHPMData[9];

	// 界面
	public MainTabHost mTabHost;
	public BaseActivity mBaseActivity;
	public IndexMarqueeView mIndexMarquee;
	public HomePageActivity2 mHomePageActivity;
	public TradeActivity mTradeActivity;
	public FundTradeActivity mFundTradeActivity;
	public TradeLoginActivity mTradeLoginActivity;
	public TradeSettingActivity mTradeSettingActivity;
	public TradeSettingPreference mTradeSettingPreference;
	public SH_TradeKeepActivity mSH_TradeKeepActivity;
	public SH_TradeBuySellActivity mSH_TradeBuySellActivity;
	public SH_TradeQueryActivity mSH_TradeQueryActivity;
	public SH_TradeTransferActivity mSH_TradeTransferActivity;
	public HK_TradeKeepActivity mHK_TradeKeepActivity;
	public HK_TradeBuySellActivity mHK_TradeBuySellActivity;
	public HK_TradeQueryActivity mHK_TradeQueryActivity;

	// 服务器地址 host:port|name|permission
	private ArrayList<String> mAddrList = new ArrayList<String>();
	private ArrayList<String> mAddrList_ZX = new ArrayList<String>();
	private ArrayList<String> mAddrList_Trade = new ArrayList<String>();
	/**
	 * Each cursor starts at 0, is advanced by its getNextAddr method and is set back to 0 by its
	 * resetAddr or resetAddrNum method.
	 */
	private int mAddrIndex, mAddrIndex_ZX, mAddrIndex_Trade;

	// 行情数据
	private HashMap<Integer, PublicData.STOCK_DIC> mStockDics = new HashMap<Integer, PublicData.STOCK_DIC>();
	private tagLocalStockData mCurrStockData = new tagLocalStockData();
	private ArrayList<tagLocalStockData> mMyStockList = new ArrayList<tagLocalStockData>();
	private ArrayList<tagLocalStockData> mIndexDataList = new ArrayList<tagLocalStockData>();
	private ArrayList<tagLocalStockData> mScrollStockList = new ArrayList<tagLocalStockData>();
	private ArrayList<tagLocalStockData> mStockDataList = new ArrayList<tagLocalStockData>();
	private ArrayList<PublicData.STOCKINFO> mSearchList = new ArrayList<PublicData.STOCKINFO>();
	private ArrayList<tagLocalDealData> mDealData = new ArrayList<tagLocalDealData>();
	/**
	 * resetZhubiData replaces this object instead of clearing it, so a reference fetched earlier
	 * keeps the old data.
	 */
	private tagLocalZhubiDetailData mZhubiData = new tagLocalZhubiDetailData();
	private ArrayList<tagLocalKLineData> mKLineData = new ArrayList<tagLocalKLineData>();
	private ArrayList<PublicData.RADARINFO> mRadarList = new ArrayList<PublicData.RADARINFO>();
	private PublicData.RADARCONTENT mRadarContent = new PublicData.RADARCONTENT();
	private ArrayList<PublicData.NEWSTYPEINFO> mNewsTypeList = new ArrayList<PublicData.NEWSTYPEINFO>();
	private ArrayList<PublicData.NEWSMULINFO> mNewsMulList = new ArrayList<PublicData.NEWSMULINFO>();
	private ArrayList<PublicData.NEWTITLE> mNewsTitleList = new ArrayList<PublicData.NEWTITLE>();
	private PublicData.NEWSCONTENT mNewsContent = new PublicData.NEWSCONTENT();
	private ArrayList<PublicData.F10TITLE> mF10TitleList = new ArrayList<PublicData.F10TITLE>();
	private PublicData.F10CONTENT mF10Content = new PublicData.F10CONTENT();
	private ArrayList<SanBan> mSanBanList = new ArrayList<SanBan>();
	private ArrayList<SanBan> mSanBanWTCXList = new ArrayList<SanBan>();

	private MIniFile mTradeCfg;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so mScreenSize and mViewWidth are set before any activity starts.
		getScreenSize();

		mFileService = new FileService(this);
		mSearchAdapter = new SearchAdapter<PublicData.DIC_STOCKINFO>(this);
		m_AccountInfo = new AccountInfo();
		mTestFee = new TradeFeeCal();

		MIniFile cfg = new MIniFile(this, "qlmobile.cfg");
		mLoginData = new PublicData.LoginData();
		mLoginData.version = getResources().getString(R.string.version);
		// ANDROID_ID can be null, so the device id falls back to an empty string.
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mLoginData.deviceid = id == null ? "" : id;
		mLoginData.qsdm = cfg.ReadInt("login", "qsdm", 0);
		mLoginData.product = cfg.ReadInt("login", "product", 0);

		// 综合排名：涨幅、跌幅、5分钟涨幅、5分钟跌幅、委比前、委比后、振幅、量比、成交额
		byte[] types = {1, (byte) (1 | 0x80), 22, (byte) (22 | 0x80), 20, (byte) (20 | 0x80), 18, 19, 7};
		// Each pair of codes shares a base type and the second sets the high bit; slot i gets
		// types[i], so the slots follow the order listed above.
		for (int i = 0; i < 9; i++) {
			mZHPMData[i] = new PublicData.ZHPMData();
			mZHPMData[i].type = types[i];
		}
		addIndex(mMarqueeIndexList, 1, "000001", "上证指数");
		addIndex(mMarqueeIndexList, 2, "399001", "深证成指");
		addIndex(mMarqueeIndexList, 3, "999999", "恒生指数");
		// addIndex builds new objects here, so mIndexDataList holds separate copies of the three
		// marquee indices and updating one list leaves the other unchanged.
		for (int i = 0; i < mMarqueeIndexList.size(); i++) {
			tagLocalStockData s = mMarqueeIndexList.get(i);
			addIndex(mIndexDataList, s.market, s.code, s.name);
		}

		// Kept open in mTradeCfg because initConfig reads its sections later.
		mTradeCfg = new MIniFile(this, "trade.cfg");
		// A missing key reads as 1, so the default is Shanghai/Shenzhen trading.
		bHS = mTradeCfg.ReadInt("main", "hs", 1) != 0;

		// 测速模块的Handler须在主线程创建
		IPTestModule.getInstance().init(this);
		// Trade addresses are appended through addTo, which skips duplicates; the list is not
		// cleared first.
		ArrayList<ServerAddr> list = IPTestModule.getInstance().mTradeServerList;
		for (int i = 0; i < list.size(); i++) {
			addAddress_Trade(toAddr(list.get(i)));
		}
		// Builds the quote address list; it must run after IPTestModule.init so the server lists
		// it reads are filled.
		getAddress(isQL);

		// Needs mFileService, created above.
		readMyStock();
		readUserParams();

		// The network objects are built last; setMainHandler, setInfoHandler and setTradeHandler
		// dereference them, so they can be called only after onCreate.
		mNetClass = new global_net_class(this);
		mInfoClass = new global_net_class(this);
		// Marks the second connection as the non-main info service, leaving mNetClass as the main
		// quote connection.
		mInfoClass.mMainFlag = false;
		mInfoClass.netFlag = global_net_class.SERVICE_ZX;
		mTradeNet = bHS ? new SH_Trade_Request(this) : new HK_Trade_Request(this);
	}

	private void addIndex(ArrayList<tagLocalStockData> list, int market, String code, String name) {
		tagLocalStockData s = new tagLocalStockData();
		// The market number is narrowed to a byte; zqlb 1 is stored for every index added this
		// way.
		s.market = (byte) market;
		s.zqlb = 1;
		s.code = code;
		s.name = name;
		list.add(s);
	}

	private String toAddr(ServerAddr s) {
		// addTo compares these whole strings, so two entries that differ only in name or
		// permission are both kept.
		return s.address + ":" + s.port + "|" + s.name + "|" + s.permission;
	}

	public void getScreenSize() {
		mScreenSize = getResources().getDisplayMetrics();
		// Full display width in pixels taken from the resource display metrics, not the width of
		// any laid-out view.
		mViewWidth = mScreenSize.widthPixels;
	}

	public void setMainHandler(Handler handler) {
		mNetClass.setMainHandler(handler);
	}

	public void setInfoHandler(Handler handler) {
		mInfoClass.setMainHandler(handler);
	}

	public void setTradeHandler(Handler handler) {
		mTradeNet.setMainHandler(handler);
	}

	/////////////////////////// 服务器地址 ///////////////////////////
	private static void addTo(ArrayList<String> list, String addr) {
		// Deduplicates by string equality with a linear scan.
		if (!list.contains(addr)) {
			list.add(addr);
		}
	}

	private static String at(ArrayList<String> list, int index) {
		// Any index at or past the end gives an empty string, which callers of the getCur and
		// getNext methods receive instead of an exception.
		return index < list.size() ? list.get(index) : "";
	}

	public synchronized void addAddress(String addr) { addTo(mAddrList, addr); }
	public synchronized void addAddress_ZX(String addr) { addTo(mAddrList_ZX, addr); }
	public synchronized void addAddress_Trade(String addr) { addTo(mAddrList_Trade, addr); }

	/**
	 * The resetAddrNum methods empty the list and rewind its cursor; the resetAddr methods below
	 * only rewind the cursor and keep the addresses.
	 */
	public synchronized void resetAddrNum() { mAddrList.clear(); mAddrIndex = 0; }
	public synchronized void resetAddrNum_ZX() { mAddrList_ZX.clear(); mAddrIndex_ZX = 0; }
	public synchronized void resetAddrNum_Trade() { mAddrList_Trade.clear(); mAddrIndex_Trade = 0; }

	public synchronized void resetAddr() { mAddrIndex = 0; }
	public synchronized void resetAddr_ZX() { mAddrIndex_ZX = 0; }
	public synchronized void resetAddr_Trade() { mAddrIndex_Trade = 0; }

	public synchronized String getCurAddr() { return at(mAddrList, mAddrIndex); }
	public synchronized String getCurAddr_ZX() { return at(mAddrList_ZX, mAddrIndex_ZX); }
	public synchronized String getCurAddr_Trade() { return at(mAddrList_Trade, mAddrIndex_Trade); }

	// 不回绕：越过末尾返回""
	public synchronized String getNextAddr() { return at(mAddrList, ++mAddrIndex); }
	/**
	 * With two entries, getCurAddr gives entry 0, the first getNextAddr gives entry 1 and the
	 * second gives ""; the cursor keeps rising on further calls until a reset.
	 */
	public synchronized String getNextAddr_ZX() { return at(mAddrList_ZX, ++mAddrIndex_ZX); }
	public synchronized String getNextAddr_Trade() { return at(mAddrList_Trade, ++mAddrIndex_Trade); }

	/**
	 * Together with getAddrCount_Trade, callers can tell whether the trade cursor has moved past
	 * the last address (index >= count).
	 */
	public synchronized int getCurAddrIndex_Trade() { return mAddrIndex_Trade; }
	public synchronized int getAddrCount_Trade() { return mAddrList_Trade.size(); }

	/**
	 * 按测速结果重建行情地址：平台用户取行情服务器，券商用户取券商行情服务器
	 */
	public synchronized void getAddress(boolean isQL) {
		IPTestModule ipTest = IPTestModule.getInstance();
		ArrayList<ServerAddr> list = isQL ? ipTest.mHqServerList : ipTest.mQsServerList;
		// The list is emptied first, so addresses from the other server list or an earlier speed
		// test do not remain.
		mAddrList.clear();
		for (int i = 0; i < list.size(); i++) {
			addTo(mAddrList, toAddr(list.get(i)));
		}
		// Rewinds the cursor so the next getCurAddr returns the first rebuilt address.
		resetAddr();
	}

	/**
	 * 登录应答字段35，格式 "hk=N,l2sh=N,l2sz=N,goldeye=N,"
	 */
	public void SetRights(String rights) {
		// Each right is looked up by its own key, with '=' between key and value and ',' after
		// each pair.
		m_hkrights = STD.GetParaInt(rights, "hk", '=', ',');
		m_l2rights_sh = STD.GetParaInt(rights, "l2sh", '=', ',');
		m_l2rights_sz = STD.GetParaInt(rights, "l2sz", '=', ',');
		m_goldeye_rights = STD.GetParaInt(rights, "goldeye", '=', ',');
	}

	/////////////////////////// 行情数据 ///////////////////////////
	public synchronized PublicData.STOCK_DIC getStockDicByMarket(int market) {
		// An unknown market gets an empty dictionary that is cached and returned on later calls,
		// so callers never get null from here.
		PublicData.STOCK_DIC dic = mStockDics.get(market);
		if (dic == null) {
			dic = new PublicData.STOCK_DIC();
			dic.market = (byte) market;
			mStockDics.put(market, dic);
		}
		return dic;
	}

	public PublicData.DIC_STOCKINFO getStockInDic(byte market, String code) {
		// Goes through getStockDicByMarket, so looking up a code in a new market also creates and
		// caches that market's empty dictionary.
		return getStockDicByMarket(market).getStock(code);
	}

	public tagLocalStockData getCurrStockData() { return mCurrStockData; }
	public ArrayList<PublicData.STOCKINFO> getSearchList() { return mSearchList; }
	public ArrayList<tagLocalStockData> getIndexDataList() { return mIndexDataList; }
	public ArrayList<tagLocalStockData> getScrollStockList() { return mScrollStockList; }
	public ArrayList<tagLocalStockData> getStockDataList() { return mStockDataList; }
	public ArrayList<tagLocalDealData> getDealData() { return mDealData; }
	/**
	 * The deal list is cleared in place, so references already fetched see it emptied, unlike
	 * resetZhubiData which swaps in a new object.
	 */
	public void resetDealData() { mDealData.clear(); }
	public tagLocalZhubiDetailData getZhubiData() { return mZhubiData; }
	public void resetZhubiData() { mZhubiData = new tagLocalZhubiDetailData(); }
	public ArrayList<tagLocalKLineData> getKLineData() { return mKLineData; }
	/**
	 * ArrayList.get throws for an index outside 0..getKLineNum()-1.
	 */
	public tagLocalKLineData getKLineData(int index) { return mKLineData.get(index); }
	public int getKLineNum() { return mKLineData.size(); }
	public ArrayList<PublicData.RADARINFO> getRadarList() { return mRadarList; }
	public PublicData.RADARCONTENT getRadarContent() { return mRadarContent; }
	public ArrayList<PublicData.NEWSTYPEINFO> getNewsTypeList() { return mNewsTypeList; }
	public ArrayList<PublicData.NEWSMULINFO> getNewsMulList() { return mNewsMulList; }
	public ArrayList<PublicData.NEWTITLE> getNewsTitleList() { return mNewsTitleList; }
	public PublicData.NEWSCONTENT getNewsContent() { return mNewsContent; }
	public ArrayList<PublicData.F10TITLE> getF10TitleList() { return mF10TitleList; }
	public PublicData.F10CONTENT getF10Content() { return mF10Content; }
	public ArrayList<SanBan> getSanBanList() { return mSanBanList; }
	public ArrayList<SanBan> getSanBanWTCXList() { return mSanBanWTCXList; }

	/////////////////////////// 自选股 ///////////////////////////
	public ArrayList<tagLocalStockData> getMyStockList() { return mMyStockList; }
	/**
	 * Returns the same list as getMyStockList, not a copy.
	 */
	public ArrayList<tagLocalStockData> getPreferenceStockList() { return mMyStockList; }
	public tagLocalStockData getMyStock(int index) { return mMyStockList.get(index); }

	/**
	 * @return 0 加入成功, 1 已存在, 2 已满
	 */
	public int AddtoMyStock(PublicData.STOCKINFO info) {
		// A stock counts as present when both market and code match; this check comes before the
		// size check, so adding a duplicate to a full list returns 1, not 2.
		for (int i = 0; i < mMyStockList.size(); i++) {
			tagLocalStockData s = mMyStockList.get(i);
			if (s.market == info.market && s.code.equals(info.code)) {
				return 1;
			}
		}
		if (mMyStockList.size() >= MAX_MYSTOCK) {
			return 2;
		}
		tagLocalStockData s = new tagLocalStockData();
		s.market = info.market;
		s.zqlb = info.zqlb;
		s.code = info.code;
		s.name = info.name;
		mMyStockList.add(s);
		// Marks the watchlist as changed; nothing in this class clears the flag.
		mSelfChanged = true;
		return 0;
	}

	public void RemoveFromMyStock(int index) {
		// Throws for an index out of range; later entries shift down by one.
		mMyStockList.remove(index);
		mSelfChanged = true;
	}

	public void MoveMyStock(int from, int to) {
		// The item is removed before it is inserted, so to indexes the shortened list: [A,B,C,D]
		// with from 0 and to 2 gives [B,C,A,D].
		mMyStockList.add(to, mMyStockList.remove(from));
		mSelfChanged = true;
	}

	public void showToast(int result, int duration) {
		String[] text = {"加入自选股成功！", "该股票已在自选股中！", "自选股已满（最多" + MAX_MYSTOCK + "只）！"};
		// result indexes this array with the codes from AddtoMyStock; any value other than 0, 1 or
		// 2 throws ArrayIndexOutOfBoundsException.
		Toast.makeText(this, text[result], duration).show();
	}

	// 每行 "market,zqlb,code,name"
	public void SaveMyStockData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mMyStockList.size(); i++) {
			tagLocalStockData s = mMyStockList.get(i);
			// The name is written last so readMyStock's split limit of 4 keeps any commas in the
			// name; a newline in a name would split the record.
			sb.append(s.market).append(',').append(s.zqlb).append(',').append(s.code).append(',').append(s.name).append('\n');
		}
		byte[] data = sb.toString().getBytes();
		// Uses the platform default charset, the same one readMyStock decodes with.
		mFileService.saveToFile(MYSTOCK_FILE, data, data.length);
	}

	private void readMyStock() {
		int size = mFileService.getFileSize(MYSTOCK_FILE);
		// A missing or empty file leaves the watchlist empty.
		if (size <= 0) {
			return;
		}
		byte[] data = new byte[size];
		size = mFileService.readFile(MYSTOCK_FILE, data);
		// readFile's count sets how many bytes are decoded; a negative count becomes zero, giving
		// an empty string and no stocks.
		String[] lines = new String(data, 0, Math.max(size, 0)).split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split(",", 4);
			// Lines with fewer than four fields, such as a trailing empty line, are skipped.
			if (f.length == 4) {
				tagLocalStockData s = new tagLocalStockData();
				// A non-numeric market or zqlb throws NumberFormatException, which is not caught
				// here and propagates out of onCreate.
				s.market = Byte.parseByte(f[0]);
				s.zqlb = Byte.parseByte(f[1]);
				s.code = f[2];
				s.name = f[3];
				mMyStockList.add(s);
			}
		}
	}

	private static int[][] userParams() {
		// Returns the live static arrays, so the readers and writers below change the indicator
		// settings in place.
		return new int[][] {userKLINE, userMACD, userKDJ, userRSI, userBIAS, userCCI, userBOLL, userASI, userWR};
	}

	// 技术指标参数：prefs "kline" 中 p0..p8 = 逗号分隔的数值
	private void readUserParams() {
		SharedPreferences sp = getSharedPreferences("kline", 0);
		int[][] params = userParams();
		for (int i = 0; i < params.length; i++) {
			// A missing key reads as "", which leaves that indicator's defaults unchanged.
			String v = sp.getString("p" + i, "");
			// The loop stops at the array's length, so extra saved values are ignored; it asks for
			// field j+1 because the field index passed is counted from 1.
			for (int j = 0; j < params[i].length && v.length() > 0; j++) {
				params[i][j] = STD.GetValueInt(v, j + 1, ',');
			}
		}
	}

	/**
	 * 退出前保存自选股及技术指标参数
	 */
	public void doSave() {
		SaveMyStockData();
		SharedPreferences.Editor ed = getSharedPreferences("kline", 0).edit();
		int[][] params = userParams();
		for (int i = 0; i < params.length; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < params[i].length; j++) {
				// Each value gets a trailing comma, so MACD is saved as "12,26,9,".
				sb.append(params[i][j]).append(',');
			}
			ed.putString("p" + i, sb.toString());
		}
		// commit writes synchronously before doSave returns.
		ed.commit();
	}

	/////////////////////////// 行情用户 ///////////////////////////
	public void readUserInfo(PublicData.UserInfo info) {
		SharedPreferences sp = getSharedPreferences("user", 0);
		// Both values default to an empty string when nothing has been saved.
		info.user = sp.getString("user", "");
		info.password = sp.getString("password", "");
	}

	public void saveUser(String user, String password) {
		getSharedPreferences("user", 0).edit().putString("user", user).putString("password", password).commit();
	}

	public void unLogin() {
		// Clears only the in-memory credentials; what saveUser stored in the "user" prefs stays.
		mPhoneNum = "";
		mPassWord = "";
	}

	/////////////////////////// 交易列表配置 ///////////////////////////
	/**
	 * trade.cfg 中每个功能号一节，如 [10006]:
	 * heads=标题1,标题2 (≤5)；names=名称1,名称2 与 ids=字段1,字段2 一一对应（明细）；
	 * layout=字段/字段;字段 (≤5 列，每列1-2个字段，列表行按此顺序)；nodetail=0|1
	 */
	public void initConfig(int funcId) {
		// The section name is the function id in decimal, for example [10006].
		String sec = String.valueOf(funcId);
		trade_cfg_heads = split(mTradeCfg.ReadString(sec, "heads", ""), ",");
		trade_cfg_names = split(mTradeCfg.ReadString(sec, "names", ""), ",");
		CharSequence[] ids = split(mTradeCfg.ReadString(sec, "ids", ""), ",");
		// Example: ids "1,2,3" with names "A,B" gives num 2, so only ids 1 and 2 are kept and
		// mapped.
		int num = Math.min(ids.length, trade_cfg_names.length);
		trade_cfg_ids = new int[num];
		trade_cfg_table_IdName = new HashMap<Integer, String>();
		for (int i = 0; i < num; i++) {
			// A non-numeric id throws NumberFormatException; the fields already replaced above
			// stay replaced.
			trade_cfg_ids[i] = Integer.parseInt(ids[i].toString().trim());
			trade_cfg_table_IdName.put(trade_cfg_ids[i], trade_cfg_names[i].toString());
		}
		trade_cfg_array_ColItems = new ArrayList<Integer>();
		trade_cfg_array_ColItems_layout = new ArrayList<ArrayList<Integer>>();
		CharSequence[] cols = split(mTradeCfg.ReadString(sec, "layout", ""), ";");
		// At most five columns and two ids per column are read; extra items are ignored. Example:
		// layout "11/12;13" gives ColItems [11,12,13] and layout [[11,12],[13]].
		for (int i = 0; i < cols.length && i < 5; i++) {
			ArrayList<Integer> group = new ArrayList<Integer>();
			CharSequence[] items = split(cols[i].toString(), "/");
			for (int j = 0; j < items.length && j < 2; j++) {
				group.add(Integer.parseInt(items[j].toString().trim()));
			}
			trade_cfg_array_ColItems.addAll(group);
			trade_cfg_array_ColItems_layout.add(group);
		}
		trade_cfg_noDetail = mTradeCfg.ReadInt(sec, "nodetail", 0) != 0;
	}

	private static CharSequence[] split(String s, String sep) {
		// An empty value gives zero items instead of the single empty string that String.split
		// would return; sep is a regular expression.
		return s.length() == 0 ? new CharSequence[0] : s.split(sep);
	}

	/////////////////////////// 本机地址 ///////////////////////////
	public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order, or null
			// when there is none or the lookup throws.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// Returns null when the Wi-Fi service or its connection info is unavailable.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}
}
