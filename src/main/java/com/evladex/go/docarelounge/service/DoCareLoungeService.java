/*
 * Builds a lounge entry in one round trip. It reads the user and the user's company and posts the
 * company uuid, email and name to DoCare's ticket endpoint. It then joins DoCare's loungeUrl and
 * ticket with the local names into a MetaModel. The DoCare base address is read from the setting
 * on every call.
 */
package com.evladex.go.docarelounge.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.docarelounge.service.docarelounge.domain.MetaModel;

/**
 * Opens the DoCare lounge for a user: DoCare (system setting "docare_api_url", by default a
 * DoCare on this machine) issues a ticket for the user and the address to enter with it.
 */
@Service
public class DoCareLoungeService {

	public static final String DOCARE_API_URL = "docare_api_url";
	static final String DEFAULT_DOCARE_API_URL = "http://localhost:18095";

	/**
	 * Built with the defaults and no connect or read timeout set here; this one instance serves
	 * all calls.
	 */
	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private UserService userService;
	@Autowired
	private CompanyService companyService;
	@Autowired
	private ConfigProvider configProvider;

	/**
	 * The suppression covers postForObject returning a raw Map; loungeUrl and ticket are then cast
	 * to String, so a reply holding another type for them raises ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public MetaModel getMetaDataModel(Long userId) {
		User user = userService.get(userId);
		Company company = companyService.getCompany(user.getCompanyId());
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("companyUuid", company.getUuid());
		request.put("email", user.getEmail());
		request.put("name", user.getName());
		Map<String, Object> issued;
		try {
			issued = restTemplate.postForObject(StringUtil.nvl(configProvider.getServiceConfig(DOCARE_API_URL), DEFAULT_DOCARE_API_URL) + "/v1/lounge/tickets",
					request, Map.class);
		} catch (RestClientException e) {
			// Each client failure, error statuses and timeouts included, is wrapped in
			// BaseException with its cause, so callers handle one exception type.
			throw new BaseException("DoCare did not answer: " + e.getMessage(), e);
		}
		MetaModel meta = new MetaModel();
		meta.setLoungeUrl((String) issued.get("loungeUrl"));
		meta.setTicket((String) issued.get("ticket"));
		meta.setCompanyName(company.getName());
		meta.setUserName(user.getName());
		meta.setEmail(user.getEmail());
		return meta;
	}
}
