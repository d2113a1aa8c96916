package com.evladex.go.core.component;

/**
 * An app whose data the system admin may reset (DELETE /ad/api/initialize?app=name).
 */
public interface AppInitializable {

	String appName();

	void initialize() throws Exception;
}
