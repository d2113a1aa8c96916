package com.evladex.go.works.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletFieldMappingModel;

/**
 * Which fields of a source applet fill which of a target when a document of the target is made
 * from one of the source; the target's managers set it.
 */
@Service
@Transactional
public class AppletFieldMappingWebService extends AppletBaseService {

	@Transactional(readOnly = true)
	public AppletFieldMappingModel getMapping(long sourceAppletId, long targetAppletId) {
		getApplet(sourceAppletId, Access.READ);
		getApplet(targetAppletId, Access.READ);
		return mapping(sourceAppletId, targetAppletId);
	}

	public AppletFieldMappingModel saveMapping(AppletFieldMappingModel model) {
		getApplet(model.getSourceAppletId(), Access.READ);
		getApplet(model.getTargetAppletId(), Access.MANAGE);
		AppletConfig config = config(model.getSourceAppletId(), model.getTargetAppletId());
		config.setData(WorksJson.write(model));
		appletConfigRepository.save(config);
		return model;
	}

	/** The mapping of the two applets (none: an empty one). */
	public AppletFieldMappingModel mapping(Long sourceAppletId, Long targetAppletId) {
		AppletFieldMappingModel model = WorksJson.read(config(sourceAppletId, targetAppletId).getData(), AppletFieldMappingModel.class);
		model.setSourceAppletId(sourceAppletId);
		model.setTargetAppletId(targetAppletId);
		return model;
	}

	private AppletConfig config(Long sourceAppletId, Long targetAppletId) {
		AppletConfig config = new AppletConfig(AppletConfig.Type.MAPPING, targetAppletId, null);
		config.setRefId(sourceAppletId);
		return appletConfigRepository.findByTypeAndAppletIdOrderBySortOrderAscIdAsc(AppletConfig.Type.MAPPING, targetAppletId).stream()
				.filter(mapping -> sourceAppletId.equals(mapping.getRefId())).findFirst().orElse(config);
	}
}
