package qlstub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import qlstub.TradeData.Acct;
import qlstub.TradeData.Bank;
import qlstub.TradeData.FPos;
import qlstub.TradeData.Flow;
import qlstub.TradeData.Fund;
import qlstub.TradeData.Order;
import qlstub.TradeData.Pos;
import qlstub.TradeData.Quote;
import qlstub.TradeData.SanBan;
import qlstub.TradeData.Xfer;

/**
 * A stand-in for the broker's trade server (Main 0x92, port 7003), which can't be had. It keeps accounts, cash,
 * holdings, orders, bank transfers, SanBan declarations and open funds from stubs/data/trade_*.txt in memory and
 * changes them as the app's requests ask: an order freezes cash or shares and fills at the quote when it crosses,
 * else rests; a cancel unfreezes; a transfer moves money. Request bodies are decrypted with CDataEncrypt (the
 * default key for 146/0, then the key from the random data), replies are encrypted with the client's key.
 * Side codes: odd = buy, even = sell (1/2 orders; SanBan 3/4 intent, 5/6 priced, 7/8 confirm). Fund orders:
 * 1 subscribe, 2 purchase (amount in f22), 3 redeem (shares in f22). Transfers: 1 bank to securities, 0 back.
 */
public class TradeService implements Service {
	private static final List<Integer> WRITES = Arrays.asList(25, 27, 28, 30, 31, 32, 41, 50, 53, 61, 100, 101);
	private static final String[] SB_NAMES = { "全部", "买入", "卖出", "意向买入", "意向卖出", "定价买入", "定价卖出", "成交确认买入", "成交确认卖出" };
	private static final int MAX_ROWS = 40;
	private final TradeData data;

	private static final class Conn {
		byte[] k1, k2;
		Acct acct;
	}

	public TradeService(File dataDir) throws IOException {
		data = new TradeData(dataDir);
	}

	public List<Frame> handle(Frame req, Session s) throws Exception {
		Conn c = s.user instanceof Conn ? (Conn) s.user : new Conn();
		s.user = c;
		byte[] body = req.body.clone();
		if (req.crypt == 1) {
			byte[] k = req.child == 0 ? key(CDataEncrypt.DEFAULT_KEY, -1) : s.key;
			if (k == null)
				throw new Exception("请先连接交易服务器");
			CDataEncrypt.Decrypt(body, 0, body.length, body, 0, body.length, k);
		}
		MDBF m = MdbfWriter.parse(body);
		byte[] out, replyKey;
		synchronized (data) {
			if (req.child == 0) {
				String rand = m.GetFieldValueString(21);
				c.k1 = key(rand.getBytes(), rand.length());
				byte[] mine = new byte[1024];
				CDataEncrypt.CreateRandData(mine, mine.length);
				c.k2 = key(mine, mine.length);
				c.acct = null;
				out = new Rows().row().s(21, new String(mine, "ISO-8859-1")).bytes();
				replyKey = c.k1;
				s.key = c.k2;
			} else {
				out = serve(req.child, m, c);
				replyKey = s.key;
			}
		}
		Frame f = req.reply(out);
		if (replyKey != null) {
			f.crypt = 1;
			CDataEncrypt.Encrypt(out, 0, out.length, out, 0, out.length, replyKey);
		}
		return Collections.singletonList(f);
	}

	private static byte[] key(byte[] src, int len) {
		byte[] k = new byte[17];
		if (len < 0)
			System.arraycopy(src, 0, k, 0, 16);
		else
			CDataEncrypt.GetKeyFromRandData(src, len, k, 16);
		return k;
	}

