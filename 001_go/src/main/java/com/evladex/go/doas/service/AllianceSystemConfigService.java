package com.evladex.go.doas.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Where the partner (alliance) system answers: host and port from the system setting
 * "alliance_system_host", by default this machine's localhost:18111.
 */
@Service
public class AllianceSystemConfigService {

	public static final String ALLIANCE_SYSTEM_HOST = "alliance_system_host";
	static final String DEFAULT_HOST = "localhost:18111";

	@Autowired
	private ConfigProvider configProvider;

	public String getAllianceSystemHost() {
		return StringUtil.nvl(configProvider.getServiceConfig(ALLIANCE_SYSTEM_HOST), DEFAULT_HOST);
	}
}
