package com.evladex.go.works.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletBaseModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletIntegrationConfigModel;

/**
 * Links between applets: a field of type applet of one (the consumer) links documents of another
 * (the producer), which lets others link it and shows them some of its fields.
 */
@Service
@Transactional
public class AppletIntegrationWebService extends AppletBaseService {

	public AppletIntegrationConfigModel saveAppletIntegrationConfig(Long appletId, AppletIntegrationConfigModel model) {
		getApplet(appletId, Access.MANAGE).setIntegration(WorksJson.write(model));
		return model;
	}

	@Transactional(readOnly = true)
	public AppletIntegrationConfigModel getAppletIntegrationConfig(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getIntegration(), AppletIntegrationConfigModel.class);
	}

	/** The applets the user reads that link documents of the applet. */
	@Transactional(readOnly = true)
	public List<AppletBaseModel> getIntegrationConsumers(Long appletId) {
		getApplet(appletId, Access.READ);
		return getConsumers(appletId).stream().map(applet -> fill(new AppletBaseModel(), applet)).collect(Collectors.toList());
	}

	/** The applet whose documents the field links. */
	@Transactional(readOnly = true)
	public List<AppletBaseModel> getIntegrationApps(Long appletId, String fieldCid) {
		Applet applet = getApplet(appletId, Access.READ);
		return form(applet, null).getFields().stream().filter(field -> field.getCid().equals(fieldCid) && field.getAppletId() != null)
				.map(AppletFieldModel::getAppletId).map(appletRepository::findOne).map(linked -> fill(new AppletBaseModel(), linked))
				.collect(Collectors.toList());
	}
}
