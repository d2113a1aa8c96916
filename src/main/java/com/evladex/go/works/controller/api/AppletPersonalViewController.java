/*
 * Exposes REST endpoints under /works/applets/{appletId}/listview/my for a user's personal list
 * views of an applet: listing, creating, updating and deleting views, plus reordering and showing
 * or hiding their columns. Each handler copies the ids from the URL path into the request model
 * and hands it to AppletPersonalViewWebService. Calls that return data are wrapped with
 * buildResponse; calls that only change state answer with buildOkResponse.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletListColumnOrderModel;
import com.evladex.go.works.domain.model.AppletListColumnVisibleModel;
import com.evladex.go.works.domain.model.AppletPersonalViewModel;
import com.evladex.go.works.service.AppletPersonalViewWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletPersonalViewController extends ApiBaseController {

    /**
     * Single service that every endpoint delegates to; the controller keeps no state of its own.
     */
    @Autowired
    private AppletPersonalViewWebService service;

    /**
     * Returns the caller's personal views for the applet, wrapping the service's list as-is.
     */
    @RequestMapping(value = "/works/applets/{appletId}/listview/my", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletPersonalViewModel>> getListView(@PathVariable Long appletId) {
        return buildResponse(service.getList(appletId));
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/my", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AppletPersonalViewModel> addView(@PathVariable Long appletId, @RequestBody AppletPersonalViewModel personalViewModel) {
        // The applet id comes from the path and overwrites any appletId sent in the body, so the
        // URL decides which applet the new view belongs to.
        personalViewModel.setAppletId(appletId);
        return buildResponse(service.addView(personalViewModel));
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/my/{personalViewId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AppletPersonalViewModel> updateView(@PathVariable Long appletId, @PathVariable Long personalViewId, @RequestBody AppletPersonalViewModel personalViewModel) {
        // Both path ids replace the body's values: PUT /works/applets/7/listview/my/3 with a body
        // carrying id 9 reaches the service with id 3 and appletId 7.
        personalViewModel.setId(personalViewId);
        personalViewModel.setAppletId(appletId);
        return buildResponse(service.updateView(personalViewModel));
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/my/{personalViewId}/columns/order", method = RequestMethod.PUT)
    @ResponseBody
    public Response orderColumns(@PathVariable Long appletId, @PathVariable Long personalViewId, @RequestBody AppletListColumnOrderModel model) {
        // The same overwrite applies to the column-order model, so the view and applet ids in the
        // body are ignored in favour of the URL.
        model.setViewId(personalViewId);
        model.setAppletId(appletId);
        service.orderColumns(model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/my/{personalViewId}/columns/visible", method = RequestMethod.PUT)
    @ResponseBody
    public Response visibleColumns(@PathVariable Long appletId, @PathVariable Long personalViewId, @RequestBody AppletListColumnVisibleModel model) {
        model.setViewId(personalViewId);
        model.setAppletId(appletId);
        // Only a success marker is returned; the client does not get the updated view back and
        // must reload it to see the change.
        service.visibleColumns(model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/works/applets/{appletId}/listview/my/{personalViewId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteView(@PathVariable Long personalViewId) {
        // Only the view id is handed to the service.
        service.deleteView(personalViewId);
        return buildOkResponse();
    }

}
