/*
 * Holds the constants that the trade UI shares: list sizes, click timing, text and background
 * colours, notification function codes, menu ids and the grouping-style values. The int literals
 * are compile-time constants, so their values are copied into the calling classes, and a changed
 * value needs those classes recompiled. The Color.rgb fields are instead computed when the class
 * loads and always have full alpha.
 */
package obnonia.qlmobile.trade.ui;

import android.graphics.Color;

/**
 * Has no instance state; the class is only read through its static fields.
 */
public final class Trade_Define_UI {
	// 与UI相关的数字、常量、字符串等

	/*******************************************************************************
	 * 数字、常量
	 ******************************************************************************/
	// 列表默认个数
	public final static int LISTNUM_DEFAULT = 50;

	// 详情列表宽度
	public final static int DETAIL_WIDTH = 30;

	// 菜单，连续点击
	public final static int MENU_CLICK_TIME = 1000;

	// 普通文字颜色
	public final static int COLOR_TXT_NORMAL = Color.rgb(0, 138, 255);
	// 文字高亮
	public final static int COLOR_TXT_HIGHLIGHT = Color.rgb(246, 255, 0);

	// 列表项头部文字橙色
	public final static int COLOR_TXT_LISTHEADER_ORANGE = Color.rgb(174, 78, 0);// #ae4e00

	// 列表项文字普通文字(黑灰色)
	public final static int COLOR_TXT_LISTITEM_GRAY = Color.rgb(160, 160, 160);// #a0a0a0

	// 列表项黑色文字
	public final static int COLOR_TXT_LISTITEM_BLACK = Color.rgb(46, 46, 46);// #2e2e2e

	// 列表项文字红色(买)
	public final static int COLOR_TXT_LISTITEM_BUY = Color.rgb(208, 52, 69);// #d03445

	// 列表项文字绿色(卖)
	public final static int COLOR_TXT_LISTITEM_SELL = Color.rgb(32, 138, 0);// #208a00

	// 列表项背景粉色(买)
	public final static int COLOR_BK_BUY = Color.rgb(255, 234, 239);// #ffeaef

	// 列表项背景浅绿(卖)
	public final static int COLOR_BK_SELL = Color.rgb(222, 245, 238);// #deF5ee

	// 通知类型

	/** 功能 */
	public final static int NOTIFY_FUNC_TRADE_LOGIN = 10001;
	// 买入
	public final static int NOTIFY_FUNC_TRADE_BUY = 10002;

	/**
	 * The trade notify codes run consecutively from 10001 to 10024, so a new code must take an
	 * unused value to avoid colliding with an existing one.
	 */
	public final static int NOTIFY_FUNC_TRADE_SELL = 10003;

	public final static int NOTIFY_FUNC_TRADE_MODIFY = 10004;

	public final static int NOTIFY_FUNC_TRADE_CD = 10005;

	// 持仓
	public final static int NOTIFY_FUNC_TRADE_STOCK = 10006;

	// 资金
	public final static int NOTIFY_FUNC_TRADE_MONEY = 10007;

	/**
	 * Part of the consecutive 10001 to 10024 trade notify range.
	 */
	public final static int NOTIFY_FUNC_TRADE_SEARCH = 10008;

	// 当日成交
	public final static int NOTIFY_FUNC_TRADE_DRCJ = 10009;

	// 当日委托
	public final static int NOTIFY_FUNC_TRADE_DRWT = 10010;

	// 历史成交
	public final static int NOTIFY_FUNC_TRADE_LSCJ = 10011;

	// 成交汇报
	public final static int NOTIFY_FUNC_TRADE_CJHB = 10012;

	// 股票挂失
	public final static int NOTIFY_FUNC_TRADE_GPWL = 10013;

	// 新股申购
	public final static int NOTIFY_FUNC_TRADE_XJWL = 10014;

	// 系统设置
	public final static int NOTIFY_FUNC_TRADE_SET = 10015;

	// 修改密码
	public final static int NOTIFY_FUNC_TRADE_MODIFY_PASSWORD = 10016;

