/*
 * Manages OAuth client rows in two directions. Company clients are created, edited and deleted for
 * a site admin, and each change queues a sync task for the company through OAuthSyncTaskService.
 * System clients arrive from the OAuth system as a full list that replaces the stored set,
 * deleting missing clients with their tokens; the other syncOAuthClients posts every company
 * client back through OAuthBatchSyncService.sendToSystem. Access is checked per call, by the
 * session in getById or by the user's company in getOwnClient.
 */
package com.evladex.go.oauth.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.domain.OAuthClient;
import com.evladex.go.oauth.domain.model.CompanyOAuthClientModel;
import com.evladex.go.oauth.domain.model.OAuthClientModel;
import com.evladex.go.oauth.domain.model.OAuthClientSyncModel;
import com.evladex.go.oauth.domain.model.OpenApiScope;
import com.evladex.go.oauth.repository.OAuthClientRepository;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registers and lists OAuth clients: company clients a site admin manages, and the system clients
 * the OAuth system sends.
 */
@Service
@RequiredArgsConstructor
public class OAuthClientWebService {

	/**
	 * Config key that keeps the hash of the last system client list received.
	 */
	static final String CLIENT_SYNC_HASH = "oauth_client_sync_hash";

	/**
	 * One shared generator for every client secret.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final OAuthClientRepository oAuthClientRepository;
	private final OAuthTokenProvider oAuthTokenProvider;
	private final OAuthService oAuthService;
	private final OAuthSyncTaskService oAuthSyncTaskService;
	private final UserService userService;
	private final SessionContext sessionContext;
	private final ConfigProvider configProvider;
	private final OAuthBatchSyncService oAuthBatchSyncService;

	/** The system clients, a page of them. */
	@Transactional(readOnly = true)
	public PageModel<OAuthClientModel> getBySystem(PageParamModel pageParam) {
		// System clients are those with a null companyId.
		return toPageModel(oAuthClientRepository.findByCompanyIdIsNull(pageParam.getPageable()));
	}

	/**
	 * The company's clients, a page of them; searchType "name" or "clientId" filters by keyword.
	 */
	@Transactional(readOnly = true)
	public PageModel<OAuthClientModel> getByCompany(Long companyId, PageParamModel pageParam, String searchType, String keyword) {
		// With no keyword searchType is ignored; any searchType other than "clientId" (case
		// ignored) searches by name, e.g. "title" does.
		if (StringUtil.isEmpty(keyword)) {
			return toPageModel(oAuthClientRepository.findByCompanyId(companyId, pageParam.getPageable()));
		}
		if ("clientId".equalsIgnoreCase(searchType)) {
			return toPageModel(oAuthClientRepository.findByCompanyIdAndClientIdContainingIgnoreCase(companyId, keyword, pageParam.getPageable()));
		}
		return toPageModel(oAuthClientRepository.findByCompanyIdAndNameContainingIgnoreCase(companyId, keyword, pageParam.getPageable()));
	}

	/**
	 * A system client, or a client of the admin's company (any client for a system admin).
	 */
	@Transactional(readOnly = true)
	public OAuthClientModel getById(Long id) {
		OAuthClient client = getClient(id);
		// System clients pass; a company client needs a system admin or a session user of the same
		// company.
		if (client.isCompanyClient() && !sessionContext.isSystemAdmin()
				&& !client.getCompanyId().equals(sessionContext.getSessionUser().getCompanyId())) {
			throw new UnauthorizedException("the client is of another company.");
		}
		return new OAuthClientModel(client);
	}

