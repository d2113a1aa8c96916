/*
 * Admin REST endpoints for meeting rooms: listing the rooms that are not free for the session's
 * company, resizing a company's room pool, saving room details in bulk, and issuing a time-limited
 * master token. Each handler resolves a company, either from the session or from a path id, hands
 * the work to the meeting service, and returns a wrapped result or a plain OK response. The resize
 * handler writes the same count to two places, the meeting rooms and the company config.
 */
package com.evladex.go.chat.admin.controller.api;

import com.evladex.go.chat.domain.model.ChatGotalkMeetingRoomModel;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.MeetingService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@AllArgsConstructor
@Validated
public class ChatMeetingController extends ApiController {

    /**
     * These final fields are set through the Lombok-generated all-args constructor, which Spring
     * uses for injection.
     */
    private final MeetingService meetingService;
    private final CompanyService companyService;
    private final CompanyConfigManager companyConfigManager;

    @GetMapping("/meeting/room")
    public ResponseWrapper<List<ChatGotalkMeetingRoomModel>> getMeetingRoomsInfo() {
        return buildResponse(meetingService.getNotFreeMeetingRooms(getSessionCompanyId()));
    }

    /**
     * This handler is mapped to GET but changes state, and it acts on the company named in the
     * path, not the session company.
     */
    @GetMapping("/meeting/room/{companyId}")
    public Response createMeetingRoom(@PathVariable Long companyId, @RequestParam int count) {
        Company company = companyService.getCompany(companyId);

        meetingService.updateMeetingRoom(company, count);
        // The config is written only after the rooms are updated, with the count stored as its
        // string form; for example, 5 becomes "5".
        companyConfigManager.saveConfig(company, DefinedCompanyConfig.MEETING_ROOM_COUNT, String.valueOf(count));

        return buildOkResponse();
    }

    @PutMapping("/meeting/rooms")
    public Response saveMeetingRoomsInfo(@RequestBody List<ChatGotalkMeetingRoomModel> meetingRoomModels) {
        meetingService.updateMeetingRooms(getSessionCompanyId(), meetingRoomModels);
        return buildOkResponse();
    }

    @GetMapping("/meeting/master/token")
    public ResponseWrapper<String> getMeetingMasterToken(
            @RequestParam(value = "role", required = false, defaultValue = "0") Integer role,
            @RequestParam(value = "hour", required = false, defaultValue = "24") Integer hour) {
        Company company = companyService.getCompany(getSessionCompanyId());
        // The role defaults to 0 and the hour to 24. The expiry is now plus that many hours, in
        // epoch milliseconds, so hour=2 at 10:00 gives a 12:00 expiry. The token's display name
        // comes from a localized message lookup.
        String token = meetingService.generateApiToken(company, role, messageSourceHelper.getMessage("admin.activity.element.type.master"), DateTime.now().plusHours(hour).getMillis());
        log.info("GENERATE MASTER TOKEN FOR GOTALK, valid hour is {}", hour);

        return buildResponse(token);
    }

}
