package com.evladex.go.mail.service;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.domain.WcfUserInfoEtc;
import com.evladex.go.mail.repository.WcfUserInfoEtcRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

/** A user's mail settings; those kept as JSON (see WcfUserInfoEtc) are read and written here. */
@Service
public class WcfUserInfoEtcManager {

	private final ObjectMapper objectMapper = new ObjectMapper();

	@Autowired
	private WcfUserInfoEtcRepository repository;

	/** The account's settings; the defaults (not kept yet) when the user saved none. */
	public WcfUserInfoEtc getByMailUser(MailUser mailUser) {
		return getByUserId(mailUser.getUser().getId());
	}

	public WcfUserInfoEtc getByUserId(Long userId) {
		WcfUserInfoEtc settings = repository.findByUserId(userId);
		if (settings == null) {
			settings = new WcfUserInfoEtc();
			settings.setUserId(userId);
		}
		return settings;
	}

	public WcfUserInfoEtc save(WcfUserInfoEtc settings) {
		return repository.save(settings);
	}

	/** The setting kept as JSON, or a new one (its defaults) when none is kept. */
	public <T> T read(String json, Class<T> type) {
		try {
			return json == null ? type.newInstance() : objectMapper.readValue(json, type);
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("unreadable mail setting: " + json, e);
		}
	}

	public String write(Object value) {
		try {
			return objectMapper.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
