package com.evladex.go.core.component;

/**
 * This node's identity in the cluster: its host id and host name (HostService sets them at start
 * and when the host id changes).
 */
public final class ServiceEnvironmentHolder {

	private static volatile String hostId;
	private static volatile String hostName;

	private ServiceEnvironmentHolder() {
	}

	public static String getHostId() {
		return hostId;
	}

	public static String getHostName() {
		return hostName;
	}

	public static void set(String id, String name) {
		hostId = id;
		hostName = name;
	}
}
