package com.evladex.go.dashboard.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.dashboard.domain.model.BoxNumbersModel;
import com.evladex.go.dashboard.domain.model.GadgetModel;
import com.evladex.go.dashboard.exception.DashboardAuthorizationException;
import com.evladex.go.dashboard.exception.InvalidDataException;
import com.evladex.go.dashboard.exception.NotFoundDashboardException;
import com.evladex.go.dashboard.exception.NotFoundGadgetException;
import com.evladex.go.dashboard.exception.NotFoundGadgetSpecException;
import com.evladex.go.dashboard.service.GadgetWebService;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GadgetController extends ApiController {

    @Autowired
    GadgetWebService gadgetWebService;

    /**
     * Get list of aggregated Gadgets for dashboardId.
     * param : dashboardId
     * return : aggregated Gadgets
     * - If dash board disable or not exist, NotFoundException occurs.
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard/{dashboardId}/gadget", method = RequestMethod.GET)
    public ResponseWrapper<List<GadgetModel>> list(@PathVariable Long dashboardId) {
        try {
            return buildResponse(gadgetWebService.getAccessibleList(getSessionUserId(), dashboardId));
        } catch (NotFoundDashboardException e) {
            throw new NotFoundException(e);
        }
    }

    /**
     * Get Gadget info.
     * param : gadgetId
     * return : Gadget info
     * - If the gadget does not exist, NotFoundException occurs.
     */
    @ResponseBody
    @RequestMapping(value = "/gadget/{gadgetId}", method = RequestMethod.GET)
    public ResponseWrapper<GadgetModel> show(@PathVariable Long gadgetId) {
        try {
            return buildResponse(gadgetWebService.get(getSessionUserId(), gadgetId));
        } catch (NotFoundGadgetException e) {
            throw new NotFoundException(e);
        }
    }

    /**
     * Add new gadget.
     * param : (dashboardId, specId, boxNumber, boxOrder, options{name=value})
     * - If dash board does not exist, BadRequestException occurs.
     * - If you don't have an authority for add gadget, UnauthorizedException occurs.
     * - If you have a specId which not exist, BadRequestException occurs.
     * return : created gadget info
     */
    @ResponseBody
    @RequestMapping(value = "/gadget", method = RequestMethod.POST)
    public ResponseWrapper<GadgetModel> create(@RequestBody GadgetModel model) {
        try {
            return buildResponse(gadgetWebService.create(getSessionUserId(), model));
        } catch (NotFoundGadgetSpecException e) {
            throw new BadRequestException(e);
        } catch (InvalidArgumentException e) {
            throw new BadRequestException(e);
        } catch (NotFoundDashboardException e) {
            throw new BadRequestException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }

    /**
     * Update gadget.
     * param : (dashboardId, specId, gadgetId, boxNumber, boxOrder, options{name=value})
     * - If the gadget does not exist, NotFoundException occurs.
     * - If you don't have an authority for update gadget, UnauthorizedException occurs
     * - If you have a bad request, InvalidDataException occurs (BadRequestException)
     * return : updated gadget info
     */
    @ResponseBody
    @RequestMapping(value = "/gadget/{gadgetId}", method = RequestMethod.PUT)
    public ResponseWrapper<GadgetModel> update(@RequestBody GadgetModel model, @PathVariable Long gadgetId) {
        try {
            return buildResponse(gadgetWebService.update(getSessionUserId(), gadgetId, model));
        } catch (NotFoundGadgetException e) {
            throw new NotFoundException(e);
        } catch (InvalidDataException e) {
            throw new BadRequestException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }

    /**
     * body에 채워진 필드의 값들로 가젯을 이동한다. 대상 가젯은 body의 id로 정해진다.
     */
    @ResponseBody
    @RequestMapping(value = "/gadget/{gadgetId}/move", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<GadgetModel> move(@RequestBody GadgetModel model, @PathVariable Long gadgetId) {
        try {
            return buildResponse(gadgetWebService.move(getSessionUserId(), model.getId(), model));
        } catch (NotFoundGadgetException e) {
            throw new NotFoundException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidArgumentException e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * Delete gadget.
     * param : gadgetId
     * return : none
     * - If the gadget does not exist, NotFoundException occurs.
     * - If you don't have an authority for delete gadget, UnauthorizedException occurs
     */
    @ResponseBody
    @RequestMapping(value = "/gadget/{gadgetId}", method = RequestMethod.DELETE)
    public Response delete(@PathVariable Long gadgetId) {
        try {
            gadgetWebService.delete(getSessionUserId(), gadgetId);
            return buildOkResponse();
        } catch (NotFoundGadgetException e) {
            throw new NotFoundException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }

    /**
     * Delete gadgets in gadget boxes.
     * param : dashboardId, box numbers
     * return : none
     * - If the gadget does not exist, NotFoundException occurs.
     * - If you don't have an authority for delete gadget, UnauthorizedException occurs
     */
    @ResponseBody
    @RequestMapping(value = "/dashboard/{dashboardId}/gadget/box", method = RequestMethod.DELETE)
    public Response deleteInBox(@PathVariable Long dashboardId, @RequestBody BoxNumbersModel boxNumModel) {
        try {
            HashSet<Integer> boxNumberSet = Sets.newHashSet(boxNumModel.getBoxNumbers());
            gadgetWebService.deleteInGadgetBoxes(getSessionUserId(), dashboardId, boxNumberSet);
            return buildOkResponse();
        } catch (NotFoundGadgetException e) {
            throw new NotFoundException(e);
        } catch (DashboardAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }
}
