/*
 * Manages a company's workplaces and guards access to them for the other config services.
 * checkWorkPlace is the shared gate: it returns the workplace only when it exists and belongs to
 * the acting user's company, and throws NotFoundException otherwise. Deleting a workplace first
 * removes its addresses, positions and beacons, then the workplace itself. save requires a name
 * and trims it.
 */
package com.evladex.go.ehr.timeline.service.config;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.domain.TimelineWorkPlace;
import com.evladex.go.ehr.timeline.model.TimelineWorkPlaceModel;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowBeaconRepository;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowGpsRepository;
import com.evladex.go.ehr.timeline.repository.TimelineWorkPlaceRepository;

/**
 * A company's workplaces; the acting admin (userId) may change only those of his company. A
 * workplace goes with its addresses, positions and beacons.
 */
@Service
@Transactional
public class TimelineWorkPlaceWebService {

	@Autowired
	private TimelineWorkPlaceRepository workPlaceRepository;

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	@Autowired
	private TimelineAccessAllowGpsRepository gpsRepository;

	@Autowired
	private TimelineAccessAllowBeaconRepository beaconRepository;

	@Autowired
	private EhrCommonService commonService;

	/**
	 * The new workplace is tied to the given company, then validated and stored by save.
	 */
	public TimelineWorkPlaceModel addWorkPlace(Long userId, Long companyId, TimelineWorkPlaceModel model) {
		TimelineWorkPlace workPlace = new TimelineWorkPlace();
		workPlace.setCompanyId(companyId);
		return save(workPlace, model);
	}

	public List<TimelineWorkPlaceModel> getList(Long companyId) {
		return workPlaceRepository.findByCompanyIdOrderByIdAsc(companyId).stream().map(TimelineWorkPlaceWebService::toModel).collect(Collectors.toList());
	}

	public TimelineWorkPlaceModel updateWorkPlace(Long userId, Long companyId, Long id, TimelineWorkPlaceModel model) {
		// The ownership check runs first, so a missing or foreign id throws before any change.
		return save(checkWorkPlace(userId, id), model);
	}

	public void deleteWorkPlace(Long userId, Long id) {
		TimelineWorkPlace workPlace = checkWorkPlace(userId, id);
		// The child rows are removed before the workplace, so no address, position or beacon row
		// is left pointing at a removed workplace.
		accessAllowIpRepository.delete(accessAllowIpRepository.findByWorkPlaceId(id));
		gpsRepository.delete(gpsRepository.findByWorkPlaceIdIn(Collections.singletonList(id)));
		beaconRepository.delete(beaconRepository.findByWorkPlaceIdIn(Collections.singletonList(id)));
		workPlaceRepository.delete(workPlace);
	}

	public void deleteWorkPlaces(Long userId, IdsModel idsModel) {
		// Each id goes through the full checked delete; the first failure stops the loop.
		idsModel.getIds().forEach(id -> deleteWorkPlace(userId, id));
	}

	/** The workplace, when it is one of the user's company. */
	public TimelineWorkPlace checkWorkPlace(Long userId, Long workPlaceId) {
		TimelineWorkPlace workPlace = workPlaceId == null ? null : workPlaceRepository.findOne(workPlaceId);
		// A missing workplace and one from another company give the same NotFoundException, so
		// callers cannot tell the two cases apart.
		if (workPlace == null || !workPlace.getCompanyId().equals(commonService.getUser(userId).getCompanyId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return workPlace;
	}

	private TimelineWorkPlaceModel save(TimelineWorkPlace workPlace, TimelineWorkPlaceModel model) {
		// An empty name gives BadRequestException; the stored name is trimmed, so "  HQ " is kept
		// as "HQ".
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		workPlace.setName(model.getName().trim());
		workPlace.setAddress(model.getAddress());
		return toModel(workPlaceRepository.save(workPlace));
	}

	private static TimelineWorkPlaceModel toModel(TimelineWorkPlace workPlace) {
		TimelineWorkPlaceModel model = new TimelineWorkPlaceModel();
		// The returned model is built from the saved entity, so it carries the id assigned on
		// save.
		BeanUtils.copyProperties(workPlace, model);
		return model;
	}
}
