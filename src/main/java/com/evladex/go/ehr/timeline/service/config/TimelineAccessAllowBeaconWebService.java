/*
 * Manages the beacon rows of workplaces on behalf of an admin. Every create, update and delete
 * first passes the workplace through checkWorkPlace, which throws NotFoundException unless the
 * workplace belongs to the acting user's company. save then rejects an empty UUID, or a UUID that
 * another beacon of the same workplace already has, comparing without regard to case. An update
 * keeps the stored workplace id, so a beacon stays with its workplace. Id lookups throw
 * NotFoundException for a null or unknown id.
 */
package com.evladex.go.ehr.timeline.service.config;

import java.util.Collections;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowBeacon;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowBeaconModel;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowBeaconRepository;

/**
 * The beacons (by UUID) of a workplace whose meetings clock its users out.
 */
@Service
@Transactional
public class TimelineAccessAllowBeaconWebService {

	@Autowired
	private TimelineAccessAllowBeaconRepository beaconRepository;

	@Autowired
	private TimelineWorkPlaceWebService workPlaceWebService;

	public PageModel<TimelineAccessAllowBeaconModel> getTimelineAccessAllowBeacons(Long workPlaceId, PageParamModel pageParamModel) {
		return OrgReader.toPageModel(beaconRepository.findByWorkPlaceId(workPlaceId, pageParamModel.getPageable()),
				rows -> rows.stream().map(TimelineAccessAllowBeaconWebService::toModel).collect(Collectors.toList()));
	}

	/** Whether the workplace has a beacon of the UUID. */
	public boolean isDuplicatedBeacon(Long workPlaceId, String uuid) {
		// Loads every beacon of the workplace and compares UUIDs without regard to case, so "ab-1"
		// and "AB-1" count as the same; a null uuid never matches.
		return beaconRepository.findByWorkPlaceIdIn(Collections.singletonList(workPlaceId)).stream().anyMatch(beacon -> beacon.getUuid().equalsIgnoreCase(uuid));
	}

	public TimelineAccessAllowBeaconModel getTimelineAccessAllowBeacon(long id) {
		return toModel(get(id));
	}

	public TimelineAccessAllowBeaconModel createTimelineAccessAllowBeacon(Long userId, TimelineAccessAllowBeaconModel model) {
		return save(userId, new TimelineAccessAllowBeacon(), model);
	}

	public TimelineAccessAllowBeaconModel updateTimelineAccessAllowBeacon(Long userId, Long id, TimelineAccessAllowBeaconModel model) {
		TimelineAccessAllowBeacon beacon = get(id);
		// The stored workplace id replaces whatever the caller sent, so the ownership check and
		// the property copy both use the beacon's own workplace.
		model.setWorkPlaceId(beacon.getWorkPlaceId());
		return save(userId, beacon, model);
	}

	public void deleteTimelineAccessAllowBeacons(Long userId, IdsModel idsModel) {
		// Ids are handled one by one, each fetched, checked and deleted; the first unknown or
		// foreign id throws before the later ids are reached.
		for (Long id : idsModel.getIds()) {
			TimelineAccessAllowBeacon beacon = get(id);
			workPlaceWebService.checkWorkPlace(userId, beacon.getWorkPlaceId());
			beaconRepository.delete(beacon);
		}
	}

	/** A UUID not already one of the workplace's. */
	private TimelineAccessAllowBeaconModel save(Long userId, TimelineAccessAllowBeacon beacon, TimelineAccessAllowBeaconModel model) {
		workPlaceWebService.checkWorkPlace(userId, model.getWorkPlaceId());
		// The && binds tighter than ||: an empty UUID always fails, and otherwise a UUID fails
		// only when it differs from the beacon's current one and is already used in the workplace.
		// Renaming "A1" to "a1" therefore skips the duplicate check, while a new beacon (current
		// UUID null) always gets it.
		if (StringUtil.isEmpty(model.getUuid()) || !model.getUuid().equalsIgnoreCase(beacon.getUuid()) && isDuplicatedBeacon(model.getWorkPlaceId(), model.getUuid())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// Every same-named property except id is copied, so an existing entity keeps its id and a
		// new one gets its id when saved.
		BeanUtils.copyProperties(model, beacon, "id");
		return toModel(beaconRepository.save(beacon));
	}

	private TimelineAccessAllowBeacon get(Long id) {
		// A null id skips the query; findOne gives null when no row exists, and both cases end in
		// NotFoundException.
		TimelineAccessAllowBeacon beacon = id == null ? null : beaconRepository.findOne(id);
		if (beacon == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return beacon;
	}

	private static TimelineAccessAllowBeaconModel toModel(TimelineAccessAllowBeacon beacon) {
		TimelineAccessAllowBeaconModel model = new TimelineAccessAllowBeaconModel();
		BeanUtils.copyProperties(beacon, model);
		return model;
	}
}
