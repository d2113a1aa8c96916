/*
 * Reads and saves the session user's chosen list fields for approval document folders, one field
 * set per folder type. Both handlers take the user from the session and delegate to
 * ApprDocListFieldWebService.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.BaseDocListFieldModel;
import com.evladex.go.appr.service.ApprDocListFieldWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprDocListFieldController extends ApiController {

    @Autowired
    private ApprDocListFieldWebService service;

    @RequestMapping(value = "/approval/doclistField/{docFolderType}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BaseDocListFieldModel> getUserDocListFields(@PathVariable(value = "docFolderType") String docFolderType) {
        // The folder type is upper-cased before lookup, so "draft" and "DRAFT" select the same
        // field set.
        BaseDocListFieldModel fields = service.getUserDocListFields(getSessionUserId(), docFolderType.toUpperCase());
        return buildResponse(fields);
    }

    @RequestMapping(value = "/approval/doclistField/", method = RequestMethod.POST)
    @ResponseBody
    public Response createUserDocListFields(@RequestBody BaseDocListFieldModel fields) {
        // The fields are stored for the session user, not for any user named in the body, and
        // success yields the standard OK response.
        service.saveUserDocListFields(getSessionUserId(), fields);
        return buildOkResponse();
    }
}
