/*
 * Resets a company's vacation configuration in a single transaction by overwriting three config
 * entries with newly built models and deleting every working-year rule of the company.
 */
package com.evladex.go.ehr.vacation.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.domain.VacationLinkageConfigModel;
import com.evladex.go.ehr.vacation.domain.model.AutoCreateModel;
import com.evladex.go.ehr.vacation.domain.model.CompanyManageConfig;
import com.evladex.go.ehr.vacation.repository.VacationYearPointRepository;

/**
 * Puts a company's vacation settings back to their defaults: terms by calendar year, no
 * working-year rules, no auto-creation, no linkage. The balances stay.
 */
@Service
@Transactional
public class VacationResetWebService {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private VacationYearPointRepository yearPointRepository;

	public void resetCompanySetting(Long companyId) {
		// Each config is replaced by a default-constructed model, so whatever its no-argument
		// constructor sets becomes the saved setting.
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_MANAGE, new CompanyManageConfig());
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_AUTOCREATE, new AutoCreateModel());
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_LINKAGE, new VacationLinkageConfigModel());
		// The company's rules are loaded and deleted as one batch; an empty list deletes nothing,
		// and terms and histories are not touched.
		yearPointRepository.delete(yearPointRepository.findByCompanyIdOrderByYear(companyId));
	}
}
