/*
 * Manages mail alias users for the signed-in company: paged lookups, a tree view, single-alias
 * reads, creation, email-id duplicate checks, edits, single and bulk deletion, and moving an alias
 * within the parent hierarchy. Every handler delegates to MailUserWebService. Reads, create, check
 * and modify pass the session company id. Delete, bulk delete, both move endpoints and the parent
 * lookup pass only ids. One path starts with /mail and the rest with mail and no leading slash;
 * Spring prepends the slash, so they match the same way.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.mail.domain.model.AliasMailTreeModel;
import com.evladex.go.mail.domain.model.AliasMailUserModel;
import com.evladex.go.mail.domain.model.MailUserAliasInfoModel;
import com.evladex.go.mail.domain.model.MailUserAliasModel;
import com.evladex.go.mail.service.MailUserWebService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
public class AdminMailConfigController extends ApiController {

    @Autowired
    private MailUserWebService mailUserWebService;

    /**
     * The id parameter is optional and keyword defaults to empty; both go to getAliasUsers with
     * paging, which defaults to page 0 and 10 rows.
     */
    @RequestMapping(value = "/mail/alias", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailUserAliasModel>> getAliasMailUsers(@RequestParam(required = false, value = "id") Long id,
                                                                       @RequestParam(defaultValue = "0") int page,
                                                                       @RequestParam(defaultValue = "10", value = "offset") int offset,
                                                                       @RequestParam(defaultValue = "", value = "keyword") String keyword) {
        PageModel<MailUserAliasModel> alias = mailUserWebService.getAliasUsers(getSessionCompanyId(), page, offset, keyword, id);
        return buildResponse(alias);
    }

    /**
     * Calls a different getAliasUsers overload that takes sort property and direction as separate
     * arguments. The defaults are mailUid asc with 20 rows, and searchType and keyword may be
     * null.
     */
    @RequestMapping(value = "mail/alias/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailUserAliasInfoModel>> getAliasMailUserList(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                                              @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
                                                                              @RequestParam(value = "property", defaultValue = "mailUid") String property,
                                                                              @RequestParam(value = "direction", defaultValue = "asc") String direction,
                                                                              @RequestParam(value = "searchtype", required = false) String searchType,
                                                                              @RequestParam(value = "keyword", required = false) String keyword) {
        PageModel<MailUserAliasInfoModel> aliasList = mailUserWebService.getAliasUsers(getSessionCompanyId(), page, offset, property, direction, searchType, keyword);
        return buildResponse(aliasList);
    }

    /**
     * Returns the tree list directly, not wrapped in a ResponseWrapper. A missing id is passed on
     * as null.
     */
    @RequestMapping(value = "mail/alias/tree/list", method = RequestMethod.GET)
    @ResponseBody
    public List<AliasMailTreeModel> getMailAliasTree(@RequestParam(value = "id", required = false) Long id) {
        return mailUserWebService.getAliasUserTree(getSessionCompanyId(), id);
    }

    @RequestMapping(value = "mail/alias/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AliasMailUserModel> getAliasMailUser(@PathVariable("id") Long id) {
        return buildResponse(mailUserWebService.getAliasUserInfo(getSessionCompanyId(), id));
    }

    @RequestMapping(value = "mail/alias", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AliasMailUserModel> createAliasMailUser(@RequestBody AliasMailUserModel aliasModel) {
        AliasMailUserModel model = mailUserWebService.createAliasMailUser(getSessionCompanyId(), aliasModel);
        return buildResponse(model);
    }

    /**
     * The response is OK whenever duplicateAliasEmailId returns, because no return value is read.
     * Any rejection must surface as an exception from that call.
     */
    @RequestMapping(value = "mail/alias/{id}/check", method = RequestMethod.GET)
    @ResponseBody
    public Response checkDeptEmail(@PathVariable("id") Long id,
                                   @RequestParam(value = "emailId", required = true) String emailId) {
        mailUserWebService.duplicateAliasEmailId(getSessionCompanyId(), id, emailId);
        return buildOkResponse();
    }

    @RequestMapping(value = "mail/alias/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AliasMailUserModel> modifyAliasMailUser(@PathVariable("id") Long id, @RequestBody AliasMailUserModel aliasModel) {
        AliasMailUserModel model = mailUserWebService.modifyAliasMailUser(getSessionCompanyId(), id, aliasModel);
        return buildResponse(model);
    }

    @RequestMapping(value = "mail/alias/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAliasMailUser(@PathVariable("id") Long id) {
        // Deletes by id alone; no company id is passed here.
        mailUserWebService.deleteAliasMailUser(id);
        return buildOkResponse();
    }

    /**
     * Bulk delete reads its ids from the body of a DELETE request and forwards only ids.getIds().
     */
    @RequestMapping(value = "mail/alias", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAliasMailUserBulk(@RequestBody IdsModel ids) {
        mailUserWebService.bulkDeleteAliasMailUser(ids.getIds());
        return buildOkResponse();
    }

    /**
     * Both move handlers share the Java name moveToRoot but sit on different paths, so Spring
     * routes them by URL. This one requires the previous parent.
     */
    @RequestMapping(value = "mail/alias/{id}/root", method = RequestMethod.PUT)
    @ResponseBody
    public Response moveToRoot(@PathVariable("id") Long id,
                               @RequestParam(value = "prevParentMailUserSeq", required = true) Long prevParentMailUserSeq) {
        // The service takes the previous parent first and the alias id last.
        mailUserWebService.moveRoot(prevParentMailUserSeq, id);
        return buildOkResponse();
    }

    /**
     * General move: the previous parent is optional and may be passed on as null, while the target
     * parent is required.
     */
    @RequestMapping(value = "mail/alias/{id}/move", method = RequestMethod.PUT)
    @ResponseBody
    public Response moveToRoot(@PathVariable("id") Long id,
                               @RequestParam( value = "prevParentMailUserSeq", required = false) Long prevParentMailUserSeq,
                               @RequestParam( value = "targetParentMailUserSeq", required = true) Long targetParentMailUserSeq) {
        mailUserWebService.movePrevToTarget(prevParentMailUserSeq, targetParentMailUserSeq, id);
        return buildOkResponse();
    }

    @RequestMapping(value = "mail/alias/{id}/parent", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<List<MailUserAliasInfoModel>>> getParentInfo(@PathVariable("id") Long id) {
        // The result is a nested list, exactly as getParentAliasUsers returns it.
        return buildResponse(mailUserWebService.getParentAliasUsers(id));
    }

}
