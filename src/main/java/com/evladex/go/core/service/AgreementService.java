/*
 * Stores each company's switch for an agreement type as an AGREEMENT company config named "<type
 * value>_use" holding "on" or "off". Each user's answer is a UserAgreement row keyed by user and
 * type. Reads build an AgreementConfigModel from the company switch, add the configured contract
 * for GPS, and for users lay the stored answer on top. Both save methods write first and then
 * re-read through the matching getter, so the returned model shows what was stored. An unknown
 * company raises NotFoundCompanyException and an unknown user raises NotFoundException.
 */
package com.evladex.go.core.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserAgreement;
import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.UserAgreementRepository;

/**
 * Agreements a company asks its users for (an AGREEMENT company setting "{type}_use" set "on")
 * and the users' answers. The GPS contract is a system setting.
 */
@Service
@Transactional(readOnly = true)
public class AgreementService {

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private UserAgreementRepository userAgreementRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private ConfigProvider configProvider;

	/** Whether the company asks for the agreement, with its contract. */
	public AgreementConfigModel getCompanyAgreement(Long companyId, AgreementConfigType type) {
		// A null id is rejected before exists is called, so the repository is never asked about
		// null.
		if (companyId == null || !companyRepository.exists(companyId)) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.AGREEMENT,
				type.getValue() + "_use");
		AgreementConfigModel model = new AgreementConfigModel();
		model.setType(type.getValue());
		// Only a stored value equal to "on", ignoring case, turns the agreement on. No config row,
		// "off" or any other text all mean off.
		model.setUse(config != null && "on".equalsIgnoreCase(config.getConfigValue()));
		// Only GPS carries a contract; other types leave it unset.
		if (type == AgreementConfigType.GPS) {
			model.setContract(configProvider.getGpsAgreementContract());
		}
		return model;
	}

	/** Sets whether the company asks its users for the agreement, and gives it back. */
	@Transactional
	public AgreementConfigModel saveCompanyAgreement(Long companyId, AgreementConfigType type, boolean use) {
		if (companyId == null || !companyRepository.exists(companyId)) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		// This is the same name getCompanyAgreement looks up, so a type value "x" reads and writes
		// "x_use".
		String name = type.getValue() + "_use";
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.AGREEMENT, name);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(CompanyConfig.ConfigType.AGREEMENT);
			config.setConfigName(name);
		}
		// The value is written in lower case, which the case-insensitive test in
		// getCompanyAgreement reads back as on or off.
		config.setConfigValue(use ? "on" : "off");
		companyConfigRepository.save(config);
		// Re-reading instead of building the model here sends the result through the same
		// existence check and GPS contract lookup.
		return getCompanyAgreement(companyId, type);
	}

	/** The company's agreement with the user's answer (not agreed when he gave none). */
	public AgreementConfigModel getUserAgreement(Long userId, AgreementConfigType type) {
		// getUser throws first for an unknown user. The switch and the contract then come from the
		// user's own company.
		AgreementConfigModel model = getCompanyAgreement(getUser(userId).getCompanyId(), type);
		UserAgreement answer = userAgreementRepository.findByUserIdAndAgreementType(userId, type);
		if (answer != null) {
			model.setAgreement(answer.isAgreed());
			// agreedAt is the answer's last update time, so changing an answer in either direction
			// moves it.
			model.setAgreedAt(answer.getUpdatedAt());
		}
		return model;
	}

	/** Keeps the user's answer and gives the agreement back with it. */
	@Transactional
	public AgreementConfigModel saveAccountAgreement(Long userId, AgreementConfigType type, boolean agreement) {
		// This call is made only for its NotFoundException. The answer is stored whether or not
		// the company currently asks for the agreement.
		getUser(userId);
		UserAgreement answer = userAgreementRepository.findByUserIdAndAgreementType(userId, type);
		if (answer == null) {
			answer = new UserAgreement(userId, type);
		}
		answer.setAgreed(agreement);
		// This update time is what getUserAgreement later returns as agreedAt.
		answer.setUpdatedAt(new Date());
		userAgreementRepository.save(answer);
		return getUserAgreement(userId, type);
	}

	private User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}
}
