package qlstub;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Part of the stand-in server (stubs/), not of the app. The trade stand-in's state, loaded from stubs/data/trade_*.txt; days in the files count back from today. */
class TradeData {
	static final class Acct {
		String id, pwd, tpwd, name, serviceName, branch, branchName, idcard, mobile, ql, qs;
		int type, service, firstLogin, needPwd;
		final List<String[]> holders = new ArrayList<String[]>(); // market, holder account, currency
		final Map<Integer, double[]> money = new TreeMap<Integer, double[]>(); // currency -> balance, frozen
		final List<Bank> banks = new ArrayList<Bank>();
		final List<Pos> pos = new ArrayList<Pos>();
		final List<Order> orders = new ArrayList<Order>();
		final List<Flow> flows = new ArrayList<Flow>();
		final List<Xfer> xfers = new ArrayList<Xfer>();
		final Map<String, String> ofAccts = new LinkedHashMap<String, String>(); // TA code -> fund account
		final Map<String, FPos> fpos = new LinkedHashMap<String, FPos>();

		double[] money(int cur) {
			double[] m = money.get(cur);
			if (m == null)
				money.put(cur, m = new double[2]);
			return m;
		}

		String holder(int market) {
			for (String[] h : holders)
				if (Integer.parseInt(h[0]) == market)
					return h[1];
			return null;
		}

		Pos pos(int market, String code, boolean create) {
			for (Pos p : pos)
				if (p.market == market && p.code.equals(code))
					return p;
			if (!create)
				return null;
			Pos p = new Pos();
			p.market = market;
			p.code = code;
			pos.add(p);
			return p;
		}
	}

	static final class Quote {
		int market, lot, cur;
		String code, name;
		double yest, now;
	}

	static final class Pos {
		int market;
		String code;
		long qty, avail;
		double cost;
	}

	static final class Order {
		String no, time, holder, code;
		int date, market, mmlb, status, jypb;
		double price, fillPrice;
		long qty, filled;
	}

	static final class Flow {
		int date, cur;
		String time, code, memo;
		double amount, balance;
	}

	static final class Bank {
		String code, name, acct, pwd;
		int cur;
		double bal;
	}

	static final class Xfer {
		int date, dir;
		String time, serial;
		Bank bank;
		double amount;
	}

	static final class SanBan {
		String owner, no, time, code, seat, ydxh, holderName;
		int date, market, mmlb, status;
		double price;
		long qty;
	}

	static final class Fund {
		String ta, taName, code, name;
		double nav;
	}

	static final class FPos {
		String code;
		double shares, avail, cost;
		int bonus;
	}

	final Map<String, Acct> accts = new LinkedHashMap<String, Acct>();
	final List<Quote> quotes = new ArrayList<Quote>();
	final List<SanBan> sanban = new ArrayList<SanBan>();
	final List<Fund> funds = new ArrayList<Fund>();
	final List<String[]> fees = new ArrayList<String[]>();
	int seq = 5000;
	private final File dir;