	private byte[] serve(int child, MDBF m, Conn c) throws Exception {
		if (child == 1)
			return login(m, c);
		Acct a = c.acct;
		if (a == null)
			throw new Exception("请先登录交易");
		String id = m.GetFieldValueString(1);
		if (id.length() > 0 && !id.equals(a.id))
			throw new Exception("资金账号不符");
		if (a.type == 16 && WRITES.contains(child))
			throw new Exception("体验账号不能进行此项交易");
		if (a.needPwd == 1 && (child == 28 || child == 31 || child == 32) && !a.tpwd.equals(m.GetFieldValueString(2)))
			throw new Exception("委托密码有误");
		switch (child) {
		case 2:
			return money(a);
		case 10:
			return positions(a, m);
		case 20:
			return quote(m);
		case 26:
			return maxQty(a, m);
		case 27:
			return one(10, place(a, m.GetFieldValueString(5), m.GetFieldValueINT(7), m.GetFieldValueString(8),
					m.GetFieldValueString(20), m.GetFieldValueINT(23), m.GetFieldValueINT(21), 0).no);
		case 32:
			return one(10, place(a, m.GetFieldValueString(5), 9, m.GetFieldValueString(8), m.GetFieldValueString(22),
					m.GetFieldValueINT(21), m.GetFieldValueINT(20), m.GetFieldValueINT(23)).no);
		case 28:
			return one(10, cancel(a, m.GetFieldValueString(10)).no);
		case 31:
			return one(10, modify(a, m).no);
		case 5:
		case 7:
			return page(orders(a, child == 7), m);
		case 3:
			return page(bargains(a, TradeData.today(), TradeData.today(), false), m);
		case 4:
		case 11:
			return page(bargains(a, date(m.GetFieldValueString(31), 0), date(m.GetFieldValueString(32), 99999999), child == 11), m);
		case 9:
			return page(flows(a, date(m.GetFieldValueString(33), 0), date(m.GetFieldValueString(34), 99999999)), m);
		case 13:
			return page(flows(a, date(m.GetFieldValueString(20), 0), date(m.GetFieldValueString(21), 99999999)), m);
		case 25:
			setPassword(a, true, m.GetFieldValueString(20), m.GetFieldValueString(21));
			return new Rows().bytes();
		case 30:
			if (m.GetFieldValueString(23).length() > 0 && !m.GetFieldValueString(22).equals(a.tpwd))
				throw new Exception("原密码错误");
			if (m.GetFieldValueString(21).length() > 0)
				setPassword(a, false, m.GetFieldValueString(20), m.GetFieldValueString(21));
			if (m.GetFieldValueString(23).length() > 0)
				setPassword(a, true, m.GetFieldValueString(22), m.GetFieldValueString(23));
			return new Rows().bytes();
		case 34:
			return fees();
		case 40:
			return banks(a, m.GetFieldValueString(20));
		case 41:
			return one(35, transfer(a, m));
		case 43: {
			Bank b = bank(a, m);
			if (!b.pwd.equals(m.GetFieldValueString(14)))
				throw new Exception("银行密码错误");
			return one(40, money2(b.bal));
		}
		case 44:
			return page(transfers(a, m.GetFieldValueString(35)), m);
		case 100:
			return one(10, declare(a, m).no);
		case 101:
			return one(10, cancelDeclaration(a, m.GetFieldValueString(10)).no);
		case 102:
			return declarations(a, m, true);
		case 103:
			return declarations(a, m, false);
		case 50:
			return one(10, fundOrder(a, m));
		case 53:
			return one(10, fundExchange(a, m));
		case 54:
			return fundHoldings(a, m);
		case 58:
			return fundAccounts(a);
		case 59:
			return fundCodes(m);
		case 60:
			return fundCompanies();
		case 61:
			return one(20, openFundAccount(a, m.GetFieldValueString(30)));
		default:
			throw new Exception("不支持的功能 146/" + child);
		}
	}

	// ---------------------------------------------------------------- login, money, positions, quote

	private byte[] login(MDBF m, Conn c) throws Exception {
		Acct a = data.accts.get(m.GetFieldValueString(22));
		if (a == null)
			throw new Exception("账号不存在");
		int type = m.GetFieldValueINT(20);
		if (a.type != type)
			throw new Exception(a.type == 16 ? "体验账号不能登录交易，请选择体验账号登录" : "账号类型不符");
		String pwd = m.GetFieldValueString(2).length() > 0 ? m.GetFieldValueString(2) : m.GetFieldValueString(16);
		if (!a.pwd.equals(pwd))
			throw new Exception("密码错误");
		c.acct = a;
		byte[] p1 = new Rows().row().s(1, a.id).s(23, a.name).s(4, a.branch).i(34, a.needPwd).i(35, a.firstLogin)
				.s(21, TradeData.today()).i(36, a.service).s(28, a.idcard).s(33, a.mobile).s(37, a.branchName)
				.s(42, a.serviceName).i(38, 1).s(39, a.ql).s(40, a.qs).bytes();
		Rows h = new Rows();
		for (String[] x : a.holders)
			h.row().s(5, x[1]).i(7, Integer.parseInt(x[0])).i(6, Integer.parseInt(x[2]));
		byte[] p2 = h.bytes();
		byte[] out = Arrays.copyOf(p1, p1.length + p2.length);
		System.arraycopy(p2, 0, out, p1.length, p2.length);
		return out;
	}

	private byte[] money(Acct a) {
		Rows r = new Rows();
		for (int cur : a.money.keySet()) {
			double[] mo = a.money.get(cur);
			double value = 0;
			for (Pos p : a.pos) {
				Quote q = data.quote(p.market, p.code);
				if (q != null && q.cur == cur)
					value += q.now * p.qty;
			}
			r.row().i(6, cur).s(15, curName(cur)).s(20, money2(mo[0])).s(21, money2(mo[0] - mo[1]))
					.s(22, money2(mo[0] + value)).s(23, money2(value)).s(24, money2(mo[1])).s(29, money2(mo[0] - mo[1]));
		}
		return r.bytes();
	}

