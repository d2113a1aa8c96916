/*
 * Decides whether a timeline record may be made from a given address or position, and lists the
 * company's workplace positions and beacons. validateAccessibility hands the company's timeline
 * address config and its workplace-bound addresses to AttndAuthHelper.checkIp. validateGps accepts
 * a position lying within the radius of at least one workplace position. Positions and beacons are
 * both found through the company's workplace ids.
 */
package com.evladex.go.ehr.timeline.component.helper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;
import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowBeacon;
import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowGps;
import com.evladex.go.ehr.timeline.domain.TimelineWorkPlace;
import com.evladex.go.ehr.timeline.model.TimelineAccessIpConfigModel;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowBeaconRepository;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowGpsRepository;
import com.evladex.go.ehr.timeline.repository.TimelineWorkPlaceRepository;

/**
 * Where a timeline record may be made from: the company's addresses and its workplaces' addresses
 * while its timeline address check is on, and its workplaces' positions where it has any; the
 * workplaces' beacons.
 */
@Component
@Transactional(readOnly = true)
public class TimelineAuthManagerHelper {

	@Autowired
	private ConfigWebService configWebService;

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	@Autowired
	private TimelineWorkPlaceRepository workPlaceRepository;

	@Autowired
	private TimelineAccessAllowGpsRepository gpsRepository;

	@Autowired
	private TimelineAccessAllowBeaconRepository beaconRepository;

	public void validateAccessibility(GoClientInfo clientInfo) {
		TimelineAccessIpConfigModel config = configWebService.getTimelineAccessAllowIpConfig(clientInfo.getCompanyId());
		// Passes the use flag, the configured addresses, the addresses tied to some workplace
		// (non-null workPlaceId) and the client's address.
		AttndAuthHelper.checkIp(config.isUse(), config.getIps(), accessAllowIpRepository.findByCompanyIdAndWorkPlaceIdIsNotNull(clientInfo.getCompanyId()),
				clientInfo.getClientIp());
	}

	/** Refuses a position ("latitude,longitude") farther than the radius of every position of the company's workplaces. */
	public void validateGps(Long companyId, String gps) {
		List<TimelineAccessAllowGps> rules = getGpsRules(companyId);
		// With no position given, or no rules for the company, there is no check, so such a record
		// passes.
		if (gps == null || rules.isEmpty()) {
			return;
		}
		// "37.5,127.0" splits into two parts. A missing part or non-numeric text raises a
		// RuntimeException, which becomes BadRequestException.
		String[] parts = gps.split(",");
		double latitude;
		double longitude;
		try {
			latitude = Math.toRadians(Double.parseDouble(parts[0].trim()));
			longitude = Math.toRadians(Double.parseDouble(parts[1].trim()));
		} catch (RuntimeException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// At least one rule must contain the point. The radius is in metres and the bound is
		// inclusive.
		if (rules.stream().noneMatch(rule -> distance(latitude, longitude, Math.toRadians(rule.getLatitude()), Math.toRadians(rule.getLongitude())) <= rule
				.getRadius())) {
			throw new UnauthorizedException(ExceptionMessageKey.NOT_ALLOWED_GPS);
		}
	}

	public List<TimelineAccessAllowGps> getGpsRules(Long companyId) {
		List<Long> ids = getWorkPlaceIds(companyId);
		// With no workplaces the query is skipped, avoiding an IN over an empty list.
		return ids.isEmpty() ? Collections.emptyList() : gpsRepository.findByWorkPlaceIdIn(ids);
	}

	public List<TimelineAccessAllowBeacon> getBeacons(Long companyId) {
		List<Long> ids = getWorkPlaceIds(companyId);
		return ids.isEmpty() ? Collections.emptyList() : beaconRepository.findByWorkPlaceIdIn(ids);
	}

	private List<Long> getWorkPlaceIds(Long companyId) {
		return workPlaceRepository.findByCompanyIdOrderByIdAsc(companyId).stream().map(TimelineWorkPlace::getId).collect(Collectors.toList());
	}

	/** Metres between two points (radians) on the earth (haversine). */
	private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		// 6371000 is the earth's mean radius in metres. Example: two points 0.001 rad apart in
		// latitude at the same longitude give 2·6371000·asin(sin 0.0005) ≈ 6371 m.
		return 2 * 6371000 * Math.asin(Math.sqrt(Math.pow(Math.sin((latitude2 - latitude1) / 2), 2)
				+ Math.cos(latitude1) * Math.cos(latitude2) * Math.pow(Math.sin((longitude2 - longitude1) / 2), 2)));
	}
}
