package com.evladex.go.common.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * OAuth and add-on channel settings, from go.properties (each can be overridden by a system
 * property of the same name).
 */
@Component
public class OAuthProperties {

	/** Minutes a site waits between two org syncs with its add-on channels. */
	@Value("${oauth.org.sync.wait.min:10}")
	private int orgSyncWaitMin;

	public int getOrgSyncWaitMin() {
		return orgSyncWaitMin;
	}
}
