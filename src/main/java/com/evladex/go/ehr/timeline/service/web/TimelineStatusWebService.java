/*
 * Lets the timeline read and save the company's statuses, handing each call to
 * AttndStatusWebService and mapping its results to TimelineStatusModel.
 */
package com.evladex.go.ehr.timeline.service.web;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.ehr.attnd.service.AttndStatusWebService;
import com.evladex.go.ehr.timeline.model.TimelineStatusModel;

/**
 * The statuses a company's users may set on their timeline: the company's statuses.
 */
@Service
@Transactional
public class TimelineStatusWebService {

	@Autowired
	private AttndStatusWebService statusWebService;

	public List<TimelineStatusModel> getTimelineStatuses(Long companyId) {
		return statusWebService.getStatuses(companyId, TimelineStatusModel::new);
	}

	public List<TimelineStatusModel> getTimelineStatusesUseOnly(Long companyId) {
		// Keeps only the statuses marked for use, in the order they were returned.
		return getTimelineStatuses(companyId).stream().filter(TimelineStatusModel::isUse).collect(Collectors.toList());
	}

	public TimelineStatusModel getTimelineStatus(long id) {
		// A null company is passed, so the status is looked up by its id alone.
		return AttndStatusWebService.toModel(statusWebService.get(id, null), new TimelineStatusModel());
	}

	public void saveTimelineStatus(Long companyId, TimelineStatusModel model) {
		// Saving and updating both go through this same call.
		statusWebService.saveAndUpdateAttndCompanyStatus(companyId, model);
	}

	/** The status of the model's id. */
	public void updateTimelineStatus(Long companyId, TimelineStatusModel model) {
		statusWebService.saveAndUpdateAttndCompanyStatus(companyId, model);
	}
}
