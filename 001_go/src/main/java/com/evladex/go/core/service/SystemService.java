package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The install state of the system. The install registers its licence and marks the system
 * installed; nothing else does.
 */
@Service
public class SystemService {

	public static final String INSTALLED = "installed";

	@Autowired
	private ConfigProvider configProvider;

	public boolean installed() {
		return "true".equals(configProvider.getServiceConfig(INSTALLED));
	}
}
