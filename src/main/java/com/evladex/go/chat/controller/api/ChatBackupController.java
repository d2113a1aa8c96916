/*
 * REST endpoints for chat room backups: requesting a backup of a room, downloading a backup file,
 * cancelling a request, and listing a user's requests. Each handler first resolves the acting user
 * id from the session user and the optional userSeq parameter, then passes that id to the backup
 * web service. Download and cancel address a backup by room sequence plus request id, so both
 * values are needed there.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.chat.domain.model.ChatBackupModel;
import com.evladex.go.chat.domain.model.ChatBackupRequestModel;
import com.evladex.go.chat.service.ChatBackupWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.UserIntegrationService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChatBackupController extends ApiController {

    @Autowired
    private ChatBackupWebService service;
    @Autowired
    private UserIntegrationService userIntegrationService;

    @PostMapping("/chat/{roomSeq}/backup")
    public ResponseWrapper<ChatBackupModel> backup(@PathVariable Long roomSeq,
            @RequestParam(value = "userSeq", required = false) Long integratedUserId,
            @RequestBody(required = false) ChatBackupRequestModel model) {
        // The request body is optional, so the model passed to the service is null when the client
        // posts no body.
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), integratedUserId);
        return buildResponse(service.backup(roomSeq, userId, model));
    }

    @GetMapping("/chat/{roomSeq}/backup/{requestId}/download")
    public void downloadChatBackupAttachFile(@PathVariable Long roomSeq,
            @PathVariable Long requestId,
            @RequestParam(value = "userSeq", required = false) Long integratedUserId,
            HttpServletRequest request,
            HttpServletResponse response) {
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), integratedUserId);
        // The handler writes nothing itself. The service receives the raw servlet request and
        // response and produces the download directly into the response.
        service.download(roomSeq, requestId, userId, request, response);
    }

    @DeleteMapping("/chat/{roomSeq}/backup/{requestId}")
    public Response backupCancel(@PathVariable Long roomSeq,
            @PathVariable Long requestId,
            @RequestParam(value = "userSeq", required = false) Long integratedUserId) {
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), integratedUserId);
        // The success response is built directly with Response.createSuccessResponse rather than
        // through buildOkResponse.
        service.cancel(roomSeq, requestId, userId);
        return Response.createSuccessResponse();
    }

    @GetMapping("/chat/backup/list")
    public ResponseWrapper<List<ChatBackupModel>> getExportRequests(
            @RequestParam(value = "userSeq", required = false) Long integratedUserId) {
        Long userId = userIntegrationService.getActingUserId(getSessionUserId(), integratedUserId);
        // The list is fetched by acting user only, with no room filter, so it spans every room
        // that user requested backups for.
        List<ChatBackupModel> backupList = service.getBackupRequests(userId);
        return buildResponse(backupList);
    }

}
