package com.evladex.go.core.service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.chat.domain.model.ChatGotalkMeetingRoomModel;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Video meetings: rooms are made by the meeting server (system setting "meeting_api_url", this
 * machine by default), a free one per company and as many more as the company's room count. Users
 * enter a room through its address with a token, which the meeting server has this program
 * validate: the token names the company, role, user name and room it was made for and when it
 * expires, signed with the install's meeting key (system setting "meeting_token_key", made at
 * first use).
 */
@Service
public class MeetingService {

	static final String MEETING_API_URL = "meeting_api_url";
	static final String DEFAULT_MEETING_API_URL = "http://localhost:18141";
	private static final String TOKEN_KEY = "meeting_token_key";
	private static final long ROOM_TOKEN_MILLIS = 24L * 3600 * 1000;

	private final RestTemplate restTemplate = new RestTemplate();
	private final ObjectMapper objectMapper = new ObjectMapper();

	@Autowired
	private CompanyService companyService;

	@Autowired
	private ConfigProvider configProvider;

	/** Asks the meeting server for a free meeting room for every company. */
	public void createFreeMeetingRoomByAll() {
		for (Company company : companyService.getAllCompanies()) {
			createRoom(company, company.getName(), true);
		}
	}

	/** The company's rooms at the meeting server. */
	public List<ChatGotalkMeetingRoomModel> getMeetingRooms(Long companyId) {
		try {
			return Arrays.asList(restTemplate.getForObject(getBase() + "/api/rooms?companyUuid={uuid}", ChatGotalkMeetingRoomModel[].class,
					companyService.getCompany(companyId).getUuid()));
		} catch (RestClientException e) {
			throw new InternalServerErrorException("the meeting server did not answer", e);
		}
	}

	/** The company's rooms of its room count. */
	public List<ChatGotalkMeetingRoomModel> getNotFreeMeetingRooms(Long companyId) {
		return getMeetingRooms(companyId).stream().filter(room -> !room.isFree()).collect(Collectors.toList());
	}

	/** Makes the company's rooms beside the free one count: new ones are made, the last ones removed. */
	public void updateMeetingRoom(Company company, int count) {
		List<ChatGotalkMeetingRoomModel> rooms = getNotFreeMeetingRooms(company.getId());
		for (int i = rooms.size(); i < count; i++) {
			createRoom(company, company.getName() + " " + (i + 1), false);
		}
		for (int i = count; i < rooms.size(); i++) {
			restTemplate.delete(getBase() + "/api/rooms/{id}", rooms.get(i).getId());
		}
	}

	/** Renames the company's rooms; NotFoundException for a room not of the company. */
	public void updateMeetingRooms(Long companyId, List<ChatGotalkMeetingRoomModel> meetingRoomModels) {
		List<Long> ids = getMeetingRooms(companyId).stream().map(ChatGotalkMeetingRoomModel::getId).collect(Collectors.toList());
		for (ChatGotalkMeetingRoomModel room : meetingRoomModels) {
			if (!ids.contains(room.getId())) {
				throw new NotFoundException("no meeting room " + room.getId() + " of company " + companyId);
			}
			restTemplate.put(getBase() + "/api/rooms/{id}", room, room.getId());
		}
	}

	private void createRoom(Company company, String name, boolean free) {
		Map<String, Object> room = new LinkedHashMap<>();
		room.put("companyUuid", company.getUuid());
		room.put("name", name);
		room.put("free", free);
		try {
			restTemplate.postForLocation(getBase() + "/api/rooms", room);
		} catch (RestClientException e) {
			throw new InternalServerErrorException("the meeting server did not answer", e);
		}
	}

	/** The address of the meeting room with a token of a day for the user of the name. */
	public String generateRoomUrl(Integer role, String roomSeqName, Long companyId, String name) {
		String token = sign(companyId, role, name, roomSeqName, System.currentTimeMillis() + ROOM_TOKEN_MILLIS);
		return getBase() + "/room/" + roomSeqName + "?token=" + token;
	}

	/** A token for the meeting server's API (no room), valid until expiry (epoch millis). */
	public String generateApiToken(Company company, Integer role, String name, long expiry) {
		return sign(company.getId(), role, name, null, expiry);
	}

	/** What the token says (companyId, role, name, room, exp); InvalidArgumentException for a token not made here or expired. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> validateToken(String token) {
		int dot = token.lastIndexOf('.');
		try {
			if (dot < 0 || !MessageDigest.isEqual(mac(token.substring(0, dot)), Base64.getUrlDecoder().decode(token.substring(dot + 1)))) {
				throw new InvalidArgumentException("not a meeting token");
			}
			Map<String, Object> claims = objectMapper.readValue(Base64.getUrlDecoder().decode(token.substring(0, dot)), Map.class);
			if (((Number) claims.get("exp")).longValue() < System.currentTimeMillis()) {
				throw new InvalidArgumentException("the meeting token expired");
			}
			return claims;
		} catch (IOException | IllegalArgumentException e) {
			throw new InvalidArgumentException("not a meeting token");
		}
	}

	private String sign(Long companyId, Integer role, String name, String room, long expiry) {
		Map<String, Object> claims = new LinkedHashMap<>();
		claims.put("companyId", companyId);
		claims.put("role", role);
		claims.put("name", name);
		claims.put("room", room);
		claims.put("exp", expiry);
		try {
			String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(objectMapper.writeValueAsBytes(claims));
			return payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(payload));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] mac(String payload) {
		String key = configProvider.getServiceConfig(TOKEN_KEY);
		if (StringUtil.isEmpty(key)) {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			configProvider.saveServiceConfig(TOKEN_KEY, Base64.getEncoder().encodeToString(bytes));
			key = configProvider.getServiceConfig(TOKEN_KEY);
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
			return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String getBase() {
		return StringUtil.nvl(configProvider.getServiceConfig(MEETING_API_URL), DEFAULT_MEETING_API_URL);
	}
}
