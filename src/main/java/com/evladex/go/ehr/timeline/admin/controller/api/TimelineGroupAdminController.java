/*
 * Exposes admin endpoints for the timeline groups of the session's company: create, versioned
 * update, reorder, list, delete, and a sync of today's group. Group changes go through
 * TimelineGroupWebService, while the sync goes through TimelineOneDayService. An update does not
 * edit a group in place. It submits a new version linked to the old group's id.
 */
package com.evladex.go.ehr.timeline.admin.controller.api;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.ehr.timeline.model.group.TimelineGroupModel;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;
import com.evladex.go.ehr.timeline.service.group.TimelineGroupWebService;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class TimelineGroupAdminController extends ApiController {

    @NonNull
    private final TimelineGroupWebService groupWebService;

    @NonNull
    private final TimelineOneDayService timelineOneDayService;

    @PostMapping("/timeline/group")
    public ResponseWrapper<TimelineGroupModel> create(@RequestBody TimelineGroupModel model) {
        // The company comes from the session, not from the request body, so a body cannot create a
        // group for another company.
        TimelineGroupModel result = groupWebService.createOriginVersion(getSessionCompanyId(), model);
        return buildResponse(result);
    }

    @PutMapping("/timeline/group/{oldGroupId}")
    public ResponseWrapper<TimelineGroupModel> updateAsNewVersion(@PathVariable("oldGroupId") Long oldGroupId,
                                                        @RequestBody TimelineGroupModel newVersionModel) {
        // The path id is written into originGroupId before the service call, so the service links
        // the new version to the group named in the URL. Any originGroupId in the body is
        // overwritten.
        newVersionModel.setOriginGroupId(oldGroupId);
        TimelineGroupModel result = groupWebService.updateAsNewVersion(getSessionCompanyId(), newVersionModel);
        return buildResponse(result);
    }

    @PutMapping("/timeline/group/sortorder")
    public Response changeSortOrder(@RequestBody IdsModel idsModel) {
        // Only the id list is passed and no company id is given. The list's order is the order
        // handed to the service.
        groupWebService.changeSortOrder(idsModel.getIds());
        return buildOkResponse();
    }

    @GetMapping("/timeline/groups")
    public ResponseWrapper<List<TimelineGroupModel>> getList() {
        return buildResponse(groupWebService.getList(getSessionCompanyId()));
    }

    @DeleteMapping("/timeline/group/{id}")
    public Response delete(@PathVariable("id") Long id) {
        // The group is deleted by its id alone. No company id is passed to the service.
        groupWebService.delete(id);
        return buildOkResponse();
    }

    @GetMapping("/timeline/group/recent/sync")
    public Response recentSync(GoClientInfo goClientInfo) {
        // The company id comes from the resolved GoClientInfo argument and not from
        // getSessionCompanyId() as in the other handlers.
        timelineOneDayService.syncTodayGroup(goClientInfo.getCompanyId());
        return buildOkResponse();
    }
}
