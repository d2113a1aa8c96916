/*
 * Exposes meeting endpoints: listing the session company's meeting rooms, reading and saving the
 * session user's GOTALK agreement, and building a meeting room URL. Each handler takes the session
 * user or company from ApiController and passes the service result straight to buildResponse, with
 * no local error handling.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatGotalkMeetingRoomModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.service.AgreementService;
import com.evladex.go.core.service.MeetingService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"meetingService", "agreementService"})))
@Slf4j
@RestController
public class ChatMeetingController extends ApiController{

	private final MeetingService meetingService;
	private final AgreementService agreementService;

	@GetMapping("/meeting/room")
	public ResponseWrapper<List<ChatGotalkMeetingRoomModel>> getMeetingRoomInfo() {
		return buildResponse(meetingService.getMeetingRooms(getSessionCompanyId()));
	}

	@GetMapping("/meeting/agreement")
	public ResponseWrapper<AgreementConfigModel> getMeetingRoomAgreement() {
		return buildResponse(agreementService.getUserAgreement(getSessionUserId(), AgreementConfigType.GOTALK));
	}

	@PostMapping("/meeting/agreement")
	public ResponseWrapper<AgreementConfigModel> saveMeetingRoomAgreement(@RequestParam boolean agreement){
		return buildResponse(agreementService.saveAccountAgreement(getSessionUserId(), AgreementConfigType.GOTALK, agreement));
	}

	// role defaults to 2 when absent and roomSeqName is required. The display name falls back to
	// the session user's name whenever StringUtil.isEmpty reports the nickname empty.
	@GetMapping("/meeting/url")
	public ResponseWrapper<String> getMeetingRoomUrl(@RequestParam(value = "role", required = false, defaultValue = "2") Integer role,
	                                                 @RequestParam("roomSeqName") String roomSeqName,
	                                                 @RequestParam(value = "nickname", required = false) String nickname){
		String name = StringUtil.isEmpty(nickname) ? getSessionUser().getName() : nickname;
		String url = meetingService.generateRoomUrl(role, roomSeqName, getSessionCompanyId(), name);

		return buildResponse(url);
	}

}
