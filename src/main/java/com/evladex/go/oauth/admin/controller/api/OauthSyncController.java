/*
 * Lets an admin run a company's OAuth sync by hand and check whether a sync task is still pending
 * for that company. The manual route runs three steps in order: it syncs, then removes the
 * company's pending tasks, then writes an audit entry for the session user.
 */
package com.evladex.go.oauth.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.oauth.service.OAuthBatchSyncService;
import com.evladex.go.oauth.service.OAuthSyncTaskService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class OauthSyncController extends ApiController {
	private final AuditManagerForAdmin auditManager;
	private final OAuthBatchSyncService oAuthBatchSyncService;
	private final OAuthSyncTaskService oAuthSyncTaskService;

	@GetMapping(value = "/oauthsync/manually/{companyId}")
	public Response syncOauthManually(@PathVariable("companyId") Long companyId) {
		// Task deletion comes after the sync, so if syncManually throws, the task stays in place
		// and existSyncTarget still reports it.
		oAuthBatchSyncService.syncManually(companyId);

		// 호출 이후 SyncTarget(task) 삭제
		oAuthSyncTaskService.deleteByCompanyId(companyId);

		// The audit is only written if both the sync and the task deletion returned without
		// throwing.
		auditManager.auditOrgSync(getSessionUser());

		return buildOkResponse();
	}

	@GetMapping(value = "/oauthsync/target/exist/{companyId}")
	public ResponseWrapper<Boolean> existSyncTarget(@PathVariable("companyId") Long companyId) {
		// Reports true while a sync task remains for the company, and the manual route clears it
		// once a sync succeeds.
		return buildResponse(oAuthSyncTaskService.existsByCompanyId(companyId));
	}

}
