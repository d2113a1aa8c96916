package com.evladex.go.core.domain.type;

/**
 * The side of the program a request came in on.
 */
public enum SiteType {
	USER, ADMIN
}
