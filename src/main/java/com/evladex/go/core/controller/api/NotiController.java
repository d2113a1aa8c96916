/*
 * Exposes the session user's notifications as JSON endpoints under /home/noti, /my/noti and /noti.
 * Each endpoint resolves the caller from the session and delegates to NotiService, with
 * UserWebService loading the full User object for the calls that need one. Results are wrapped by
 * the inherited buildResponse or returned as a bare Response. Paging values and category filters
 * are passed to the service unchanged, except that category strings are first converted to
 * NotiCategory. No state is kept between requests beyond the injected services.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.NotiCategory;
import com.evladex.go.core.domain.NotiEvent;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CreateNotiModel;
import com.evladex.go.core.domain.model.NotiModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.NotiService;
import com.evladex.go.core.service.UserWebService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NotiController extends ApiController {

    @Autowired
    private NotiService notiService;
    @Autowired
    private UserWebService userWebService;

    /**
     * Because a defaultValue is given, Spring treats both paging parameters as optional: a request
     * with neither gets page 0 and offset 8. If categories is omitted, the filter becomes an empty
     * list rather than null.
     */
    @RequestMapping(value = "/home/noti", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NotiModel>> getNoties(
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "8") int offset,
            @RequestParam(value = "categories", required = false) String[] categories
            ) {
        // Parsing happens before the service call, so a bad category value rejects the request
        // before any notification is read.
        List<NotiCategory> cateList = parseCategoryListParam(categories);

        // Unlike most handlers here, this one passes the bare session user id to the service
        // rather than a loaded User.
        return buildResponse(
                notiService.getNotiList(getSessionUserId(), page, offset, cateList));
    }

    /**
     * Reads the count from getNewNotiCount. The PUT mapping on the same path calls checkNoti
     * instead, so the two handlers share a URL and differ only by HTTP method.
     */
    @RequestMapping(value = "/home/noti/new", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Long> getNewNotiCount() {
        User user = this.userWebService.getUser(getSessionUserId());
        long count = notiService.getNewNotiCount(user);
        return buildResponse(count);
    }

    @RequestMapping(value = "/home/noti/new", method = RequestMethod.PUT)
    @ResponseBody
    public Response setNewNotiCount() {
        User user = userWebService.getUser(getSessionUserId());
        notiService.checkNoti(user);
        return Response.createSuccessResponse();
    }

    @RequestMapping(value = "/home/noti/count", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Long> getUnreadNotiCount() {
        User user = this.userWebService.getUser(getSessionUserId());
        long count = notiService.getUnreadNotiCount(user);
        return buildResponse(count);
    }

    /**
     * Same paging shape as /home/noti, but offset defaults to 15 and there is no category filter.
     * The service returns a PageModel, which buildResponse wraps.
     */
    @RequestMapping(value = "/my/noti", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NotiModel>> getAllNoties(
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "15") int offset) {
        User user = this.userWebService.getUser(getSessionUserId());
        PageModel<NotiModel> notiPage = notiService.getNotiList(user, page, offset);
        return buildResponse(notiPage);
    }

    @RequestMapping(value = "/my/noti", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAllNoties() {
        User user = this.userWebService.getUser(getSessionUserId());
        this.notiService.clearNotiList(user);
        return new Response();
    }

    /**
     * The path id is bound as a Long, and both the loaded user and the id go to clearNoti.
     */
    @RequestMapping(value = "/my/noti/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteNoti(@PathVariable("id") Long notiId) {
        User user = this.userWebService.getUser(getSessionUserId());
        this.notiService.clearNoti(user, notiId);
        return new Response();
    }

    /**
     * Spring prefers the literal path /my/noti/unread over the /my/noti/{category} template, so a
     * request for "unread" lands here and never reaches the category handler.
     */
    @RequestMapping(value = "/my/noti/unread", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NotiModel>> getUnreadNoties(
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "15") int offset) {
        User user = this.userWebService.getUser(getSessionUserId());
        PageModel<NotiModel> notiPage = this.notiService.getUnreadNotiListAndReadIt(user, page, offset);
        return buildResponse(notiPage);
    }

    /**
     * Overloads getUnreadNoties by signature. The path segment is converted with
     * NotiCategory.fromString without the BadRequestException wrapping used for the
     * query-parameter categories.
     */
    @RequestMapping(value = "/my/noti/{category}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<NotiModel>> getUnreadNoties(
            @PathVariable("category") String category,
            @RequestParam(value = "page", required = true, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = true, defaultValue = "15") int offset) {
        User user = this.userWebService.getUser(getSessionUserId());
        NotiCategory notiCategory = NotiCategory.fromString(category);
        PageModel<NotiModel> notiPage = this.notiService.getNotiListByCategory(user, notiCategory, page, offset);
        return buildResponse(notiPage);
    }

    @RequestMapping(value = "/noti/{notiId}/read", method = RequestMethod.PUT)
    @ResponseBody
    public Response readNoti(@PathVariable("notiId") Long notiId) {
        this.notiService.readNoti(notiId);
        return new Response();
    }

    @RequestMapping(value = "/noti", method = RequestMethod.POST)
    @ResponseBody
    public Response createNoti(@RequestBody CreateNotiModel notiModel) {
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other string, or NullPointerException for null, so an unknown event fails before the
        // service is called.
        NotiEvent notiEvent = NotiEvent.valueOf(notiModel.getEvent());
        this.notiService.createForExternalAPI(notiEvent, notiModel.getSenderId(), notiModel.getSenderName(), notiModel.getMessage(), notiModel.getLinkUrl(),
                notiModel.getReceiverIds());
        return new Response();
    }

    /**
     * criteriaDate is optional and reaches the service as null when absent. The map the service
     * builds is placed as-is in the data field of a fresh ResponseWrapper.
     */
    @RequestMapping(value = "/my/news", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Map<String, Object>> getMyNews(@RequestParam(required = false) Date criteriaDate) {
        Long userId = getSessionUser().getId();
        Map<String, Object> dataMap = notiService.getMyNotiCount(userId, criteriaDate);

        ResponseWrapper<Map<String, Object>> result = new ResponseWrapper<>();
        result.setData(dataMap);
        return result;
    }

    /**
     * A third getUnreadNoties overload, with no parameters: it calls readAllNotis for the session
     * user id and returns an empty Response.
     */
    @RequestMapping(value = "/my/noti/readall", method = RequestMethod.GET)
    @ResponseBody
    public Response getUnreadNoties() {
        notiService.readAllNotis(getSessionUserId());
        return new Response();
    }

    /**
     * Converts the raw strings to NotiCategory values in input order, keeping duplicates. A null
     * array gives an empty list, which getNoties passes on unchanged.
     */
    private List<NotiCategory> parseCategoryListParam(String[] categories) {
        List<NotiCategory> cateList = new ArrayList<>();
        if (categories == null) {
            return cateList;
        }

        for (String cateInString : Lists.newArrayList(categories)) {
            try {
                cateList.add(NotiCategory.fromString(cateInString));
            }
            catch (Exception e) {
                // Any exception from fromString is wrapped, with the original as cause, so one bad
                // entry fails the whole list.
                throw new BadRequestException(e);
            }
        }
        return cateList;
    }

}
