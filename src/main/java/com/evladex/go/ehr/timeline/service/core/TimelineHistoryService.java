package com.evladex.go.ehr.timeline.service.core;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.ehr.timeline.domain.TimelineHistory;
import com.evladex.go.ehr.timeline.repository.TimelineHistoryRepository;

/**
 * The timeline histories of the users.
 */
@Service
public class TimelineHistoryService {

	static final String GPS_KEY = "timeline_gps_key";

	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private TimelineHistoryRepository historyRepository;

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * Encrypts (AES, the system's key "timeline_gps_key") the plain GPS text of the histories made
	 * from start to end.
	 */
	@Transactional
	public void updateGpsEncrypt(Date start, Date end) throws GeneralSecurityException {
		String key = getGpsKey();
		for (TimelineHistory history : historyRepository.findByCreatedAtBetweenAndGpsEncryptedFalseAndGpsIsNotNull(start, end)) {
			history.setGps(SecureUtil.encrypt("AES", key, history.getGps()));
			history.setGpsEncrypted(true);
			historyRepository.save(history);
		}
	}

	/** The key, made (32 hex characters) the first time one is needed. */
	private String getGpsKey() {
		String key = configProvider.getServiceConfig(GPS_KEY);
		if (StringUtil.isEmpty(key)) {
			StringBuilder made = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				made.append(String.format("%02x", RANDOM.nextInt(256)));
			}
			key = made.toString();
			configProvider.saveServiceConfig(GPS_KEY, key);
		}
		return key;
	}
}
