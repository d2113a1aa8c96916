package com.evladex.go.works.service;

import java.util.Date;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.domain.AppletConfig;

/**
 * When a user last opened an applet (lists of his applets may be ordered by it: accessedAt).
 */
@Service
@Transactional
public class AppletAccessedAtService extends AppletBaseService {

	public void saveAppletAccessedAt(Long appletId, Long userId) {
		AppletConfig accessed = appletConfigRepository.findByTypeAndAppletIdAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.ACCESSED, appletId, userId)
				.stream().findFirst().orElse(new AppletConfig(AppletConfig.Type.ACCESSED, appletId, userId));
		accessed.setUpdatedAt(new Date());
		appletConfigRepository.save(accessed);
	}
}
