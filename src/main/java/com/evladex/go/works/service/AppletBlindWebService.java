/*
 * Reads and writes an applet's blind setting, kept as JSON on the applet, where reading asks
 * getApplet for Access.READ and saving asks for Access.MANAGE.
 */
package com.evladex.go.works.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.model.AppletBlindConfigModel;

/**
 * The fields of an applet whose values only its managers and the viewers named see.
 */
@Service
@Transactional
public class AppletBlindWebService extends AppletBaseService {

	@Transactional(readOnly = true)
	public AppletBlindConfigModel getAppletBlindConfig(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getBlind(), AppletBlindConfigModel.class);
	}

	public AppletBlindConfigModel saveAppletBlindConfig(Long appletId, AppletBlindConfigModel model) {
		// Nothing is saved explicitly here; the serialized model is only set on the applet that
		// getApplet returns, inside the class's write transaction.
		getApplet(appletId, Access.MANAGE).setBlind(WorksJson.write(model));
		return model;
	}
}
