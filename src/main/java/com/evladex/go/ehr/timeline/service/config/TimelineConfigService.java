/*
 * Builds a TimelineExtensiveConfigModel for a company from three sources: the address-rule setting
 * from ConfigWebService, the company's basic EHR config (position recording and the approval form
 * code), and the position and beacon lists that authManagerHelper returns. The read-only
 * transaction covers all these reads.
 */
package com.evladex.go.ehr.timeline.service.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.common.domain.model.EhrBasicConfigModel;
import com.evladex.go.ehr.timeline.component.helper.TimelineAuthManagerHelper;
import com.evladex.go.ehr.timeline.model.TimelineExtensiveConfigModel;

/**
 * The company's timeline settings as a client needs them.
 */
@Service
@Transactional(readOnly = true)
public class TimelineConfigService {

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private AttndAuthHelper attndAuthHelper;

	@Autowired
	private TimelineAuthManagerHelper authManagerHelper;


	public TimelineExtensiveConfigModel getExtensiveConfigModel(Long companyId) {
		EhrBasicConfigModel ehrConfig = attndAuthHelper.getEhrConfig(companyId);
		TimelineExtensiveConfigModel model = new TimelineExtensiveConfigModel();
		model.setAccessIpUse(configWebService.getTimelineAccessAllowIpConfig(companyId).isUse());
		model.setRecordGps(ehrConfig.isRecordGps());
		// Both flags are derived rather than stored: each is true once the company has at least
		// one position rule or one beacon, so a company with no beacons gets beaconUse false.
		model.setGpsCheck(!authManagerHelper.getGpsRules(companyId).isEmpty());
		model.setBeaconUse(!authManagerHelper.getBeacons(companyId).isEmpty());
		model.setApprFormCode(ehrConfig.getTimelineApprFormCode());
		return model;
	}
}
