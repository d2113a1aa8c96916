package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.repository.DomainCodeRepository;

/**
 * Reads reference codes as entities.
 */
@Component
@Transactional(readOnly = true)
public class DomainCodeManager {

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	/** The code of the id; null when there is none. */
	public DomainCode get(Long id) {
		return id == null ? null : domainCodeRepository.findOne(id);
	}
}
