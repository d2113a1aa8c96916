package com.evladex.go.core.component;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.HostService;

/**
 * Calls the /internal servlet of a node of the cluster: http://(the host's registered address,
 * localhost for an unknown host):port, then the context, then the path. An empty context is the
 * context the internal port serves (system setting "internal_context", default this program's
 * context path). An HTTP error comes back as the response; an unreachable node as empty.
 */
@Component
public class InternalApiExecutor {

	private static final Logger log = LoggerFactory.getLogger(InternalApiExecutor.class);
	private static final int TIMEOUT_MILLIS = 10_000;

	@Autowired
	private HostService hostService;

	@Autowired
	private ConfigProvider configProvider;

	private final RestTemplate restTemplate;

	public InternalApiExecutor() {
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(TIMEOUT_MILLIS);
		factory.setReadTimeout(TIMEOUT_MILLIS);
		restTemplate = new RestTemplate(factory);
		restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
			@Override
			public boolean hasError(ClientHttpResponse response) throws IOException {
				return false;
			}
		});
	}

	public <T> Optional<ResponseEntity<T>> execute(String hostId, String path, String context, int port, HttpMethod method, Object body,
			Class<T> responseType, Object... uriVariables) {
		String contextPath = StringUtil.isEmpty(context)
				? StringUtil.nvl(configProvider.getServiceConfig("internal_context"), ContextPathHolder.getContextPath(), "") : context;
		String url = "http://" + hostService.getAddress(hostId) + ":" + port + contextPath + path;
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		try {
			return Optional.of(restTemplate.exchange(url, method, new HttpEntity<>(body, headers), responseType, uriVariables));
		} catch (RestClientException e) {
			log.warn("internal call {} {} failed: {}", method, url, e.getMessage());
			return Optional.empty();
		}
	}

	/**
	 * The admin service answers on the web admin port under the context path, any other on the
	 * internal port.
	 */
	public <T> Optional<ResponseEntity<T>> executeByServiceType(String hostId, String path, String serviceType, HttpMethod method,
			Class<T> responseType, Object... uriVariables) {
		return executeByServiceType(hostId, path, serviceType, method, null, responseType, uriVariables);
	}

	public <T> Optional<ResponseEntity<T>> executeByServiceType(String hostId, String path, String serviceType, HttpMethod method, Object body,
			Class<T> responseType, Object... uriVariables) {
		boolean admin = "admin".equals(serviceType);
		return execute(hostId, path, admin ? ContextPathHolder.getContextPath() : "", admin ? configProvider.getWebadminPort() : configProvider.getInternalPort(),
				method, body, responseType, uriVariables);
	}
}
