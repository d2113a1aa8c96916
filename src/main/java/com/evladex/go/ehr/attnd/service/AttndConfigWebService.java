/*
 * Reads and saves a company's attendance settings in the common config store, each under its own
 * DefinedCompanyConfig key. The hours are checked before they are saved. The app's combined
 * settings are put together from the hours, the address setting, the statuses in use and the
 * position flag, each read on its own.
 */
package com.evladex.go.ehr.attnd.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.domain.model.AttndBasicConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExtensiveConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndManageModel;
import com.evladex.go.ehr.common.service.EhrCommonService;

/**
 * A company's attendance settings: its managers, its hours, and what the app needs.
 */
@Service
@Transactional
public class AttndConfigWebService {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private AttndStatusWebService statusWebService;

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private AttndAuthHelper authHelper;


	public AttndManageModel getAttendanceManage(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.ATTND_MANAGE, AttndManageModel.class);
	}

	public AttndManageModel updateAttendanceManage(AttndManageModel model, Long companyId) {
		return commonService.saveConfig(companyId, DefinedCompanyConfig.ATTND_MANAGE, model);
	}

	public AttndBasicConfigModel getBasicConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.ATTND_BASIC, AttndBasicConfigModel.class);
	}

	/** The hours must be times HH:mm, the start before the end. */
	public AttndBasicConfigModel save(AttndBasicConfigModel model, Long companyId) {
		// Times compare as HH:mm text, which orders like the clock: 09:00 to 18:00 passes, while
		// 18:00 to 09:00 or two equal times are refused.
		if (!TimeHelper.isTime(model.getWorkStartTime()) || !TimeHelper.isTime(model.getWorkEndTime())
				|| model.getWorkStartTime().compareTo(model.getWorkEndTime()) >= 0) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		return commonService.saveConfig(companyId, DefinedCompanyConfig.ATTND_BASIC, model);
	}

	public AttndExtensiveConfigModel getAttndExtensiveConfig(Long companyId) {
		// Four separate reads, one for each part; the statuses come through getCompanyStatues and
		// so are only those in use.
		return new AttndExtensiveConfigModel(getBasicConfig(companyId), configWebService.getAccessAllowIpConfig(companyId), getCompanyStatues(companyId),
				authHelper.getEhrConfig(companyId).isRecordGps());
	}

	/** The statuses in use. */
	public List<AttndCompanyStatusModel> getCompanyStatues(Long companyId) {
		// Statuses switched off are dropped, and the rest keep the order the status service
		// returns them in.
		return statusWebService.getAttndCompanyStatus(companyId).stream().filter(AttndCompanyStatusModel::isUse).collect(Collectors.toList());
	}
}
