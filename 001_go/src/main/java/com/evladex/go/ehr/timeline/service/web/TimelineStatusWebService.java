package com.evladex.go.ehr.timeline.service.web;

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
import com.evladex.go.ehr.timeline.domain.TimelineStatus;
import com.evladex.go.ehr.timeline.model.TimelineStatusModel;
import com.evladex.go.ehr.timeline.repository.TimelineStatusRepository;

/**
 * The work statuses a company's users may set on their timeline.
 */
@Service
@Transactional
public class TimelineStatusWebService {

	@Autowired
	private TimelineStatusRepository statusRepository;

	public List<TimelineStatusModel> getTimelineStatuses(Long companyId) {
		return statusRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId).stream().map(TimelineStatusWebService::toModel).collect(Collectors.toList());
	}

	public List<TimelineStatusModel> getTimelineStatusesUseOnly(Long companyId) {
		return getTimelineStatuses(companyId).stream().filter(TimelineStatusModel::isUse).collect(Collectors.toList());
	}

	public TimelineStatusModel getTimelineStatus(long id) {
		return toModel(get(id, null));
	}

	public TimelineStatusModel saveTimelineStatus(Long companyId, TimelineStatusModel model) {
		TimelineStatus status = new TimelineStatus();
		status.setCompanyId(companyId);
		return save(status, model);
	}

	/** The status of the model's id. */
	public TimelineStatusModel updateTimelineStatus(Long companyId, TimelineStatusModel model) {
		return save(get(model.getId(), companyId), model);
	}

	/** The status (of the company, when one is given), else NotFoundException. */
	public TimelineStatus get(Long id, Long companyId) {
		TimelineStatus status = id == null ? null : statusRepository.findOne(id);
		if (status == null || companyId != null && !companyId.equals(status.getCompanyId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return status;
	}

	private TimelineStatusModel save(TimelineStatus status, TimelineStatusModel model) {
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		BeanUtils.copyProperties(model, status, "id");
		return toModel(statusRepository.save(status));
	}

	private static TimelineStatusModel toModel(TimelineStatus status) {
		TimelineStatusModel model = new TimelineStatusModel();
		BeanUtils.copyProperties(status, model);
		return model;
	}
}
