package com.evladex.go.core.service;

import org.springframework.stereotype.Service;

/**
 * Changes the system and company settings that ConfigProvider reads.
 */
@Service
public class ConfigManager {
}
