/*
 * Reads and saves the base filter an applet keeps as JSON text. getConfig needs read access,
 * parses the text and stamps the requested applet id on the result. saveConfig needs manage access
 * and writes the whole model back.
 */
package com.evladex.go.works.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.model.AppletBaseFilterConfigModel;

/**
 * Which base filter an applet's lists start with.
 */
@Service
@Transactional
public class AppletBaseFilterConfigWebService extends AppletBaseService {

	@Transactional(readOnly = true)
	public AppletBaseFilterConfigModel getConfig(Long appletId) {
		AppletBaseFilterConfigModel model = WorksJson.read(getApplet(appletId, Access.READ).getBaseFilter(), AppletBaseFilterConfigModel.class);
		// The id comes from the request, not from the stored JSON.
		model.setAppletId(appletId);
		return model;
	}

	public AppletBaseFilterConfigModel saveConfig(AppletBaseFilterConfigModel model) {
		// No save call is made: the text is set on the applet that getApplet loaded within this
		// transaction.
		getApplet(model.getAppletId(), Access.MANAGE).setBaseFilter(WorksJson.write(model));
		return model;
	}
}