	// 设定锁屏密码预留功能notify
	public final static int NOTIFY_FUNC_TRADE_LOCK_PASSWORD_SET = 10017;

	// 消息订阅
	public final static int NOTIFY_FUNC_TRADE_XXPL_SET = 10018;

	// 银证转账
	public final static int NOTIFY_FUNC_TRADE_TRANSFER = 10019;

	// 银行转交易
	public final static int NOTIFY_FUNC_TRADE_TRANSFER_BANK_TO_TRADER = 10020;

	// 交易转银行
	public final static int NOTIFY_FUNC_TRADE_TRANSFER_TRADER_TO_BANK = 10021;

	// 转帐查询
	public final static int NOTIFY_FUNC_TRADE_TRANSFER_QUERY = 10022;

	// 银行查询
	public final static int NOTIFY_FUNC_TRADE_TRANSFER_BANK_QUERY = 10023;

	// 资产查询
	public final static int NOTIFY_FUNC_TRADE_TRANSFER_ASSET_QUERY = 10024;

	// 基金 持仓
	public final static int NOTIFY_FUNC_FUND_HOLD = 10061;

	/**
	 * The fund notify codes form their own block from 10061 to 10067, apart from the trade range
	 * and from the 10052 and 10053 codes below.
	 */
	public final static int NOTIFY_FUNC_FUND_CD = 10062;

	// 基金 当日委托(例如已经撤单)
	public final static int NOTIFY_FUNC_FUND_DRWT = 10063;

	// 基金 历史委托(包括部分历史成交)
	public final static int NOTIFY_FUNC_FUND_LSWT = 10064;

	// 基金 历史成交(加上部分当日成交)
	public final static int NOTIFY_FUNC_FUND_LSCJ = 10065;

	// 基金 基金查询
	public final static int NOTIFY_FUNC_FUND_JJCX = 10066;

	// 基金 基金帐户
	public final static int NOTIFY_FUNC_FUND_JJZH = 10067;

	// 修改买入鉴权
	public final static int NOTIFY_FUNC_TRADE_BUY_FROM_MODIFY = 10052;

	// 修改卖出鉴权
	public final static int NOTIFY_FUNC_TRADE_SELL_FROM_MODIFY = 10053;

	/** 交易菜单定义 */
	public final static int MENU_BUYSELL_HK = 21;
	/**
	 * The _HK menu ids use 21 to 24 and the _SH ids 31 to 36, so the tens digit separates the
	 * groups.
	 */
	public final static int MENU_KEEP_HK = 22;
	public final static int MENU_QUERY_HK = 23;
	public final static int MENU_SETTING_HK = 24;

	public final static int MENU_BUYSELL_SH = 31;
	public final static int MENU_KEEP_SH = 32;
	public final static int MENU_QUERY_SH = 33;
	public final static int MENU_SETTING_SH = 34;
	/**
	 * The last _SH id; MENU_SANBAN follows at 36 in the same block.
	 */
	public final static int MENU_TRANSFER_SH = 35;
	// 手机三板
	public final static int MENU_SANBAN = 36;

	/** 基金交易菜单定义 */
	public final static int MENU_FUND_BUYSELL = 41;
	/**
	 * The fund menu ids fill 41 to 47, one tens block above the _SH ids.
	 */
	public final static int MENU_FUND_KEEP = 42;
	public final static int MENU_FUND_QUERY = 43;
	public final static int MENU_FUND_SETBONUS = 44;
	/** 基金换仓 */
	public final static int MENU_FUND_EXCHANGE = 45;
	/** 基金开户，包括检查帐户与注册 */
	public final static int MENU_FUND_OPENACCOUNT = 46;
	/**
	 * Directly follows MENU_FUND_OPENACCOUNT in the fund block.
	 */
	public final static int MENU_FUND_OPENACCOUNT_REGISTER = 47;

	/** 交易分组风格[沪港通]:自定义、系统 */
	public final static int SETTING_STYLE_CUSTOM = 0;
	/**
	 * Together with SETTING_STYLE_CUSTOM, forms a two-value style setting: 0 for custom, 1 for
	 * system.
	 */
	public final static int SETTING_STYLE_SYSTEM = 1;
}