	/**
	 * Registers a client of the company: a new client id and secret and a key pair for its own
	 * tokens.
	 */
	@Transactional
	public OAuthClientModel createCompanyOAuthClient(Long companyId, Long userId, CompanyOAuthClientModel model) {
		validate(model);
		// Index 0 is stored as the public key and index 1 as the private key.
		String[] keyPair = oAuthTokenProvider.generateKeyPair();
		OAuthClient client = new OAuthClient();
		// A random UUID's 32 hex digits with the dashes removed.
		client.setClientId(UUID.randomUUID().toString().replace("-", ""));
		client.setClientSecret(newSecret());
		client.setCompanyId(companyId);
		client.setPublicKey(keyPair[0]);
		client.setPrivateKey(keyPair[1]);
		// Set only here; apply sets updatedBy and updatedAt on both create and edit.
		client.setCreatedBy(userId);
		apply(client, model, userId);
		// The saved instance carries the generated id the returned model shows.
		client = oAuthClientRepository.save(client);
		// Queued in the same transaction as the save, so the company's changed clients are picked
		// up for sync.
		oAuthSyncTaskService.addByCompanyId(companyId);
		return new OAuthClientModel(client);
	}

	/**
	 * Edits a client of the user's company.
	 */
	@Transactional
	public OAuthClientModel updateCompanyOAuthClient(Long userId, Long id, CompanyOAuthClientModel model) {
		// Input is checked before the lookup, so bad input fails without touching the database.
		validate(model);
		OAuthClient client = getOwnClient(userId, id);
		apply(client, model, userId);
		oAuthSyncTaskService.addByCompanyId(client.getCompanyId());
		return new OAuthClientModel(oAuthClientRepository.save(client));
	}

