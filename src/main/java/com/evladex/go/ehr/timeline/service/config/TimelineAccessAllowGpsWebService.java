/*
 * Manages the positions of workplaces that a timeline may be kept from, each a centre with a
 * radius in metres. Creates, updates and deletes first pass the workplace through checkWorkPlace,
 * which throws NotFoundException unless it belongs to the acting user's company. save checks that
 * the coordinates and radius are in range before copying. An update keeps the stored workplace id,
 * and a null or unknown id throws NotFoundException.
 */
package com.evladex.go.ehr.timeline.service.config;

import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.timeline.domain.TimelineAccessAllowGps;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowGpsModel;
import com.evladex.go.ehr.timeline.repository.TimelineAccessAllowGpsRepository;

/**
 * The positions of a workplace a timeline may be kept from: within the radius (metres) of one.
 */
@Service
@Transactional
public class TimelineAccessAllowGpsWebService {

	@Autowired
	private TimelineAccessAllowGpsRepository gpsRepository;

	@Autowired
	private TimelineWorkPlaceWebService workPlaceWebService;

	public PageModel<TimelineAccessAllowGpsModel> getTimelineAccessAllowGpsList(Long workPlaceId, PageParamModel pageParamModel) {
		return OrgReader.toPageModel(gpsRepository.findByWorkPlaceId(workPlaceId, pageParamModel.getPageable()),
				rows -> rows.stream().map(TimelineAccessAllowGpsWebService::toModel).collect(Collectors.toList()));
	}

	public TimelineAccessAllowGpsModel getTimelineAccessAllowGps(Long id) {
		return toModel(get(id));
	}

	public TimelineAccessAllowGpsModel createTimelineAccessAllowGps(Long userId, TimelineAccessAllowGpsModel model) {
		return save(userId, new TimelineAccessAllowGps(), model);
	}

	public TimelineAccessAllowGpsModel updateTimelineAccessAllowGps(Long userId, Long id, TimelineAccessAllowGpsModel model) {
		TimelineAccessAllowGps gps = get(id);
		// The workplace is taken from the stored row rather than the request, so a position cannot
		// be moved to another workplace by an update.
		model.setWorkPlaceId(gps.getWorkPlaceId());
		return save(userId, gps, model);
	}

	public void deleteTimelineAccessAllowGpsList(Long userId, IdsModel idsModel) {
		// Each id is fetched, checked and deleted in turn; the first unknown or foreign id throws
		// and leaves the later ids untouched.
		for (Long id : idsModel.getIds()) {
			TimelineAccessAllowGps gps = get(id);
			workPlaceWebService.checkWorkPlace(userId, gps.getWorkPlaceId());
			gpsRepository.delete(gps);
		}
	}

	/** A latitude and longitude on the earth and a radius above zero. */
	private TimelineAccessAllowGpsModel save(Long userId, TimelineAccessAllowGps gps, TimelineAccessAllowGpsModel model) {
		workPlaceWebService.checkWorkPlace(userId, model.getWorkPlaceId());
		// Latitude must lie within -90..90, longitude within -180..180, and the radius must be
		// above zero: latitude 91 or radius 0 is rejected with BadRequestException, while latitude
		// -90 is accepted.
		if (Math.abs(model.getLatitude()) > 90 || Math.abs(model.getLongitude()) > 180 || model.getRadius() <= 0) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The id is excluded from the copy so the entity keeps its own identity; every other
		// same-named property comes from the model.
		BeanUtils.copyProperties(model, gps, "id");
		return toModel(gpsRepository.save(gps));
	}

	private TimelineAccessAllowGps get(Long id) {
		// A null id skips the query, and a missing row also gives null, so both end in
		// NotFoundException.
		TimelineAccessAllowGps gps = id == null ? null : gpsRepository.findOne(id);
		if (gps == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return gps;
	}

	private static TimelineAccessAllowGpsModel toModel(TimelineAccessAllowGps gps) {
		TimelineAccessAllowGpsModel model = new TimelineAccessAllowGpsModel();
		BeanUtils.copyProperties(gps, model);
		return model;
	}
}
