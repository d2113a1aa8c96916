/*
 * Manages a Gantt view attached to an applet. It covers creating, deleting and renaming the view,
 * reading its settings and saving its fields, maintaining group nodes, and adding, moving and
 * removing document nodes in the view's tree. All routes sit under
 * /works/applets/{appletId}/ganttview and delegate to AppletGanttViewWebService, which is injected
 * through the Lombok-generated constructor. The two rename endpoints check the new name before any
 * service call and reject an empty one with BadRequestException.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.works.domain.model.AppletGanttMoveModel;
import com.evladex.go.works.domain.model.AppletGanttNodeModel;
import com.evladex.go.works.domain.model.AppletGanttRootNodeModel;
import com.evladex.go.works.domain.model.AppletGanttViewModel;
import com.evladex.go.works.service.AppletGanttViewWebService;

import java.beans.ConstructorProperties;
import java.util.Arrays;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/works/applets")
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties("appletGanttViewWebService")))
public class AppletGanttViewController extends ApiController {
    private final AppletGanttViewWebService appletGanttViewWebService;

    @PostMapping("/{appletId}/ganttview")
    public ResponseWrapper<AppletGanttViewModel> postGanttView(@PathVariable Long appletId,
            @RequestBody AppletGanttViewModel model) {
        return buildResponse(appletGanttViewWebService.create(appletId, model));
    }

    @DeleteMapping("/{appletId}/ganttview")
    public Response deleteGanttView(@PathVariable Long appletId) {
        appletGanttViewWebService.delete(appletId);
        return buildOkResponse();
    }

    @GetMapping("/{appletId}/ganttview/settings")
    public ResponseWrapper<AppletGanttViewModel> getGanttView(@PathVariable Long appletId) {
        return buildResponse(appletGanttViewWebService.getSettings(appletId));
    }
    
    @PutMapping("/{appletId}/ganttview/rename")
    public ResponseWrapper<AppletGanttViewModel> renameGanttView(@PathVariable Long appletId, @RequestBody StringModel model) {
        // StringUtils.isEmpty is true for both null and "", so a body with no str, or with str set
        // to "", is rejected. A whitespace-only name such as "  " passes through to the service.
        if (StringUtils.isEmpty(model.getStr())) {
            log.error("GanttView new-name is empty. appletId: {}", appletId);
            throw new BadRequestException("GanttView new-name is empty.");
        }
        
        return buildResponse(appletGanttViewWebService.renameGanttView(appletId, model.getStr()));
    }

    @PutMapping("/{appletId}/ganttview/setting/fields")
    public ResponseWrapper<AppletGanttViewModel> saveGanttViewSettingFields(@PathVariable Long appletId, @RequestBody AppletGanttViewModel model) {
        // The applet id is passed as a separate argument, and the body model goes to
        // saveSettingFields as received.
        return buildResponse(appletGanttViewWebService.saveSettingFields(appletId, model));
    }

    @PostMapping("/{appletId}/ganttview/group")
    public ResponseWrapper<AppletGanttNodeModel> addGroupNode(@PathVariable Long appletId, @RequestBody AppletGanttNodeModel groupModel) {
        return buildResponse(appletGanttViewWebService.addGroupNode(appletId, groupModel));
    }

    @DeleteMapping("/{appletId}/ganttview/group/{groupId}")
    public Response deleteGroup(@PathVariable Long appletId, @PathVariable Long groupId) {
        appletGanttViewWebService.deleteGroupNode(appletId, groupId);
        return buildOkResponse();
    }

    @PutMapping("/{appletId}/ganttview/group/{groupId}/rename")
    public ResponseWrapper<AppletGanttNodeModel> renameGroup(@PathVariable Long appletId, @PathVariable Long groupId, @RequestBody StringModel model) {
        // Same check as the view rename. Both ids are logged before the exception is thrown, so
        // the service never sees an empty group name.
        if (StringUtils.isEmpty(model.getStr())) {
            log.error("GanttView GroupNode new-name is empty. appletId: {}, groupId: {}", appletId, groupId);
            throw new BadRequestException("GanttView GroupNode new-name is empty.");
        }
        
        return buildResponse(appletGanttViewWebService.renameGroupNode(appletId, groupId, model.getStr()));
    }

    @GetMapping("/{appletId}/ganttview/nodes")
    public ResponseWrapper<AppletGanttRootNodeModel> getAllNodes(@PathVariable Long appletId,
            @RequestParam(required = false, value = "q", defaultValue = "") String wq) {
        return buildResponse(appletGanttViewWebService.getAllNodes(appletId, wq));
    }

    @PutMapping("/{appletId}/ganttview/node/move")
    public Response moveNode(@PathVariable Long appletId, @RequestBody AppletGanttMoveModel moveModel) {
        appletGanttViewWebService.moveNode(appletId, moveModel);
        return buildOkResponse();
    }

    @PostMapping("/{appletId}/ganttview/doc/{docId}")
    public Response addDocNode(@PathVariable Long appletId, @PathVariable Long docId) {
        // Only docId is handed to addExistingDocNode; the appletId from the path is not passed to
        // the service here.
        appletGanttViewWebService.addExistingDocNode(docId);
        return buildOkResponse();
    }

    @DeleteMapping("/{appletId}/ganttview/doc/{docId}")
    public Response deleteDocNode(@PathVariable Long appletId, @PathVariable Long docId) {
        // The single path id is wrapped in a one-element list so the bulk deleteDocNodes can be
        // reused. For docId 42 the service receives appletId and [42].
        appletGanttViewWebService.deleteDocNodes(appletId, Arrays.asList(docId));
        return buildOkResponse();
    }
}
