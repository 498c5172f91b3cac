package qlstub;

import java.util.List;

/** 0x93 info requests. */
public class InfoService implements Service {
	final QuoteData d;

	public InfoService(QuoteData d) {
		this.d = d;
	}

	public List<Frame> handle(Frame req, Session s) throws Exception {
		throw new Exception("unsupported function " + req.main + "/" + req.child);
	}
}
