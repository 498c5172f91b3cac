package qlstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;

import qlstub.QuoteData.Bar;
import qlstub.QuoteData.Stock;
import qlstub.QuoteData.Tick;

/** Part of the stand-in server (stubs/), not of the app. 0x90 login, get-password and register; 0x91 quote requests, each reply computed from {@link QuoteData}. */
public class QuoteService implements Service {
	static final int MAX = Frame.MAX_BODY;
	static final int PUSH_MS = 1000;
	static final int[] DEFAULT_FIELDS = { 9, 10, 12, 11, 19, 1, 2, 3, 4, 5, 6, 7, 14, 15, 16, 17, 18, 23, 24, 25, 26, 40, 72, 73, 75 };
	/** Added to the defaults for boards: up, same and down counts and the strength against the SH index. */
	static final int[] BOARD_FIELDS = { 42, 43, 44, 46 };
	final QuoteData d;
	final List<String[]> users = new ArrayList<String[]>();
	final List<String[]> news, radar, f10, types;
	private final Map<String, Session> online = new HashMap<String, Session>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<Session, Frame> pushes = new WeakHashMap<Session, Frame>();

	public QuoteService(QuoteData d) throws java.io.IOException {
		this.d = d;
		users.addAll(d.read("users.txt", 5));
		news = new ArrayList<String[]>();
		types = new ArrayList<String[]>();
		for (String[] l : d.read("news.txt", 7))
			(l[0].equals("T") ? types : news).add(l);
		radar = d.read("radar.txt", 7);
		f10 = d.read("f10.txt", 5);
	}

	public List<Frame> handle(Frame req, Session s) throws Exception {
		if (req.main == 0x90)
			return login(req, s);
		Buf in = new Buf(req.body);
		switch (req.child) {
		case 5: return dictionary(req, in);
		case 10: return one(req, quote(req, s, in));
		case 12: return one(req, list(req, s, in));
		case 36: return one(req, list(req, null, in));
		case 11: return one(req, search(in));
		case 13: return one(req, trend(req, in));
		case 18: return one(req, history(req, in));
		case 14: return one(req, ticks(in));
		case 25: return one(req, ticks25(in));
		case 31: return kline(req, in);
		case 17: return one(req, sort(req, in));
		case 24: return one(req, boardSort(in));
		case 22: return one(req, indexPush(in));
		default: return mdbf(req);
		}
	}

	static List<Frame> one(Frame req, byte[] body) {
		List<Frame> l = new ArrayList<Frame>();
		l.add(req.reply(body));
		return l;
	}

	Stock stock(int m, String code) throws Exception {
		Stock s = d.find(m, code);
		if (s == null)
			throw new Exception("无此证券：" + code);
		return s;
	}

	// ---------------------------------------------------------------- 0x90
	private List<Frame> login(Frame req, Session s) throws Exception {
		byte[] b = req.body.clone();
		if (req.crypt == 1)
			CDataEncrypt.Decrypt(b, 0, b.length, b, 0, b.length, CDataEncrypt.HQ_DEFAULT_KEY);
		MDBF m = MdbfWriter.parse(b);
		String phone = m.GetFieldValueString(33), passport = m.GetFieldValueString(53);
		if (req.child == 1 || req.child == 2) {
			if (!phone.matches("1[0-9]{10}"))
				throw new Exception("请输入正确的11位手机号码");
			String[] u = user(phone, null, "");
			if (u != null && req.child == 1)
				throw new Exception("该手机号码已注册");
			String msg = "密码已发送至手机" + phone.substring(0, 3) + "****" + phone.substring(7);
			if (u == null) { // register, and 2 (the app's register popup) for a new phone: an initial password
				u = new String[] { phone, String.format("%06d", new Random().nextInt(1000000)), "QL" + phone, "hk=0,l2sh=0,l2sz=0,goldeye=0,", "" };
				synchronized (users) {
					users.add(u);
				}
				msg = "注册成功，初始密码：" + u[1];
			}
			return one(req, new MdbfWriter(38, 0, 0).row(msg).toBytes());
		}
		if (req.child != 0)
			throw new Exception("unsupported function 0x90/" + req.child);
		String[] u = user(phone, m.GetFieldValueString(23), passport);
		if (u == null)
			throw new Exception("手机号码或密码错误");
		String who = u[0].isEmpty() ? null : u[0];
		if (who != null) { // a login from another device pushes 0x90/12 to the old link; the same device's comes back quietly
			Session old;
			String device = m.GetFieldValueString(47), oldDevice;
			synchronized (online) {
				old = online.put(who, s);
				oldDevice = devices.put(who, device);
			}
			if (old != null && old != s && !device.equals(oldDevice)) {
				Frame push = req.reply(new MdbfWriter(38, 0, 0).row("您的账号已在其他地方登录，请重新登录。").toBytes());
				push.child = 12;
				push.dataFlag = 2;
				try {
					old.send(push);
				} catch (java.io.IOException e) {
					// the old link is already gone
				}
			}
		}
		s.user = u;
		String addr = "type=1,addr1=127.0.0.1:" + StubServer.QUOTE_PORT + "|HQ|1;type=2,addr1=127.0.0.1:" + StubServer.TRADE_PORT
				+ "|TR|1;type=4,addr1=127.0.0.1:" + StubServer.INFO_PORT + "|ZX|1";
		String newest = d.market.get("version");
		boolean old = !newest.equals(m.GetFieldValueString(20)); // the update goes to other versions only
		MdbfWriter w = new MdbfWriter(20, 0, 0, 46, 0, 0, 28, 0, 0, 36, 0, 0, 40, 1, 4, 35, 0, 0, 37, 1, 8, 38, 0, 0);
		w.row(newest, old ? d.market.get("updateurl") : "", old ? d.market.get("updatemsg") : "", addr, 0, u[3], (long) d.date * 1000000 + 150000, u[4]);
		return one(req, w.toBytes());
	}

