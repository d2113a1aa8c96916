package com.evladex.go.mail.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.mail.domain.MailGroup;

/**
 * The mail features the accounts of a mail group may use: the company's ETC settings
 * "mail_<feature>" ("on" or "off"); the mail archive is off until set, the others on.
 */
@Service
public class MailGroupConfigManager {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private ConfigProvider configProvider;

	public boolean useAutoreply(MailGroup mailGroup) {
		return use(mailGroup, "autoreply", true);
	}

	public boolean useExternalMail(MailGroup mailGroup) {
		return use(mailGroup, "external_mail", true);
	}

	public boolean useSharedfolder(MailGroup mailGroup) {
		return use(mailGroup, "sharedfolder", true);
	}

	public boolean useMailArchive(MailGroup mailGroup) {
		return use(mailGroup, "archive", false);
	}

	/** The mail archive's page for the user (system setting "mail_archive_url"). */
	public String getMailArchiveCenterUrl(User user) {
		return configProvider.getServiceConfig("mail_archive_url") + "?email=" + WebUtil.encodeQueryValue(user.getEmail());
	}

	boolean use(MailGroup mailGroup, String feature, boolean byDefault) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(mailGroup.getCompanyId(), CompanyConfig.ConfigType.ETC,
				"mail_" + feature);
		return config == null ? byDefault : "on".equalsIgnoreCase(config.getConfigValue());
	}
}
