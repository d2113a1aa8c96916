package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Certificate sign-in: where a company requires it, a session passes only after its certificate
 * was checked.
 */
@Service
@Transactional(readOnly = true)
public class CertUserWebService {

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	public boolean isCertLoginRequired(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SECURITY, "cert_login");
		return config != null && "on".equalsIgnoreCase(config.getConfigValue());
	}

	public boolean isCertValid() {
		SessionUser user = sessionContext.getSessionUser();
		return user == null || !isCertLoginRequired(user.getCompanyId()) || sessionContext.isCertValid();
	}
}
