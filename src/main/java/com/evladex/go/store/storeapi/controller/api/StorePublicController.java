/*
 * Receives `StorePublicApiModel` bodies on three POST paths and hands each one to `StoreService`.
 * Two paths report approval and cancel results, and the third checks the body's API token. A
 * successful call returns the inherited OK response. The two token failures are logged and turned
 * into distinct `UnauthorizedException` messages.
 */
package com.evladex.go.store.storeapi.controller.api;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;
import com.evladex.go.store.domain.model.StorePublicApiModel;
import com.evladex.go.store.service.StoreService;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok's all-args constructor takes only `storeService`, because the static logger is not part
 * of it, so the service is injected through that constructor.
 */
@RestController
@AllArgsConstructor
public class StorePublicController extends ApiController {

	private static final Logger log = LoggerFactory.getLogger(StorePublicController.class);

	private final StoreService storeService;

	@PostMapping("/v1/approval/result")
	public Response updateRegistrationResult(@RequestBody StorePublicApiModel storePublicApiModel) {
		this.storeService.updateRegistrationResult(storePublicApiModel);
		return buildOkResponse();
	}

	@PostMapping("/v1/cancel/result")
	public Response updateCancelResult(@RequestBody StorePublicApiModel storePublicApiModel) {
		this.storeService.updateCancelResult(storePublicApiModel);
		return buildOkResponse();
	}

	@PostMapping("/v1/auth/token")
	public Response authApiToken(@RequestBody StorePublicApiModel storePublicApiModel) {
		// Each token exception is mapped on its own so the caller can tell an invalid token from
		// an expired one. The original exception is logged first because the thrown
		// `UnauthorizedException` is built from a message alone.
		try {
			this.storeService.validateToken(storePublicApiModel.getApiToken());
		} catch (InvalidTokenException e) {
			log.error(e.getMessage(), e);
			throw new UnauthorizedException("Invalid ApiToken");
		} catch (TokenExpiredException e) {
			log.error(e.getMessage(), e);
			throw new UnauthorizedException("Expired ApiToken");
		}
		// This is reached only when `validateToken` returns without throwing.
		return buildOkResponse();
	}


}
