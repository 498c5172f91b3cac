package qlstub;

import java.util.List;

/**
 * Part of the stand-in server (stubs/), not of the app.
 * Answers the requests of one or more Main types. An exception thrown here is sent back as an ErrorFlag
 * frame carrying its message. Heartbeats (0x00/0x00) are answered by the server and never reach a service.
 */
public interface Service {
	List<Frame> handle(Frame req, Session s) throws Exception;
}
