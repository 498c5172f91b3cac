package qlstub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the quote, info and trade servers that the app talks to, which can't be had. It answers on
 * 127.0.0.1: 7001 (0x90 login, 0x91 quote), 7002 (0x93 info) and 7003 (0x92 trade), computing every reply from the
 * text files under stubs/data and the request. Tests start it in their JVM with {@link #start()}; {@link #main}
 * runs it alone. The data directory is the system property qlstub.data, or stubs/data above the working directory.
 */
public final class StubServer {
	public static final int QUOTE_PORT = 7001, INFO_PORT = 7002, TRADE_PORT = 7003;
	private static boolean started;

	private StubServer() {
	}

	public static synchronized void start() {
		if (started)
			return;
		ServerSocket[] ss = new ServerSocket[3];
		try {
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			for (int i = 0; i < 3; i++)
				ss[i] = new ServerSocket(QUOTE_PORT + i, 50, lo);
		} catch (IOException e) {
			// a port is taken: a server (from another class loader, say) is already running
			for (ServerSocket s : ss)
				close(s);
			started = true;
			return;
		}
		try {
			File dir = dataDir();
			QuoteData data = new QuoteData(dir);
			Service quote = new QuoteService(data);
			Service info = new InfoService(data);
			listen(ss[0], services(0x90, quote, 0x91, quote));
			listen(ss[1], services(0x93, info));
			listen(ss[2], services(0x92, new TradeService(dir)));
			started = true;
		} catch (IOException e) {
			for (ServerSocket s : ss)
				close(s);
			throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in servers on 127.0.0.1:" + QUOTE_PORT + ", " + INFO_PORT + ", " + TRADE_PORT);
		Thread.currentThread().join();
	}

	public static File dataDir() throws IOException {
		String p = System.getProperty("qlstub.data");
		if (p != null)
			return new File(p);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/data");
			if (f.isDirectory())
				return f;
		}
		throw new IOException("stubs/data not found");
	}

	private static Map<Integer, Service> services(Object... mainAndService) {
		Map<Integer, Service> m = new HashMap<Integer, Service>();
		for (int i = 0; i + 1 < mainAndService.length; i += 2)
			if (mainAndService[i + 1] != null)
				m.put((Integer) mainAndService[i], (Service) mainAndService[i + 1]);
		return m;
	}

	private static void listen(final ServerSocket ss, final Map<Integer, Service> services) {
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = ss.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s, services);
							}
						}, "qlstub-conn-" + ss.getLocalPort());
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "qlstub-accept-" + ss.getLocalPort());
	}

	private static void serve(Socket sock, Map<Integer, Service> services) {
		try {
			sock.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			Session session = new Session(new BufferedOutputStream(sock.getOutputStream()));
			Frame req;
			while ((req = Frame.read(in)) != null) {
				if (req.main == 0) {
					if (req.child == 0)
						session.send(req.reply(new byte[0]));
					continue;
				}
				Service svc = services.get(req.main);
				List<Frame> replies;
				try {
					if (svc == null)
						throw new Exception("unsupported function " + req.main + "/" + req.child);
					replies = svc.handle(req, session);
				} catch (Exception e) {
					String m = e.getMessage();
					replies = java.util.Collections.singletonList(req.error(m != null ? m : e.toString()));
				}
				if (replies != null)
					for (Frame f : replies)
						session.send(f);
			}
		} catch (IOException e) {
			// link closed or a broken frame: drop the connection
		} finally {
			close(sock);
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
