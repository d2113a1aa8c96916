package com.evladex.go.chat.service;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.chat.domain.ChatMessage;
import com.evladex.go.chat.domain.model.ChatZoomMeetingModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.exception.ServiceRuntimeException;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Zoom meetings from a chat room: the sign-in code Zoom hands back is traded for an access token
 * (system settings "zoom_oauth_url", "zoom_client_id", "zoom_client_secret"), a meeting is made
 * with it through Zoom's API ("zoom_api_url") and its link is sent to the room. Both addresses
 * point at this machine by default.
 */
@Service
@Transactional
public class ChatZoomService {

	static final String DEFAULT_ZOOM_URL = "http://localhost:18142";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired private ChatRoomService chatRoomService;
	@Autowired private ChatWebService chatWebService;
	@Autowired private ConfigProvider configProvider;
	@Autowired private MessageSourceHelper messageSourceHelper;

	/** Trades the code (given for redirectUrl) for an access token. */
	public String getAccessToken(String code, String redirectUrl) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("grant_type", "authorization_code");
		form.add("code", code);
		form.add("redirect_uri", redirectUrl);
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString((StringUtil.nvl(configProvider.getServiceConfig("zoom_client_id"), "")
				+ ":" + StringUtil.nvl(configProvider.getServiceConfig("zoom_client_secret"), "")).getBytes(StandardCharsets.UTF_8)));
		return (String) call(StringUtil.nvl(configProvider.getServiceConfig("zoom_oauth_url"), DEFAULT_ZOOM_URL + "/oauth/token"), form, headers).get("access_token");
	}

	/** Makes a meeting and sends its link to the room as the user, a member of it. */
	public void sendZoomChatMessage(Long roomSeq, Long userSeq, String resource, String accessToken) {
		chatRoomService.getUser(userSeq);
		chatRoomService.getMember(roomSeq, userSeq);
		ChatZoomMeetingModel meeting = postMeetings(accessToken);
		chatWebService.send(chatRoomService.getRoom(roomSeq), userSeq, ChatMessage.ZOOM, meeting.getTopic() + "\n" + meeting.getJoinUrl(), null, null);
	}

	/** Makes an instant meeting of the token's user. */
	public ChatZoomMeetingModel postMeetings(String accessToken) {
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("topic", messageSourceHelper.getMessage("chat.zoom.meeting.topic"));
		request.put("type", 1);
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken);
		Map<?, ?> answer = call(StringUtil.nvl(configProvider.getServiceConfig("zoom_api_url"), DEFAULT_ZOOM_URL + "/v2") + "/users/me/meetings", request, headers);
		ChatZoomMeetingModel meeting = new ChatZoomMeetingModel();
		meeting.setId(((Number) answer.get("id")).longValue());
		meeting.setTopic((String) answer.get("topic"));
		meeting.setJoinUrl((String) answer.get("join_url"));
		meeting.setStartUrl((String) answer.get("start_url"));
		meeting.setPassword((String) answer.get("password"));
		return meeting;
	}

	private Map<?, ?> call(String url, Object body, HttpHeaders headers) {
		try {
			return restTemplate.postForObject(url, new HttpEntity<>(body, headers), Map.class);
		} catch (RestClientException e) {
			throw new ServiceRuntimeException("Zoom did not answer " + url + ": " + e.getMessage(), e);
		}
	}
}
