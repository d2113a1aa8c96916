package com.evladex.go.mail.util;

import java.io.Closeable;
import java.io.IOException;

/** Closes what may be null, without throwing. */
public final class CloseUtil {

	private CloseUtil() {
	}

	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// nothing more to do with it
		}
	}
}
