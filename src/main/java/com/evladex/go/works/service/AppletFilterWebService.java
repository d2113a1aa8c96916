/*
 * Keeps list filters as AppletConfig rows of type FILTER on an applet, with the filter model
 * stored as JSON data. A row with a user id is that user's filter; a row without one is a base
 * filter. Writes go through save, which stores the name and the whole model and maps the saved row
 * back through toModel. Reads start from filters, which maps every filter row of the applet, and
 * then narrow them by creator and by the shared flag. The private getFilter looks only among the
 * rows of the given owner, which limits updates and deletes of a user filter to its owner.
 */
package com.evladex.go.works.service;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletFilterModel;
import com.evladex.go.works.domain.model.SimpleAppletFilterModel;

/**
 * The filters of an applet's list: a reader's own (which he may share with the others), and the
 * applet's base filters, which its managers keep.
 */
@Service
@Transactional
public class AppletFilterWebService extends AppletBaseService {

	public AppletFilterModel addUserFilter(AppletFilterModel model) {
		getApplet(model.getAppletId(), Access.READ);
		// READ access is enough to create a filter of one's own.
		return save(new AppletConfig(AppletConfig.Type.FILTER, model.getAppletId(), userId()), model);
	}

	public AppletFilterModel addAppletFilter(AppletFilterModel model) {
		getApplet(model.getAppletId(), Access.MANAGE);
		// A null user id is what makes the new row a base filter.
		return save(new AppletConfig(AppletConfig.Type.FILTER, model.getAppletId(), null), model);
	}

	public AppletFilterModel updateUserFilter(AppletFilterModel model) {
		// The lookup is limited to the current user's rows on this applet, so anyone else's filter
		// id ends in NotFoundException.
		return save(getFilter(model.getAppletId(), model.getId(), userId()), model);
	}

	public AppletFilterModel updateAppletFilter(AppletFilterModel model) {
		getApplet(model.getAppletId(), Access.MANAGE);
		return save(getFilter(model.getAppletId(), model.getId(), null), model);
	}

	/** A filter the user may list with: a base one, his own or one shared. */
	@Transactional(readOnly = true)
	public AppletFilterModel getFilter(Long appletId, Long filterId) {
		getApplet(appletId, Access.READ);
		AppletFilterModel filter = filters(appletId).stream().filter(model -> model.getId().equals(filterId)).findFirst().orElse(null);
		// && binds tighter than ||. Base filters pass, the user's own filters pass, and another
		// user's filter passes only if it is shared; an unknown id and a hidden filter both give
		// the same NotFoundException.
		if (filter == null || filter.getCreator() != null && !filter.getCreator().getId().equals(userId()) && !filter.isShared()) {
			throw new NotFoundException("filter not found: " + filterId);
		}
		return filter;
	}

	public void deleteUserFilter(Long appletId, Long filterId) {
		appletConfigRepository.delete(getFilter(appletId, filterId, userId()));
	}

	public void deleteAppletFilter(Long appletId, Long filterId) {
		getApplet(appletId, Access.MANAGE);
		appletConfigRepository.delete(getFilter(appletId, filterId, null));
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletFilterModel> getUserFilters(Long appletId) {
		getApplet(appletId, Access.READ);
		// Only the user's own filters; base and shared ones are left out.
		return filters(appletId).stream().filter(filter -> filter.getCreator() != null && filter.getCreator().getId().equals(userId())).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletFilterModel> getAppletFilters(Long appletId) {
		getApplet(appletId, Access.READ);
		return filters(appletId).stream().filter(filter -> filter.getCreator() == null).collect(Collectors.toList());
	}

	/** A page of the filters other users shared, by name, those whose name holds the keyword. */
	@Transactional(readOnly = true)
	public PageModel<SimpleAppletFilterModel> getOtherFilters(Long appletId, int page, int size, String sort, String direction, String keyword) {
		getApplet(appletId, Access.READ);
		// String.valueOf turns a null name into "null" for sorting instead of throwing.
		Comparator<SimpleAppletFilterModel> order = Comparator.comparing(filter -> String.valueOf(filter.getName()).toLowerCase());
		List<SimpleAppletFilterModel> others = filters(appletId).stream()
				.filter(filter -> filter.getCreator() != null && !filter.getCreator().getId().equals(userId()) && filter.isShared())
				.filter(filter -> keyword == null || StringUtil.containsIgnoreCase(filter.getName(), keyword))
				.sorted("desc".equalsIgnoreCase(direction) ? order.reversed() : order).collect(Collectors.toList());
		// Paging is done in memory. With page 2 and size 10, items 21 to 30 are returned and the
		// total is the count of all matches; the long cast keeps page * size from overflowing an
		// int.
		return new PageModel<>(others.stream().skip((long) page * size).limit(size).collect(Collectors.toList()), new PageInfo(page, size, others.size()));
	}

	public void reorderUserFilters(Long appletId, List<Long> filterIds) {
		getApplet(appletId, Access.READ);
		// Only the user's own rows are given to reorder, with the id getter to match filterIds and
		// the setter for the new sort order.
		reorder(configs(appletId, userId()), filterIds, AppletConfig::getId, AppletConfig::setSortOrder);
	}

	public void reorderAppletFilters(Long appletId, List<Long> filterIds) {
		getApplet(appletId, Access.MANAGE);
		reorder(configs(appletId, null), filterIds, AppletConfig::getId, AppletConfig::setSortOrder);
	}

	private List<AppletConfig> configs(Long appletId, Long userId) {
		// The rows of the given owner, ordered by sort order and then by id.
		return appletConfigRepository.findByTypeAndAppletIdAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.FILTER, appletId, userId);
	}

	/** The applet's filter of the user (null: a base one). */
	private AppletConfig getFilter(Long appletId, Long filterId, Long userId) {
		return configs(appletId, userId).stream().filter(filter -> filter.getId().equals(filterId)).findFirst()
				.orElseThrow(() -> new NotFoundException("filter not found: " + filterId));
	}

	private List<AppletFilterModel> filters(Long appletId) {
		// Every filter row of the applet, whatever its owner, in sort order.
		return appletConfigRepository.findByTypeAndAppletIdOrderBySortOrderAscIdAsc(AppletConfig.Type.FILTER, appletId).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	private AppletFilterModel save(AppletConfig filter, AppletFilterModel model) {
		filter.setName(model.getName());
		// The whole model is stored, but toModel overwrites id, applet and creator from the row,
		// so the stored copies of those are never read back.
		filter.setData(WorksJson.write(model));
		return toModel(appletConfigRepository.save(filter));
	}

	private AppletFilterModel toModel(AppletConfig filter) {
		AppletFilterModel model = WorksJson.read(filter.getData(), AppletFilterModel.class);
		model.setId(filter.getId());
		model.setAppletId(filter.getAppletId());
		// Base filters have a null creator; the filters above tell base and user filters apart by
		// that.
		model.setCreator(filter.getUserId() == null ? null : user(filter.getUserId()));
		return model;
	}
}
