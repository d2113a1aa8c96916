package com.evladex.go.core;

/** Where a push notice sends the user: NOTI opens the item the notice is about. */
public enum Push {

	NOTI("noti");

	private final String code;

	Push(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
