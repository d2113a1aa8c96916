package com.evladex.go.core.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;

/**
 * Video meetings: rooms are made by the meeting server (system setting "meeting_api_url", this
 * machine by default).
 */
@Service
public class MeetingService {

	static final String MEETING_API_URL = "meeting_api_url";
	static final String DEFAULT_MEETING_API_URL = "http://localhost:18095";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private CompanyService companyService;

	@Autowired
	private ConfigProvider configProvider;

	/** Asks the meeting server for a free meeting room for every company. */
	public void createFreeMeetingRoomByAll() {
		String url = configProvider.getServiceConfig(MEETING_API_URL);
		String base = StringUtil.isEmpty(url) ? DEFAULT_MEETING_API_URL : url;
		for (Company company : companyService.getAllCompanies()) {
			Map<String, Object> room = new LinkedHashMap<>();
			room.put("companyUuid", company.getUuid());
			room.put("name", company.getName());
			room.put("free", true);
			try {
				restTemplate.postForLocation(base + "/api/rooms", room);
			} catch (RestClientException e) {
				throw new InternalServerErrorException("the meeting server did not answer", e);
			}
		}
	}
}
