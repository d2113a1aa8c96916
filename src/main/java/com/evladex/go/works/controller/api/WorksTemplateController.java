/*
 * Manages Works templates over REST: listing template base configs, reading one, exporting an
 * applet as a template, importing an uploaded template, paging through import history, deleting
 * custom templates and changing a template's public setting. Each handler delegates to
 * WorksTemplateWebService. Unlike the other controllers it extends ApiController, which supplies
 * buildResponse and buildOkResponse here.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.works.domain.model.WorksTemplateBaseModel;
import com.evladex.go.works.domain.model.WorksTemplateImportHistoryModel;
import com.evladex.go.works.service.WorksTemplateWebService;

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

@Controller
public class WorksTemplateController extends ApiController {

    @Autowired
    private WorksTemplateWebService templateWebService;

    @RequestMapping(value = "/works/templates", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<WorksTemplateBaseModel>> getTemplates() {
        return buildResponse(templateWebService.getTemplateBaseConfig());
    }

    /**
     * asDefault is false when omitted; the flag is passed to the service unchanged to choose which
     * form of the base config is returned.
     */
    @RequestMapping(value = "/works/templates/{templateId}/base", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WorksTemplateBaseModel> getTemplatBaseConfig(@PathVariable Long templateId, @RequestParam(required = false, defaultValue = "false", value = "asDefault") boolean asDefault) {
        return buildResponse(templateWebService.getTemplateBaseConfig(templateId, asDefault));
    }

    @RequestMapping(value = "/works/applets/{appletId}/export", method = RequestMethod.GET)
    @ResponseBody
    public Response exportTemplate(@PathVariable Long appletId, HttpServletRequest request, HttpServletResponse response) {
        // The raw servlet request and response go to the service, and the handler still returns an
        // ok response once the service call completes.
        templateWebService.exportTemplate(appletId, request, response);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/templates/import", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<WorksTemplateBaseModel> importTemplate(@RequestBody UploadAttachModel uploadFileModel) {
        // The body is an UploadAttachModel that describes an already uploaded attachment, not the
        // file bytes; the service returns the resulting template's base config.
        return buildResponse(templateWebService.importTemplate(uploadFileModel));
    }

    @RequestMapping(value = "/works/templates/import", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<WorksTemplateImportHistoryModel>> getHistoryOfImportTemplates(@RequestParam(defaultValue = "0") int page
            , @RequestParam(defaultValue = "20", value = "offset") int size
            , @RequestParam(required = false, defaultValue = "createdAt", value = "property") String sort
            , @RequestParam(required = false, defaultValue = "desc") String direction) {
        // PageUtil.createPage takes the direction before the sort property, an order that differs
        // from the request parameters.
        PageRequest pageRequest = PageUtil.createPage(page, size, direction, sort);
        return buildResponse(templateWebService.getHistoryOfImportTemplates(pageRequest));
    }

    @RequestMapping(value = "/works/templates/{templateId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteCustomTemplate(@PathVariable Long templateId) {
        templateWebService.deleteCustomTemplate(templateId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/templates/{templateId}/public/{publicConfig}", method = RequestMethod.PUT)
    @ResponseBody
    public Response updateTemplatePublicConfig(@PathVariable Long templateId, @PathVariable String publicConfig) {
        // publicConfig is passed on as the raw path segment; this handler does not validate it.
        templateWebService.updateTemplatePublicConfig(templateId, publicConfig);
        return buildOkResponse();
    }
}
