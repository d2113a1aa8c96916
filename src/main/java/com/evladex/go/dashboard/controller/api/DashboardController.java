package com.evladex.go.dashboard.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.dashboard.domain.Dashboard;
import com.evladex.go.dashboard.domain.model.DashboardModel;
import com.evladex.go.dashboard.exception.DashboardAuthorizationException;
import com.evladex.go.dashboard.exception.NotFoundDashboardException;
import com.evladex.go.dashboard.service.DashboardWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DashboardController extends ApiController {

    @Autowired
    private DashboardWebService dashboardWebService;

    /**
     * Get list of dashboard.
     * param : (none)
     * return : list of dashboard
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard", method = RequestMethod.GET)
    public ResponseWrapper<List<DashboardModel>> list() {
        List<DashboardModel> list = dashboardWebService.getList(getSessionUserId());
        return buildResponse(list);
    }

    /**
     * Create new dashboard.
     * param : (title, type)
     * - If the title is empty or the type is not USER, BadRequestException occurs.
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard", method = RequestMethod.POST)
    public ResponseWrapper<DashboardModel> create(@RequestBody DashboardModel model) {
        if (!validate(model)) {
            throw new BadRequestException();
        }

        DashboardModel updated = dashboardWebService.create(getSessionUserId(), model);
        return buildResponse(updated);
    }

    /**
     * Update a dashboard.
     * param : (id, title, type)
     * - If the dashboard does not exist, NotFoundException occurs.
     * - If you don't have authority for update dashboard, UnauthorizedException occurs
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard/{id}", method = RequestMethod.PUT)
    public ResponseWrapper<DashboardModel> update(@PathVariable("id") Long dashboardId, @RequestBody DashboardModel model) {
        DashboardModel updated;

        try {
            updated = dashboardWebService.update(getSessionUserId(), dashboardId, model);
        } catch (NotFoundDashboardException e) {
            throw new NotFoundException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }

        return buildResponse(updated);
    }

    /**
     * Delete a dashboard.
     * param : (id)
     * - If the dashboard does not exist, NotFoundException occurs.
     * - If you don't have authority for delete dashboard, UnauthorizedException occurs
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard/{id}", method = RequestMethod.DELETE)
    public Response update(@PathVariable("id") Long dashboardId) {
        try {
            dashboardWebService.delete(getSessionUserId(), dashboardId);
        } catch (NotFoundDashboardException e) {
            throw new NotFoundException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }

        return buildOkResponse();
    }

    private boolean validate(DashboardModel model) {
        if (StringUtil.isEmpty(model.getTitle())) {
            return false;
        }
        if (!StringUtil.equals(Dashboard.OwnerType.USER.name(), model.getType())) {
            return false;
        }
        return true;
    }
}
