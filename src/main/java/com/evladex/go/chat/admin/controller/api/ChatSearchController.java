/*
 * Admin GET endpoints that rebuild the chat message search index: a full import of all messages, a
 * reindex over a date range, and an import limited to one room. Each one calls the import service
 * synchronously, so the HTTP request stays open until the service returns.
 */
package com.evladex.go.chat.admin.controller.api;

import com.evladex.go.chat.service.ChatMessageIndexImportService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
public class ChatSearchController extends ApiController {
    @Autowired
    private ChatMessageIndexImportService chatMessageImportService;

    @ResponseBody
    @RequestMapping(value = "/search/chat/full-import", method = RequestMethod.GET)
    public Response fullImportChat() {
        // The start and end log lines bracket the call. If the import throws, the end line is
        // never written.
        log.info("chat message full-import start.");
        chatMessageImportService.fullImport();
        log.info("chat message full-import end.");
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/search/chat/reindex", method = RequestMethod.GET)
    public Response reIndex(
            @RequestParam(value = "fromDate", required = true) String fromDate,
            @RequestParam(value = "toDate", required = false) String toDate
    ) {
        // fromDate is required and toDate is optional. Both are passed as raw strings, and any
        // date parsing is left to the service.
        chatMessageImportService.reindex(fromDate, toDate);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/search/chat/full-import-with-roomId", method = RequestMethod.GET)
    public void importChatWithRoomId(
            @RequestParam(value = "roomId", required = true) Long roomId
    ) {
        log.info("chat full-import-with-roomId start.");
        chatMessageImportService.importWithRoomId(roomId);
        log.info("chat full-import-with-roomId end.");
    }
}
