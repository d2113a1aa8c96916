/*
 * Keeps a user's own list views of an applet as AppletConfig rows of type VIEW, with the view's
 * model as JSON data. Each lookup passes the current user's id to getConfig, and getView also
 * checks the applet, so a user reaches only his own views. save writes the name and the JSON, and
 * toModel reads them back with the id and applet id taken from the row.
 */
package com.evladex.go.works.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletListColumnOrderModel;
import com.evladex.go.works.domain.model.AppletListColumnVisibleModel;
import com.evladex.go.works.domain.model.AppletPersonalViewModel;

/**
 * A user's own list views of the applets he reads.
 */
@Service
@Transactional
public class AppletPersonalViewWebService extends AppletBaseService {

	@Transactional(readOnly = true)
	public List<AppletPersonalViewModel> getList(Long appletId) {
		// The read check runs first, so an applet the user cannot read fails rather than giving an
		// empty list. Views come back by sortOrder, then id.
		getApplet(appletId, Access.READ);
		return appletConfigRepository.findByTypeAndAppletIdAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.VIEW, appletId, userId()).stream()
				.map(this::toModel).collect(Collectors.toList());
	}

	public AppletPersonalViewModel addView(AppletPersonalViewModel model) {
		// Reading the applet is all that is needed to add a view. The new row belongs to the
		// current user.
		getApplet(model.getAppletId(), Access.READ);
		return save(new AppletConfig(AppletConfig.Type.VIEW, model.getAppletId(), userId()), model);
	}

	public AppletPersonalViewModel updateView(AppletPersonalViewModel model) {
		// The row is found by the model's id and applet, so a view cannot be moved to another
		// applet by changing appletId.
		return save(getView(model.getAppletId(), model.getId()), model);
	}

	public void orderColumns(AppletListColumnOrderModel model) {
		AppletConfig view = getView(model.getAppletId(), model.getViewId());
		AppletPersonalViewModel viewModel = toModel(view);
		// Only the column order is replaced. The rest of the stored model, visible columns
		// included, is kept.
		viewModel.setColumns(model.getColumns());
		save(view, viewModel);
	}

	public void visibleColumns(AppletListColumnVisibleModel model) {
		AppletConfig view = getView(model.getAppletId(), model.getViewId());
		AppletPersonalViewModel viewModel = toModel(view);
		viewModel.setVisibleColumns(model.getColumns());
		save(view, viewModel);
	}

	public void deleteView(Long personalViewId) {
		// No applet is given here, and getConfig with the user's id alone decides which row is
		// deleted.
		appletConfigRepository.delete(getConfig(personalViewId, AppletConfig.Type.VIEW, userId()));
	}

	/** The user's view of the applet. */
	public AppletPersonalViewModel getView(Long viewId) {
		return toModel(getConfig(viewId, AppletConfig.Type.VIEW, userId()));
	}

	private AppletConfig getView(Long appletId, Long viewId) {
		AppletConfig view = getConfig(viewId, AppletConfig.Type.VIEW, userId());
		// A view of another applet is reported as not found, the same as a missing one.
		if (!view.getAppletId().equals(appletId)) {
			throw new NotFoundException("view not found: " + viewId);
		}
		return view;
	}

	private AppletPersonalViewModel save(AppletConfig view, AppletPersonalViewModel model) {
		view.setName(model.getName());
		view.setData(WorksJson.write(model));
		// The JSON may hold whatever id and appletId the caller sent, but toModel replaces them
		// with the row's own values.
		return toModel(appletConfigRepository.save(view));
	}

	private AppletPersonalViewModel toModel(AppletConfig view) {
		AppletPersonalViewModel model = WorksJson.read(view.getData(), AppletPersonalViewModel.class);
		model.setId(view.getId());
		model.setAppletId(view.getAppletId());
		return model;
	}
}
