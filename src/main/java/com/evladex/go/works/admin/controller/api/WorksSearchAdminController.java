/*
 * Exposes GET endpoints that trigger Works search reindexing through WorksIndexImportService: a
 * full import, a reindex by index type with filters, and a reindex of listed document ids. Each
 * handler logs a start line, calls the service, logs completion and returns an OK response once
 * the call returns. When the service throws, the completion log and OK response are skipped and
 * the exception propagates.
 */
package com.evladex.go.works.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.works.domain.model.WorksReIndexModel;
import com.evladex.go.works.service.WorksIndexImportService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * works 색인 컨트롤러
 */
@RestController
public class WorksSearchAdminController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(WorksSearchAdminController.class);

    @Autowired
    private WorksIndexImportService worksIndexImportService;

    /**
     * 워크스 전체 색인
     */
    @GetMapping("/search/works/full-import")
    public Response fullImportWorks() {
        log.info("works full reindexing start.");
        // The completion log is written only if fullImport returns normally.
        worksIndexImportService.fullImport();
        log.info("works full reindexing complete.");
        return buildOkResponse();
    }

    /**
     * 특정 타입의 데이터 색인
     */
    @GetMapping("/search/works/reindex/type/{indexType}")
    public Response reindexing(
            @PathVariable("indexType") String indexType,
            @RequestParam(value = "isClearSolr", required = false, defaultValue = "false") boolean isClearSolr,
            @RequestParam(value = "attachIndexable", required = false, defaultValue = "true") boolean attachIndexable,
            @RequestParam(value = "appletId", required = false) Long appletId,
            @RequestParam(value = "from", required = false) Date from,
            @RequestParam(value = "to", required = false) Date to) {
        // isClearSolr defaults to false and attachIndexable to true; appletId, from and to are
        // null when not sent.
        log.info("works reindexing indexType:[{}] isClearSolr:{}, attachIndexable:{}, appletId:{}, from:{}, to:{}  start.", indexType, isClearSolr, attachIndexable, appletId, from, to);
        // All six request values travel to the service only through this model, in constructor
        // order.
        WorksReIndexModel worksReIndexModel = new WorksReIndexModel(
                indexType, isClearSolr, attachIndexable, appletId, from, to);
        worksIndexImportService.execute(worksReIndexModel);
        log.info("works reindexing indexType:[{}] complete.", indexType);
        return buildOkResponse();
    }

    /**
     * 특정 docIds 색인
     */
    @GetMapping("/search/works/reindex/docIds")
    public Response importPageWithDocIds(@RequestParam("id") List<Long> docIds, @RequestParam(value = "attachIndexable", required = false, defaultValue = "true") boolean attachIndexable) {
        // Repeated id parameters build the list, so ?id=1&id=2 gives [1, 2]; only the count is
        // logged, and a request with no id fails binding before this line runs.
        log.info("works full-import-with-docIds reindexing start. docIds cnt:[{}]", docIds.size());
        worksIndexImportService.importPageWithDocIds(docIds, attachIndexable);
        log.info("works full-import-with-docIds reindexing complete");
        return buildOkResponse();
    }

}