	private byte[] positions(Acct a, MDBF m) {
		int market = m.GetFieldValueINT(7);
		Rows r = new Rows();
		for (Pos p : a.pos) {
			Quote q = data.quote(p.market, p.code);
			if (q == null || market != 0 && p.market != market)
				continue;
			double value = q.now * p.qty, cost = p.cost * p.qty;
			r.row().s(5, a.holder(p.market)).i(7, p.market).s(17, marketName(p.market)).s(8, p.code).s(9, q.name)
					.i(21, p.qty).i(22, p.avail).s(23, price(p.cost, p.market)).s(24, price(q.now, p.market))
					.s(25, money2(value)).s(26, money2(value - cost)).s(34, price(p.cost, p.market)).s(38, money2(cost))
					.s(39, cost > 0 ? money2((value - cost) * 100 / cost) + "%" : "").i(6, q.cur).s(15, curName(q.cur));
		}
		return page(r, m);
	}

	private byte[] quote(MDBF m) throws Exception {
		Quote q = data.quote(m.GetFieldValueINT(7), m.GetFieldValueString(8));
		if (q == null)
			throw new Exception("证券代码不存在");
		Rows r = new Rows().row().s(8, q.code).s(9, q.name).i(7, q.market).s(21, price(q.yest, q.market))
				.s(25, price(q.now, q.market)).s(29, price(q.market == 9 ? 0 : up(q), q.market))
				.s(30, price(q.market == 9 ? 0 : down(q), q.market));
		for (int i = 0; i < 5; i++)
			r.s(40 + 2 * i, price(bid(q, i), q.market)).i(41 + 2 * i, depth(q, i));
		for (int i = 0; i < 5; i++)
			r.s(50 + 2 * i, price(ask(q, i), q.market)).i(51 + 2 * i, depth(q, i + 5));
		r.i(6, q.cur).s(15, curName(q.cur)).i(35, q.lot);
		return r.bytes(0, 1, m.GetFieldValueString(0));
	}

	// ---------------------------------------------------------------- orders

	private byte[] maxQty(Acct a, MDBF m) throws Exception {
		int market = m.GetFieldValueINT(7);
		Quote q = data.quote(market, m.GetFieldValueString(8));
		if (q == null)
			throw new Exception("证券代码不存在");
		double[] mo = a.money(q.cur);
		long n;
		if (m.GetFieldValueINT(21) % 2 == 1) {
			double px = TradeData.d(m.GetFieldValueString(20));
			if (px <= 0)
				px = ask(q, 0);
			n = (long) ((mo[0] - mo[1]) / px / q.lot) * q.lot;
		} else {
			Pos p = a.pos(q.market, q.code, false);
			n = p == null ? 0 : p.avail;
		}
		return new Rows().row().i(23, n).s(31, money2(mo[0] - mo[1])).bytes();
	}

	private Order place(Acct a, String holder, int market, String code, String priceText, long qty, int mmlb, int jypb)
			throws Exception {
		Quote q = data.quote(market, code);
		if (q == null)
			throw new Exception("证券代码不存在");
		String own = a.holder(q.market);
		if (own == null || holder.length() > 0 && !holder.equals(own))
			throw new Exception("股东账号不存在");
		boolean buy = mmlb % 2 == 1;
		double price = jypb == 1 || "-".equals(priceText) ? (buy ? ask(q, 0) : bid(q, 0)) : TradeData.d(priceText);
		if (price <= 0)
			throw new Exception("委托价格错误");
		if (q.market != 9 && (price > up(q) + 1e-6 || price < down(q) - 1e-6))
			throw new Exception("委托价格超出涨跌幅限制");
		if (qty <= 0 || buy && qty % q.lot != 0)
			throw new Exception("委托数量必须是" + q.lot + "的整数倍");
		Order o = new Order();
		o.no = String.valueOf(++data.seq);
		o.date = TradeData.today();
		o.time = time();
		o.holder = own;
		o.market = q.market;
		o.code = q.code;
		o.mmlb = buy ? 1 : 2;
		o.price = price;
		o.qty = qty;
		o.jypb = jypb;
		freeze(a, o, q);
		a.orders.add(o);
		match(a, o, q);
		return o;
	}

	private void freeze(Acct a, Order o, Quote q) throws Exception {
		if (o.mmlb == 1) {
			double[] mo = a.money(q.cur);
			if (o.price * o.qty > mo[0] - mo[1] + 1e-6)
				throw new Exception("可用资金不足");
			mo[1] += o.price * o.qty;
		} else {
			Pos p = a.pos(q.market, q.code, false);
			if (p == null || p.avail < o.qty)
				throw new Exception("可用股份不足");
			p.avail -= o.qty;
		}
	}

