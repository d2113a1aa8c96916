/*
 * Exposes timeline reads and writes to callers that hold an OAuth token, reusing the web services
 * with the token's user as the actor. Each call first resolves that user through requesterService.
 * It then builds a GoClientInfo from the servlet request bound to the current thread, the user's
 * id and the user's company id. Clock-in, clock-out and create-at-now all go through record, which
 * runs the access check before the write and then copies the written model into the view type.
 * Month reads fall back to the actor when no user is given.
 */
package com.evladex.go.ehr.timeline.openapi2.service;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;
import com.evladex.go.ehr.common.openapi2.model.ClientV1Model;
import com.evladex.go.ehr.timeline.component.helper.TimelineAuthManagerHelper;
import com.evladex.go.ehr.timeline.model.TimelineHistoryModel;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryCreateV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineHistoryViewV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineMonthV1Model;
import com.evladex.go.ehr.timeline.openapi2.model.TimelineStatusV1Model;
import com.evladex.go.ehr.timeline.service.web.TimelineHistoryWebService;
import com.evladex.go.ehr.timeline.service.web.TimelineStatusWebService;
import com.evladex.go.ehr.timeline.service.web.TimelineUserWebService;

import lombok.RequiredArgsConstructor;

/**
 * The timeline for an OAuth token's user: the same services and checks as the web's (the
 * company's address rules on the request's address), the actor being the token's user.
 */
@Service
@RequiredArgsConstructor
public class TimelineHistoryOpenApiService {

	private final OpenApiRequesterService requesterService;
	private final TimelineHistoryWebService historyWebService;
	private final TimelineUserWebService userWebService;
	private final TimelineStatusWebService statusWebService;
	private final TimelineAuthManagerHelper authHelper;

	/**
	 * The cast needs a servlet request bound to the thread; currentRequestAttributes throws
	 * IllegalStateException when none is bound, so these methods work only inside a web request.
	 */
	private GoClientInfo clientInfo(Long actorId) {
		User actor = requesterService.getRequester(actorId);
		return new GoClientInfo(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest(), actor.getId(),
				actor.getCompanyId());
	}

	public TimelineMonthV1Model getMonth(Long actorId, Long userId, String baseDate) {
		TimelineMonthV1Model model = new TimelineMonthV1Model();
		// A null userId means the actor's own month, so actor 7 with no userId reads user 7's
		// month; BeanUtils then copies same-named properties into the answer type.
		BeanUtils.copyProperties(userWebService.getMonth(clientInfo(actorId), userId == null ? actorId : userId, baseDate), model);
		return model;
	}

	public TimelineHistoryViewV1Model clockIn(ClientV1Model clientModel, Long actorId, Long userId, TimelineHistoryV1Model v1Model) {
		GoClientInfo clientInfo = clientInfo(actorId);
		// The write is wrapped in a supplier so that record can run the access check before any
		// history is written.
		return record(clientInfo, () -> historyWebService.clockIn(clientInfo, userId, toModel(v1Model)));
	}

	public TimelineHistoryViewV1Model clockOut(ClientV1Model clientModel, Long actorId, Long userId, TimelineHistoryV1Model v1Model) {
		GoClientInfo clientInfo = clientInfo(actorId);
		return record(clientInfo, () -> historyWebService.clockOut(clientInfo, userId, toModel(v1Model)));
	}

	public TimelineHistoryViewV1Model createAtNow(ClientV1Model clientModel, Long actorId, Long userId, TimelineHistoryCreateV1Model v1Model) {
		GoClientInfo clientInfo = clientInfo(actorId);
		TimelineHistoryModel model = toModel(v1Model);
		// toModel copies only the position and reason, so the status chosen by the caller must be
		// set separately here.
		model.setStatusId(v1Model.getStatusId());
		return record(clientInfo, () -> historyWebService.createAtNow(clientInfo, userId, model));
	}

	/** The company's statuses in use. */
	public List<TimelineStatusV1Model> getHistoryModels(Long companyId) {
		// Only the id and name of each status in use are exposed; a company with none gives an
		// empty list.
		return statusWebService.getTimelineStatusesUseOnly(companyId).stream().map(status -> {
			TimelineStatusV1Model model = new TimelineStatusV1Model();
			model.setId(status.getId());
			model.setName(status.getName());
			return model;
		}).collect(Collectors.toList());
	}

	private TimelineHistoryViewV1Model record(GoClientInfo clientInfo, Supplier<TimelineHistoryModel> record) {
		// If the check throws, record.get() is never reached, so nothing is written.
		authHelper.validateAccessibility(clientInfo);
		TimelineHistoryViewV1Model view = new TimelineHistoryViewV1Model();
		BeanUtils.copyProperties(record.get(), view);
		return view;
	}

	/**
	 * Shared by all three writes because the create model extends the clock model.
	 */
	private static TimelineHistoryModel toModel(TimelineHistoryV1Model v1Model) {
		TimelineHistoryModel model = new TimelineHistoryModel();
		model.setGps(v1Model.getGps());
		model.setReason(v1Model.getReason());
		return model;
	}
}
