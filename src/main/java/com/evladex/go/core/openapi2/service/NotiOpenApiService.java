package com.evladex.go.core.openapi2.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiEvent;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.openapi2.model.NotiReceiverV1Model;
import com.evladex.go.core.openapi2.model.NotiV1Model;
import com.evladex.go.core.service.NotiService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Sends notifications from outside through the OpenAPI, in the name of the requester, to users of
 * his site.
 */
@Service
@RequiredArgsConstructor
public class NotiOpenApiService {

	private final NotiService notiService;
	private final OpenApiRequesterService requesterService;

	/**
	 * Notifies the receivers (active users of the requester's site) with the message and link; a
	 * receiver who turned outside notifications off is skipped.
	 *
	 * @throws BadRequestException when the message, the link or the receivers are missing or wrong
	 */
	public NotiReceiverV1Model sendNoti(Long accountId, NotiV1Model model) {
		User sender = requesterService.getRequester(accountId);
		if (model == null) {
			throw new BadRequestException("the notification is empty.");
		}
		List<Noti> sent;
		try {
			sent = notiService.createForExternalAPI(NotiEvent.EXTERNAL_NOTI, sender.getId(), model.getSenderName(), model.getMessage(),
					model.getLinkUrl(), model.getReceiverIds());
		} catch (InvalidParameterException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
		NotiReceiverV1Model result = new NotiReceiverV1Model();
		result.setReceiverIds(sent.stream().map(Noti::getReceiverId).collect(Collectors.toList()));
		result.setCount(sent.size());
		return result;
	}
}
