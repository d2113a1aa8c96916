/*
 * Receives inbound sync calls that push OAuth client data, the encryption key and sync history
 * into this server, and serves company data for a requested version. checkRequiredSync compares
 * the caller's client hash with the hash held by ConfigProvider to decide whether a client sync is
 * needed, and syncOAuthClients then applies the pushed data. None of these handlers reads the
 * session, so any company id used comes from the request.
 */
package com.evladex.go.oauth.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.oauth.domain.model.OAuthClientSyncModel;
import com.evladex.go.oauth.domain.model.OAuthSyncHistoryModel;
import com.evladex.go.oauth.service.OAuthBatchSyncService;
import com.evladex.go.oauth.service.OAuthClientWebService;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class OauthInboundController extends ApiController {
	private final OAuthClientWebService oAuthClientWebService;
	private final ConfigProvider configProvider;
	private final OAuthBatchSyncService oAuthBatchSyncService;

	@PostMapping(value = "/oauth/sync/client/check")
	public ResponseWrapper<Boolean> checkRequiredSync(@RequestBody StringModel stringModel) {
		String beforeClientHash = configProvider.getOAuthClientSyncHash();
		String currentClientHash = stringModel.getStr();
		// Returns true when no hash is stored yet or the two hashes differ. For example, an empty
		// stored hash gives true whatever was sent, and a stored hash equal to the sent one gives
		// false.
		return buildResponse(StringUtil.isEmpty(beforeClientHash) || StringUtil.notEquals(beforeClientHash, currentClientHash));
	}

	@PostMapping(value = "/oauth/sync/clients")
	public Response syncOAuthClients(@RequestBody OAuthClientSyncModel syncModel) {
		try {
			// Any exception thrown by the sync, checked or unchecked, is rethrown as
			// BadRequestException with the cause kept.
			oAuthClientWebService.syncOAuthClients(syncModel);
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		return buildOkResponse();
	}

	@PostMapping(value = "/oauth/sync/encryptconfig")
	public Response syncOAuthEncryptConfig(@RequestBody StringModel model) {
		// Stores the sent string as the OAuth encrypt key through ConfigProvider, with no check
		// made in this handler.
		configProvider.setOAuthEncryptKey(model.getStr());
		return buildOkResponse();
	}

	@PostMapping(value = "/oauth/sync/history/save")
	public Response oauthSyncHistorySave(@RequestBody OAuthSyncHistoryModel model) {
		oAuthBatchSyncService.historySave(model);

		return buildOkResponse();
	}

	@GetMapping(value = "/oauth/sync/company")
	public Map<String, Object> getCompany(@RequestParam Long companyId, @RequestParam String version) {
		// The service's map is returned as is, not wrapped by buildResponse like the other
		// handlers.
		return oAuthBatchSyncService.syncWithVersion(companyId, version);
	}
}
