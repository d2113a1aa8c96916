/*
 * Serves approval form data: one form's detail, the form folder tree for desktop and mobile, a
 * paged keyword search, and two admin lists of the session company's forms. Each handler passes
 * the session user, and most also pass the session company, to ApprFormWebService. Service
 * exceptions map to HTTP errors: a missing form gives 404 on the detail endpoint but 400 on the
 * tree, and any search failure gives 400. Every result is wrapped with buildResponse except the
 * tree, which is returned as a bare list.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.ApprFormModel;
import com.evladex.go.appr.domain.model.ApprFormModelForDetail;
import com.evladex.go.appr.domain.model.ApprFormModelForSimple;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.service.ApprFormWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprFormController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(ApprFormController.class);

    @Autowired
    private ApprFormWebService service;

    @ResponseBody
    @RequestMapping(value = {"/approval/apprform/{formId}", "/approval/apprform/help/{formId}"}, method = RequestMethod.GET)
    public ResponseWrapper<ApprFormModelForDetail> show(@PathVariable("formId") Long formId) {
        ApprFormModelForDetail approvalFormModel;
        try {
            approvalFormModel = service.get(getSessionUserId(), formId);
        } catch (ApprNotFoundException e) {
            // A missing form surfaces as NotFoundException, with the service exception as its
            // cause.
            throw new NotFoundException(e);
        }
        return buildResponse(approvalFormModel);
    }

    @ResponseBody
    @RequestMapping(value = "/approval/apprform/tree", method = RequestMethod.GET)
    public List<JsTreeNodeModel> tree(@RequestParam(value = "folderId", required = false) Long folderId) {
        List<JsTreeNodeModel> nodes;
        try {
            // folderId is optional and reaches the service as null when the parameter is absent.
            nodes = service.getAllNodes(getSessionUserId(), getSessionCompanyId(), folderId);
        } catch (ApprNotFoundException e) {
            // Unlike the detail endpoint, this handler reports a not-found result from the service
            // as a bad request.
            throw new BadRequestException(e);
        }

        // Returned without the ResponseWrapper envelope.
        return nodes;
    }

    @ResponseBody
    @RequestMapping(value = "/approval/apprform/tree/mobile", method = RequestMethod.GET)
    public ResponseWrapper<List<JsTreeNodeModel>> getTotalApprForm() {
        return buildResponse(service.getAllMobileApprovalFormNodes(getSessionUserId(), getSessionCompanyId()));
    }

    @ResponseBody
    @RequestMapping(value = "/approval/apprform/tree/search", method = RequestMethod.GET)
    public ResponseWrapper<List<ApprFormModelForSimple>> tree(@RequestParam(value = "page", defaultValue = "0") int page,
                                  @RequestParam(value = "offset", defaultValue = "1000") int offset,
                                  @RequestParam(value = "sort", required = false, defaultValue = "name") String sort,
                                  @RequestParam(value = "direction", required = false, defaultValue = "asc") String direction,
                                  @RequestParam(value = "keyword", required = false) String keyword) {
        PageModel<ApprFormModelForSimple> pageResult;
        try {
            // The defaults give page 0 of up to 1000 forms, sorted by name ascending.
            // PageUtil.createPage takes the direction before the sort field.
            PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);
            pageResult = service.getSearchNodes(getSessionUserId(), getSessionCompanyId(), keyword, pageRequest);
        } catch (Exception e) {
            // Because this catches Exception, any failure while building the page request or
            // running the search becomes a 400 with the BAD_REQUEST key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // The PageModel is handed to buildResponse, even though the handler declares a list
        // response type.
        return buildResponse(pageResult);
    }

    @ResponseBody
    @RequestMapping(value = "/approval/apprform/admin", method = RequestMethod.GET)
    public ResponseWrapper<List<ApprFormModelForSimple>> listByAdmin() {
        // Lists the session company's forms as simple models; the session user is passed along to
        // the service.
        List<ApprFormModelForSimple> list = service.getListByAdmin(getSessionUserId(), getSessionCompanyId());
        return buildResponse(list);
    }

    @ResponseBody
    @RequestMapping(value = "/approval/apprform/core/admin", method = RequestMethod.GET)
    public ResponseWrapper<List<ApprFormModel>> getNameListByAdmin() {
        // Takes the same inputs as the admin list but returns full ApprFormModel entries.
        List<ApprFormModel> list = service.getCoreListByAdmin(getSessionUserId(), getSessionCompanyId());
        return buildResponse(list);
    }
}
