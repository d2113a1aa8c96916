/*
 * Handles each AllianceSystemSyncEvent. It loads the company the event names and builds an ordered
 * map of the company's id, uuid, name and domain name, plus the event's site URL. It posts that
 * map to the host that AllianceSystemConfigService returns at the time of the call. If the company
 * is missing, nothing is sent. One RestTemplate, built in the constructor, serves every event.
 */
package com.evladex.go.doas.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.doas.domain.model.AllianceSystemSyncEvent;

/**
 * Sends a company's information (id, names, addresses, uuid) to the partner (alliance) system
 * when it asks (POST http://{alliance host}/do/sync/company); the partner then reads the org chart
 * through /doas. A partner that does not answer is only logged.
 */
@Component
public class AllianceSystemSyncListener {

	private static final Logger log = LoggerFactory.getLogger(AllianceSystemSyncListener.class);
	/**
	 * This value is used for both the connect timeout and the read timeout, so a partner that
	 * never answers holds the handling thread for about ten seconds per wait rather than without
	 * end.
	 */
	private static final int TIMEOUT_MILLIS = 10_000;

	@Autowired
	private AllianceSystemConfigService allianceSystemConfigService;

	@Autowired
	private CompanyService companyService;

	private final RestTemplate restTemplate;

	/**
	 * The RestTemplate is built here rather than injected, so these timeouts hold for every call
	 * this listener makes and for no other bean.
	 */
	public AllianceSystemSyncListener() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(TIMEOUT_MILLIS);
		factory.setReadTimeout(TIMEOUT_MILLIS);
		restTemplate = new RestTemplate(factory);
	}

	@EventListener
	public void onSync(AllianceSystemSyncEvent event) {
		Company company = companyService.getCompanyById(event.getCompanyId());
		if (company == null) {
			return;
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("companyId", company.getId());
		info.put("uuid", company.getUuid());
		info.put("name", company.getName());
		info.put("domainName", company.getDomainName());
		info.put("siteUrl", event.getSiteUrl());
		try {
			// The host is read on each event, so a change to the alliance_system_host setting
			// takes effect on the next sync; the Location that postForLocation returns is ignored.
			restTemplate.postForLocation("http://" + allianceSystemConfigService.getAllianceSystemHost() + "/do/sync/company", info);
		} catch (RestClientException e) {
			// Only RestClientException is caught; the event then ends normally, and nothing
			// retries the sync.
			log.warn("the alliance system did not take company {}: {}", company.getId(), e.getMessage());
		}
	}
}
