/*
 * Clears every recorded admin job run and its items when the app named "adminjob" is reset through
 * the AppInitializable hook. The session is checked before anything is deleted, so a caller who is
 * not a system admin gets UnauthorizedException. The two bulk deletes then run in one transaction.
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AppInitializable;
import com.evladex.go.core.repository.AdminJobItemRepository;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Resets the background admin jobs app ("adminjob"): every recorded run and its items go. A
 * system admin's work.
 */
@Component
public class AdminJobAppInitializer implements AppInitializable {

	@Autowired
	private AdminJobRepository jobRepository;

	@Autowired
	private AdminJobItemRepository itemRepository;

	@Autowired
	private SessionContext sessionContext;

	@Override
	public String appName() {
		return "adminjob";
	}

	@Override
	@Transactional
	public void initialize() {
		// The check comes before either delete, so a refused call leaves both tables as they were.
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// Items are deleted before jobs. deleteAllInBatch issues one bulk delete per table without
		// loading entities, so entity-level cascades and listeners do not run.
		itemRepository.deleteAllInBatch();
		jobRepository.deleteAllInBatch();
	}
}
