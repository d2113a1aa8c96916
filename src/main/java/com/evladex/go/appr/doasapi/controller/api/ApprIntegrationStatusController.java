/*
 * Returns the approval activities of a set of documents whose ids arrive as a JSON array encoded
 * in a string field of the request body. The handler parses that field with the injected
 * ObjectMapper and passes the resulting ids to AllianceApprIntegrationService, turning any parse
 * failure into a BadRequestException.
 */
package com.evladex.go.appr.doasapi.controller.api;

import com.evladex.go.appr.service.AllianceApprIntegrationService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.doas.domain.model.AllianceApprActivityModel;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"integrationService"})))
@Slf4j
public class ApprIntegrationStatusController extends ApiController {

    private final AllianceApprIntegrationService integrationService;

    // Not final, so the Lombok constructor leaves it out and Spring fills it by field injection;
    // only integrationService comes through the constructor.
    @Autowired
    private ObjectMapper mapper;

    @PostMapping(path="/approval/document/activities")
    public ResponseWrapper<List<AllianceApprActivityModel>> getApprActivities(@RequestBody Map<String, String> data) {
        List<Long> docIds = new ArrayList<>();
        try {
            // The body must look like {"docIds": "[1,2,3]"}: the value is itself JSON text, which
            // here yields the ids 1, 2 and 3.
            docIds = mapper.readValue(data.get("docIds"), new TypeReference<List<Long>>() { });
        }  catch (Exception e) {
            // A missing key or malformed value is logged and rejected as a bad request.
            log.error(e.getMessage(), e);
            throw new BadRequestException("Invalid docIds", e);
        }
        return buildResponse(integrationService.getApprActivities(docIds));
    }


}
