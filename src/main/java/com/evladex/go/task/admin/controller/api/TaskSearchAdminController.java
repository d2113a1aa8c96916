/*
 * Admin GET endpoints that rebuild the task search index, either fully through the index import
 * service or for a single folder through the folder index service. Each handler logs a start line,
 * waits for the indexing call to return, then logs completion and answers ok. If the indexing call
 * throws, neither the completion line nor the ok response is produced.
 */
package com.evladex.go.task.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.task.service.TaskFolderIndexService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskSearchAdminController extends ApiController {

    private static final Logger logger = LoggerFactory.getLogger(TaskSearchAdminController.class);

    @Autowired
    private IndexImportService taskIndexImportService;

    @Autowired
    private TaskFolderIndexService taskFolderIndexService;

    @RequestMapping(value = "/search/task/full-import", method = RequestMethod.GET)
    public @ResponseBody Response fullImportTask(@RequestParam(value = "offset", defaultValue = "50")int offset) {

        logger.info("task reindexing start.");

        // index 밀기
        taskIndexImportService.fullImport();

        logger.info("task reindexing complete.");
        return buildOkResponse();
    }

    @RequestMapping(value = "/search/task/reindex", method = RequestMethod.GET)
    public @ResponseBody Response reindex(@RequestParam(value = "folderId")int folderId) {

        logger.info("task partial reindexing start.");

        // Only the folder given by folderId is reindexed. The parameter is required, so a request
        // without it fails before this method runs.
        taskFolderIndexService.reindexByFolder(folderId);

        logger.info("task partial reindexing complete.");
        return buildOkResponse();
    }

}
