/*
 * Manages a workplace's permitted addresses, stored in the shared EhrAccessAllowIp table keyed by
 * workplace. Storage, conversion and the duplicate rule are delegated to
 * AttndAccessAllowIpWebService. A create stamps the company and workplace from the checked
 * workplace. Updates and deletes load the row through ipWebService.get(id, true) and then check
 * that its workplace belongs to the acting user's company.
 */
package com.evladex.go.ehr.timeline.service.config;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.service.AttndAccessAllowIpWebService;
import com.evladex.go.ehr.common.domain.EhrAccessAllowIp;
import com.evladex.go.ehr.common.repository.EhrAccessAllowIpRepository;
import com.evladex.go.ehr.timeline.domain.TimelineWorkPlace;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowIpModel;

/**
 * The addresses of a workplace (an address or a prefix ending with '*') a timeline may be kept from.
 */
@Service
@Transactional
public class TimelineAccessAllowIpWebService {

	@Autowired
	private EhrAccessAllowIpRepository accessAllowIpRepository;

	@Autowired
	private AttndAccessAllowIpWebService ipWebService;

	@Autowired
	private TimelineWorkPlaceWebService workPlaceWebService;

	public PageModel<TimelineAccessAllowIpModel> getTimelineAccessAllowIps(Long workPlaceId, PageParamModel pageParamModel) {
		// toModels is given the constructor so that the shared converter produces the timeline
		// model type.
		return OrgReader.toPageModel(accessAllowIpRepository.findByWorkPlaceId(workPlaceId, pageParamModel.getPageable()),
				rows -> AttndAccessAllowIpWebService.toModels(rows, TimelineAccessAllowIpModel::new));
	}

	public TimelineAccessAllowIpModel getTimelineAccessAllowIp(Long id) {
		// The single row is wrapped in a list so the list converter can be reused, and its one
		// element is taken.
		return AttndAccessAllowIpWebService.toModels(Collections.singletonList(ipWebService.get(id, true)), TimelineAccessAllowIpModel::new).get(0);
	}

	/** Whether another address of the workplace than excludeIp is the address. */
	public boolean isDuplicatedIp(Long workPlaceId, String excludeIp, String ip) {
		// excludeIp lets an update keep its own address without counting it as a duplicate of
		// itself.
		return AttndAccessAllowIpWebService.isDuplicated(accessAllowIpRepository.findByWorkPlaceId(workPlaceId), excludeIp, ip);
	}

	public TimelineAccessAllowIpModel createTimelineAccessAllowIp(Long userId, TimelineAccessAllowIpModel model) {
		// The company and workplace are taken from the stored workplace, not the request;
		// checkWorkPlace throws for a missing or foreign workplace before any row is built.
		TimelineWorkPlace workPlace = workPlaceWebService.checkWorkPlace(userId, model.getWorkPlaceId());
		EhrAccessAllowIp row = new EhrAccessAllowIp();
		row.setCompanyId(workPlace.getCompanyId());
		row.setWorkPlaceId(workPlace.getId());
		return ipWebService.save(row, model);
	}

	public TimelineAccessAllowIpModel updateTimelineAccessAllowIp(Long userId, Long id, TimelineAccessAllowIpModel model) {
		// get checks ownership before save, so a foreign row is never changed.
		return ipWebService.save(get(userId, id), model);
	}

	public void deleteTimelineAccessAllowIps(Long userId, IdsModel idsModel) {
		// Ids are processed in order; the first unknown or foreign one throws.
		idsModel.getIds().forEach(id -> accessAllowIpRepository.delete(get(userId, id)));
	}

	/** A workplace's address, when the workplace is one of the user's company. */
	private EhrAccessAllowIp get(Long userId, Long id) {
		EhrAccessAllowIp row = ipWebService.get(id, true);
		workPlaceWebService.checkWorkPlace(userId, row.getWorkPlaceId());
		return row;
	}
}
