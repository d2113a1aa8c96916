/*
 * Serves a single POST endpoint that lists notes for the session user. It turns optional request
 * parameters into a message-list condition, calls the general message-list service with the
 * session user id and IMAP access model, and copies the returned list and paging info into a
 * note-specific model.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.NoteFolder;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageListWrapModel;
import com.evladex.go.mail.model.MailNoteListModel;
import com.evladex.go.mail.service.MailMessageWebService;
import com.evladex.go.mail.sort.SortDirection;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Mail 노트 전용 controller
 */
@Controller
public class MailNoteController extends BaseMailController{
    @Autowired
    private MailMessageWebService webService;
    @Autowired
    private WebAccessService webAccessService;
    
    /**
     * Gets the note.
     *
     * @param folder the folder
     * @param page the page
     * @param offset the offset
     * @param keyWord the key word
     * @param property the property
     * @param direction the direction
     * @param request the request
     * @return the note
     */
    @RequestMapping(
    		value = "/mail/note/list", 
    		method = RequestMethod.POST)
    public @ResponseBody MailNoteListModel noteList(
            @RequestParam(value = "folder", required = false) String folder,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "10") int offset,
            @RequestParam(value = "keyWord", required = false) String keyWord,
            @RequestParam(value = "property", required = false) String property,
            @RequestParam(value = "direction", required = false) String direction,
			HttpServletRequest request) {
        MailMessageListCondModel model = new MailMessageListCondModel();

    	model.setMobile(webAccessService.isMobileVersionRendering(request));
        // With no folder parameter the note folder from NoteFolder.GO_NOTE is used, so the plain
        // call lists notes rather than any mail folder.
        model.setFolder(folder == null ? NoteFolder.GO_NOTE.getFolderName() : folder);
        // The client sends a zero-based page but the condition expects one-based; the default 0
        // becomes page 1, and page 2 from the client becomes 3.
        model.setPage(page + 1);
        model.setOffset(offset);
        model.setKeyWord(keyWord);
        // Sort property and direction are set only when given, leaving the condition model's own
        // defaults otherwise.
        if (property != null) {
            model.setSortBy(property);
        }
        if (direction != null) {
            // Only "asc" in any letter case maps to ascending; any other non-null value, such as
            // "up" or "descending", maps to descending.
            model.setSortDir("asc".equalsIgnoreCase(direction) ? SortDirection.ASCE.getValue() : SortDirection.DESC.getValue());
        }
        
        MailMessageListWrapModel listModel = webService.getMessageList(getSessionUserId(), getImapAccessModel(), model);
        MailNoteListModel noteModel = new MailNoteListModel();
        // Only the message list and page info are carried over; other fields of the wrap model are
        // dropped.
        noteModel.setData(listModel.getMessageList());
        noteModel.setPage(listModel.getPageInfo());
        
        // The model is returned directly as the response body rather than through buildResponse.
        return noteModel;
    }
}
