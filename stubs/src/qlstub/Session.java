package qlstub;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

/** Part of the stand-in server (stubs/), not of the app. Per-connection state. The server stamps {@link #sessionId} on every frame it sends. */
public class Session {
	private static final SecureRandom RANDOM = new SecureRandom();

	public final int sessionId = 1 + RANDOM.nextInt(0xFFFFFE);
	/** The trade link's current encryption key. */
	public byte[] key;
	/** Whatever a service keeps for this connection (the logged-in account, say). */
	public Object user;
	private final OutputStream out;

	Session(OutputStream out) {
		this.out = out;
	}

	/** Sends a frame now (replies and pushes alike); pushes use dataFlag 2. */
	public synchronized void send(Frame f) throws IOException {
		f.sessionId = sessionId;
		out.write(f.toBytes());
		out.flush();
	}
}
