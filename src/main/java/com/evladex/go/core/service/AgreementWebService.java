package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.type.AgreementConfigType;

/**
 * Agreements as the user's pages read them.
 */
@Service
@Transactional(readOnly = true)
public class AgreementWebService {

	@Autowired
	private AgreementService agreementService;

	/** The user's GPS agreement, with whether his company asks for it and the contract. */
	public AgreementConfigModel getUserGpsAgreement(Long userId) {
		return agreementService.getUserAgreement(userId, AgreementConfigType.GPS);
	}
}