	private String[] user(String phone, String pwd, String passport) {
		synchronized (users) {
			for (String[] u : users)
				if (phone.isEmpty() && !passport.isEmpty() ? u[2].equals(passport) : u[0].equals(phone) && (pwd == null || u[1].equals(pwd)))
					return u;
		}
		return null;
	}

	// ---------------------------------------------------------------- 5: dictionary
	private List<Frame> dictionary(Frame req, Buf in) {
		int type = in.u8(), m = in.u8(), date = in.i32(), time = in.i32(), num = in.i32(), upd = in.u8();
		List<Stock> list = new ArrayList<Stock>();
		for (Stock s : d.stocks)
			if (s.market == m)
				list.add(s);
		int stamp = Integer.parseInt(d.market.get("dictime"));
		boolean current = date == d.date && time == stamp && num == list.size();
		int per = (MAX - 40) / 25, total = current ? 0 : list.size();
		List<Frame> out = new ArrayList<Frame>();
		int from = 0;
		do {
			int n = Math.min(per, total - from);
			Buf b = new Buf().b(type).b(m).i(d.date).i(stamp).b(upd).s(total).s(n).b(3).b(3).b(1).b(5);
			for (int i = from; i < from + n; i++)
				b.code(list.get(i).code).wide(list.get(i).name, 16).b(list.get(i).zqlb);
			Frame f = req.reply(b.toBytes());
			byte[] z = Lzw8192Encoder.compress(f.body, f.body.length);
			if (z.length < f.body.length) {
				f.body = z;
				f.zip = 1;
			}
			out.add(f);
			from += n;
		} while (from < total);
		return Frame.numbered(out);
	}

