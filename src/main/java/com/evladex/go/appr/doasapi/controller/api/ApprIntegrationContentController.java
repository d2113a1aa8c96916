/*
 * Lets an external system submit the content of an approval document, either as a JSON body or as
 * bound request fields that can carry attached files. Both handlers pass the bound ApprBaseModel
 * to the same create call on AllianceApprIntegrationContentService and reply with the new content
 * id formatted as text.
 */
package com.evladex.go.appr.doasapi.controller.api;

import com.evladex.go.appr.domain.model.ApprBaseModel;
import com.evladex.go.appr.service.AllianceApprIntegrationContentService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"allianceApprIntegrationContentService"})))
public class ApprIntegrationContentController extends ApiController {

    private final AllianceApprIntegrationContentService allianceApprIntegrationContentService;

    /**
     * 외부 연계 시스템에서 전자결재 문서양식 내용을 전송할 수 있게 한다.
     *
     * @param allianceApprBaseModel
     */
    @ResponseBody
    @PostMapping(path = "/approval/document/content")
    public ResponseWrapper<String> createDocumentContent(@RequestBody ApprBaseModel allianceApprBaseModel) {
        Long contentId = allianceApprIntegrationContentService.create(allianceApprBaseModel);
        ResponseWrapper<String> result = new ResponseWrapper<>();
        // The id is sent as a key=value string, so id 42 yields "contentId=42" and a null id
        // yields "contentId=null".
        result.setData("contentId=" + contentId);
        return result;
    }

    /**
     * 외부 연계 시스템에서 전자결재 문서양식 내용을 전송할 수 있게 한다.
     * 첨부파일과 함께 전송한다.
     *
     * @param allianceApprBaseModel
     */
    @ResponseBody
    @RequestMapping(value = "/approval/document/content/file", method = RequestMethod.POST)
    public ResponseWrapper<String> createDocumentContentFile(@ModelAttribute ApprBaseModel allianceApprBaseModel) {
        // @ModelAttribute binds request parameters or multipart parts rather than a JSON body,
        // which is what lets files travel with the content.
        Long contentId = allianceApprIntegrationContentService.create(allianceApprBaseModel);
        ResponseWrapper<String> result = new ResponseWrapper<>();
        result.setData("contentId=" + contentId);
        return result;
    }

}
