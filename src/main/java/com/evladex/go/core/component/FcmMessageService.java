/*
 * Turns a PushMessageModel into one JSON payload for a single registration token and POSTs it to
 * the configured gateway, reporting success as a boolean. The server key and base URL are read
 * from ConfigProvider on every send, so a changed setting takes effect with the next push.
 */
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
 * Sends pushes to Android devices through FCM (system setting "push_fcm_url", by default a gateway
 * on this machine; "push_fcm_server_key" is the project's server key): POST /fcm/send.
 */
@Component
public class FcmMessageService {

	private static final Logger log = LoggerFactory.getLogger(FcmMessageService.class);

	public static final String FCM_URL = "push_fcm_url";
	public static final String FCM_SERVER_KEY = "push_fcm_server_key";
	static final String DEFAULT_FCM_URL = "http://localhost:18097";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private ConfigProvider configProvider;

	/** Sends the push to the registration token; false when FCM refused it or could not be reached. */
	@SuppressWarnings("unchecked")
	public boolean send(String token, PushMessageModel message) {
		Map<String, Object> notification = new LinkedHashMap<>();
		notification.put("title", message.getTitle());
		notification.put("body", message.getBody());
		if (message.isSound()) {
			notification.put("sound", "default");
		}
		// Keys from the message's own data come first, so any "badge" or "vibrate" key in them is
		// overwritten here; both are sent as strings.
		Map<String, Object> data = new LinkedHashMap<>(message.getData());
		data.put("badge", String.valueOf(message.getBadge()));
		data.put("vibrate", String.valueOf(message.isVibration()));
		Map<String, Object> payload = new LinkedHashMap<>();
		payload.put("to", token);
		payload.put("priority", "high");
		payload.put("notification", notification);
		payload.put("data", data);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String serverKey = configProvider.getServiceConfig(FCM_SERVER_KEY);
		// A missing server key still sends the header, as "key=" with nothing after it.
		headers.set(HttpHeaders.AUTHORIZATION, "key=" + (serverKey == null ? "" : serverKey));
		try {
			Map<String, Object> answer = restTemplate.postForObject(getUrl() + "/fcm/send", new HttpEntity<>(payload, headers), Map.class);
			// Only an answer whose "success" is the Integer 1 counts, e.g.
			// {"success":1,"failure":0} gives true, while {"success":0,"failure":1} gives false
			// and is logged in full.
			boolean sent = answer != null && Integer.valueOf(1).equals(answer.get("success"));
			if (!sent) {
				log.warn("FCM did not take the push to {}: {}", token, answer);
			}
			return sent;
		} catch (RestClientException e) {
			// The default RestTemplate error handler throws for 4xx and 5xx statuses as well as
			// for connection failures, so both end up here.
			log.warn("FCM did not take the push to {}: {}", token, e.getMessage());
			return false;
		}
	}

	private String getUrl() {
		return StringUtil.nvl(configProvider.getServiceConfig(FCM_URL), DEFAULT_FCM_URL);
	}
}
