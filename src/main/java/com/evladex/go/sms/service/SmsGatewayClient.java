package com.evladex.go.sms.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;

/**
 * The SMS gateway (system setting "sms_gateway_url", by default a gateway on this machine): takes
 * messages and reports their delivery to each number.
 */
@Component
public class SmsGatewayClient {

	public static final String SMS_GATEWAY_URL = "sms_gateway_url";
	static final String DEFAULT_SMS_GATEWAY_URL = "http://localhost:18091";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * Hands a message to the gateway and returns the gateway's id of it.
	 *
	 * @throws IOException when the gateway cannot be reached or refuses the message
	 */
	@SuppressWarnings("unchecked")
	public String send(String from, String title, String text, List<String> to, List<String> attachmentNames) throws IOException {
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("from", from);
		message.put("title", title);
		message.put("text", text);
		message.put("to", to);
		message.put("attachments", attachmentNames);
		try {
			Map<String, Object> answer = restTemplate.postForObject(getUrl() + "/v1/messages", message, Map.class);
			return String.valueOf(answer.get("id"));
		} catch (RestClientException e) {
			throw new IOException("the SMS gateway did not take the message: " + e.getMessage(), e);
		}
	}

	/**
	 * The delivery state (DELIVERED, FAILED or WAITING) of each number the message went to.
	 *
	 * @throws IOException when the gateway cannot be reached or does not know the message
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> report(String gatewayId) throws IOException {
		Map<String, Object> answer;
		try {
			answer = restTemplate.getForObject(getUrl() + "/v1/messages/{id}/report", Map.class, gatewayId);
		} catch (RestClientException e) {
			throw new IOException("the SMS gateway gave no report: " + e.getMessage(), e);
		}
		Map<String, String> states = new HashMap<>();
		for (Map<String, Object> report : (List<Map<String, Object>>) answer.get("reports")) {
			states.put((String) report.get("to"), (String) report.get("status"));
		}
		return states;
	}

	private String getUrl() {
		return StringUtil.nvl(configProvider.getServiceConfig(SMS_GATEWAY_URL), DEFAULT_SMS_GATEWAY_URL);
	}
}
