package qlstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in server (stubs/), not of the app.
 * The stand-in's market data, read from stubs/data. Each security's ticks of the day (up to the clock in
 * market.txt), its minute bars and its daily bars are generated from its seed, so every run serves the same day.
 */
public class QuoteData {
	final File dir;
	final Map<String, String> market = new HashMap<String, String>();
	final List<Stock> stocks = new ArrayList<Stock>();
	final int date, minutes;

	/** One tick: seconds since midnight, price (10^-dot), volume in shares, 0 buy / 1 sell. */
	static class Tick {
		int sec, price, flag;
		long vol;
	}

	/** A bar: date yyyymmdd (daily) or minute index, OHLC (10^-dot), volume in shares, amount in cents. */
	static class Bar {
		int date, open, high, low, close;
		long vol, amount;
	}

	static class Exright {
		int date, sgs, pds, pgj, hl, zzgs;
	}

	class Stock implements Cloneable {
		int market, zqlb, dot, unit, yest, seed, category;
		String code, name;
		long ltgb;
		double eps, bvps;
		List<String> members = new ArrayList<String>();
		List<Tick> ticks = new ArrayList<Tick>();
		/** Ticks after the clock, for pushes. */
		List<Tick> later = new ArrayList<Tick>();
		List<Bar> mins = new ArrayList<Bar>();
		List<Bar> days = new ArrayList<Bar>();
		List<Exright> exrights = new ArrayList<Exright>();
		int open, high, low, now;
		long vol, amount, outer;

		Stock copy() {
			try {
				return (Stock) clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		String key() {
			return market + ":" + code;
		}

		boolean isIndex() {
			return zqlb == 1 || market == 9;
		}

		int scale() {
			return (int) Math.pow(10, dot);
		}

		int upLimit() {
			return isIndex() || market == 3 ? 0 : (int) Math.round(yest * 1.1);
		}

		int downLimit() {
			return isIndex() || market == 3 ? 0 : (int) Math.round(yest * 0.9);
		}

		/** Average volume of the last five days, in shares. */
		long vol5() {
			long s = 0;
			int n = Math.min(5, days.size());
			for (int i = days.size() - n; i < days.size(); i++)
				s += days.get(i).vol;
			return n == 0 ? 0 : s / n;
		}

		/** Close of the minute (m counted from the open), or yesterday's close before the open. */
		int priceAt(int m) {
			return m < 0 || mins.isEmpty() ? yest : mins.get(Math.min(m, mins.size() - 1)).close;
		}
	}

	public QuoteData(File dir) throws IOException {
		this.dir = dir;
		for (String[] l : read("market.txt"))
			if (l[0].contains("="))
				market.put(l[0].substring(0, l[0].indexOf('=')).trim(), l[0].substring(l[0].indexOf('=') + 1).trim());
		date = Integer.parseInt(market.get("date"));
		int clock = Integer.parseInt(market.get("clock"));
		minutes = Math.min(240, clock < 1300 ? (clock / 100 - 9) * 60 + clock % 100 - 30 : 120 + (clock / 100 - 13) * 60 + clock % 100);
		for (String[] l : read("stocks.txt")) {
			Stock s = new Stock();
			s.market = Integer.parseInt(l[0]);
			s.code = l[1];
			s.name = l[2];
			s.zqlb = Integer.parseInt(l[3]);
			s.dot = Integer.parseInt(l[4]);
			s.unit = Integer.parseInt(l[5]);
			s.yest = (int) Math.round(Double.parseDouble(l[6]) * s.scale());
			s.ltgb = Long.parseLong(l[7]);
			s.eps = Double.parseDouble(l[8]);
			s.bvps = Double.parseDouble(l[9]);
			s.seed = Integer.parseInt(l[10]);
			if (l.length > 11 && l[11].contains(":")) {
				s.category = Integer.parseInt(l[11].substring(0, l[11].indexOf(':')));
				for (String m : l[11].substring(l[11].indexOf(':') + 1).split(","))
					s.members.add(m.trim());
			}
			stocks.add(s);
		}
		for (String[] l : read("exright.txt")) {
			Stock s = find(Integer.parseInt(l[0]), l[1]);
			Exright e = new Exright();
			e.date = Integer.parseInt(l[2]);
			e.sgs = Integer.parseInt(l[3]);
			e.pds = Integer.parseInt(l[4]);
			e.pgj = Integer.parseInt(l[5]);
			e.hl = Integer.parseInt(l[6]);
			e.zzgs = Integer.parseInt(l[7]);
			if (s != null)
				s.exrights.add(e);
		}
		for (Stock s : stocks)
			generate(s);
	}

	/** The data lines of a file split at '|' (at most max parts when max > 0), comments and blank lines skipped. */
	List<String[]> read(String name, int max) throws IOException {
		return read(dir, name, max);
	}

	static List<String[]> read(File dir, String name, int max) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		File f = new File(dir, name);
		if (!f.exists())
			return out;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				out.add(line.split("\\|", max > 0 ? max : -1));
		return out;
	}

