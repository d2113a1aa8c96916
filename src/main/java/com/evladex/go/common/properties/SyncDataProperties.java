package com.evladex.go.common.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Where the data sync job writes the user data of each company for linked systems (setting
 * go.sync.data.dir; empty, the default, turns the sync off).
 */
@Component
public class SyncDataProperties {

	@Value("${go.sync.data.dir:}")
	private String dataDir;

	public String getDataDir() {
		return dataDir;
	}
}
