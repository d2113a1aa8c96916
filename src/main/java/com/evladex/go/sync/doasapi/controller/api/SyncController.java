/*
 * Receives a sync request at POST /sync, logs its company, sync type and batch job identifiers,
 * and hands the whole model to the auto-command sync service. It answers with an OK wrapper once
 * that call returns.
 */
package com.evladex.go.sync.doasapi.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.sync.domain.model.AllianceSyncBaseModel;
import com.evladex.go.sync.service.AutoCommandSyncWebService;

import java.beans.ConstructorProperties;
import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"autoCommandSyncService"})))
public class SyncController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(SyncController.class);

    private final AutoCommandSyncWebService autoCommandSyncService;

    @PostMapping("/sync")
    public ResponseWrapper<HttpStatus> syncData(@RequestBody AllianceSyncBaseModel model) throws IOException {
        log.info("[DOAS] DataSync was executed. (companyId:{}, syncType:{}, doasSyncBatchJobId:{})",
                model.getCompanyId(), model.getSyncType(), model.getSyncBatchJobId());
        // The data payload is logged only at debug level, leaving info logs with just the
        // identifiers.
        log.debug("[DOAS] DataSync was executed. (data:{})", model.getData());
        autoCommandSyncService.syncWithAutoCommand(model);
        // Reached only if the service returns normally; an IOException or runtime exception
        // propagates and no OK is sent.
        return new ResponseWrapper<>(HttpStatus.OK);
    }
}
