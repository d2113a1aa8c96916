package com.evladex.go.ehr.timeline.service.group;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.timeline.domain.TimelineGroup;
import com.evladex.go.ehr.timeline.model.group.TimelineGroupModel;
import com.evladex.go.ehr.timeline.repository.TimelineGroupRepository;

/**
 * A company's work groups, each a line of versions: a change makes a new version that applies from
 * the day it names, so the days before keep the hours they had.
 */
@Service
@Transactional
public class TimelineGroupWebService {

	private static final Comparator<TimelineGroup> NEWEST = Comparator.comparing(TimelineGroup::getApplyDate).thenComparing(TimelineGroup::getId);

	@Autowired
	private TimelineGroupRepository groupRepository;

	public TimelineGroupModel createOriginVersion(Long companyId, TimelineGroupModel model) {
		TimelineGroup group = new TimelineGroup();
		group.setCompanyId(companyId);
		group.setSortOrder(model.getSortOrder());
		return save(group, model);
	}

	/** A new version of the model's originGroupId group, from the model's applyDate on. */
	public TimelineGroupModel updateAsNewVersion(Long companyId, TimelineGroupModel model) {
		TimelineGroup old = groupRepository.findOne(model.getOriginGroupId());
		if (old == null || old.isDeleted() || !old.getCompanyId().equals(companyId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		TimelineGroup group = new TimelineGroup();
		group.setCompanyId(companyId);
		group.setOriginGroupId(old.getOrigin());
		group.setSortOrder(old.getSortOrder());
		return save(group, model);
	}

	/** The groups (any version of each) in the order of the ids. */
	public void changeSortOrder(List<Long> ids) {
		for (int i = 0; i < ids.size(); i++) {
			int order = i;
			line(ids.get(i)).forEach(version -> version.setSortOrder(order));
		}
	}

	/** Each group's version of today (its first one while none applies yet), in order. */
	public List<TimelineGroupModel> getList(Long companyId) {
		String today = LocalDate.now().toString();
		return lines(getVersions(companyId)).stream()
				.map(versions -> versions.stream().filter(version -> version.getApplyDate().compareTo(today) <= 0).max(NEWEST)
						.orElseGet(() -> versions.stream().min(NEWEST).get()))
				.sorted(Comparator.comparing(TimelineGroup::getSortOrder)).map(TimelineGroupWebService::toModel).collect(Collectors.toList());
	}

	/** Deletes every version of the group. */
	public void delete(Long id) {
		line(id).forEach(version -> version.setDeleted(true));
	}

	public List<TimelineGroup> getVersions(Long companyId) {
		return groupRepository.findByCompanyIdAndDeletedFalse(companyId);
	}

	/** The user's group on the day: the first (in order) of the versions that apply that day to have him as member. */
	public TimelineGroup findGroup(List<TimelineGroup> versions, Long userId, LocalDate day) {
		return lines(versions).stream().map(line -> line.stream().filter(version -> version.getApplyDate().compareTo(day.toString()) <= 0).max(NEWEST))
				.filter(Optional::isPresent).map(Optional::get).filter(version -> version.getUserIds().contains(userId))
				.min(Comparator.comparing(TimelineGroup::getSortOrder)).orElse(null);
	}

	private static Collection<List<TimelineGroup>> lines(List<TimelineGroup> versions) {
		return versions.stream().collect(Collectors.groupingBy(TimelineGroup::getOrigin)).values();
	}

	/** The versions of the group of the version id. */
	private List<TimelineGroup> line(Long id) {
		TimelineGroup group = groupRepository.findOne(id);
		if (group == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return getVersions(group.getCompanyId()).stream().filter(version -> version.getOrigin().equals(group.getOrigin())).collect(Collectors.toList());
	}

	private TimelineGroupModel save(TimelineGroup group, TimelineGroupModel model) {
		String workDays = StringUtil.isEmpty(model.getWorkDays()) ? "1,2,3,4,5" : model.getWorkDays().replace(" ", "");
		String applyDate = StringUtil.isEmpty(model.getApplyDate()) ? LocalDate.now().toString() : TimeHelper.day(model.getApplyDate()).toString();
		if (StringUtil.isEmpty(model.getName()) || !TimeHelper.isTime(model.getWorkStartTime()) || !TimeHelper.isTime(model.getWorkEndTime())
				|| model.getWorkStartTime().compareTo(model.getWorkEndTime()) >= 0 || !workDays.matches("[1-7](,[1-7])*")) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		BeanUtils.copyProperties(model, group, "id", "originGroupId", "sortOrder", "userIds");
		group.setWorkDays(workDays);
		group.setApplyDate(applyDate);
		group.getUserIds().addAll(model.getUserIds());
		return toModel(groupRepository.save(group));
	}

	private static TimelineGroupModel toModel(TimelineGroup group) {
		TimelineGroupModel model = new TimelineGroupModel();
		BeanUtils.copyProperties(group, model, "userIds");
		model.getUserIds().addAll(group.getUserIds());
		return model;
	}
}
