/*
 * Exposes REST endpoints under /works/applets/{appletId}/docs for creating, copying, updating,
 * deleting, reading, searching and moving applet documents through transitions, plus attachment
 * download and a score-ranked lookup. Each handler binds path and query parameters and writes the
 * path ids into the request body model where it receives one. It then delegates to
 * AppletDocWebService for single-document work or to AppletDocSearchWebService for listing. JSON
 * results are wrapped by buildResponse or buildOkResponse from ApiBaseController. The controller
 * holds no state beyond its three injected collaborators.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletActionModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletDocSessionModel;
import com.evladex.go.works.domain.model.AppletDocValueModel;
import com.evladex.go.works.service.AppletDocSearchWebService;
import com.evladex.go.works.service.AppletDocWebService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * /works/* Applet-document related APIs
 */
@Controller
public class AppletDocController extends ApiBaseController {

    /**
     * Serves every single-document call here: create, copy, update, value update, delete, fetch,
     * actions, logs and attachment lookup.
     */
    @Autowired
    private AppletDocWebService docWebService;

    /**
     * Used by getDocs and getDocsBasedOnScore for paged search, optional activity info and
     * score-ranked search.
     */
    @Autowired
    private AppletDocSearchWebService docWebSearchService;

    /**
     * Streams an AttachFile that the service has already resolved to the servlet response.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * The appletId from the path overwrites any appletId sent in the body, so the new document
     * belongs to the applet named in the URL.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletDocModel> addDoc(@PathVariable Long appletId, @RequestBody AppletDocModel model) {
        model.setAppletId(appletId);
        return buildResponse(docWebService.addDoc(model));
    }

    /**
     * Spring picks this mapping over addDoc only when the request carries a fromDocId query
     * parameter, because its params condition is more specific. copyActivity defaults to false
     * when it is absent.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.POST, params = "fromDocId")
    @ResponseBody
    public ResponseWrapper<AppletDocModel> addDocFromOtherDoc(@PathVariable Long appletId,
            @RequestParam("fromDocId") long fromDocId,
            @RequestParam(value = "copyActivity", defaultValue = "false") boolean copyActivity,
            @RequestBody AppletDocModel model) {
        model.setAppletId(appletId);
        return buildResponse(docWebService.addDocFromOtherDoc(model, fromDocId, copyActivity));
    }

    /**
     * Both path ids overwrite the body's appletId and id before the service call, so the update
     * targets the document named in the URL whatever ids the body holds.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletDocSessionModel> updateDoc(@PathVariable Long appletId, @PathVariable Long docId,
            @RequestBody AppletDocModel model) {
        model.setAppletId(appletId);
        model.setId(docId);
        return buildResponse(docWebService.updateDoc(model));
    }

    /**
     * Uses the same id overwriting as updateDoc, but sends an AppletDocValueModel and returns the
     * value model instead of a session model.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/values", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletDocValueModel> updateDocValues(@PathVariable Long appletId, @PathVariable Long docId,
            @RequestBody AppletDocValueModel model) {
        model.setAppletId(appletId);
        model.setId(docId);
        return buildResponse(docWebService.updateDocValues(model));
    }

    /**
     * Deletes the documents whose ids are listed in the request body and answers with a plain OK
     * response that carries no payload.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDocs(@RequestBody IdListRequest requestIds) {
        docWebService.deleteAppletDocs(requestIds.getIds());
        return buildOkResponse();
    }

    /**
     * subFormId is optional, so the service receives null when the client omits it.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletDocSessionModel> getDoc(@PathVariable Long appletId, @PathVariable Long docId,
            @RequestParam(required = false) Long subFormId) {
        return buildResponse(docWebService.getAppletDoc(docId, subFormId));
    }

    /**
     * The query parameter named offset is the page size (default 20), and property is the sort
     * column (default create_date, direction desc). q is an optional search text.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AppletDocModel>> getDocs(@PathVariable Long appletId,
            @RequestParam(defaultValue = "0") int page, @RequestParam(defaultValue = "20", value = "offset") int size,
            @RequestParam(required = false, defaultValue = "create_date", value = "property") String sort,
            @RequestParam(required = false, defaultValue = "desc") String direction,
            @RequestParam(required = false, defaultValue = "false", value = "ac") boolean includeActivityCount,
            @RequestParam(required = false, value = "q") String wq,
            @RequestParam(required = false) Long subFormId) {
        // With no parameters, PageUtil receives page 0, size 20, direction desc and sort
        // create_date.
        PageRequest pageRequest = PageUtil.createPage(page, size, direction, sort);
        PageModel<AppletDocModel> pageModel = docWebSearchService.search(appletId, subFormId, wq, pageRequest);
        // Activity info is requested for the page's documents only when ac=true. The same
        // pageModel is returned either way.
        if (includeActivityCount) {
            docWebSearchService.putActivityInfo(pageModel.getContent());
        }
        return buildResponse(pageModel);
    }

    /**
     * Only docId reaches the service, and the result is a plain list of action models, not a page.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/actions", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletActionModel>> getActions(@PathVariable Long appletId, @PathVariable Long docId) {
        return buildResponse(docWebService.getActions(docId));
    }

    /**
     * Runs the transition named by transitionId on the document and returns the document model the
     * service gives back.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/actions/{transitionId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletDocModel> doAction(@PathVariable Long appletId, @PathVariable Long docId,
            @PathVariable Long transitionId) {
        AppletDocModel docModel = docWebService.doAction(docId, transitionId);
        return buildResponse(docModel);
    }

    /**
     * mainForm has no default, so Spring rejects a request that lacks it. The page and offset
     * values (default 0 and 10) go to the service as raw ints, whereas getDocs builds a
     * PageRequest first.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/logs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<ActionLogModel>> getLogs(@PathVariable Long appletId, @PathVariable Long docId,
            @RequestParam boolean mainForm, @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int offset) {
        return buildResponse(docWebService.getLogs(docId, mainForm, page, offset));
    }

    /**
     * Looks up the attachment with all three path ids, then writes it straight to the response
     * instead of returning a body.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/{docId}/download/{attachId}", method = RequestMethod.GET)
    @ResponseBody
    public void downloadAppletDocAttachFile(@PathVariable Long appletId, @PathVariable Long docId,
            @PathVariable Long attachId, HttpServletRequest request, HttpServletResponse response) {
        // Any exception from the lookup or from streaming becomes a NotFoundException keyed
        // NOT_FOUND with the cause attached. A failure part-way through writing the file is
        // therefore also reported as not found.
        try {
            AttachFile attachFile = docWebService.getAttachFile(appletId, docId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (Exception e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * Returns a plain list, not a page. The offset parameter (default 10) is passed to the service
     * as the result size, along with the optional q text.
     */
    @RequestMapping(value = "/works/applets/{appletId}/docs/score", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletDocModel>> getDocsBasedOnScore(@PathVariable Long appletId,
            @RequestParam(defaultValue = "10", value = "offset") int size,
            @RequestParam(required = false, value = "q") String wq) {

        List<AppletDocModel> models = docWebSearchService.searchBasedOnScore(appletId, wq, size);
        return buildResponse(models);
    }
}
