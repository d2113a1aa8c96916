package com.evladex.go.core.component.search.query;

/**
 * A condition of a detail search.
 */
public class Condition {

	/** How a detail search joins its conditions: all must hold, or any one. */
	public enum Type {
		AND, OR
	}
}
