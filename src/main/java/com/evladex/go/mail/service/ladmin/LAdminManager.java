package com.evladex.go.mail.service.ladmin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.mail.domain.MailDomain;
import com.evladex.go.mail.repository.MailDomainRepository;

/**
 * Keeps the mail server's domains in step with the system's mail domains (and their alias
 * domains).
 */
@Component
public class LAdminManager {

	private static final Logger log = LoggerFactory.getLogger(LAdminManager.class);

	@Autowired
	private MailDomainRepository mailDomainRepository;

	@Autowired
	private MailAdminClient mailAdminClient;

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * Puts every mail domain and its alias domains on the mail server.
	 */
	public void processDomainSync() {
		Set<String> domains = new LinkedHashSet<>();
		for (MailDomain domain : mailDomainRepository.findAll()) {
			domains.add(domain.getMailDomain().toLowerCase());
			domains.addAll(domain.getVirtualDomainList());
		}
		domains.forEach(mailAdminClient::putDomain);
		log.info("mail domains synced: {}", domains);
	}

	/**
	 * Puts the system's default domain on the mail server (before the install is done, the
	 * default domain may have no mail domain row yet).
	 */
	public void processDefaultDomainSync() {
		String domain = configProvider.getDefaultDomain();
		if (StringUtil.isNotEmpty(domain)) {
			mailAdminClient.putDomain(domain);
		}
	}

	/**
	 * Removes the deleted domains (and their accounts) from the mail server.
	 */
	public void processDomainListDeleted(List<String> mailDomains) {
		for (String domain : mailDomains) {
			if (!mailAdminClient.deleteDomain(domain)) {
				log.info("mail domain {} was not on the mail server", domain);
			}
		}
	}
}
