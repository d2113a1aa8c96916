package com.evladex.go.core.domain;

/**
 * A group of settings whose reading by an admin is audited.
 */
public enum ConfigField {
	MOBILE, LOGINOUT, CERT, OTP, PASSWORD, DASHBOARD, BOARD, COMMUNITY, BASE, CONTACT, CHAT, ATTENDANCE, WORKS, TASK
}
