/*
 * Exposes the applet REST API under /works. Each handler binds path variables, query parameters
 * and JSON bodies and hands them to AppletWebService. It then wraps the returned model with
 * buildResponse, or answers with buildOkResponse when the service call returns nothing. The
 * controller keeps no state of its own beyond the injected services and the web application
 * context, so the handlers are independent and need no call order. Two handlers do more than
 * delegate: getBaseConfig may also record an access through AppletAccessedAtService, and getIcons
 * turns a web resource directory into a filesystem path before asking the service for icons.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.works.domain.model.AppleltShareSettingModel;
import com.evladex.go.works.domain.model.AppletBaseModel;
import com.evladex.go.works.domain.model.AppletChartModel;
import com.evladex.go.works.domain.model.AppletCreateModel;
import com.evladex.go.works.domain.model.AppletFormModel;
import com.evladex.go.works.domain.model.AppletListColumnOrderModel;
import com.evladex.go.works.domain.model.AppletListColumnVisibleModel;
import com.evladex.go.works.domain.model.AppletProcessModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.AppletStatusModel;
import com.evladex.go.works.domain.model.AppletViewWithDocNoConfigModel;
import com.evladex.go.works.domain.model.SimpleAppletFormModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;
import com.evladex.go.works.service.AppletAccessedAtService;
import com.evladex.go.works.service.AppletWebService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.WebApplicationContext;

@Controller
public class AppletController extends ApiBaseController {

    /**
     * Used only by getIcons, to reach the servlet context and resolve a real directory path.
     */
    @Autowired
    WebApplicationContext appContext;

    @Autowired
    private AppletWebService appletWebService;
    /**
     * Kept apart from AppletWebService; only getBaseConfig calls it, and only when the access flag
     * is set.
     */
    @Autowired
    private AppletAccessedAtService appletAccessedAtService;

    @RequestMapping(value = "/works/applets", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletBaseModel> createApplet(HttpServletRequest request, @RequestBody AppletCreateModel model) throws IOException, URISyntaxException {
        // IOException and URISyntaxException thrown by the service pass straight out of this
        // handler, and the new applet is built only from the JSON body.
        AppletBaseModel newApplet = appletWebService.copyApplet(model);
        return buildResponse(newApplet);
    }

    @RequestMapping(value = "/works/applets/default", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletBaseModel> addAppletByFirstDefaultTemplate() throws IOException, URISyntaxException {
        // Takes no input at all; which template is copied is decided entirely inside the service.
        AppletBaseModel newApplet = appletWebService.copyAppletByFirstDefaultTemplate();
        return buildResponse(newApplet);
    }

    @RequestMapping(value = "/works/applets/file", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletBaseModel> addAppletByFile(@RequestBody UploadAttachModel uploadFileModel) {
        // The file arrives as a JSON body (UploadAttachModel), not as a multipart part of this
        // request.
        AppletBaseModel newApplet = appletWebService.createAppletByFile(uploadFileModel);
        return buildResponse(newApplet);
    }

    @RequestMapping(value = "/works/applets/{appletId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteApplet(@PathVariable Long appletId) {
        appletWebService.deleteApplet(appletId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/favorites/{appletId}", method = RequestMethod.POST)
    @ResponseBody
    public Response addAppletFavorite(@PathVariable Long appletId) {
        // Shares its path with deleteAppletFavorite below: POST adds and DELETE removes, and in
        // both the applet comes from the path with no body.
        appletWebService.addFavorite(appletId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/favorites", method = RequestMethod.PUT)
    @ResponseBody
    public Response reorderAppletFavorite(@RequestBody IdListRequest requestIds) {
        // Passes the ID list from the body as received, in request order; an empty or null list
        // goes to the service unchanged.
        appletWebService.alignFavorite(requestIds.getIds());
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/favorites/{appletId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAppletFavorite(@PathVariable Long appletId) {
        appletWebService.deleteFavorite(appletId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/favorites", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getFavoriteApplets() {
        return buildResponse(appletWebService.getFavoriteApplets());
    }

    @RequestMapping(value = "/works/applets", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getAccessibleApplets(@RequestParam(required = false, defaultValue = "false", value = "onlyWritable") boolean onlyWritable) {
        List<SimpleAppletModel> applets;
        // getAccessibleMainFormApplets uses the same branch and differs only by passing true where
        // this one passes false. With no onlyWritable parameter the default false picks
        // getAccessibleApplets: GET /works/applets returns accessible applets, while
        // ?onlyWritable=true returns writable ones.
        if (onlyWritable) {
            applets = appletWebService.getWritableApplets(false);
        } else {
            applets = appletWebService.getAccessibleApplets(false);
        }
        return buildResponse(applets);
    }

    @RequestMapping(value = "/works/applets/hasaccessible", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> hasAccessibleApplets() {
        return buildResponse(appletWebService.hasAccessibleApplets());
    }

    @RequestMapping(value = "/works/side/applets", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getFavoriteNAccessibleApplets() {
        // A single list comes back, so favorites and accessible applets are combined by the
        // service, not here.
        return buildResponse(appletWebService.getFavoriteNAccessibleApplets());
    }

    @RequestMapping(value = "/works/applets/manage", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getManageApplets(@RequestParam(required = false, defaultValue = "name") String orderBy) {
        // orderBy falls back to "name" when absent and is forwarded as a raw string; any check on
        // its value happens in the service.
        return buildResponse(appletWebService.getManagableApplets(orderBy));
    }

    @RequestMapping(value = "/works/applets/templates", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getTemplates() {
        return buildResponse(appletWebService.getTemplateApplets());
    }

    @RequestMapping(value = "/works/applets/{appletId}/base", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletBaseModel> saveBaseConfig(HttpServletRequest request, @PathVariable Long appletId, @RequestBody AppletBaseModel model) throws IOException, URISyntaxException {
        // Returns the model the service hands back, not the request body.
        return buildResponse(appletWebService.saveBaseConfig(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/base", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletBaseModel> getBaseConfig(@PathVariable Long appletId, @RequestParam(required = false, defaultValue = "false", value = "access") boolean accessedFlag) {
        // The config is loaded before the access is recorded, so a failing lookup throws before
        // any access entry is written. Recording happens only with ?access=true and is keyed by
        // the applet ID and the session user from the base controller; plain reads leave it alone.
        AppletBaseModel appletBaseModel = appletWebService.getAppletBaseConfig(appletId);

        if (accessedFlag) {
            appletAccessedAtService.saveAppletAccessedAt(appletId, getSessionUserId());
        }

        return buildResponse(appletBaseModel);
    }

    @RequestMapping(value = "/works/applets/{appletId}/share", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletShareModel> saveShareConfig(@PathVariable Long appletId, @RequestBody AppletShareModel model) {
        return buildResponse(appletWebService.saveAppletShare(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/share", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletShareModel> getShareConfig(@PathVariable Long appletId) {
        return buildResponse(appletWebService.getAppletShare(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletViewWithDocNoConfigModel> saveListView(@PathVariable Long appletId, @RequestBody AppletViewWithDocNoConfigModel model) {
        // Saves the whole list view, while the two column endpoints below change only ordering or
        // visibility through their own models.
        return buildResponse(appletWebService.saveAppletView(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/columns/order", method = RequestMethod.PUT)
    @ResponseBody
    public Response orderColumns(@PathVariable Long appletId, @RequestBody AppletListColumnOrderModel model) {
        // Only an OK response comes back, with no model, so a client that needs the updated view
        // must read it again with GET listview.
        appletWebService.orderColumns(appletId, model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/columns/visible", method = RequestMethod.PUT)
    @ResponseBody
    public Response visibleColumns(@PathVariable Long appletId, @RequestBody AppletListColumnVisibleModel model) {
        appletWebService.visibleColumns(appletId, model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletViewWithDocNoConfigModel> getListView(@PathVariable Long appletId) {
        return buildResponse(appletWebService.getAppletView(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/chartview", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletChartModel>> getChartView(@PathVariable Long appletId) {
        return buildResponse(appletWebService.getAppletChartView(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/form", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> saveForm(@PathVariable Long appletId, @RequestBody AppletFormModel model) {
        return buildResponse(appletWebService.saveAppletForm(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/form", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> getForm(@PathVariable Long appletId) {
        // Takes no sub-form ID; the overload further down takes a subFormId and reads a sub-form
        // through getAppletSubForm instead.
        return buildResponse(appletWebService.getAppletForm(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/subform", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> createSubForm(@PathVariable Long appletId, @RequestBody AppletFormModel model) {
        // POST creates the sub-form. The PUT, DELETE and GET handlers below then address it by
        // subFormId under the same applet.
        return buildResponse(appletWebService.createAppletSubForm(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/subform/{subFormId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> updateSubForm(@PathVariable Long appletId, @PathVariable Long subFormId, @RequestBody AppletFormModel model) {
        return buildResponse(appletWebService.updateAppletSubForm(appletId, subFormId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/subform/{subFormId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response updateSubForm(@PathVariable Long appletId, @PathVariable Long subFormId) {
        // Handles DELETE on the same path as the PUT above, and Spring tells them apart by HTTP
        // method; the shared Java name updateSubForm is only an overload with fewer parameters.
        appletWebService.deleteAppletSubForm(appletId, subFormId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/subform/{subFormId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> getForm(@PathVariable Long appletId, @PathVariable Long subFormId) {
        return buildResponse(appletWebService.getAppletSubForm(appletId, subFormId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/process", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletProcessModel> saveProcessConfig(@PathVariable Long appletId, @RequestBody AppletProcessModel model) {
        return buildResponse(appletWebService.saveAppletProcess(appletId, model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/process", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletProcessModel> getProcessConfig(@PathVariable Long appletId) {
        return buildResponse(appletWebService.getAppletProcess(appletId));
    }

    @RequestMapping(value = "/works/applets/icons", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<String>> getIcons() {
        // Per the servlet API, getRealPath returns null when the container cannot map the
        // web-relative directory to a filesystem path, for example when serving from an unexpanded
        // archive. Whatever it returns is passed to the service as is.
        String path = appContext.getServletContext().getRealPath("/resources/images/applet");
        return buildResponse(appletWebService.getAppletDefaultIcons(path));
    }

    @RequestMapping(value = "/works/applets/{appletId}/status/{statusId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletStatusModel> getAppletStatus(@PathVariable Long appletId, @PathVariable Long statusId) {
        return buildResponse(appletWebService.getAppletStatus(appletId, statusId));
    }

    @RequestMapping(value = "/works/applets/search", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletBaseModel>> searchApplets(@RequestParam(defaultValue = "0") int page,
                                                                @RequestParam(defaultValue = "20", value = "offset") int size,
                                                                @RequestParam(required = false, defaultValue = "name", value = "property") String sort,
                                                                @RequestParam(required = false, defaultValue = "asc") String direction,
                                                                @RequestParam(value = "keyword", required = false) String keyword) {
        // Paging and sorting arrive as raw values and go to the service unconverted. The page size
        // binds from the parameter named offset and the sort field from property. With nothing
        // given, the call is searchApplets(0, 20, "name", "asc", null).
        return buildResponse(appletWebService.searchApplets(page, size, sort, direction, keyword));
    }

    @RequestMapping(value = "/works/applets/{appletId}/settings/share", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppleltShareSettingModel> saveShareAndBaseFilterConfig(@PathVariable Long appletId, @RequestBody AppleltShareSettingModel model) {
        return buildResponse(appletWebService.saveShareAndBaseFilterConfig(appletId, model));
    }

    /**
     * 내보내기 가능한 applet 리스트 (페이지 단위)
     */
    @RequestMapping(value = "/works/applets/export", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AppletBaseModel>> getAppletExportableList(@RequestParam(defaultValue = "0") int page,
                                                                               @RequestParam(defaultValue = "20", value = "offset") int size,
                                                                               @RequestParam(required = false, defaultValue = "createdAt", value = "property") String sort,
                                                                               @RequestParam(required = false, defaultValue = "desc") String direction){
        // Unlike searchApplets, the raw values are turned into a Spring PageRequest here, and
        // PageUtil.createPage takes direction before sort. With no parameters this becomes
        // createPage(0, 20, "desc", "createdAt").
        PageRequest pageRequest = PageUtil.createPage(page, size, direction, sort);
        return buildResponse(appletWebService.getAppletExportableList(pageRequest));
    }

    /**
     * 요청한 사용자가 접근할 수 있는 서브폼 리스트 반환
     * @param appletId Applet 고유번호
     * @return 요청한 사용자가 접근할 수 있는 서브폼 리스트
     */
    @RequestMapping(value = "/works/applets/{appletId}/accessible/form/list", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletFormModel>> getAccessibleForms(@PathVariable Long appletId) {
        return buildResponse(appletWebService.getAccessibleAppletForms(appletId));
    }

    /**
     * 메인폼 기준으로 접근 가능한 applet 리스트
     *
     * @param onlyWritable 필터링 조건, 작성권한이 있는 것만 필터링
     */
    @RequestMapping(value = "/works/applets/accessible", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getAccessibleMainFormApplets(@RequestParam(required = false, defaultValue = "false", value = "onlyWritable") boolean onlyWritable) {
        List<SimpleAppletModel> applets;
        if (onlyWritable) {
            applets = appletWebService.getWritableApplets(true);
        } else {
            applets = appletWebService.getAccessibleApplets(true);
        }
        return buildResponse(applets);
    }

    /**
     * applet 서브폼 정보 반환
     *
     * @param appletId applet 고유번호
     * @param subFormId form 고유번호
     * @return applet 서브폼 정보
     */
    @RequestMapping(value = "/works/applets/{appletId}/form/{subFormId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFormModel> getAccessibleForm(@PathVariable Long appletId, @PathVariable Long subFormId) {
        // The path /form/{subFormId} is distinct from /subform/{subFormId} above: this one calls
        // getAccessibleForm, while that one calls getAppletSubForm.
        return buildResponse(appletWebService.getAccessibleForm(appletId, subFormId));
    }

    /**
     * applet 메인폼에 접근 가능한지 판단
     *
     * @param appletId applet 고유번호
     * @return 메인폼에 접근 가능한 경우 true, 아닌경우 false
     */
    @RequestMapping(value = "/works/applets/{appletId}/accessible/mainform", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> accessibleMainForm(@PathVariable Long appletId){
        return buildResponse(appletWebService.isAccessibleMainForm(appletId));
    }


    /**
     * 사용자가 접근할 수 있는 Applet 목록을 검색어로 조회한다.
     * @param orderBy applet 정렬기준
     * @param keyword 검색어
     * @return 사용자가 접근할 수 있는 applet 목록
     */
    @RequestMapping(value = "/works/applets/accessible/search", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletModel>> getAccessibleAppletsSearch(@RequestParam(required = false, defaultValue = "name") String orderBy,
                                                                               @RequestParam(required = false) String keyword) {
        // Calls the two-argument overload of getAccessibleApplets with keyword first and orderBy
        // second; keyword stays null when absent and orderBy defaults to "name".
        List<SimpleAppletModel> applets = appletWebService.getAccessibleApplets(keyword, orderBy);
        return buildResponse(applets);
    }
}
