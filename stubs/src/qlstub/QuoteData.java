package qlstub;

import java.io.File;
import java.io.IOException;

/** The stand-in's market data, read from the text files under stubs/data. */
public class QuoteData {
	final File dir;

	public QuoteData(File dir) throws IOException {
		this.dir = dir;
	}
}