	TradeData(File dir) throws IOException {
		this.dir = dir;
		for (String[] r : rows("accounts")) {
			Acct a = new Acct();
			a.id = r[0];
			a.type = i(r[1]);
			a.pwd = r[2];
			a.tpwd = r[3];
			a.name = r[4];
			a.service = i(r[5]);
			a.serviceName = r[6];
			a.branch = r[7];
			a.branchName = r[8];
			a.idcard = r[9];
			a.mobile = r[10];
			a.firstLogin = i(r[11]);
			a.needPwd = i(r[12]);
			a.ql = r[13];
			a.qs = r[14];
			accts.put(a.id, a);
		}
		for (String[] r : rows("holders"))
			accts.get(r[0]).holders.add(new String[] { r[1], r[2], r[3] });
		for (String[] r : rows("money"))
			accts.get(r[0]).money.put(i(r[1]), new double[] { d(r[2]), d(r[3]) });
		for (String[] r : rows("banks")) {
			Bank b = new Bank();
			b.code = r[1];
			b.name = r[2];
			b.acct = r[3];
			b.cur = i(r[4]);
			b.bal = d(r[5]);
			b.pwd = r[6];
			accts.get(r[0]).banks.add(b);
		}
		for (String[] r : rows("quotes")) {
			Quote q = new Quote();
			q.market = i(r[0]);
			q.code = r[1];
			q.name = r[2];
			q.yest = d(r[3]);
			q.now = d(r[4]);
			q.lot = i(r[5]);
			q.cur = i(r[6]);
			quotes.add(q);
		}
		for (String[] r : rows("holdings")) {
			Pos p = accts.get(r[0]).pos(i(r[1]), r[2], true);
			p.qty = i(r[3]);
			p.avail = i(r[4]);
			p.cost = d(r[5]);
		}
		for (String[] r : rows("orders")) {
			Acct a = accts.get(r[0]);
			Order o = new Order();
			o.date = day(r[1]);
			o.time = r[2];
			o.no = r[3];
			o.market = i(r[4]);
			o.code = r[5];
			o.mmlb = i(r[6]);
			o.price = d(r[7]);
			o.qty = i(r[8]);
			o.filled = i(r[9]);
			o.fillPrice = d(r[10]);
			o.status = i(r[11]);
			o.jypb = i(r[12]);
			o.holder = a.holder(o.market);
			a.orders.add(o);
		}
		for (String[] r : rows("flows")) {
			Flow f = new Flow();
			f.date = day(r[1]);
			f.time = r[2];
			f.cur = i(r[3]);
			f.code = r[4];
			f.memo = r[5];
			f.amount = d(r[6]);
			f.balance = d(r[7]);
			accts.get(r[0]).flows.add(f);
		}
		for (String[] r : rows("transfers")) {
			Acct a = accts.get(r[0]);
			Xfer x = new Xfer();
			x.date = day(r[1]);
			x.time = r[2];
			x.serial = r[3];
			for (Bank b : a.banks)
				if (b.code.equals(r[4]) && b.cur == i(r[5]))
					x.bank = b;
			x.dir = i(r[6]);
			x.amount = d(r[7]);
			a.xfers.add(x);
		}
		for (String[] r : rows("sanban")) {
			SanBan s = new SanBan();
			s.owner = r[0];
			s.no = r[1];
			s.date = day(r[2]);
			s.time = r[3];
			s.market = i(r[4]);
			s.code = r[5];
			s.mmlb = i(r[6]);
			s.price = d(r[7]);
			s.qty = i(r[8]);
			s.seat = r[9];
			s.ydxh = r[10];
			s.status = i(r[11]);
			s.holderName = r[12];
			sanban.add(s);
		}
		for (String[] r : rows("funds")) {
			Fund f = new Fund();
			f.ta = r[0];
			f.taName = r[1];
			f.code = r[2];
			f.name = r[3];
			f.nav = d(r[4]);
			funds.add(f);
		}
		for (String[] r : rows("fundaccounts"))
			accts.get(r[0]).ofAccts.put(r[1], r[2]);
		for (String[] r : rows("fundholdings")) {
			FPos p = new FPos();
			p.code = r[1];
			p.shares = d(r[2]);
			p.avail = d(r[3]);
			p.cost = d(r[4]);
			p.bonus = i(r[5]);
			accts.get(r[0]).fpos.put(p.code, p);
		}
		fees.addAll(rows("fees"));
	}

	private List<String[]> rows(String name) throws IOException {
		return QuoteData.read(dir, "trade_" + name + ".txt", 0);
	}

	Quote quote(int market, String code) {
		for (Quote q : quotes)
			if (q.code.equals(code) && (market == 0 ? q.market != 9 : q.market == market))
				return q;
		return null;
	}

	Fund fund(String code) {
		for (Fund f : funds)
			if (f.code.equals(code))
				return f;
		return null;
	}

	static int today() {
		return day("0");
	}

	static int day(String offset) {
		return Integer.parseInt(LocalDate.now().plusDays(Integer.parseInt(offset)).format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	static int i(String s) {
		return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	static double d(String s) {
		try {
			return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
