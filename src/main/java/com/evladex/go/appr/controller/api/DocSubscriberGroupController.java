/*
 * Serves a user's personal recipient groups over REST: listing them, fetching one with its items,
 * creating one and deleting one. Each handler reads the session user or company from
 * ApiController, hands the work to DocSubscriberGroupWebService and wraps the result with
 * buildResponse or buildOkResponse. The only shared state is the injected service and the constant
 * paging settings used by the list call.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.DocSubscriberGroupModel;
import com.evladex.go.appr.exception.DuplicatedDocSubcriberGroupTitleException;
import com.evladex.go.appr.service.DocSubscriberGroupWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DocSubscriberGroupController extends ApiController {

    /**
     * Page size for the list call; the endpoint takes no paging parameters, so a user with more
     * groups than this sees only the first 200.
     */
    private static final int DEFAULT_OFFSET = 200;
    private static final int DEFAULT_PAGE = 0;
    /**
     * Built once when the class loads and reused by every list request, so the newest groups come
     * first.
     */
    private static final Sort DEFAULT_SORT = PageUtil.createSortInstance(new String[]{"createdAt desc"});

    @Autowired
    private DocSubscriberGroupWebService docSubscriberGroupWebService;

    /**
     * 개인 수신처 그룹의 리스트를 가져온다. 현재 offset 200으로 고정.
     * 생성일 역순으로 정렬한다.
     */
    @RequestMapping(value = "/approval/usersetting/subscribergroup", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DocSubscriberGroupModel>> getDocSubscriberGroupList() {
        // Always page 0, 200 rows, newest first; for example a user with 250 groups gets the 200
        // most recently created and the 50 oldest are left out.
        PageRequest pageRequest = new PageRequest(DEFAULT_PAGE, DEFAULT_OFFSET, DEFAULT_SORT);
        PageModel<DocSubscriberGroupModel> page = docSubscriberGroupWebService.getDocSubscriberGroupPage(getSessionUserId(), pageRequest);
        return buildResponse(page);
    }

    /**
     * 개인 수신처 그룹을  한개 조회한다. 그룹은 아이템까지 추가된다.
     *
     * @return DocSubscriberGroupModel<br/>
     * {"id":15,"title":"수신처그룹 타이틀0","seq":0,"items":[<ul>
     * {"id":51,"companyId":1,"seq":0,
     * "scope":"inoffi",
     * "organCode":"base",
     * "organName":"본사",
     * "deptId":10,
     * "administration":false,
     * "receive":true,
     * "deptName":"대외협력팀",
     * "shortName":"대외협력팀","receptionBranchId":null,"receptionCompanyId":null,"externalEmail":null}</ul>
     * ]}
     */
    @RequestMapping(value = "/approval/usersetting/subscribergroup/{groupId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DocSubscriberGroupModel> getDocSubscriberGroup(@PathVariable("groupId") Long groupId) {
        DocSubscriberGroupModel detail = docSubscriberGroupWebService.getDocSubscriberGroup(groupId);
        return buildResponse(detail);
    }


    /**
     * 수신처그룹 새로 만들기
     *
     * @param docSubscriberGroupModel 입력받은 docSubscriberGroupModel 객체<br/>
     *         {
     *         "companyId":1,  "title":"수신처그룹 타이틀0",  "items":[
     *         <ul>{"companyId":1,      "seq":0,    "scope":"inoffi",      "deptId":10  }</ul>  ]
     *         }<br/>
     * @return 생성된 DocSubscriberGroupModel
     */
    @RequestMapping(value = "/approval/usersetting/subscribergroup", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<DocSubscriberGroupModel> createDocSubscriberGroup(@RequestBody DocSubscriberGroupModel docSubscriberGroupModel) {

        // Starts as null only so the variable is definitely assigned after the try, because the
        // catch branch always throws.
        DocSubscriberGroupModel created = null;
        try {
            // Company and owner come from the session, not the request body; the title is passed
            // on its own as well as inside the model.
            created = docSubscriberGroupWebService.createDocSubscriberGroup(this.getSessionCompanyId(), this.getSessionUserId(), docSubscriberGroupModel.getTitle(), docSubscriberGroupModel);
        } catch (DuplicatedDocSubcriberGroupTitleException e) {
            // A duplicate title is reported as a generic bad request, keeping the service
            // exception as the cause so the reason stays in logs.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(created);
    }

    @RequestMapping(value = "/approval/usersetting/subscribergroup/{groupId}",
            method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteUserApprLine(@PathVariable("groupId") Long groupId) {
        // Deletes by the path id alone and returns the plain OK response; nothing about the
        // removed group is sent back.
        docSubscriberGroupWebService.deleteDocSubscriberGroup((groupId));

        return buildOkResponse();
    }
}