	/**
	 * Removes clients of the user's company with the tokens issued to them.
	 */
	@Transactional
	public void deleteCompanyOAuthClient(Long userId, List<Long> ids) {
		// An empty or null list is rejected rather than treated as nothing to do.
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("ids are empty.");
		}
		// Each id is checked for ownership; one not of the user's company stops the loop with an
		// exception.
		for (Long id : ids) {
			OAuthClient client = getOwnClient(userId, id);
			// Tokens go before the client, so none remain for a removed client.
			oAuthService.deleteClientTokens(client.getClientId());
			oAuthClientRepository.delete(client);
			oAuthSyncTaskService.addByCompanyId(client.getCompanyId());
		}
	}

	/**
	 * Replaces the system clients with those the OAuth system sent, and keeps the list's hash.
	 */
	@Transactional
	public void syncOAuthClients(OAuthClientSyncModel syncModel) {
		// Ids received, used in the second pass to find stored system clients that were dropped.
		Set<String> sent = new HashSet<>();
		for (OAuthClientSyncModel.Client sentClient : syncModel.getClients()) {
			// The three fields are required by the table or for token checks; one bad entry stops
			// the whole sync with BadRequest.
			if (StringUtil.isEmpty(sentClient.getClientId()) || StringUtil.isEmpty(sentClient.getClientSecret())
					|| StringUtil.isEmpty(sentClient.getPublicKey())) {
				throw new BadRequestException("a client needs a client id, a secret and a public key.");
			}
			OAuthClient client = oAuthClientRepository.findByClientId(sentClient.getClientId());
			if (client == null) {
				client = new OAuthClient();
				client.setClientId(sentClient.getClientId());
			} else if (client.isCompanyClient()) {
				throw new BadRequestException("the client id is a company client's: " + sentClient.getClientId());
			}
			client.setClientSecret(sentClient.getClientSecret());
			// Falls back to the client id because the name column is not nullable.
			client.setName(StringUtil.isEmpty(sentClient.getName()) ? sentClient.getClientId() : sentClient.getName());
			client.setDescription(sentClient.getDescription());
			client.setRedirectUri(sentClient.getRedirectUri());
			client.setScope(sentClient.getScope());
			client.setPublicKey(sentClient.getPublicKey());
			// Stored as sent; the column allows null.
			client.setPrivateKey(sentClient.getPrivateKey());
			client.setUpdatedAt(new Date());
			oAuthClientRepository.save(client);
			sent.add(client.getClientId());
		}
		// Any stored system client missing from the list is deleted with its tokens; an empty list
		// deletes them all.
		for (OAuthClient client : oAuthClientRepository.findByCompanyIdIsNull()) {
			if (!sent.contains(client.getClientId())) {
				oAuthService.deleteClientTokens(client.getClientId());
				oAuthClientRepository.delete(client);
			}
		}
		// Saved last, after the whole list has been applied.
		configProvider.saveServiceConfig(CLIENT_SYNC_HASH, syncModel.getHash());
	}

	/**
	 * Sends this system's company clients (with their public keys) to the OAuth system, when the
	 * OAuth login is used.
	 */
	@Transactional(readOnly = true)
	public void syncOAuthClients() {
		// Only company clients go out, and neither secret nor private key is included.
		List<Map<String, Object>> clients = new ArrayList<>();
		for (OAuthClient client : oAuthClientRepository.findByCompanyIdIsNotNull()) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("clientId", client.getClientId());
			item.put("companyId", client.getCompanyId());
			item.put("name", client.getName());
			item.put("scope", client.getScope());
			item.put("redirectUri", client.getRedirectUri());
			item.put("publicKey", client.getPublicKey());
			clients.add(item);
		}
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("clients", clients);
		oAuthBatchSyncService.sendToSystem("/sync/clients", body);
	}

	private OAuthClient getClient(Long id) {
		// A null id skips the lookup; both null and unknown ids give NotFound.
		OAuthClient client = id == null ? null : oAuthClientRepository.findOne(id);
		if (client == null) {
			throw new NotFoundException("oauth client not found: " + id);
		}
		return client;
	}

	/** A company client of the user's company. */
	private OAuthClient getOwnClient(Long userId, Long id) {
		OAuthClient client = getClient(id);
		User user = userService.get(userId);
		// Refuses system clients, an unknown user, and clients of another company.
		if (!client.isCompanyClient() || user == null || !client.getCompanyId().equals(user.getCompanyId())) {
			throw new UnauthorizedException("the client is not of the user's company.");
		}
		return client;
	}

	private static void validate(CompanyOAuthClientModel model) {
		if (model == null || StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException("name is required.");
		}
		// Every scope name must match an OpenApiScope, e.g. "mail, Calendar" passes and "drive"
		// fails; an empty scope passes.
		for (String name : scopeNames(model.getScope())) {
			if (OpenApiScope.getByName(name) == null) {
				throw new BadRequestException("unknown scope: " + name);
			}
		}
	}

	private static void apply(OAuthClient client, CompanyOAuthClientModel model, Long userId) {
		// Trimmed before storing; validate has already required a non-empty name.
		client.setName(model.getName().trim());
		client.setDescription(model.getDescription());
		client.setRedirectUri(model.getRedirectUri());
		// Stored normalized, e.g. "Mail, calendar mail" becomes "mail,calendar".
		client.setScope(String.join(",", scopeNames(model.getScope())));
		client.setUpdatedBy(userId);
		client.setUpdatedAt(new Date());
	}

	private static Set<String> scopeNames(String scope) {
		Set<String> names = new LinkedHashSet<>();
		if (StringUtil.isNotEmpty(scope)) {
			// Splits on runs of commas or whitespace; a leading separator yields an empty first
			// part, skipped below.
			for (String name : scope.split("[,\\s]+")) {
				if (!name.isEmpty()) {
					// Lowercased so duplicates in different case collapse; the LinkedHashSet keeps
					// first-seen order.
					names.add(name.toLowerCase());
				}
			}
		}
		return names;
	}

	private static String newSecret() {
		// 32 random bytes encode to 43 URL-safe Base64 characters without padding.
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static PageModel<OAuthClientModel> toPageModel(Page<OAuthClient> page) {
		List<OAuthClientModel> models = new ArrayList<>(page.getContent().stream().map(OAuthClientModel::new).collect(Collectors.toList()));
		// Page number, size and total count come from the repository page.
		return new PageModel<>(models, new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}
}
