package com.evladex.go.mail.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** The mail domains a user writes from. */
@Service
public class MailDomainService {

	@Autowired
	private UserMailAccountSyncer userMailAccountSyncer;

	/** The site's mail domain (see MailUser.getMailDomainSeq): its domain, then its alias domains. */
	public List<String> getCompanyDomainList(Long mailDomainSeq) {
		return userMailAccountSyncer.getDomains(mailDomainSeq);
	}
}
