package qlstub;

import java.util.List;

/** 0x90 login and 0x91 quote requests. */
public class QuoteService implements Service {
	final QuoteData d;

	public QuoteService(QuoteData d) {
		this.d = d;
	}

	public List<Frame> handle(Frame req, Session s) throws Exception {
		throw new Exception("unsupported function " + req.main + "/" + req.child);
	}
}
