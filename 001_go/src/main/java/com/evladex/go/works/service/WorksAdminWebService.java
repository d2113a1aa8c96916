package com.evladex.go.works.service;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A company's works settings (getWorksConfig): its works admins.
 */
@Service
@Transactional
public class WorksAdminWebService extends AppletBaseService {

	@Transactional(readOnly = true)
	public Boolean isWorksAdmin(Long companyId, Long userId) {
		return getWorksConfig(companyId).getAdminIds().contains(userId);
	}
}
