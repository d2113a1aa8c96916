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
 * on this machine; "push_apns_topic" is the app's bundle id): POST /3/device/{token}. The settings
 * are read when the client is built, and again after a restart.
 */
@Component
public class ApnsMessageService {

	private static final Logger log = LoggerFactory.getLogger(ApnsMessageService.class);

	public static final String APNS_URL = "push_apns_url";
	public static final String APNS_TOPIC = "push_apns_topic";
	static final String DEFAULT_APNS_URL = "http://localhost:18097";
	static final String DEFAULT_APNS_TOPIC = "com.evladex.go";

	@Autowired
	private ConfigProvider configProvider;

	/** The client and the settings it was built from, at the first push after a start or restart. */
	private ApnsClient client;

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
		ApnsClient apns = getClient();
		headers.set("apns-topic", apns.topic);
		headers.set("apns-push-type", "alert");
		try {
			apns.restTemplate.postForEntity(apns.url + "/3/device/{token}", new HttpEntity<>(payload, headers), String.class, token);
			return true;
		} catch (RestClientException e) {
			log.warn("APNs did not take the push to {}: {}", token, e.getMessage());
			return false;
		}
	}

	/** Drops the client, so that the next push builds it anew from the settings as they are then. */
	public synchronized void restart() {
		client = null;
	}

	private synchronized ApnsClient getClient() {
		if (client == null) {
			client = new ApnsClient(StringUtil.nvl(configProvider.getServiceConfig(APNS_URL), DEFAULT_APNS_URL),
					StringUtil.nvl(configProvider.getServiceConfig(APNS_TOPIC), DEFAULT_APNS_TOPIC));
		}
		return client;
	}

	private static final class ApnsClient {
		private final RestTemplate restTemplate = new RestTemplate();
		private final String url;
		private final String topic;

		ApnsClient(String url, String topic) {
			this.url = url;
			this.topic = topic;
		}
	}
}
