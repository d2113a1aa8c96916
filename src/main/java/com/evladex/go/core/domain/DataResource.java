package com.evladex.go.core.domain;

/**
 * A data set that a permission can point at.
 */
public class DataResource {

	public enum ResourceType {
		COMMUNITY, CALENDAR, BOARD
	}
}
