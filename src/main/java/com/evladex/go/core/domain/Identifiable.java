package com.evladex.go.core.domain;

/**
 * An entity or model known by its id.
 */
public interface Identifiable {

	Long getId();
}
