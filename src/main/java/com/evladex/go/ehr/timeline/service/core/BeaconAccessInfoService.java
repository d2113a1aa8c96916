/*
 * Records, one per call, that a user's device met a beacon. The UUID must match, without regard to
 * case, one of the beacons that authManagerHelper returns for the user's company. Otherwise
 * BadRequestException is thrown and nothing is saved. The stored row holds the company, user, UUID
 * as sent and time of meeting.
 */
package com.evladex.go.ehr.timeline.service.core;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.User;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.component.helper.TimelineAuthManagerHelper;
import com.evladex.go.ehr.timeline.domain.BeaconAccessInfo;
import com.evladex.go.ehr.timeline.model.BeaconAccessInfoModel;
import com.evladex.go.ehr.timeline.repository.BeaconAccessInfoRepository;

/**
 * The times users' devices met a beacon of their company's workplaces.
 */
@Service
@Transactional
public class BeaconAccessInfoService {

	@Autowired
	private BeaconAccessInfoRepository accessInfoRepository;

	@Autowired
	private TimelineAuthManagerHelper authManagerHelper;

	@Autowired
	private EhrCommonService commonService;

	/** Keeps the meeting of a beacon of the user's company (else BadRequestException). */
	public void saveAccessedBeaconInfo(Long userId, BeaconAccessInfoModel model) {
		User user = commonService.getUser(userId);
		// A company with no beacons rejects every meeting, because noneMatch is true for an empty
		// list.
		if (authManagerHelper.getBeacons(user.getCompanyId()).stream().noneMatch(beacon -> beacon.getUuid().equalsIgnoreCase(model.getUuid()))) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		BeaconAccessInfo info = new BeaconAccessInfo();
		info.setCompanyId(user.getCompanyId());
		info.setUserId(userId);
		info.setUuid(model.getUuid());
		// When the device sends no time, the server's current time is stored instead.
		info.setAccessedAt(model.getAccessedAt() == null ? new Date() : model.getAccessedAt());
		accessInfoRepository.save(info);
	}
}
