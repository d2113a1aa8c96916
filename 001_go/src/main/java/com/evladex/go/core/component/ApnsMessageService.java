package com.evladex.go.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PushMessageModel;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Sends pushes to iOS devices through APNs (system setting "push_apns_url", by default a gateway
 * on this machine; "push_apns_topic" is the app's bundle id): POST /3/device/{token}.
 */
@Component
public class ApnsMessageService {

	private static final Logger log = LoggerFactory.getLogger(ApnsMessageService.class);

	public static final String APNS_URL = "push_apns_url";
	public static final String APNS_TOPIC = "push_apns_topic";
	static final String DEFAULT_APNS_URL = "http://localhost:18097";
	static final String DEFAULT_APNS_TOPIC = "com.evladex.go";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private ConfigProvider configProvider;

	/** Sends the push to the device token; false when APNs refused it or could not be reached. */
	public boolean send(String token, PushMessageModel message) {
		Map<String, Object> alert = new LinkedHashMap<>();
		alert.put("title", message.getTitle());
		alert.put("body", message.getBody());
		Map<String, Object> aps = new LinkedHashMap<>();
		aps.put("alert", alert);
		aps.put("badge", message.getBadge());
		if (message.isSound()) {
			aps.put("sound", "default");
		}
		Map<String, Object> payload = new LinkedHashMap<>();
		payload.put("aps", aps);
		payload.putAll(message.getData());

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("apns-topic", StringUtil.nvl(configProvider.getServiceConfig(APNS_TOPIC), DEFAULT_APNS_TOPIC));
		headers.set("apns-push-type", "alert");
		try {
			restTemplate.postForEntity(getUrl() + "/3/device/{token}", new HttpEntity<>(payload, headers), String.class, token);
			return true;
		} catch (RestClientException e) {
			log.warn("APNs did not take the push to {}: {}", token, e.getMessage());
			return false;
		}
	}

	private String getUrl() {
		return StringUtil.nvl(configProvider.getServiceConfig(APNS_URL), DEFAULT_APNS_URL);
	}
}
