package com.evladex.go.store.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Sends applications to the app store. Its address is the system setting "store_api_url",
 * by default a store on this machine.
 */
@Component
public class StoreApiClient {

	public static final String STORE_API_URL = "store_api_url";
	static final String DEFAULT_STORE_API_URL = "http://localhost:18092";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * Posts a JSON body to the store and returns its JSON answer.
	 *
	 * @throws BaseException when the store cannot be reached or refuses the call
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> post(String path, Object body) {
		String url = StringUtil.nvl(configProvider.getServiceConfig(STORE_API_URL), DEFAULT_STORE_API_URL) + path;
		try {
			return restTemplate.postForObject(url, body, Map.class);
		} catch (RestClientException e) {
			throw new BaseException("the app store did not take the call: " + e.getMessage(), e);
		}
	}
}
