package qlstub;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.data.MDBF;

/** Part of the stand-in server (stubs/), not of the app. 0x93 info requests (home, announcement, new issues, open funds, columns, items, service messages) from info.txt. */
public class InfoService implements Service {
	final List<String[]> lines;

	public InfoService(QuoteData d) throws java.io.IOException {
		lines = d.read("info.txt", 0);
	}

	List<String[]> of(String kind) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] x : lines)
			if (x[0].equals(kind))
				l.add(x);
		return l;
	}

	public List<Frame> handle(Frame req, Session s) throws Exception {
		MDBF q = MdbfWriter.parse(req.body);
		int start = Math.max(0, q.GetFieldValueINT(28)), count = q.GetFieldValueINT(29);
		MdbfWriter w;
		switch (req.child) {
		case 0: {
			w = new MdbfWriter(30, 0, 0, 31, 0, 0, 32, 0, 0, 33, 0, 0, 34, 0, 0);
			for (String[] h : of("H")) {
				StringBuilder svc = new StringBuilder();
				for (int i = 5; i < h.length; i++)
					svc.append(i > 5 ? "|" : "").append(h[i]);
				w.row(h[1], h[2], h[3], h[4], svc);
			}
			break;
		}
		case 1:
			w = new MdbfWriter(24, 0, 0);
			for (String[] a : of("A"))
				w.row(a[1]);
			break;
		case 10:
			w = new MdbfWriter(26, 1, 4, 27, 0, 0, 63, 0, 0, 40, 0, 0, 41, 0, 0, 42, 0, 0, 43, 0, 0, 44, 0, 0, 45, 0, 0, 46, 0, 0,
					47, 0, 0, 48, 0, 0, 67, 1, 4);
			for (String[] x : page(of("X"), start, count))
				w.row(Integer.parseInt(x[1]), x[2], x[3], x[4], x[5], x[6], x[7], x[8], x[9], x[10], x[11], x[12], Integer.parseInt(x[13]));
			return reply(req, w, of("X").size(), start);
		case 11:
			w = new MdbfWriter(51, 0, 0, 52, 0, 0);
			for (String[] x : page(of("F"), start, count))
				w.row(x[1], x[2]);
			return reply(req, w, of("F").size(), start);
		case 20:
			w = new MdbfWriter(32, 1, 4, 33, 0, 0, 34, 1, 4, 36, 0, 0, 50, 0, 0);
			for (String[] c : of("C"))
				w.row(Integer.parseInt(c[1]), c[2], Integer.parseInt(c[3]), c[4], c.length > 5 ? c[5] : "");
			break;
		case 21: case 22: {
			int lmid = q.GetFieldValueINT(32);
			String add = q.GetFieldValueString(36), dmlb = q.GetFieldValueString(49);
			List<String[]> l = new ArrayList<String[]>();
			for (String[] i : of("I"))
				if (Integer.parseInt(i[1]) == lmid && (add.isEmpty() || req.child == 21 || i[5].equals(add)) && (dmlb.isEmpty() || shares(dmlb, i[8])))
					l.add(i);
			w = new MdbfWriter(23, 0, 0, 36, 0, 0, 20, 0, 0, 21, 0, 0, 62, 1, 4, 50, 0, 0, 24, 0, 0);
			for (String[] i : req.child == 22 ? l : page(l, start, count))
				w.row(i[4], i[5], i[3], i[2], Integer.parseInt(i[6]), i[7], req.child == 22 ? i[9] : "");
			return reply(req, w, l.size(), req.child == 22 ? 0 : start);
		}
		case 30: {
			List<String[]> l = of("S");
			w = new MdbfWriter(23, 0, 0, 24, 0, 0, 20, 0, 0, 21, 0, 0, 59, 0, 0, 60, 0, 0, 61, 0, 0);
			for (String[] x : page(l, start, count))
				w.row(x[3], x[4], x[2], x[1], x[5], x[6], x[7]);
			return reply(req, w, l.size(), start);
		}
		default:
			throw new Exception("unsupported function 0x93/" + req.child);
		}
		return reply(req, w, w.rows(), 0);
	}

	static boolean shares(String dmlb, String stocks) {
		for (String c : dmlb.split(","))
			if (!c.trim().isEmpty() && ("," + stocks + ",").contains("," + c.trim() + ","))
				return true;
		return false;
	}

	static List<String[]> page(List<String[]> l, int start, int count) {
		return l.subList(Math.min(start, l.size()), count <= 0 ? l.size() : Math.min(l.size(), start + count));
	}

	static List<Frame> reply(Frame req, MdbfWriter w, int total, int start) {
		return QuoteService.one(req, w.toBytes(total, start));
	}
}