	private void unfreeze(Acct a, Order o) {
		Quote q = data.quote(o.market, o.code);
		if (o.mmlb == 1)
			a.money(q.cur)[1] -= o.price * (o.qty - o.filled);
		else
			a.pos(o.market, o.code, true).avail += o.qty - o.filled;
	}

	private void match(Acct a, Order o, Quote q) {
		double px = o.mmlb == 1 ? ask(q, 0) : bid(q, 0);
		if (o.mmlb == 1 ? o.price >= px - 1e-6 : o.price <= px + 1e-6)
			fill(a, o, q, px);
	}

	private void fill(Acct a, Order o, Quote q, double px) {
		long n = o.qty;
		double[] mo = a.money(q.cur);
		Pos p = a.pos(q.market, q.code, true);
		if (o.mmlb == 1) {
			mo[1] -= o.price * n;
			mo[0] -= px * n;
			p.cost = (p.cost * p.qty + px * n) / (p.qty + n);
			p.qty += n;
			if (q.market == 9)
				p.avail += n;
		} else {
			mo[0] += px * n;
			p.qty -= n;
			if (p.qty == 0)
				a.pos.remove(p);
		}
		o.filled = n;
		o.fillPrice = px;
		o.status = 2;
		flow(a, q.cur, q.code, o.mmlb == 1 ? "证券买入" : "证券卖出", o.mmlb == 1 ? -px * n : px * n);
	}

	private Order order(Acct a, String no, String what) throws Exception {
		for (Order o : a.orders)
			if (o.no.equals(no) && o.date == TradeData.today() && o.status == 0)
				return o;
		throw new Exception("该委托不能" + what);
	}

	private Order cancel(Acct a, String no) throws Exception {
		Order o = order(a, no, "撤单");
		unfreeze(a, o);
		o.status = 3;
		return o;
	}

	private Order modify(Acct a, MDBF m) throws Exception {
		Order o = order(a, m.GetFieldValueString(10), "改单");
		Quote q = data.quote(o.market, o.code);
		double oldPrice = o.price;
		long oldQty = o.qty;
		unfreeze(a, o);
		String pt = m.GetFieldValueString(22);
		if (o.jypb != 1 && !"-".equals(pt))
			o.price = TradeData.d(pt);
		o.qty = m.GetFieldValueINT(21);
		try {
			if (o.price <= 0 || o.qty <= 0 || o.mmlb == 1 && o.qty % q.lot != 0)
				throw new Exception("改单价格或数量错误");
			freeze(a, o, q);
		} catch (Exception e) {
			o.price = oldPrice;
			o.qty = oldQty;
			freeze(a, o, q);
			throw e;
		}
		match(a, o, q);
		return o;
	}

	private Rows orders(Acct a, boolean cancellable) {
		Rows r = new Rows();
		for (Order o : a.orders) {
			if (o.date != TradeData.today() || cancellable && o.status != 0)
				continue;
			Quote q = data.quote(o.market, o.code);
			r.row().s(5, o.holder).i(7, o.market).s(8, o.code).s(9, q.name).s(10, o.no).i(20, o.mmlb)
					.s(21, side(o.mmlb)).i(22, o.filled).s(24, price(o.fillPrice, o.market)).s(26, o.time).s(27, o.date)
					.i(38, o.qty).s(39, price(o.price, o.market)).s(41, status(o)).i(60, o.jypb);
		}
		return r;
	}

