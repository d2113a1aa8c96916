/*
 * Serves create, read, update, delete, listing and reordering of applet filters under two parallel
 * route families. /filters/mine maps to the service's user-filter methods, /filters/base maps to
 * its applet-filter methods, and /filters/others pages through further filters. Each handler
 * copies path ids into the body model before it delegates to AppletFilterWebService. It then wraps
 * the result with buildResponse, or answers deletes and reorders with buildOkResponse. The
 * controller keeps no state of its own beyond the injected service.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletFilterModel;
import com.evladex.go.works.domain.model.SimpleAppletFilterModel;
import com.evladex.go.works.service.AppletFilterWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletFilterController extends ApiBaseController {

    @Autowired
    private AppletFilterWebService filterWebService;

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> addUserFilter(@PathVariable Long appletId, @RequestBody AppletFilterModel model) {
        // Setting appletId from the path stops the body from attaching the new filter to a
        // different applet. Any appletId the body carried is discarded.
        model.setAppletId(appletId);
        return buildResponse(filterWebService.addUserFilter(model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> addAppletFilter(@PathVariable Long appletId, @RequestBody AppletFilterModel model) {
        model.setAppletId(appletId);
        return buildResponse(filterWebService.addAppletFilter(model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine/{filterId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> updateUserFilter(@PathVariable Long appletId, @PathVariable Long filterId,
                                                               @RequestBody AppletFilterModel model) {
        model.setAppletId(appletId);
        // Both ids come from the URL, so the body only supplies the editable fields. An id in the
        // body is replaced, not checked against filterId.
        model.setId(filterId);
        return buildResponse(filterWebService.updateUserFilter(model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base/{filterId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> updateAppletFilter(@PathVariable Long appletId, @PathVariable Long filterId,
                                                                 @RequestBody AppletFilterModel model) {
        model.setAppletId(appletId);
        model.setId(filterId);
        return buildResponse(filterWebService.updateAppletFilter(model));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine/{filterId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> getUserFilter(@PathVariable Long appletId, @PathVariable Long filterId) {
        // This method and getAppletFilter call the same getFilter(appletId, filterId), so the mine
        // or base segment does not change which service method does the lookup.
        return buildResponse(filterWebService.getFilter(appletId, filterId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base/{filterId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletFilterModel> getAppletFilter(@PathVariable Long appletId, @PathVariable Long filterId) {
        return buildResponse(filterWebService.getFilter(appletId, filterId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine/{filterId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteUserFilter(@PathVariable Long appletId, @PathVariable Long filterId) {
        // No body is returned on success. buildOkResponse is reached only when deleteUserFilter
        // returns normally, so any failure surfaces as an exception from the service.
        filterWebService.deleteUserFilter(appletId, filterId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base/{filterId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAppletFilter(@PathVariable Long appletId, @PathVariable Long filterId) {
        filterWebService.deleteAppletFilter(appletId, filterId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletFilterModel>> getUserFilters(@PathVariable Long appletId) {

        // Returns the whole list from the service without paging, unlike getOtherFilters.
        return buildResponse(filterWebService.getUserFilters(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SimpleAppletFilterModel>> getAppletFilters(@PathVariable Long appletId) {
        return buildResponse(filterWebService.getAppletFilters(appletId));
    }

    /**
     * The query names differ from the Java names: the page size arrives as offset and the sort
     * field as property. With no query string the call becomes getOtherFilters(appletId, 0, 10,
     * "name", "ASC", null). keyword has no default, so it stays null when omitted.
     */
    @RequestMapping(value = "/works/applets/{appletId}/filters/others", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<SimpleAppletFilterModel>> getOtherFilters(@PathVariable Long appletId,
                                                                                   @RequestParam(required = false, defaultValue = "0") int page,
                                                                                   @RequestParam(required = false, value = "offset", defaultValue = "10") int size,
                                                                                   @RequestParam(required = false, value = "property", defaultValue = "name") String sort,
                                                                                   @RequestParam(required = false, defaultValue = "ASC") String direction,
                                                                                   @RequestParam(required = false) String keyword) {
        PageModel<SimpleAppletFilterModel> filters = filterWebService.getOtherFilters(appletId, page, size, sort, direction, keyword);
        return buildResponse(filters);
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/mine", method = RequestMethod.PUT)
    @ResponseBody
    public Response reorderUserFilters(@PathVariable Long appletId, @RequestBody IdListRequest requestIds) {
        // The ids list from the body is forwarded exactly as the client sent it. A PUT on the
        // collection path is a reorder, while a POST on the same path adds a filter.
        filterWebService.reorderUserFilters(appletId, requestIds.getIds());
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/filters/base", method = RequestMethod.PUT)
    @ResponseBody
    public Response reorderAppletFilters(@PathVariable Long appletId, @RequestBody IdListRequest requestIds) {
        // Same contract as reorderUserFilters, but routed to reorderAppletFilters for the base
        // filter list.
        filterWebService.reorderAppletFilters(appletId, requestIds.getIds());
        return buildOkResponse();
    }
}