	// ---------------------------------------------------------------- quote fields
	static int[] fieldList(int[] fix, int[] push, boolean board) {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (int i : fix)
			ids.add(i);
		for (int i : push)
			ids.add(i);
		if (ids.isEmpty()) {
			for (int i : DEFAULT_FIELDS)
				ids.add(i);
			for (int i = 0; board && i < BOARD_FIELDS.length; i++)
				ids.add(BOARD_FIELDS[i]);
		}
		List<Integer> ok = new ArrayList<Integer>();
		for (int i : ids)
			if (width(i) >= 0)
				ok.add(i);
		int[] r = new int[ok.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ok.get(i);
		return r;
	}

	/** Fixed width of a quote field, or -1 for ids the app does not know (78 is variable: 0). */
	static int width(int id) {
		switch (id) {
		case 9: case 11: case 13: case 27: case 106: return 1;
		case 42: case 43: case 44: case 47: case 107: return 2;
		case 19: return 3;
		case 6: case 7: case 8: case 41: case 60: case 61: case 62: case 75: case 80: case 82: case 83: case 84: case 85:
		case 86: case 90: case 91: case 92: case 99: case 100: case -125: case 10: return 8;
		case 20: return 13;
		case 12: return 16;
		case 77: return 24;
		case -124: return 40;
		case 108: case 109: return 16;
		case 74: return 120;
		case 76: return 240;
		case 78: return 0;
		case 1: case 2: case 3: case 4: case 5: case 14: case 15: case 16: case 17: case 18: case 21: case 23: case 24: case 25:
		case 26: case 28: case 40: case 46: case 70: case 71: case 72: case 73: case 81: case 87: case 88: case 89: case 93:
		case 101: case 102: case 103: case 104: case 105: case -56: return 4;
		case 29: return 8;
		default: return -1;
		}
	}

	static int qlTime(int date, int sec) {
		return (date / 10000) << 20 | (date / 100 % 100) << 16 | (date % 100) << 11 | (sec / 3600) << 6 | (sec / 60 % 60);
	}

	int depthPrice(Stock s, boolean buy, int level) {
		int p = s.now + (buy ? -level : level + 1) * Math.max(1, s.scale() / 100);
		return Math.max(1, p);
	}

	long depthVol(Stock s, boolean buy, int level) {
		return (1 + new Random(s.seed * 131 + level * 2 + (buy ? 1 : 0)).nextInt(200)) * (long) s.unit;
	}

	long depthSum(Stock s, boolean buy) {
		long v = 0;
		for (int i = 0; i < 5; i++)
			v += depthVol(s, buy, i);
		return v;
	}

	long inner(Stock s) {
		return s.vol - s.outer;
	}

	long outerAmount(Stock s, boolean outer) {
		long a = 0;
		for (Tick t : s.ticks)
			if ((t.flag == 0) == outer)
				a += QuoteData.cents(t.vol, t.price, s.scale());
		return a;
	}

	int ratio(long a, long b, int times) {
		return b == 0 ? 0 : (int) (a * times / b);
	}

	/** Numeric value of a field, as sorts compare it. */
	long value(Stock s, int id) {
		int m = d.minutes;
		switch (id) {
		case 1: return s.yest;
		case 2: return s.open;
		case 3: return s.high;
		case 4: return s.low;
		case 5: return s.now;
		case 6: return s.vol;
		case 7: return s.amount;
		case 8: return s.ticks.isEmpty() ? 0 : s.ticks.get(s.ticks.size() - 1).vol;
		case 14: return m == 0 ? 0 : ratio(s.vol * 240, s.vol5() * m, 10000);
		case 15: return ratio(s.vol, s.ltgb, 1000000);
		case 16: return s.eps <= 0 ? 0 : (long) (s.now * 10000.0 / s.scale() / s.eps);
		case 17: return s.now - s.yest;
		case 18: return s.vol == 0 ? 0 : s.amount * 100 / s.vol;
		case 23: return ratio(s.now - s.yest, s.yest, 1000000);
		case 24: return ratio(s.high - s.low, s.yest, 1000000);
		case 25: return s.bvps <= 0 ? 0 : (long) (s.now * 10000.0 / s.scale() / s.bvps);
		case 26: return ratio(s.now - s.priceAt(m - 6), s.priceAt(m - 6), 1000000);
		case 28: return s.ticks.size();
		case 40: return ratio(depthSum(s, true) - depthSum(s, false), depthSum(s, true) + depthSum(s, false), 1000000);
		case 42: case 43: case 44: {
			int n = 0;
			for (Stock x : members(s))
				n += Integer.signum(x.now - x.yest) == (id == 42 ? 1 : id == 43 ? 0 : -1) ? 1 : 0;
			return n;
		}
		case 46: {
			Stock sh = d.find(1, "000001");
			return ratio(s.now - s.yest, s.yest, 10000) - (sh == null ? 0 : ratio(sh.now - sh.yest, sh.yest, 10000));
		}
		case 41: return depthSum(s, true) - depthSum(s, false);
		case 60: case 75: return s.outer;
		case 61: return inner(s);
		case 70: return s.upLimit();
		case 71: return s.downLimit();
		case 72: return depthPrice(s, true, 0);
		case 73: return depthPrice(s, false, 0);
		case 80: case 83: return s.ltgb;
		case 81: case 93: return Math.round(s.eps * 10000);
		case 82: return s.vol5();
		case 84: case 85: return s.ltgb * s.now / s.scale();
		case 87: return Math.round(s.bvps * 10000);
		case 99: case 100: return s.vol5() * s.yest * 100 / s.scale() / 3;
		case 101: return ratio(s.outer - inner(s), s.vol, 100);
		case 102: return (outerAmount(s, true) - outerAmount(s, false)) / 1000000;
		case 103: case 104: case 105: {
			int n = id == 103 ? 5 : id == 104 ? 10 : 20;
			long v = 0;
			for (int i = Math.max(0, s.days.size() - n); i < s.days.size(); i++)
				v += (s.days.get(i).close - s.days.get(i).open) * s.days.get(i).vol / s.scale() / 10000;
			return v;
		}
		case 106: case 107: {
			int up = 0, run = 0;
			for (int i = Math.max(1, s.days.size() - 10); i < s.days.size(); i++) {
				boolean rise = s.days.get(i).close > s.days.get(i - 1).close;
				up += rise ? 1 : 0;
				run = rise ? run + 1 : 0;
			}
			return id == 106 ? up : run;
		}
		case 9: return s.market;
		case 11: return s.zqlb;
		default: return 0;
		}
	}

	void field(Buf o, Stock s, int id) {
		switch (id) {
		case 9: case 11: case 106: o.b((int) value(s, id)); break;
		case 13: o.b(0); break;
		case 27: o.b(s.ticks.isEmpty() ? 0 : s.ticks.get(s.ticks.size() - 1).flag); break;
		case 10: o.code(s.code); break;
		case 12: o.wide(s.name, 16); break;
		case 19: o.b(s.dot).s(s.unit); break;
		case 20: o.b(2).s(930).s(1130).s(1300).s(1500).s(0).s(0); break;
		case 21: o.i(qlTime(d.date, lastSec(s))); break;
		case 29: o.i(d.date).i(lastSec(s) / 3600 * 10000 + lastSec(s) / 60 % 60 * 100 + lastSec(s) % 60); break;
		case 42: case 43: case 44: case 47: case 107: o.s((int) value(s, id)); break;
		case 74: case 76: {
			int n = id == 74 ? 5 : 10;
			for (int side = 0; side < 2; side++)
				for (int i = 0; i < n; i++)
					o.i(depthPrice(s, side == 0, i)).l(depthVol(s, side == 0, i));
			break;
		}
		case 77: {
			long bv = depthSum(s, true), sv = depthSum(s, false);
			long bp = 0, sp = 0;
			for (int i = 0; i < 5; i++) {
				bp += depthPrice(s, true, i) * depthVol(s, true, i);
				sp += depthPrice(s, false, i) * depthVol(s, false, i);
			}
			o.i((int) (bp / Math.max(1, bv))).l(bv).i((int) (sp / Math.max(1, sv))).l(sv);
			break;
		}
		case 78:
			for (int side = 0; side < 2; side++) {
				long v = depthVol(s, side == 0, 0) / s.unit;
				o.i(depthPrice(s, side == 0, 0)).i((int) v).i(3).s(3).s((int) (v / 2)).s((int) (v / 3)).s((int) (v - v / 2 - v / 3));
			}
			break;
		case 108: o.l(outerAmount(s, true)).l(outerAmount(s, false)); break;
		case 109: o.l(s.outer).l(inner(s)); break;
		case -125: o.l(radarOf(s) == null ? 0 : Long.parseLong(radarOf(s)[0])); break;
		case -124: o.wide(radarOf(s) == null ? "" : radarOf(s)[5], 40); break;
		default:
			if (width(id) == 8)
				o.l(value(s, id));
			else
				o.i((int) value(s, id));
		}
	}

	int lastSec(Stock s) {
		return s.ticks.isEmpty() ? 9 * 3600 + 15 * 60 : s.ticks.get(s.ticks.size() - 1).sec;
	}

	String[] radarOf(Stock s) {
		String[] r = null;
		for (String[] l : radar)
			if (Integer.parseInt(l[1]) == s.market && l[2].equals(s.code))
				r = l;
		return r;
	}

	/** Members of a board, or the stocks of an index's market. */
	List<Stock> members(Stock s) {
		List<Stock> l = new ArrayList<Stock>();
		for (String k : s.members)
			if (d.find(k) != null)
				l.add(d.find(k));
		if (s.members.isEmpty() && s.isIndex())
			for (Stock x : d.stocks)
				if (x.market == s.market && !x.isIndex())
					l.add(x);
		return l;
	}

	void fields(Buf o, Stock s, int[] ids) {
		for (int id : ids)
			field(o, s, id);
	}

	Buf ids(Buf o, int[] ids) {
		o.b(ids.length);
		for (int id : ids)
			o.b(id);
		return o;
	}

	// ---------------------------------------------------------------- 10, 12, 36, 11, 22
	private byte[] quote(Frame req, Session link, Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		int[] fix = in.ids(), push = in.ids();
		int[] f = fieldList(fix, push, s.market == 9);
		subscribe(link, req, java.util.Collections.singletonList(s), push);
		Buf o = ids(new Buf(), f);
		fields(o, s, f);
		return o.toBytes();
	}

	private byte[] list(Frame req, Session link, Buf in) {
		int n = in.u8();
		in.u8();
		List<Stock> l = new ArrayList<Stock>();
		for (int i = 0; i < n; i++) {
			Stock s = d.find(in.u8(), in.code());
			if (s != null)
				l.add(s);
		}
		int[] fix = in.ids(), push = link != null ? in.ids() : new int[0];
		int[] f = fieldList(fix, push, false);
		if (link != null && push.length > 0)
			subscribe(link, req, l, push);
		Buf o = ids(new Buf().b(l.size()).b(0), f);
		for (Stock s : l)
			fields(o, s, f);
		return o.toBytes();
	}

	/**
	 * A request with push fields takes the link's pushes over. A quote (10) or a list (12) then gets the rest
	 * of its stocks' day, one tick a second, as DataFlag-2 frames of those fields (a list's with its count).
	 */
	void subscribe(final Session link, final Frame req, final List<Stock> l, int[] push) {
		synchronized (pushes) {
			pushes.put(link, req);
		}
		int ticks = 0;
		for (Stock s : l)
			ticks = Math.max(ticks, s.later.size());
		if (push.length == 0)
			return;
		final int[] f = fieldList(new int[0], push, false);
		final int n = ticks;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (int k = 1; k <= n; k++) {
						Thread.sleep(PUSH_MS);
						synchronized (pushes) {
							if (pushes.get(link) != req)
								return;
						}
						Buf o = ids(req.child == 12 ? new Buf().b(l.size()).b(0) : new Buf(), f);
						for (Stock s : l)
							fields(o, d.after(s, k), f);
						Frame p = req.reply(o.toBytes());
						p.dataFlag = 2;
						link.send(p);
					}
				} catch (Exception e) {
					// the link is gone
				}
			}
		}, "qlstub-push");
		t.setDaemon(true);
		t.start();
	}

	private byte[] search(Buf in) {
		String key = in.code();
		List<Stock> l = new ArrayList<Stock>();
		for (Stock s : d.stocks)
			if (s.code.startsWith(key) || s.name.contains(key))
				l.add(s);
		Buf o = new Buf().b(l.size()).b(0);
		for (Stock s : l)
			o.b(s.market).code(s.code).b(s.zqlb).wide(s.name, 16);
		return o.toBytes();
	}

	private byte[] indexPush(Buf in) {
		int n = in.u8();
		in.u8();
		Buf o = new Buf().s(n);
		for (int i = 0; i < n; i++) {
			int m = in.u8();
			String c = in.code();
			Stock s = d.find(m, c);
			o.b(m).code(c);
			if (s == null)
				o.b(0).b(2).i(0).i(0).l(0);
			else
				o.b(s.zqlb).b(s.dot).i(s.now).i(s.yest).l(s.amount);
		}
		return o.toBytes();
	}

	// ---------------------------------------------------------------- 13, 18: trends
	/** The trend fields the app parses for this page (CMobileProt.Analy_TrendField). */
	static int[] trendFields(int page, Stock s) {
		if (page == 101 && s.isIndex())
			return new int[] { 1, 2, 9, 10, 5, 14, 15, 19 };
		if (page == 101)
			return new int[] { 1, 2, 9, 10, 5, 16, 17, 18, 14, 15 };
		if (page == 103 || page == 12 || page == 21 || page == 19)
			return new int[] { 1 };
		return s.zqlb == 1 ? new int[] { 1, 2, 9, 10, 5, 21 } : new int[] { 1, 2, 9, 10, 5 };
	}

	/** Trend records of minute bars; the deltas of 14-19 and 21 are the minute's own values. */
	byte[] trendRecords(Buf o, int page, Stock s, List<Bar> mins, int room) {
		int[] f = trendFields(page, s);
		int rec = 0;
		for (int id : f)
			rec += id == 21 ? 2 : 4;
		int n = Math.min(mins.size(), room / rec);
		o.s(n);
		long cv = 0, ca = 0;
		long volRate = s.isIndex() ? s.unit * 1000L : s.unit, amtRate = s.isIndex() ? 100000 : 10000;
		long vol5 = Math.max(1, s.vol5());
		for (int i = 0; i < n; i++) {
			Bar b = mins.get(i);
			cv += b.vol;
			ca += b.amount;
			int dir = Integer.signum(b.close - b.open);
			for (int id : f) {
				switch (id) {
				case 1: o.i(b.close); break;
				case 2: o.i(cv == 0 ? 0 : (int) (ca * 100 / cv)); break;
				case 9: o.i((int) (b.vol / volRate)); break;
				case 10: o.i((int) (b.amount / amtRate)); break;
				case 5: o.i((int) (cv * 240 * 10000 / vol5 / (i + 1))); break;
				case 14: case 15: o.i((int) (b.vol / 2 / s.unit + (id == 14 ? dir : -dir) * b.vol / 10 / s.unit)); break;
				case 16: o.i((int) (dir * b.vol / s.unit / 10)); break;
				case 17: case 18: o.i((int) (b.amount / 2 / 1000000)); break;
				case 19: o.i((int) (dir * b.amount / 10 / amtRate)); break;
				case 21: o.s(dir); break;
				}
			}
		}
		return o.toBytes();
	}

	private byte[] trend(Frame req, Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		Buf o = new Buf().b(s.market).code(s.code).s(0);
		return trendRecords(o, req.pageId, s, s.mins, MAX - 13);
	}

	private byte[] history(Frame req, Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		int back = Math.abs((byte) in.u8()), base = in.i32();
		List<Bar> days = s.days;
		int idx = days.size() - 1;
		while (base > 0 && idx >= 0 && days.get(idx).date >= base)
			idx--;
		idx -= Math.max(0, back - 1);
		if (idx < 0)
			throw new Exception("无历史分时数据");
		Bar day = days.get(idx);
		int yest = idx > 0 ? days.get(idx - 1).close : day.open;
		List<Bar> mins = dayMinutes(s, day);
		Buf o = new Buf().b(s.market).code(s.code).i(day.high).i(day.low).i(yest).s(0).i(day.date);
		return trendRecords(o, req.pageId, s, mins, MAX - o.size() - 2);
	}

	/** A past day's 240 minutes: a path from open through high and low to close, volume spread over it. */
	static List<Bar> dayMinutes(Stock s, Bar day) {
		Random r = new Random(s.seed * 7919L + day.date);
		int[] knots = r.nextBoolean() ? new int[] { day.open, day.high, day.low, day.close } : new int[] { day.open, day.low, day.high, day.close };
		int[] at = { 0, 40 + r.nextInt(60), 130 + r.nextInt(60), 239 };
		List<Bar> l = new ArrayList<Bar>();
		for (int m = 0; m < 240; m++) {
			int k = m >= at[2] ? 2 : m >= at[1] ? 1 : 0;
			double t = (m - at[k]) / (double) Math.max(1, at[k + 1] - at[k]);
			Bar b = new Bar();
			b.date = m;
			b.open = b.high = b.low = b.close = (int) Math.round(knots[k] + (knots[k + 1] - knots[k]) * t);
			b.vol = day.vol / 240 / s.unit * s.unit;
			b.amount = day.amount / 240;
			l.add(b);
		}
		return l;
	}

	// ---------------------------------------------------------------- 14, 25: ticks
	void tickRecords(Buf o, Stock s, int from, int n) {
		int price = 0, sec = 0;
		for (int i = from; i < from + n; i++) {
			Tick t = s.ticks.get(i);
			o.i(t.price - price).i((int) (t.vol / s.unit)).b(t.flag).i(1).i(t.sec - sec);
			price = t.price;
			sec = t.sec;
		}
	}

	private byte[] ticks(Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		int n = Math.min(Math.min(in.i16(), s.ticks.size()), (MAX - 11) / 17);
		Buf o = new Buf().b(s.market).code(s.code).s(n);
		tickRecords(o, s, s.ticks.size() - n, n);
		return o.toBytes();
	}

	private byte[] ticks25(Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		int qqlb = in.u8(), start = in.i32();
		in.i32();
		int num = in.i32();
		int[] ids = in.ids();
		int total = s.ticks.size();
		num = Math.max(0, Math.min(num, (MAX - 40) / 17));
		if (start < 0 || start >= total)
			start = Math.max(0, total - num);
		int n = Math.min(num, total - start);
		Buf o = new Buf().b(s.market).code(s.code).b(qqlb).i(total).i(start).i(n);
		ids(o, ids);
		tickRecords(o, s, start, n);
		return o.toBytes();
	}

	// ---------------------------------------------------------------- 31: K-line, 16: weights
	private List<Frame> kline(Frame req, Buf in) throws Exception {
		Stock s = stock(in.u8(), in.code());
		int style = in.u8(), cycle = in.u8();
		in.i32();
		int last = in.i32(), num = in.i16();
		in.ids();
		int nw = in.u8();
		List<Bar> bars = bars(s, cycle);
		if (last > 0 && cycle >= 1 && cycle <= 3)
			for (int i = bars.size() - 1; i >= 0; i--)
				if (bars.get(i).date >= last)
					bars.remove(i);
		if (num > 0 && bars.size() > num)
			bars = bars.subList(bars.size() - num, bars.size());
		List<Frame> out = new ArrayList<Frame>();
		if (nw > 0) {
			Buf w = new Buf().b(s.market).code(s.code).s(s.exrights.size());
			for (QuoteData.Exright e : s.exrights)
				w.i(e.date).i(e.sgs).i(e.pds).i(e.pgj).i(e.hl).i(e.zzgs);
			Frame f = req.reply(w.toBytes());
			f.child = 16;
			out.add(f);
		}
		boolean p102 = req.pageId == 102;
		int per = (MAX - 21) / (p102 ? 30 : 36);
		List<Frame> k = new ArrayList<Frame>();
		for (int from = 0; from < bars.size() || from == 0; from += per) {
			List<Bar> part = bars.subList(from, Math.min(bars.size(), from + per));
			Buf o = new Buf().b(s.market).code(s.code).b(style).b(cycle).s(part.size()).i(0).i(0);
			int t = 0, op = 0, hi = 0, lo = 0, cl = 0, zlcc = 0, mmq = 0, hyd = 0;
			long avg = Math.max(1, s.vol5());
			for (Bar b : part) {
				int dir = Integer.signum(b.close - b.open);
				int zl = (int) (dir * b.vol / 100 / Math.max(1, s.unit) / 100), mq = (int) ratio(b.close - b.open, Math.max(1, b.open), 1000);
				int hy = (int) Math.min(30000, b.vol * 100 / avg);
				o.i(b.date - t).i(b.open - op).i(b.high - hi).i(b.low - lo).i(b.close - cl);
				t = b.date; op = b.open; hi = b.high; lo = b.low; cl = b.close;
				if (p102) {
					o.i(zl - zlcc).s(mq).s(mq - mmq).s(hy - hyd);
					zlcc = zl; mmq = mq; hyd = hy;
				} else
					o.l(b.amount / 100).l(b.vol);
			}
			k.add(req.reply(o.toBytes()));
			if (bars.isEmpty())
				break;
		}
		out.addAll(Frame.numbered(k));
		return out;
	}

	/** Bars of a cycle: 1 day, 2 week, 3 month (from the daily bars and today's), 4/6/7/5 = 5/15/30/60 minutes. */
	List<Bar> bars(Stock s, int cycle) {
		List<Bar> src = new ArrayList<Bar>();
		List<Bar> out = new ArrayList<Bar>();
		int span = cycle == 4 ? 5 : cycle == 6 ? 15 : cycle == 7 ? 30 : cycle == 5 ? 60 : 0;
		if (span == 0) {
			src.addAll(s.days);
			src.add(d.today(s));
		} else
			src.addAll(s.mins);
		Bar cur = null;
		int curKey = -1;
		for (Bar b : src) {
			int key = span > 0 ? b.date / span : cycle == 3 ? b.date / 100 : cycle == 2 ? week(b.date) : b.date;
			if (cur == null || key != curKey) {
				cur = new Bar();
				cur.open = b.open;
				cur.high = b.high;
				cur.low = b.low;
				out.add(cur);
				curKey = key;
			}
			cur.date = span > 0 ? qlTime(d.date, QuoteData.minuteSec(b.date) + 60) : b.date;
			cur.high = Math.max(cur.high, b.high);
			cur.low = Math.min(cur.low, b.low);
			cur.close = b.close;
			cur.vol += b.vol;
			cur.amount += b.amount;
		}
		return out;
	}

	static int week(int date) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100);
		return (int) ((c.getTimeInMillis() / 86400000L + 3) / 7);
	}

	// ---------------------------------------------------------------- 17, 24: sorts
	static int sortField(int code) {
		int[] map = { 0, 23, 17, 5, 15, 16, 6, 7, 101, 102, 103, 104, 105, 106, 107 };
		code &= 0x7F;
		if (code < map.length)
			return map[code];
		switch (code) {
		case 15: return 1;
		case 16: return 3;
		case 17: return 4;
		case 18: return 24;
		case 19: return 14;
		case 20: return 40;
		case 21: return 25;
		case 22: return 26;
		case 23: return 42;
		case 24: return 2;
		case 25: return 84;
		case 26: return 85;
		case 27: return 46;
		case 28: return 18;
		case 29: return 72;
		case 31: return 73;
		case 33: return 61;
		case 34: return 60;
		default: return 23;
		}
	}

	List<Stock> sorted(List<Stock> l, final int sort) {
		final int f = sortField(sort);
		final boolean asc = (sort & 0x80) != 0;
		Collections.sort(l, new Comparator<Stock>() {
			public int compare(Stock a, Stock b) {
				int c = Long.compare(value(a, f), value(b, f));
				return c != 0 ? (asc ? c : -c) : a.code.compareTo(b.code);
			}
		});
		return l;
	}

	void rows(Buf o, List<Stock> l, int start, int num, int[] f) {
		int total = l.size(), n = Math.max(0, Math.min(num, total - start));
		int rec = 0;
		for (int id : f)
			rec += width(id);
		n = Math.min(n, (MAX - o.size() - 6 - f.length) / Math.max(1, rec));
		o.s(start).s(n);
		ids(o, f);
		for (int i = start; i < start + n; i++)
			fields(o, l.get(i), f);
	}

	private byte[] sort(Frame req, Buf in) {
		int m = in.u8(), style = in.u8(), sort = in.u8(), start = Math.max(0, in.i16()), num = in.i16();
		int[] f = fieldList(in.ids(), in.ids(), req.pageId == 18);
		List<Stock> l = new ArrayList<Stock>();
		for (Stock s : d.stocks) {
			boolean ok;
			if (req.pageId == 18)
				ok = s.market == 9 && (style == 0 || s.category == style);
			else
				ok = (m == 100 ? s.market == 1 || s.market == 2 : s.market == m) && (style == 10 ? !s.isIndex() : s.zqlb == style);
			if (ok)
				l.add(s);
		}
		Buf o = new Buf().b(m).b(style).b(sort).s(l.size());
		rows(o, sorted(l, sort), start, num, f);
		return o.toBytes();
	}

	private byte[] boardSort(Buf in) throws Exception {
		String id = in.code();
		int sort = in.u8(), start = Math.max(0, in.i16()), num = in.i16();
		in.pos += 40;
		int[] f = fieldList(in.ids(), new int[0], false);
		Stock board = stock(9, id);
		List<Stock> l = members(board);
		Buf head = new Buf().code(id).b(sort).s(l.size());
		int total = l.size(), n = Math.max(0, Math.min(num, total - start));
		int rec = 0;
		for (int x : f)
			rec += width(x);
		n = Math.min(n, (MAX - 60 - f.length) / Math.max(1, rec));
		head.s(start).s(n).bytes(new byte[0], 40);
		ids(head, f);
		List<Stock> s = sorted(l, sort);
		for (int i = start; i < start + n; i++)
			fields(head, s.get(i), f);
		return head.toBytes();
	}

	// ---------------------------------------------------------------- MDBF children: radar, news, F10
	private List<Frame> mdbf(Frame req) throws Exception {
		MDBF q = MdbfWriter.parse(req.body);
		switch (req.child) {
		case 81: {
			int m = q.GetFieldValueINT(26), start = q.GetFieldValueINT(28), num = q.GetFieldValueINT(29);
			String code = q.GetFieldValueString(27).trim();
			MdbfWriter w = new MdbfWriter(20, 1, 4, 21, 1, 4, 22, 1, 8, 23, 0, 0, 37, 0, 0);
			List<String[]> l = new ArrayList<String[]>();
			for (String[] r : radar)
				if (code.isEmpty() || Integer.parseInt(r[1]) == m && r[2].equals(code))
					l.add(0, r);
			for (int i = Math.max(0, start); i < l.size() && (num <= 0 || i < start + num); i++)
				w.row(Integer.parseInt(l.get(i)[4]), Integer.parseInt(l.get(i)[3]), Long.parseLong(l.get(i)[0]), l.get(i)[5], l.get(i)[6]);
			return packets(req, w);
		}
		case 82: {
			long id = q.GetFieldValueINT64(22);
			for (String[] r : radar)
				if (Long.parseLong(r[0]) == id)
					return one(req, new MdbfWriter(20, 1, 4, 21, 1, 4, 24, 0, 0).row(Integer.parseInt(r[4]), Integer.parseInt(r[3]), r[6]).toBytes());
			throw new Exception("该提示已过期");
		}
		case 85: {
			MdbfWriter w = new MdbfWriter(32, 1, 4, 33, 0, 0, 34, 1, 4, 36, 0, 0);
			for (String[] t : types)
				w.row(Integer.parseInt(t[1]), t[2], Integer.parseInt(t[3]), t[4]);
			return one(req, w.toBytes());
		}
		case 91: {
			int per = q.GetFieldValueINT(29), total = q.GetFieldValueINT(39);
			MdbfWriter w = newsWriter(true);
			for (String t : q.GetFieldValueString(38).split(";"))
				if (!t.trim().isEmpty()) {
					int n = 0;
					for (String[] l : newest(Integer.parseInt(t.trim())))
						if (n++ < (per > 0 ? per : 5) && (total <= 0 || w.rows() < total))
							newsRow(w, l, true);
				}
			return packets(req, w);
		}
		case 86: {
			int type = q.GetFieldValueINT(32), start = q.GetFieldValueINT(28), num = q.GetFieldValueINT(29);
			List<String[]> l = newest(type);
			MdbfWriter w = newsWriter(false);
			for (int i = Math.max(0, start); i < l.size() && i < start + num; i++)
				newsRow(w, l.get(i), false);
			return one(req, w.toBytes(l.size(), start, 0, w.rows()));
		}
		case 87: {
			String key = q.GetFieldValueString(36);
			for (String[] l : news)
				if (l[2].equals(key))
					return one(req, new MdbfWriter(20, 1, 4, 21, 1, 4, 23, 0, 0, 24, 0, 0)
							.row(Integer.parseInt(l[4]), Integer.parseInt(l[3]), l[5], l[6].replace("\\n", "\r\n")).toBytes());
			throw new Exception("该资讯不存在");
		}
		case 92: case 93: {
			int m = q.GetFieldValueINT(26);
			String code = q.GetFieldValueString(27).trim(), add = q.GetFieldValueString(36);
			MdbfWriter w = req.child == 92 ? new MdbfWriter(36, 0, 0, 23, 0, 0) : new MdbfWriter(70, 1, 4, 69, 1, 4, 68, 1, 4, 24, 0, 0);
			for (String[] l : f10)
				if (Integer.parseInt(l[0]) == m && l[1].equals(code)) {
					if (req.child == 92)
						w.row(l[2], l[3]);
					else if (l[2].equals(add)) {
						String text = l[4].replace("\\n", "\n");
						int start = Math.max(0, Math.min(text.length(), q.GetFieldValueINT(68))), len = q.GetFieldValueINT(69);
						len = Math.min(text.length() - start, len <= 0 ? 2000 : Math.min(len, 2000));
						w.row(text.length(), len, start, text.substring(start, start + len));
					}
				}
			if (w.rows() == 0)
				throw new Exception("暂无F10资料");
			return one(req, w.toBytes());
		}
		default:
			throw new Exception("unsupported function 0x91/" + req.child);
		}
	}

	List<Frame> packets(Frame req, MdbfWriter w) {
		List<Frame> l = new ArrayList<Frame>();
		for (byte[] b : w.packages(MAX))
			l.add(req.reply(b));
		return Frame.numbered(l);
	}

	List<String[]> newest(int type) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] n : news)
			if (Integer.parseInt(n[1]) == type)
				l.add(n);
		Collections.sort(l, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Long.compare(Long.parseLong(b[3]) * 1000000 + Long.parseLong(b[4]), Long.parseLong(a[3]) * 1000000 + Long.parseLong(a[4]));
			}
		});
		return l;
	}

	static MdbfWriter newsWriter(boolean content) {
		MdbfWriter w = new MdbfWriter(20, 1, 4, 21, 1, 4, 32, 1, 4, 36, 0, 0, 23, 0, 0);
		return content ? w.field(37, 0, 0) : w;
	}

	static void newsRow(MdbfWriter w, String[] l, boolean content) {
		String body = l[6].replace("\\n", "\r\n");
		String brief = body.length() > 60 ? body.substring(0, 60) : body;
		if (content)
			w.row(Integer.parseInt(l[4]), Integer.parseInt(l[3]), Integer.parseInt(l[1]), l[2], l[5], brief);
		else
			w.row(Integer.parseInt(l[4]), Integer.parseInt(l[3]), Integer.parseInt(l[1]), l[2], l[5]);
	}
}
