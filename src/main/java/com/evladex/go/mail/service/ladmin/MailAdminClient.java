/*
 * Sends each request as a form-encoded HTTP call through one RestTemplate with fixed connect and
 * read timeouts, building the URL on each call from the configured base, so a changed setting
 * applies to the next call. Addresses and domains are lower-cased into the path. Answers are read
 * as JSON trees. The lookups and deletes that may find nothing turn a 404 into null or false,
 * while other errors propagate as RestTemplate exceptions.
 */
package com.evladex.go.mail.service.ladmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Talks to the mail server's admin side at the system setting "mail_admin_url" (default
 * http://localhost:18110): its domains and its accounts (users, aliases, departments, groups), and
 * the delivery rules of each address.
 */
@Component
public class MailAdminClient {

	public static final String MAIL_ADMIN_URL = "mail_admin_url";
	private static final String DEFAULT_URL = "http://localhost:18110";
	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT_MILLIS = 10_000;

	@Autowired
	private ConfigProvider configProvider;

	private final ObjectMapper objectMapper = new ObjectMapper();
	private final RestTemplate restTemplate;

	/**
	 * The request factory is built here rather than injected, so these timeouts apply to this
	 * client's template only.
	 */
	public MailAdminClient() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(TIMEOUT_MILLIS);
		factory.setReadTimeout(TIMEOUT_MILLIS);
		restTemplate = new RestTemplate(factory);
	}

	public List<String> getDomains() {
		List<String> domains = new ArrayList<>();
		// When the answer has no "domains" field, path yields a missing node whose forEach does
		// nothing, giving an empty list.
		read(call(HttpMethod.GET, "/v1/domains", null)).path("domains").forEach(node -> domains.add(node.asText()));
		return domains;
	}

	public void putDomain(String domain) {
		call(HttpMethod.PUT, "/v1/domains/" + domain.toLowerCase(), null);
	}

	/** False when the mail server did not have it. */
	public boolean deleteDomain(String domain) {
		return callOrNull(HttpMethod.DELETE, "/v1/domains/" + domain.toLowerCase(), null) != null;
	}

	/** The account (address, type, name, members), or null. */
	public JsonNode getAccount(String address) {
		String body = callOrNull(HttpMethod.GET, "/v1/accounts/" + address.toLowerCase(), null);
		return body == null ? null : read(body);
	}

	/** The accounts of the domain, of the type when given. */
	public List<JsonNode> getAccounts(String domain, String type) {
		// type is left out when null; ("example.com", "group") gives
		// "?domain=example.com&type=group".
		String query = "?domain=" + domain.toLowerCase() + (type == null ? "" : "&type=" + type);
		List<JsonNode> accounts = new ArrayList<>();
		read(call(HttpMethod.GET, "/v1/accounts" + query, null)).path("accounts").forEach(accounts::add);
		return accounts;
	}

	/** Creates or replaces the account; its domain is kept first. */
	public void putAccount(String address, String type, String name, List<String> members) {
		// The part after '@' is put as a domain first, so the account's domain exists on the mail
		// server before the account is written.
		putDomain(address.substring(address.indexOf('@') + 1));
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("type", type);
		form.add("name", name == null ? "" : name);
		form.add("members", String.join(",", members == null ? Collections.<String>emptyList() : members));
		call(HttpMethod.PUT, "/v1/accounts/" + address.toLowerCase(), form);
	}

	/** Replaces the delivery rules (JSON: auto-reply, forwarding, filters) the mail server applies to the address's mail. */
	public void putRules(String address, String rulesJson) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("rules", rulesJson);
		call(HttpMethod.PUT, "/v1/rules/" + address.toLowerCase(), form);
	}

	public boolean deleteAccount(String address) {
		return callOrNull(HttpMethod.DELETE, "/v1/accounts/" + address.toLowerCase(), null) != null;
	}

	private String callOrNull(HttpMethod method, String path, MultiValueMap<String, String> form) {
		try {
			return call(method, path, form);
		} catch (HttpClientErrorException e) {
			// Only 404 means absent; other client errors are rethrown, and server errors raise a
			// different exception that is not caught here.
			if (e.getRawStatusCode() == 404) {
				return null;
			}
			throw e;
		}
	}

	private String call(HttpMethod method, String path, MultiValueMap<String, String> form) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		String url = StringUtil.nvl(configProvider.getServiceConfig(MAIL_ADMIN_URL), DEFAULT_URL).replaceAll("/+$", "") + path;
		return restTemplate.exchange(url, method, new HttpEntity<Map<String, List<String>>>(form, headers), String.class).getBody();
	}

	private JsonNode read(String body) {
		try {
			// A null body is read as an empty object, so later path() lookups find nothing instead
			// of failing.
			return objectMapper.readTree(body == null ? "{}" : body);
		} catch (java.io.IOException e) {
			throw new IllegalStateException("unreadable answer of the mail server: " + body, e);
		}
	}
}
