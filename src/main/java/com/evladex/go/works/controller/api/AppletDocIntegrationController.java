/*
 * Reads documents across applets linked by integration. It covers a single producer document and
 * its summary, paged producer document lists, the consumers that refer to one document, and paged
 * consumer document lists. Each handler passes its path ids straight to
 * AppletDocIntegrationWebService in URL order. The two list handlers first build a PageRequest
 * with PageUtil from the same page, offset, property and direction parameters. Every response is
 * wrapped with buildResponse, and the controller keeps no state beyond the injected service.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletDocSessionModel;
import com.evladex.go.works.domain.model.AppletReferModel;
import com.evladex.go.works.service.AppletDocIntegrationWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * /works/* Applet integration-document related APIs
 */
@Controller
public class AppletDocIntegrationController extends ApiBaseController {

    @Autowired
    private AppletDocIntegrationWebService docIntegrationWebService;

    /**
     * All three path ids go to the service unchanged, and the full document comes back as a
     * session model.
     */
    @RequestMapping(value = "/works/applets/{appletId}/producer/{producerAppletId}/doc/{producerDocId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletDocSessionModel> getProducerDoc(@PathVariable Long appletId,
                                                                 @PathVariable Long producerAppletId, @PathVariable Long producerDocId) {
        return buildResponse(docIntegrationWebService.getProducerDoc(appletId, producerAppletId, producerDocId));
    }

    /**
     * Uses the same ids as getProducerDoc but calls the service's summary method, which also
     * returns a session model.
     */
    @RequestMapping(value = "/works/applets/{appletId}/producer/{producerAppletId}/doc/{producerDocId}/summary", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletDocSessionModel> getProducerDocSummary(@PathVariable Long appletId,
                                                                        @PathVariable Long producerAppletId, @PathVariable Long producerDocId) {
        return buildResponse(docIntegrationWebService.getProducerDocSummary(appletId, producerAppletId, producerDocId));
    }

    /**
     * offset is the page size (default 20), property and direction default to create_date and
     * desc, and q is an optional search text.
     */
    @RequestMapping(value = "/works/applets/{appletId}/producer/{producerAppletId}/docs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AppletDocModel>> getReferDocs(@PathVariable Long appletId,
            @PathVariable Long producerAppletId, @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20", value = "offset") int size,
            @RequestParam(required = false, defaultValue = "create_date", value = "property") String sort,
            @RequestParam(required = false, defaultValue = "desc") String direction,
            @RequestParam(required = false, value = "q") String wq) {
        // With no parameters the PageRequest is built from page 0, size 20, direction desc and
        // sort create_date.
        PageRequest pageRequest = PageUtil.createPage(page, size, direction, sort);
        PageModel<AppletDocModel> pageModel = docIntegrationWebService.getProducerDocs(appletId, producerAppletId, wq,
                pageRequest);
        return buildResponse(pageModel);
    }

    /**
     * Returns a plain list of AppletReferModel entries for the document, not a page.
     */
    @RequestMapping(value = "/works/applets/{appletId}/doc/{docId}/consumers", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletReferModel>> getIntegrationConsumers(@PathVariable Long appletId,
            @PathVariable Long docId) {
        return buildResponse(docIntegrationWebService.getIntegrationConsumers(appletId, docId));
    }

    /**
     * Mirrors getReferDocs for the consumer side, using consumerAppletId in place of
     * producerAppletId.
     */
    @RequestMapping(value = "/works/applets/{appletId}/consumer/{consumerAppletId}/docs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AppletDocModel>> getDocs(@PathVariable Long appletId,
            @PathVariable Long consumerAppletId, @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20", value = "offset") int size,
            @RequestParam(required = false, defaultValue = "create_date", value = "property") String sort,
            @RequestParam(required = false, defaultValue = "desc") String direction,
            @RequestParam(required = false, defaultValue = "false", value = "ac") boolean includeActivityCount,
            @RequestParam(required = false, value = "q") String wq) {
        // Paging is built exactly as in getReferDocs, and the page of results comes from
        // getConsumerDocs.
        PageRequest pageRequest = PageUtil.createPage(page, size, direction, sort);
        PageModel<AppletDocModel> pageModel = docIntegrationWebService.getConsumerDocs(appletId, consumerAppletId, wq,
                pageRequest);
        return buildResponse(pageModel);
    }
}
