/*
 * Converts a data object to and from a character stream. Implementations cast the argument to the
 * concrete data type they handle.
 */
package com.obtevia.enigma.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public interface InOutDataIO {
	void read(InOutData injectionData, Reader in) throws IOException;
	void write(InOutData injectionData, Writer out) throws IOException;
}
