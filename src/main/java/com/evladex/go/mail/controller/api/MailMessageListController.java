/*
 * Serves message lists, related-message lists, message counts and the small list widgets by
 * turning request parameters into a MailMessageListCondModel and handing it, with the session user
 * id and getImapAccessModel(), to MailMessageWebService. Filters are expressed through condition
 * fields: folder "all" for every folder, extFolder/extType for the extra-folder search, the
 * literal tokens such as "TODAYS"/"TODAYE" for date ranges, and single-letter flags. Mobile
 * rendering is decided by WebAccessService from the request. Both widget endpoints return early
 * with only a dormant marker when the session account is dormant.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.QuickFolder;
import com.evladex.go.mail.model.MailMessageGadgetModel;
import com.evladex.go.mail.model.MailMessageListCondModel;
import com.evladex.go.mail.model.MailMessageListWrapModel;
import com.evladex.go.mail.model.MailMessageReadCondModel;
import com.evladex.go.mail.model.MailMessageRelationWrapModel;
import com.evladex.go.mail.service.MailMessageWebService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MailMessageListController extends BaseMailController {

    /**
     * Shared service for every endpoint here, including counts and widget lists.
     */
    @Autowired
    private MailMessageWebService webService;
    
    /**
     * Used only to derive the mobile-rendering flag from the incoming request.
     */
    @Autowired
    private WebAccessService webAccessService;

    /**
     * 메일 리스트를 반환합니다.
     * 
     * @param model
     * 
     * @return 리스트 및 페이지 데이터를 응답한다.
     */
    @RequestMapping(value = "/mail/message/list", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageListWrapModel> messageList(@RequestBody MailMessageListCondModel model, HttpServletRequest request) {
        // The flag is computed from the request and written after JSON binding, so any mobile
        // value sent in the body is overwritten.
        boolean isMobile = webAccessService.isMobileVersionRendering(request);
        model.setMobile(isMobile);
        return buildResponse(webService.getMessageList(getSessionUserId(), getImapAccessModel(), model));
    }

    /**
     * 관련 메일 리스트를 반환합니다.
     * @param model
     * @param request
     */
    @RequestMapping(value = "mail/message/relation", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailMessageRelationWrapModel> relationList(
            @RequestBody MailMessageReadCondModel model, HttpServletRequest request) {
        // No mobile flag is set for relation lists, unlike messageList.
        return buildResponse(webService.getRelationMessageList(getSessionUserId(), getImapAccessModel(), model));
    }

    /**
     * 편지 수를 반환합니다.
     * 
     * @param flag  읽지 않은/중요 편지 플래그
     * @param today 금일 편지
     * @param folder  편지함 이름 
     */
    @RequestMapping(value = "/mail/message/count", method = { RequestMethod.GET, RequestMethod.POST })
    @ResponseBody
    public ResponseWrapper<Integer> messageCount(@RequestParam(value = "flag", required = false) String flag, @RequestParam(value = "today", required = false) String today,
            @RequestParam(value = "folder", required = false, defaultValue = "all") String folder) {
        // Only "on" in any letter case counts as true; null or any other value gives false, and
        // equalsIgnoreCase on the literal tolerates null.
        boolean isToday = "on".equalsIgnoreCase(today) ? true : false;
        // Because folder defaults to "all", omitting it counts across every folder.
        boolean isAllFolder = "all".equalsIgnoreCase(folder) ? true : false;

        MailMessageListCondModel cond = new MailMessageListCondModel();
        if (isAllFolder) {
            // Counting across all folders always switches to advanced search, even without the
            // today filter.
            cond.setAdvancedSearch(true);
            cond.setFolder("all");
            //편지 수는 In/Out Box 외 추가 폴더내의 금일 편지 수를 포함한다.
            if (isToday) {
                // Example: no folder and today=on yield folder "all", advanced search, extFolder
                // "on", extType "today" and the range "TODAYS" to "TODAYE".
                cond.setExtFolder("on");
                cond.setExtType("today");
                cond.setSdate("TODAYS");
                cond.setEdate("TODAYE");
            }
        } else {
            // For a named folder, advanced search is enabled only when today is on; otherwise the
            // count is a plain folder count.
            cond.setFolder(folder);
            //특정 편지함이 선택 되더라도 금일 편지만 계산한다.
            if (isToday) {
                cond.setAdvancedSearch(true);
                cond.setSdate("TODAYS");
                cond.setEdate("TODAYE");
            }
        }
        // The flag is applied last in both branches and may be null, in which case no flag is set
        // for the filter.
        cond.setFlag(flag);

        return buildResponse(webService.getMessageCount(getSessionUserId(), getImapAccessModel(), cond));
    }

    /**
     * 기본 메일 리스트를 반환합니다.
     * 
     * @param page
     * @param count
     * @return 리스트 및 페이지 데이터를 응답한다.
     */
    @RequestMapping(value = "/mail/message/gadget", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailMessageGadgetModel> messageGadget(@RequestParam(value = "page", required = false, defaultValue = "1") int page,
            @RequestParam(value = "count", required = false, defaultValue = "5") int count,
            @RequestParam(value = "folder", required = false, defaultValue = "folder/Inbox") String folder) {
        
        
        //휴면 계정일 경우 빠져 나간다.
        if(getSessionUser().isAccountStatusDormant()){
           // Dormant accounts get a model with only the dormant marker set; the mail store is not
           // queried.
           MailMessageGadgetModel model = new MailMessageGadgetModel();
           model.setDormant(true);
           return buildResponse(model);
        }
        
        // Page numbers below 1 are raised to 1; count is not clamped.
        if(page < 1){ page = 1; }
        MailMessageListCondModel cond = new MailMessageListCondModel();

        cond.setPage(page);
        // The requested count is stored as the condition's offset.
        cond.setOffset(count);

        // The folder value must hold a prefix, a slash and a name, because element 1 is read in
        // both branches. The default "folder/Inbox" splits into "folder" and "Inbox".
        String[] folderInfo = folder.split("\\/");

        // A "folder" prefix, in any letter case, selects a real folder by name. Any other prefix
        // treats the second element as a quick-folder name and searches all folders.
        if("folder".equalsIgnoreCase(folderInfo[0])){
            cond.setFolder(folderInfo[1]);
        } else {
            cond.setFolder("all");
            cond.setExtFolder("on");
            cond.setExtType(folderInfo[1]);
            
            QuickFolder quickFolder = QuickFolder.getByName(folderInfo[1]);
            // Each quick folder maps to a one-letter flag or to a date range; any other constant
            // sets neither, leaving only extType as the filter.
            switch (quickFolder) {
                case UNSEEN:
                    cond.setFlag("U");
                    break;
                case ATTACH:
                    cond.setFlag("T");
                    break;
                case FLAGED:
                    cond.setFlag("F");
                    break;
                case REPLY:
                    cond.setFlag("A");
                    break;
                case SEEN:
                    cond.setFlag("S");
                    break;
                case TODAY:
                    // The day-based quick folders filter by date range under advanced search
                    // instead of by flag.
                    cond.setAdvancedSearch(true);
                    cond.setSdate("TODAYS");
                    cond.setEdate("TODAYE");
                    break;
                case YESTERDAY:
                    cond.setAdvancedSearch(true);
                    cond.setSdate("YESTERDAYS");
                    cond.setEdate("YESTERDAYE");
                    break;
                case MYSELF:
                    cond.setFlag("L");
                    break;
                default:
                    break;
            }
        }
        
        return buildResponse(webService.getGadgetMessageList(getSessionUserId(), getImapAccessModel(), cond));
    }
    
    /**
     * 금일 메일 리스트를 반환합니다,
     * @param page
     * @param count
     * @param inbox 받은편지함 리스트만 여부
     * @param today 금일 메일만 여부
     * @param unseen 읽지 않은 메일 여부
     */
    @RequestMapping(value = "/mail/message/gadget/today", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailMessageGadgetModel> messageTodayGadget(@RequestParam(value = "page", required = false, defaultValue = "1") int page,
                                                                        @RequestParam(value = "count", required = false, defaultValue = "5") int count,
                                                                        @RequestParam(value = "inbox", required = false) String inbox,
                                                                        @RequestParam(value = "today", required = false) String today, 
                                                                        @RequestParam(value = "unseen", required = false) String unseen ) {
        // Created up front but only returned in the dormant case; otherwise the service builds the
        // result.
        MailMessageGadgetModel model = new MailMessageGadgetModel();
        
        //휴면 계정일 경우 빠져 나간다.
        if(getSessionUser().isAccountStatusDormant()){
           model.setDormant(true);
           return buildResponse(model);
        }
        
        boolean isInbox = "on".equalsIgnoreCase(inbox) ? true : false;
        boolean isToday = "on".equalsIgnoreCase(today) ? true : false;
        boolean isUnseen = "on".equalsIgnoreCase(unseen) ? true : false;
        
        MailMessageListCondModel cond = new MailMessageListCondModel();
        cond.setPage(page);
        cond.setOffset(count);
        // With inbox on, no folder is set here, and today adds only the date range without the
        // extra-folder settings.
        if (isInbox) {
            if(isToday) {
                //받은편지함 -> 금일 리스트
                cond.setAdvancedSearch(true);
                cond.setSdate("TODAYS");
                cond.setEdate("TODAYE");
            }
        } else {
            // Without inbox, the search always covers all folders in advanced mode; today
            // additionally switches on the extra-folder "today" search.
            cond.setAdvancedSearch(true);
            cond.setFolder("all");
            
            if(isToday) {
                //전체폴더 -> 금일 리스트
                cond.setExtFolder("on");
                cond.setExtType("today");
                cond.setSdate("TODAYS");
                cond.setEdate("TODAYE");
            }
        }
        
        // Unseen applies in both branches, after the folder choice, by setting the "U" flag.
        if(isUnseen) {
            cond.setFlag("U");
        }
        
        return buildResponse(webService.getGadgetMessageList(getSessionUserId(), getImapAccessModel(), cond));
    }
}
