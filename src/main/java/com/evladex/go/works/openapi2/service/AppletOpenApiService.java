/*
 * Serves Open API applet calls, most of them by running web-service or base-service calls through
 * as with the user and copying the results into v1 shapes. Creating an applet copies the source
 * applet or template through copyApplet, then applies the given settings with save, which loads
 * the applet with MANAGE access and keeps any setting left null. The orderBy text is reduced to a
 * sort key by order: last becomes accessedAt, and anything else becomes name.
 */
package com.evladex.go.works.openapi2.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletCreateModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;
import com.evladex.go.works.openapi2.model.AppletBaseV1Model;
import com.evladex.go.works.openapi2.model.AppletCreateV1Model;
import com.evladex.go.works.openapi2.model.AppletCreateWithTemplateV1Model;
import com.evladex.go.works.openapi2.model.AppletFormV1Model;
import com.evladex.go.works.openapi2.model.AppletUpdateV1Model;
import com.evladex.go.works.openapi2.model.AppletV1Model;
import com.evladex.go.works.openapi2.model.WorksTemplateV1Model;
import com.evladex.go.works.service.AppletBaseService;
import com.evladex.go.works.service.AppletWebService;

/**
 * The applets through the Open API v2, as the token's user (the same rules as his own use of
 * them). orderBy: name, or last (the one he opened last first).
 */
@Service
@Transactional
public class AppletOpenApiService extends AppletBaseService {

	@Autowired
	private AppletWebService appletWebService;

	@Transactional(readOnly = true)
	public List<WorksTemplateV1Model> getAllTemplates(Long userId, String orderBy) {
		return as(userId, () -> {
			// Keyed by id so that the ordered list from simple can be mapped back to the full
			// templates; toMap throws if two templates share an id.
			Map<Long, Applet> templates = getTemplates().stream().collect(Collectors.toMap(Applet::getId, Function.identity()));
			// simple decides the order, and each listed id is looked up in the map, so the result
			// follows that order.
			return simple(new ArrayList<>(templates.values()), order(orderBy)).stream().map(listed -> templates.get(listed.getId())).map(template -> {
				WorksTemplateV1Model model = copy(template, new WorksTemplateV1Model());
				// asDefault is true only for the DEFAULT_TEMPLATE type; copyAppletWithTemplate
				// later demands the same value back.
				model.setAsDefault(DEFAULT_TEMPLATE.equals(template.getTemplateType()));
				return model;
			}).collect(Collectors.toList());
		});
	}

	@Transactional(readOnly = true)
	public List<AppletV1Model> getFavoriteApplets(Long userId) {
		return v1(as(userId, appletWebService::getFavoriteApplets));
	}

	@Transactional(readOnly = true)
	public List<AppletV1Model> getManageApplets(Long userId, String orderBy) {
		return v1(as(userId, () -> appletWebService.getManagableApplets(order(orderBy))));
	}

	@Transactional(readOnly = true)
	public List<AppletV1Model> getAccessibleApplets(Long userId, String orderBy) {
		return v1(as(userId, () -> appletWebService.getAccessibleApplets(null, order(orderBy))));
	}

	/** A new applet of the template, whose asDefault the model must repeat. */
	public AppletBaseV1Model copyAppletWithTemplate(Long userId, AppletCreateWithTemplateV1Model model) {
		return as(userId, () -> {
			// For example, asDefault false sent for a default template throws here, before
			// anything is created.
			if (model.isAsDefault() != DEFAULT_TEMPLATE.equals(getTemplate(model.getTemplateId()).getTemplateType())) {
				throw new InvalidArgumentException("asDefault is not that of the template " + model.getTemplateId());
			}
			return create(model, model.getTemplateId());
		});
	}

	public AppletBaseV1Model copyApplet(Long userId, AppletCreateV1Model model) {
		// The source applet id takes the same path as a template id: create puts either one into
		// templateId.
		return as(userId, () -> create(model, model.getAppletId()));
	}

	@Transactional(readOnly = true)
	public AppletBaseV1Model getApplet(Long userId, Long appletId) {
		// This call is not wrapped in as; the user id goes straight to getApplet's READ check.
		return base(getApplet(appletId, userId, Access.READ));
	}

	public AppletBaseV1Model saveApplet(Long userId, Long appletId, AppletUpdateV1Model model) {
		return as(userId, () -> save(appletId, model));
	}

	public void deleteApplet(Long userId, Long appletId) {
		as(userId, () -> {
			appletWebService.deleteApplet(appletId);
			// Returns null only because as is used here with value-returning calls.
			return null;
		});
	}

	@Transactional(readOnly = true)
	public AppletFormV1Model getAppletForm(Long userId, Long appletId) {
		Applet applet = getApplet(appletId, userId, Access.READ);
		// Fields come from the main form (null form id); a field is editable when its cid is not
		// in blind.
		List<String> blind = blindCids(applet, userId);
		AppletFormV1Model form = new AppletFormV1Model();
		for (AppletFieldModel field : form(applet, null).getFields()) {
			AppletFormV1Model.Field v1 = copy(field, new AppletFormV1Model.Field());
			v1.setEditable(!blind.contains(field.getCid()));
			form.getFields().add(v1);
		}
		return form;
	}

	private AppletBaseV1Model create(AppletUpdateV1Model model, Long sourceId) {
		AppletCreateModel create = copy(model, new AppletCreateModel());
		// Whatever copy put in templateId is replaced by the source id; save then lays the given
		// name, description, icon and managers over the copied ones.
		create.setTemplateId(sourceId);
		return save(appletWebService.copyApplet(create).getId(), model);
	}

	/** The settings the model gives (null: kept). */
	private AppletBaseV1Model save(Long appletId, AppletUpdateV1Model model) {
		// No user id is passed here; both callers run inside as, and MANAGE access is required.
		Applet applet = getApplet(appletId, Access.MANAGE);
		// nvl keeps the current value when the model's is null; for example, a null name leaves
		// the name unchanged.
		applet.setName(StringUtil.nvl(model.getName(), applet.getName()));
		applet.setDescription(StringUtil.nvl(model.getDescription(), applet.getDescription()));
		applet.setIcon(StringUtil.nvl(model.getIcon(), applet.getIcon()));
		// Only managerIds is replaced; the rest of the share read from JSON is written back as
		// read.
		if (model.getManagerIds() != null) {
			AppletShareModel share = WorksJson.read(applet.getShare(), AppletShareModel.class);
			share.setManagerIds(model.getManagerIds());
			applet.setShare(WorksJson.write(share));
		}
		// updatedAt is set even when every setting in the model was null.
		applet.setUpdatedAt(new Date());
		return base(applet);
	}

	private AppletBaseV1Model base(Applet applet) {
		AppletBaseV1Model model = copy(applet, new AppletBaseV1Model());
		// managerIds is read from the share JSON, replacing whatever copy filled in.
		model.setManagerIds(WorksJson.read(applet.getShare(), AppletShareModel.class).getManagerIds());
		return model;
	}

	private static String order(String orderBy) {
		// Any value but last, null included, sorts by name.
		return "last".equals(orderBy) ? "accessedAt" : "name";
	}

	private static List<AppletV1Model> v1(List<SimpleAppletModel> applets) {
		// Keeps the order of the list it is given.
		return applets.stream().map(applet -> copy(applet, new AppletV1Model())).collect(Collectors.toList());
	}
}