	private Rows bargains(Acct a, int from, int to, boolean merged) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : a.orders)
			if (o.filled > 0 && o.date >= from && o.date <= to)
				list.add(o);
		Collections.sort(list, new Comparator<Order>() {
			public int compare(Order x, Order y) {
				return x.date != y.date ? y.date - x.date : y.time.compareTo(x.time);
			}
		});
		Rows r = new Rows();
		for (int i = 0; i < list.size(); i++) {
			Order o = list.get(i);
			long qty = o.filled;
			double amount = o.fillPrice * o.filled;
			if (merged) {
				boolean seen = false;
				for (int j = 0; j < list.size(); j++) {
					Order x = list.get(j);
					if (j != i && x.date == o.date && x.code.equals(o.code) && x.mmlb == o.mmlb) {
						seen |= j < i;
						qty += x.filled;
						amount += x.fillPrice * x.filled;
					}
				}
				if (seen)
					continue;
			}
			Quote q = data.quote(o.market, o.code);
			r.row().s(5, o.holder).i(7, o.market).s(8, o.code).s(9, q.name).s(10, merged ? "" : o.no).i(20, o.mmlb)
					.s(21, side(o.mmlb)).i(22, qty).s(24, price(amount / qty, o.market)).s(25, money2(amount))
					.s(26, o.time).s(27, o.date).s(42, merged ? "" : "C" + o.no).i(38, merged ? qty : o.qty)
					.s(39, price(merged ? amount / qty : o.price, o.market));
		}
		return r;
	}

	// ---------------------------------------------------------------- money flow, passwords, fees

	private void flow(Acct a, int cur, String code, String memo, double amount) {
		Flow f = new Flow();
		f.date = TradeData.today();
		f.time = time();
		f.cur = cur;
		f.code = code;
		f.memo = memo;
		f.amount = amount;
		f.balance = a.money(cur)[0];
		a.flows.add(f);
	}

	private Rows flows(Acct a, int from, int to) {
		List<Flow> list = new ArrayList<Flow>(a.flows);
		Collections.reverse(list);
		Rows r = new Rows();
		for (Flow f : list) {
			if (f.date < from || f.date > to)
				continue;
			Quote q = f.code.length() > 0 ? data.quote(0, f.code) : null;
			if (q == null && f.code.length() > 0)
				q = data.quote(9, f.code);
			Fund fund = q == null ? data.fund(f.code) : null;
			int dir = f.amount >= 0 ? 1 : 2;
			r.row().i(6, f.cur).s(15, curName(f.cur)).s(8, f.code).s(9, q != null ? q.name : fund != null ? fund.name : "")
					.s(20, f.memo).s(21, money2(f.amount)).s(23, money2(f.balance)).i(26, dir).s(27, f.date).i(28, dir)
					.s(29, money2(f.amount)).s(30, f.time);
		}
		return r;
	}

	private void setPassword(Acct a, boolean trade, String old, String pwd) throws Exception {
		if (!old.equals(trade ? a.tpwd : a.pwd))
			throw new Exception("原密码错误");
		if (pwd.length() == 0)
			throw new Exception("新密码不能为空");
		if (trade)
			a.tpwd = pwd;
		if (!trade || a.holder(9) == null)
			a.pwd = pwd;
		a.firstLogin = 0;
	}

	private byte[] fees() {
		Rows r = new Rows();
		for (String[] f : data.fees)
			r.row().i(7, TradeData.i(f[0])).i(6, TradeData.i(f[1])).i(21, TradeData.i(f[2])).s(22, f[3]).s(23, f[4])
					.s(24, f[5]).s(20, f[6]);
		return r.bytes();
	}

	// ---------------------------------------------------------------- bank transfers

	private byte[] banks(Acct a, String code) {
		Rows r = new Rows();
		for (Bank b : a.banks)
			if (code.length() == 0 || code.equals(b.code))
				r.row().s(20, b.code).s(21, b.name).s(22, b.acct).i(6, b.cur).s(15, curName(b.cur)).i(23, 1).i(24, 1)
						.i(25, 0).i(26, 0).i(27, 2).i(28, 0).i(29, b.pwd.length()).i(30, 1).i(42, 0);
		return r.bytes();
	}

	private Bank bank(Acct a, MDBF m) throws Exception {
		for (Bank b : a.banks)
			if (b.code.equals(m.GetFieldValueString(20)) && b.acct.equals(m.GetFieldValueString(22))
					&& b.cur == m.GetFieldValueINT(6))
				return b;
		throw new Exception("银行账号不存在");
	}

	private String transfer(Acct a, MDBF m) throws Exception {
		Bank b = bank(a, m);
		double amount = TradeData.d(m.GetFieldValueString(33));
		int dir = m.GetFieldValueINT(34);
		if (amount <= 0)
			throw new Exception("转账金额错误");
		double[] mo = a.money(b.cur);
		if (dir == 1) {
			if (!b.pwd.equals(m.GetFieldValueString(14)))
				throw new Exception("银行密码错误");
			if (b.bal < amount)
				throw new Exception("银行余额不足");
			b.bal -= amount;
			mo[0] += amount;
		} else {
			if (!a.tpwd.equals(m.GetFieldValueString(13)))
				throw new Exception("资金密码错误");
			if (mo[0] - mo[1] < amount)
				throw new Exception("可取资金不足");
			b.bal += amount;
			mo[0] -= amount;
		}
		Xfer x = new Xfer();
		x.date = TradeData.today();
		x.time = time();
		x.serial = "T" + (++data.seq);
		x.bank = b;
		x.dir = dir;
		x.amount = amount;
		a.xfers.add(x);
		flow(a, b.cur, "", dir == 1 ? "银行转存" : "银行转取", dir == 1 ? amount : -amount);
		return x.serial;
	}

	private Rows transfers(Acct a, String serial) {
		List<Xfer> list = new ArrayList<Xfer>(a.xfers);
		Collections.reverse(list);
		Rows r = new Rows();
		for (Xfer x : list)
			if (serial.length() == 0 || serial.equals(x.serial))
				r.row().s(35, x.serial).s(20, x.bank.code).s(21, x.bank.name).s(22, x.bank.acct).i(6, x.bank.cur)
						.s(15, curName(x.bank.cur)).s(33, money2(x.amount)).i(36, x.dir == 1 ? 1 : 2)
						.s(37, x.dir == 1 ? "银行转证券" : "证券转银行").s(27, x.date).s(26, x.time).s(41, "成功");
		return r;
	}

	// ---------------------------------------------------------------- SanBan

	private SanBan declare(Acct a, MDBF m) throws Exception {
		int mmlb = m.GetFieldValueINT(22);
		Quote q = data.quote(m.GetFieldValueINT(7), m.GetFieldValueString(8));
		if (q == null || mmlb < 3 || mmlb > 8)
			throw new Exception(q == null ? "证券代码不存在" : "申报类别错误");
		String holder = a.holder(q.market);
		if (holder == null)
			throw new Exception("股东账号不存在");
		SanBan s = new SanBan();
		s.owner = a.id;
		s.no = "S" + (++data.seq);
		s.date = TradeData.today();
		s.time = time();
		s.market = q.market;
		s.code = q.code;
		s.mmlb = mmlb;
		s.price = TradeData.d(m.GetFieldValueString(21));
		s.qty = m.GetFieldValueINT(20);
		s.seat = m.GetFieldValueString(25);
		s.ydxh = m.GetFieldValueString(24);
		s.holderName = a.name;
		if (s.price <= 0 || s.qty <= 0)
			throw new Exception("申报价格或数量错误");
		SanBan peer = null;
		if (mmlb >= 7) {
			for (SanBan x : data.sanban)
				if (x.status == 0 && x.code.equals(s.code) && x.ydxh.equals(s.ydxh) && s.ydxh.length() > 0
						&& x.mmlb % 2 != mmlb % 2 && !a.id.equals(x.owner))
					peer = x;
			if (peer == null)
				throw new Exception("约定号不存在");
			s.price = peer.price;
		}
		Order o = sbOrder(s);
		if (mmlb >= 5)
			freeze(a, o, q);
		if (peer != null) {
			fill(a, o, q, peer.price);
			peer.status = s.status = 2;
		}
		data.sanban.add(s);
		return s;
	}

	private static Order sbOrder(SanBan s) {
		Order o = new Order();
		o.mmlb = s.mmlb % 2 == 1 ? 1 : 2;
		o.price = s.price;
		o.qty = s.qty;
		o.market = s.market;
		o.code = s.code;
		return o;
	}

	private SanBan cancelDeclaration(Acct a, String no) throws Exception {
		for (SanBan s : data.sanban)
			if (s.no.equals(no) && a.id.equals(s.owner) && s.status == 0) {
				if (s.mmlb >= 5)
					unfreeze(a, sbOrder(s));
				s.status = 3;
				return s;
			}
		throw new Exception("该申报不能撤单");
	}

	private byte[] declarations(Acct a, MDBF m, boolean own) {
		int mmlb = own ? 0 : m.GetFieldValueINT(22);
		String code = m.GetFieldValueString(8), no = own ? m.GetFieldValueString(10) : "";
		Rows r = new Rows();
		for (SanBan s : data.sanban) {
			if (s.status != 0 || own && !a.id.equals(s.owner) || mmlb > 0 && s.mmlb != mmlb
					|| code.length() > 0 && !code.equals(s.code) || no.length() > 0 && !no.equals(s.no))
				continue;
			Quote q = data.quote(s.market, s.code);
			String holder = a.id.equals(s.owner) ? a.holder(s.market) : "";
			if (own)
				r.row().s(1, a.id).s(10, s.no).s(27, s.date).s(26, s.time).i(7, s.market).s(17, marketName(s.market))
						.s(5, holder).s(8, s.code).s(9, q.name).i(22, s.mmlb).s(23, SB_NAMES[s.mmlb]).i(20, s.qty)
						.s(21, price(s.price, s.market)).i(29, s.status).s(30, "已报").i(31, 0).s(32, "0.00")
						.s(33, holder).s(35, s.seat).i(36, s.qty).s(37, price(s.price, s.market));
			else
				r.row().s(8, s.code).s(9, q.name).i(22, s.mmlb).s(23, SB_NAMES[s.mmlb]).s(38, s.no).i(36, s.qty)
						.s(37, price(s.price, s.market)).s(35, s.seat).s(39, s.ydxh.length() > 0 ? "约定号" + s.ydxh : "")
						.s(40, s.holderName).s(10, s.no).s(26, s.time).s(41, "").s(33, holder).s(24, s.ydxh)
						.i(7, s.market).s(17, marketName(s.market));
		}
		return page(r, m);
	}

	// ---------------------------------------------------------------- open funds

	private String fundAccount(Acct a, String ta, String given) throws Exception {
		String jjzh = a.ofAccts.get(ta);
		if (jjzh == null || given.length() > 0 && !given.equals(jjzh))
			throw new Exception("未开立该基金公司账户");
		return jjzh;
	}

	private String fundOrder(Acct a, MDBF m) throws Exception {
		Fund f = data.fund(m.GetFieldValueString(8));
		if (f == null)
			throw new Exception("基金代码不存在");
		fundAccount(a, f.ta, m.GetFieldValueString(20));
		int mmlb = m.GetFieldValueINT(21);
		double n = TradeData.d(m.GetFieldValueString(22));
		if (n <= 0)
			throw new Exception(mmlb == 3 ? "赎回份额错误" : "申购金额错误");
		double[] mo = a.money(1);
		FPos p = a.fpos.get(f.code);
		if (mmlb == 3) {
			if (p == null || p.avail < n - 1e-6)
				throw new Exception("可用份额不足");
			p.shares -= n;
			p.avail -= n;
			mo[0] += n * f.nav;
			flow(a, 1, f.code, "基金赎回", n * f.nav);
		} else {
			if (mo[0] - mo[1] < n)
				throw new Exception("可用资金不足");
			if (p == null) {
				p = new FPos();
				p.code = f.code;
				a.fpos.put(f.code, p);
			}
			p.cost = (p.cost * p.shares + n) / (p.shares + n / f.nav);
			p.shares += n / f.nav;
			p.avail += n / f.nav;
			mo[0] -= n;
			flow(a, 1, f.code, mmlb == 1 ? "基金认购" : "基金申购", -n);
		}
		return "F" + (++data.seq);
	}

	private String fundExchange(Acct a, MDBF m) throws Exception {
		Fund from = data.fund(m.GetFieldValueString(8)), to = data.fund(m.GetFieldValueString(34));
		if (from == null || to == null)
			throw new Exception("基金代码不存在");
		if (!from.ta.equals(to.ta))
			throw new Exception("只能转换为同一基金公司的基金");
		fundAccount(a, from.ta, m.GetFieldValueString(20));
		double n = TradeData.d(m.GetFieldValueString(35));
		FPos p = a.fpos.get(from.code);
		if (n <= 0 || p == null || p.avail < n - 1e-6)
			throw new Exception("可用份额不足");
		FPos q = a.fpos.get(to.code);
		if (q == null) {
			q = new FPos();
			q.code = to.code;
			q.bonus = p.bonus;
			a.fpos.put(to.code, q);
		}
		double value = n * from.nav, got = value / to.nav;
		q.cost = (q.cost * q.shares + p.cost * n) / (q.shares + got);
		q.shares += got;
		q.avail += got;
		p.shares -= n;
		p.avail -= n;
		return "F" + (++data.seq);
	}

	private byte[] fundHoldings(Acct a, MDBF m) {
		String ta = m.GetFieldValueString(30), code = m.GetFieldValueString(8);
		Rows r = new Rows();
		for (FPos p : a.fpos.values()) {
			Fund f = data.fund(p.code);
			if (p.shares <= 0 || ta.length() > 0 && !ta.equals(f.ta) || code.length() > 0 && !code.equals(f.code))
				continue;
			double value = p.shares * f.nav, cost = p.shares * p.cost;
			r.row().s(20, a.ofAccts.get(f.ta)).s(8, f.code).s(9, f.name).s(38, money2(p.shares)).s(39, money2(p.avail))
					.s(40, nav(p.cost)).s(41, nav(f.nav)).s(42, money2(value)).s(43, money2(value - cost))
					.s(44, nav(p.cost)).s(45, money2(cost)).s(30, f.ta).s(31, f.taName).i(29, p.bonus);
		}
		return page(r, m);
	}

	private byte[] fundAccounts(Acct a) {
		Rows r = new Rows();
		for (String ta : a.ofAccts.keySet())
			r.row().s(20, a.ofAccts.get(ta)).s(30, ta).s(31, taName(ta));
		return r.bytes();
	}

	private byte[] fundCodes(MDBF m) {
		String code = m.GetFieldValueString(8), ta = m.GetFieldValueString(30);
		Rows r = new Rows();
		for (Fund f : data.funds)
			if ((code.length() == 0 || code.equals(f.code)) && (ta.length() == 0 || ta.equals(f.ta)))
				r.row().s(8, f.code).s(9, f.name).s(30, f.ta).s(31, f.taName).s(41, nav(f.nav));
		return page(r, m);
	}

	private byte[] fundCompanies() {
		Rows r = new Rows();
		List<String> seen = new ArrayList<String>();
		for (Fund f : data.funds)
			if (!seen.contains(f.ta)) {
				seen.add(f.ta);
				r.row().s(30, f.ta).s(31, f.taName);
			}
		return r.bytes();
	}

	private String openFundAccount(Acct a, String ta) throws Exception {
		if (taName(ta).length() == 0)
			throw new Exception("基金公司不存在");
		if (a.ofAccts.containsKey(ta))
			throw new Exception("已开立该基金公司账户");
		String jjzh = "F" + ta + (++data.seq);
		a.ofAccts.put(ta, jjzh);
		return jjzh;
	}

	private String taName(String ta) {
		for (Fund f : data.funds)
			if (f.ta.equals(ta))
				return f.taName;
		return "";
	}

	// ---------------------------------------------------------------- prices and formatting

	private static double tick(Quote q) {
		if (q.market != 9)
			return 0.01;
		double p = q.now;
		return p < 0.25 ? 0.001 : p < 0.5 ? 0.005 : p < 10 ? 0.01 : p < 20 ? 0.02 : p < 100 ? 0.05 : p < 200 ? 0.1
				: p < 500 ? 0.2 : p < 1000 ? 0.5 : 1;
	}

	private static double bid(Quote q, int level) {
		return round(q.now - level * tick(q), q.market);
	}

	private static double ask(Quote q, int level) {
		return round(q.now + (level + 1) * tick(q), q.market);
	}

	private static long depth(Quote q, int level) {
		return (long) q.lot * (3 + (q.code.hashCode() & 0x7fffffff) % 17 + 5 * level);
	}

	private static double up(Quote q) {
		return round(q.yest * 1.1, q.market);
	}

	private static double down(Quote q) {
		return round(q.yest * 0.9, q.market);
	}

	private static double round(double v, int market) {
		double f = market == 9 ? 1000 : 100;
		return Math.round(v * f) / f;
	}

	private static String price(double v, int market) {
		return String.format(Locale.ROOT, market == 9 ? "%.3f" : "%.2f", v);
	}

	private static String money2(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String nav(double v) {
		return String.format(Locale.ROOT, "%.4f", v);
	}

	private static String curName(int cur) {
		return cur == 1 ? "人民币" : cur == 2 ? "美元" : cur == 4 ? "港币" : "";
	}

	private static String marketName(int market) {
		return market == 1 ? "上海A股" : market == 2 ? "深圳A股" : market == 9 ? "港股" : "";
	}

	private static String side(int mmlb) {
		return mmlb == 1 ? "买入" : "卖出";
	}

	private static String status(Order o) {
		return o.status == 0 ? (o.filled > 0 ? "部分成交" : "已报") : o.status == 2 ? "已成" : o.filled > 0 ? "部撤" : "已撤";
	}

	private static String time() {
		return java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	private static int date(String s, int dflt) {
		String d = s.replaceAll("[^0-9]", "");
		return d.length() == 8 ? Integer.parseInt(d) : dflt;
	}

	private static byte[] one(int no, Object value) {
		return new Rows().row().s(no, value).bytes();
	}

	private static byte[] page(Rows r, MDBF m) {
		int start = Math.min(Math.max(0, m.GetFieldValueINT(11)), r.size());
		int n = m.GetFieldValueINT(12);
		return r.bytes(start, Math.min(n > 0 ? n : r.size(), MAX_ROWS), null);
	}

	/** A reply's rows, built field by field; the first row fixes the fields (CHAR sized to fit, INT 4 bytes). */
	private static final class Rows {
		private final List<int[]> fields = new ArrayList<int[]>();
		private final List<List<Object>> rows = new ArrayList<List<Object>>();
		private List<Object> cur;

		Rows row() {
			rows.add(cur = new ArrayList<Object>());
			return this;
		}

		Rows s(int no, Object v) {
			return put(no, MdbfWriter.CHAR, v == null ? "" : String.valueOf(v));
		}

		Rows i(int no, long v) {
			return put(no, MdbfWriter.INT, v);
		}

		private Rows put(int no, int type, Object v) {
			if (rows.size() == 1)
				fields.add(new int[] { no, type });
			cur.add(v);
			return this;
		}

		int size() {
			return rows.size();
		}

		byte[] bytes() {
			return bytes(0, rows.size(), null);
		}

		/** Rows [start, start+count) with the total in the header; only: the wanted field numbers as chars, or all. */
		byte[] bytes(int start, int count, String only) {
			MdbfWriter w = new MdbfWriter();
			List<Integer> keep = new ArrayList<Integer>();
			for (int k = 0; k < fields.size(); k++) {
				int[] f = fields.get(k);
				if (only == null || only.length() == 0 || only.indexOf((char) f[0]) >= 0) {
					keep.add(k);
					w.field(f[0], f[1], f[1] == MdbfWriter.INT ? 4 : 0);
				}
			}
			for (int r = start; r < Math.min(rows.size(), start + count); r++) {
				Object[] v = new Object[keep.size()];
				for (int j = 0; j < v.length; j++)
					v[j] = rows.get(r).get(keep.get(j));
				w.row(v);
			}
			return w.toBytes(rows.size(), start);
		}
	}
}
