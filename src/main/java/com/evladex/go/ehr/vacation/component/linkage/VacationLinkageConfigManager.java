/*
 * Reads and saves a company's vacation linkage setting as the company config stored under
 * VACATION_LINKAGE, so both methods go through EhrCommonService with the same key.
 */
package com.evladex.go.ehr.vacation.component.linkage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.domain.VacationLinkageConfigModel;

/**
 * A company's vacation linkage setting.
 */
@Component
public class VacationLinkageConfigManager {

	@Autowired
	private EhrCommonService commonService;

	/**
	 * The stored config is bound to VacationLinkageConfigModel, so attnd, timeline and
	 * attndStatusId come back together.
	 */
	public VacationLinkageConfigModel getVacationLinkageConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.VACATION_LINKAGE, VacationLinkageConfigModel.class);
	}

	public void saveVacationLinkageConfig(Long companyId, VacationLinkageConfigModel model) {
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_LINKAGE, model);
	}
}