	List<String[]> read(String name) throws IOException {
		return read(name, 0);
	}

	Stock find(int market, String code) {
		for (Stock s : stocks)
			if (s.market == market && s.code.equals(code.trim()))
				return s;
		return null;
	}

	/** "m:code" member list entry, or a bare code looked up in every market. */
	Stock find(String key) {
		int i = key.indexOf(':');
		if (i > 0)
			return find(Integer.parseInt(key.substring(0, i)), key.substring(i + 1));
		for (Stock s : stocks)
			if (s.code.equals(key.trim()))
				return s;
		return null;
	}

	/** Weekday trading dates before the served date, oldest first. */
	List<Integer> pastDates(int n) {
		List<Integer> out = new ArrayList<Integer>();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100);
		while (out.size() < n) {
			c.add(Calendar.DAY_OF_MONTH, -1);
			int dow = c.get(Calendar.DAY_OF_WEEK);
			if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY)
				out.add(0, c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH));
		}
		return out;
	}

	/** Seconds since midnight of trade minute m (0 = 09:30). */
	static int minuteSec(int m) {
		return m < 120 ? 9 * 3600 + 30 * 60 + m * 60 : 13 * 3600 + (m - 120) * 60;
	}

	static long cents(long vol, int price, int scale) {
		return vol * price * 100 / scale;
	}

	private void generate(Stock s) {
		Random r = new Random(s.seed);
		long shares = s.ltgb > 0 ? s.ltgb : 2000000000L;
		double turnover = s.isIndex() ? 0.004 : 0.003 + r.nextDouble() * 0.012;
		long dayVol = (long) (shares * turnover);
		// the day's ticks
		double drift = (r.nextDouble() - 0.45) * 0.06 / 240;
		double p = s.yest * (1 + (r.nextDouble() - 0.5) * 0.01);
		int up = s.upLimit(), down = s.downLimit();
		for (int m = 0; m < minutes; m++) {
			int k = 1 + r.nextInt(3);
			for (int j = 0; j < k; j++) {
				if (m > 0 || j > 0)
					p += s.yest * (drift + r.nextGaussian() * 0.0012);
				int price = (int) Math.max(1, Math.round(p));
				if (up > 0)
					price = Math.max(down, Math.min(up, price));
				Tick t = new Tick();
				t.sec = minuteSec(m) + j * 60 / k + r.nextInt(60 / k);
				t.price = price;
				t.vol = Math.max(1, Math.round(dayVol / 240.0 / k * (0.4 + r.nextDouble() * 1.2) / s.unit)) * s.unit;
				t.flag = s.ticks.isEmpty() ? 0 : price > s.now ? 0 : price < s.now ? 1 : r.nextInt(2);
				apply(s, t, m);
			}
		}
		s.open = s.ticks.isEmpty() ? 0 : s.ticks.get(0).price;
		s.high = s.low = s.open;
		for (Tick t : s.ticks) {
			s.high = Math.max(s.high, t.price);
			s.low = Math.min(s.low, t.price);
		}
		// daily bars, generated backwards from yesterday's close; ex-right days scale the earlier prices
		List<Integer> dates = pastDates(90);
		double c = s.yest;
		for (int i = dates.size() - 1; i >= 0; i--) {
			Bar b = new Bar();
			b.date = dates.get(i);
			double ret = r.nextGaussian() * 0.015;
			double o = c / (1 + ret) * (1 + r.nextGaussian() * 0.004);
			b.close = (int) Math.round(c);
			b.open = (int) Math.round(o);
			b.high = (int) Math.round(Math.max(o, c) * (1 + r.nextDouble() * 0.01));
			b.low = (int) Math.round(Math.min(o, c) * (1 - r.nextDouble() * 0.01));
			b.vol = Math.max(s.unit, dayVol * (50 + r.nextInt(100)) / 100 / s.unit * s.unit);
			s.days.add(0, b);
			c = c / (1 + ret);
			for (Exright e : s.exrights)
				if (b.date == e.date)
					c = c * (100000 + e.sgs + e.zzgs + e.pds) / 100000.0 + e.hl * s.scale() / 100000.0;
		}
		for (Bar b : s.days)
			b.amount = cents(b.vol, (b.open + b.close) / 2, s.scale());
		// the rest of the day, which quote pushes reveal tick by tick
		Random lr = new Random(s.seed * 31L + 1);
		long tickVol = s.ticks.isEmpty() ? 0 : s.vol / s.ticks.size();
		double lp = s.now;
		int last = s.now;
		for (int m = minutes; m < 240 && tickVol > 0; m++) {
			int k = 1 + lr.nextInt(3);
			for (int j = 0; j < k; j++) {
				lp += s.yest * lr.nextGaussian() * 0.0012;
				Tick t = new Tick();
				t.sec = minuteSec(m) + j * 60 / k + lr.nextInt(60 / k);
				t.price = (int) Math.max(1, Math.round(lp));
				if (up > 0)
					t.price = Math.max(down, Math.min(up, t.price));
				t.vol = Math.max(1, Math.round(tickVol * (0.4 + lr.nextDouble() * 1.2) / s.unit)) * s.unit;
				t.flag = t.price >= last ? 0 : 1;
				last = t.price;
				s.later.add(t);
			}
		}
	}

	/** Books a tick of trade minute m: the tick list, the minute bar, the last price and the day's totals. */
	static void apply(Stock s, Tick t, int m) {
		s.ticks.add(t);
		s.now = t.price;
		Bar b = s.mins.size() > m ? s.mins.get(m) : null;
		if (b == null) {
			b = new Bar();
			b.date = m;
			b.open = b.high = b.low = t.price;
			s.mins.add(b);
		}
		b.close = t.price;
		b.high = Math.max(b.high, t.price);
		b.low = Math.min(b.low, t.price);
		b.vol += t.vol;
		b.amount += cents(t.vol, t.price, s.scale());
		s.vol += t.vol;
		s.amount += cents(t.vol, t.price, s.scale());
		if (t.flag == 0)
			s.outer += t.vol;
	}

	/** The stock as it stands after the first k ticks of the rest of its day (the served data stays as it is). */
	Stock after(Stock s, int k) {
		Stock c = s.copy();
		c.ticks = new ArrayList<Tick>(s.ticks);
		c.mins = new ArrayList<Bar>(s.mins);
		for (int i = 0; i < k && i < s.later.size(); i++) {
			Tick t = s.later.get(i);
			int sec = t.sec - 9 * 3600 - 30 * 60;
			apply(c, t, sec < 120 * 60 ? sec / 60 : 120 + (t.sec - 13 * 3600) / 60);
			c.high = Math.max(c.high, t.price);
			c.low = Math.min(c.low, t.price);
		}
		return c;
	}

	/** Today's bar so far. */
	Bar today(Stock s) {
		Bar b = new Bar();
		b.date = date;
		b.open = s.open;
		b.high = s.high;
		b.low = s.low;
		b.close = s.now;
		b.vol = s.vol;
		b.amount = s.amount;
		return b;
	}
}
