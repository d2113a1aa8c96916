package com.evladex.go.core.service;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.repository.DomainCodeRepository;

/**
 * Reads reference codes as entities.
 */
@Component
@Transactional(readOnly = true)
public class DomainCodeManager {

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private DomainCodeService domainCodeService;

	/** The code of the id; null when there is none. */
	public DomainCode get(Long id) {
		return id == null ? null : domainCodeRepository.findOne(id);
	}

	/** The company's code of the type and code; null when there is none. */
	public DomainCode getDomainCodeByCode(DomainCode.CodeType codeType, String code, Company company) {
		return domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(company.getId(), codeType, code);
	}

	/** Deletes the company's code of the type ("position", "grade", "duty" or "usergroup") and code; not one a user holds. */
	@Transactional
	public void delete(Long companyId, String codeType, String code) throws DeleteFailException {
		DomainCode.CodeType type = DomainCode.CodeType.getByValue(codeType);
		DomainCode domainCode = type == null ? null : domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, type, code);
		if (domainCode == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_CODE);
		}
		domainCodeService.delete(Collections.singletonList(domainCode.getId()), companyId);
	}
}
