package com.evladex.go.mail.mdn;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The read receipts taken lately (the last thousand), so that one fetched twice is recorded once. */
public final class MdnCache {

	private static final int SIZE = 1000;

	private static final Map<String, Boolean> SEEN = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
			return size() > SIZE;
		}
	});

	private MdnCache() {
	}

	/** Whether the receipt was taken lately; it counts as taken from now on. */
	public static boolean contains(String mdnData) {
		return SEEN.put(mdnData, Boolean.TRUE) != null;
	}
}
