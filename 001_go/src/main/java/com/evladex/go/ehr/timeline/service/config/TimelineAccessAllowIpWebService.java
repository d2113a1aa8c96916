package com.evladex.go.ehr.timeline.service.config;

import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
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
	private TimelineWorkPlaceWebService workPlaceWebService;

	public PageModel<TimelineAccessAllowIpModel> getTimelineAccessAllowIps(Long workPlaceId, PageParamModel pageParamModel) {
		return OrgReader.toPageModel(accessAllowIpRepository.findByWorkPlaceId(workPlaceId, pageParamModel.getPageable()),
				rows -> rows.stream().map(TimelineAccessAllowIpWebService::toModel).collect(Collectors.toList()));
	}

	public TimelineAccessAllowIpModel getTimelineAccessAllowIp(Long id) {
		return toModel(get(id));
	}

	/** Whether another address of the workplace than excludeIp is the address. */
	public boolean isDuplicatedIp(Long workPlaceId, String excludeIp, String ip) {
		return AttndAccessAllowIpWebService.isDuplicated(accessAllowIpRepository.findByWorkPlaceId(workPlaceId), excludeIp, ip);
	}

	public TimelineAccessAllowIpModel createTimelineAccessAllowIp(Long userId, TimelineAccessAllowIpModel model) {
		return save(userId, new EhrAccessAllowIp(), model);
	}

	public TimelineAccessAllowIpModel updateTimelineAccessAllowIp(Long userId, Long id, TimelineAccessAllowIpModel model) {
		EhrAccessAllowIp row = get(id);
		model.setWorkPlaceId(row.getWorkPlaceId());
		return save(userId, row, model);
	}

	public void deleteTimelineAccessAllowIps(Long userId, IdsModel idsModel) {
		for (Long id : idsModel.getIds()) {
			EhrAccessAllowIp row = get(id);
			workPlaceWebService.checkWorkPlace(userId, row.getWorkPlaceId());
			accessAllowIpRepository.delete(row);
		}
	}

	private TimelineAccessAllowIpModel save(Long userId, EhrAccessAllowIp row, TimelineAccessAllowIpModel model) {
		TimelineWorkPlace workPlace = workPlaceWebService.checkWorkPlace(userId, model.getWorkPlaceId());
		String ip = model.getIp() == null ? null : model.getIp().trim();
		AttndAccessAllowIpWebService.checkAddress(ip, accessAllowIpRepository.findByWorkPlaceId(workPlace.getId()), row.getId());
		row.setCompanyId(workPlace.getCompanyId());
		row.setWorkPlaceId(workPlace.getId());
		row.setIp(ip);
		row.setDescription(model.getDescription());
		return toModel(accessAllowIpRepository.save(row));
	}

	private EhrAccessAllowIp get(Long id) {
		EhrAccessAllowIp row = id == null ? null : accessAllowIpRepository.findOne(id);
		if (row == null || row.getWorkPlaceId() == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return row;
	}

	private static TimelineAccessAllowIpModel toModel(EhrAccessAllowIp row) {
		TimelineAccessAllowIpModel model = new TimelineAccessAllowIpModel();
		BeanUtils.copyProperties(row, model);
		return model;
	}
}
