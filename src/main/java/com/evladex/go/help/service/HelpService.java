/*
 * Copies the help server's tables of contents into the database, one row per locale, and serves
 * them back. updateHelpOnlineMetaData fetches the list from the server's /v1/meta and saves each
 * entry's meta as JSON, replacing the row with the same locale. getHelpStoreMetaData picks a
 * stored row with fallback, turns the JSON back into an object and adds the page URL for PC or
 * mobile. Reads never contact the help server, so content appears only after an update has run.
 */
package com.evladex.go.help.service;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.help.domain.HelpMetaData;
import com.evladex.go.help.domain.model.HelpStoreMetaDataModel;
import com.evladex.go.help.repository.HelpMetaDataRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The online help's tables of contents, copied from the help server (system setting
 * "help_api_url", by default a help server on this machine) and served per locale.
 */
@Service
@Transactional(readOnly = true)
public class HelpService {

	public static final String HELP_API_URL = "help_api_url";
	static final String DEFAULT_HELP_API_URL = "http://localhost:18094";
	static final String DEFAULT_LOCALE = "en";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private HelpMetaDataRepository helpMetaDataRepository;
	@Autowired
	private ConfigProvider configProvider;
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * The help of the locale, else of its language, else English.
	 *
	 * @throws NotFoundException when none was copied yet
	 */
	public HelpStoreMetaDataModel getHelpStoreMetaData(HttpServletRequest request, String locale) throws IOException {
		HelpMetaData meta = null;
		// Candidates are tried in order and the first stored one wins, e.g. 'ko_KR' tries ko_KR,
		// then ko, then en; an empty locale goes straight to en.
		for (String candidate : new String[]{locale, StringUtil.isEmpty(locale) ? null : locale.split("_")[0], DEFAULT_LOCALE}) {
			if (meta == null && StringUtil.isNotEmpty(candidate)) {
				meta = helpMetaDataRepository.findOne(candidate);
			}
		}
		if (meta == null) {
			throw new NotFoundException("no help content yet");
		}
		HelpStoreMetaDataModel model = new HelpStoreMetaDataModel();
		model.setLocale(meta.getLocale());
		model.setVersion(meta.getVersion());
		// The stored row's locale is used, not the one asked for, e.g. base + '/en/mobile/' for a
		// mobile request after falling back to English, and base + '/en/' otherwise.
		model.setHelpUrl(getHelpApiUrl() + "/" + meta.getLocale() + (DeviceUtil.isMobile(request) ? "/mobile/" : "/"));
		// Parsed back into maps and lists so that the content is sent as JSON structure rather
		// than as a quoted string.
		model.setContent(objectMapper.readValue(meta.getContent(), Object.class));
		model.setUpdatedAt(meta.getUpdatedAt());
		return model;
	}

	/** Copies the tables of contents of every locale the help server publishes. */
	@Transactional
	@SuppressWarnings("unchecked")
	public void updateHelpOnlineMetaData() {
		List<Map<String, Object>> published;
		try {
			// The raw List is unchecked; each element is expected to be a map with 'locale' and
			// 'meta' keys.
			published = restTemplate.getForObject(getHelpApiUrl() + "/v1/meta", List.class);
		} catch (RestClientException e) {
			throw new BaseException("the help server did not answer: " + e.getMessage(), e);
		}
		try {
			// Saving by the locale id overwrites the stored row, and locales no longer published
			// stay in the table; an empty answer changes nothing.
			for (Map<String, Object> entry : published) {
				Map<String, Object> content = (Map<String, Object>) entry.get("meta");
				HelpMetaData meta = new HelpMetaData();
				meta.setLocale((String) entry.get("locale"));
				// An entry without meta still saves a row, with a null version and the content
				// 'null', which reads back as null.
				meta.setVersion(content == null || content.get("version") == null ? null : String.valueOf(content.get("version")));
				meta.setContent(objectMapper.writeValueAsString(content));
				meta.setUpdatedAt(new Date());
				helpMetaDataRepository.save(meta);
			}
		} catch (IOException e) {
			throw new BaseException("the help server's meta cannot be read", e);
		}
	}

	private String getHelpApiUrl() {
		// The setting is read on every call rather than kept in this service.
		return StringUtil.nvl(configProvider.getServiceConfig(HELP_API_URL), DEFAULT_HELP_API_URL);
	}
}
