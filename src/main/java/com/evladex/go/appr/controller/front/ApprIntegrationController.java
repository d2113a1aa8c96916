/*
 * Creates an approval document from a data string through AllianceApprIntegrationService, then
 * redirects the browser to that document's integration page. The three GET handlers differ only in
 * the redirect: the popup one appends /popup, while the plain and mobile ones use the same path.
 * data is a required parameter, so a request without it is rejected before the service is called.
 */
package com.evladex.go.appr.controller.front;

import com.evladex.go.appr.service.AllianceApprIntegrationService;
import com.evladex.go.core.controller.api.ApiController;

import java.beans.ConstructorProperties;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Lombok generates a constructor that takes the final service field, and the ConstructorProperties
 * annotation names its parameter.
 */
@Controller
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"allianceApprIntegrationService"})))
public class ApprIntegrationController extends ApiController {

    private final AllianceApprIntegrationService allianceApprIntegrationService;

    @GetMapping("/app/approval/document")
    public String createDocumentByContent(@RequestParam String data){
        // For a docId of 15 the browser is sent to /app/approval/document/15/integration.
        long docId = allianceApprIntegrationService.createDoc(data);
        String redirectUrl = "/app/approval/document/"+docId+"/integration";
        return "redirect:" + redirectUrl;
    }

    @GetMapping("/app/approval/document/popup")
    public String createDocumentPopupByContent(@RequestParam String data){
        long docId = allianceApprIntegrationService.createDoc(data);
        String redirectUrl = "/app/approval/document/"+docId+"/integration/popup";
        return "redirect:" + redirectUrl;
    }

    @GetMapping("/app/approval/document/mobile")
    public String createMobileDocumentByContent(@RequestParam String data){
        long docId = allianceApprIntegrationService.createDoc(data);
        String redirectUrl = "/app/approval/document/"+docId+"/integration";
        return "redirect:" + redirectUrl;
    }

}
