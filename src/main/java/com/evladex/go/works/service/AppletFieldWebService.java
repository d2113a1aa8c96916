/*
 * Returns field lists of an applet's forms to users who can read it. The lists are: all fields of
 * a form, those an applet exposes through its integration config, those exposed by the applets its
 * "applet" fields link, the number fields, and the fields left after blinding. Every list passes
 * through fields, which clears options and the linked applet id unless properties are asked for.
 */
package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletBlindConfigModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletIntegrationConfigModel;

/**
 * The fields of an applet's forms; with their properties (options, linked applet) only when asked.
 */
@Service
@Transactional(readOnly = true)
public class AppletFieldWebService extends AppletBaseService {

	public List<AppletFieldModel> getAppletFields(Long appletId, boolean includeProperties) {
		// A null sub-form id is passed on to form, which gives the applet's main form.
		return getAppletFieldByForm(appletId, null, includeProperties);
	}

	public List<AppletFieldModel> getAppletFieldByForm(Long appletId, Long subFormId, boolean includeProperties) {
		return fields(form(getApplet(appletId, Access.READ), subFormId).getFields(), includeProperties);
	}

	/** The fields the applet shows the applets that link it. */
	public List<AppletFieldModel> getAppletFieldsForConsumers(Long appletId, boolean includeProperties) {
		return exposedFields(getApplet(appletId, Access.READ), includeProperties);
	}

	/** The fields that the applets this one links show it. */
	public List<AppletFieldModel> getAppletFieldsForProducers(Long appletId, boolean includeProperties) {
		Applet applet = getApplet(appletId, Access.READ);
		List<AppletFieldModel> fields = new ArrayList<>();
		// distinct makes an applet linked by several fields contribute its exposed fields only
		// once.
		form(applet, null).getFields().stream().filter(field -> "applet".equals(field.getType())).map(AppletFieldModel::getAppletId).distinct()
				.forEach(producerId -> fields.addAll(exposedFields(getProducer(applet, producerId), includeProperties)));
		return fields;
	}

	/** The fields the user sees (less those blinded to him), with the document number and status when asked (dp). */
	public List<AppletFieldModel> getAccessibleAppletFields(Long appletId, boolean includeProperties, boolean includeDocNoAndProcess) {
		Applet applet = getApplet(appletId, Access.READ);
		List<AppletFieldModel> fields = fields(form(applet, null).getFields(), includeProperties);
		AppletBlindConfigModel blind = WorksJson.read(applet.getBlind(), AppletBlindConfigModel.class);
		// Managers and the blind config's viewers see every field; anyone else loses the fields
		// whose cid is blinded.
		if (!can(applet, userId(), Access.MANAGE) && !blind.getViewerIds().contains(userId())) {
			fields.removeIf(field -> blind.getCids().contains(field.getCid()));
		}
		if (includeDocNoAndProcess) {
			// Pseudo-fields named by their cid: docNo goes first and status goes last, after the
			// blinding, so they are never removed by it.
			fields.add(0, field("docNo", "text"));
			fields.add(field("status", "select"));
		}
		return fields;
	}

	/** The number fields (those a card aggregates). */
	public List<AppletFieldModel> getAppletCardFields(Long appletId) {
		// Filters on type "number" only, without properties.
		return getAppletFields(appletId, false).stream().filter(field -> "number".equals(field.getType())).collect(Collectors.toList());
	}

	private List<AppletFieldModel> exposedFields(Applet applet, boolean includeProperties) {
		// Only fields whose cid is listed in the applet's integration config are exposed.
		List<String> cids = WorksJson.read(applet.getIntegration(), AppletIntegrationConfigModel.class).getFieldCids();
		return fields(form(applet, null).getFields(), includeProperties).stream().filter(field -> cids.contains(field.getCid())).collect(Collectors.toList());
	}

	private static List<AppletFieldModel> fields(List<AppletFieldModel> fields, boolean includeProperties) {
		if (!includeProperties) {
			// The given field objects are changed in place rather than copied.
			fields.forEach(field -> {
				field.setOptions(null);
				field.setAppletId(null);
			});
		}
		return fields;
	}

	private static AppletFieldModel field(String cid, String type) {
		AppletFieldModel field = new AppletFieldModel();
		field.setCid(cid);
		field.setName(cid);
		field.setType(type);
		return field;
	}
}
