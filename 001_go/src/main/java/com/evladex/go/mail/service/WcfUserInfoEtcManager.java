package com.evladex.go.mail.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.domain.WcfUserInfoEtc;
import com.evladex.go.mail.repository.WcfUserInfoEtcRepository;

/** A user's mail settings. */
@Service
public class WcfUserInfoEtcManager {

	@Autowired
	private WcfUserInfoEtcRepository repository;

	/** The account's settings; the defaults (not kept yet) when the user saved none. */
	public WcfUserInfoEtc getByMailUser(MailUser mailUser) {
		WcfUserInfoEtc settings = repository.findByUserId(mailUser.getUser().getId());
		if (settings == null) {
			settings = new WcfUserInfoEtc();
			settings.setUserId(mailUser.getUser().getId());
		}
		return settings;
	}
}
