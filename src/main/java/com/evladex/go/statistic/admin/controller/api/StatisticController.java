/*
 * Admin API for statistics under /statistic: a POST has StatisticService compute and store the
 * statistic data, a GET returns stored statistics, optionally for one target date, and
 * /statistic/users returns user-count statistics. The first two answer through the ApiController
 * response wrappers, while the users endpoint returns the bare list as the body.
 */
package com.evladex.go.statistic.admin.controller.api;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.statistic.domain.model.StatisticModel;
import com.evladex.go.statistic.service.StatisticService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 통계 자료를 관리하기 위한 controller
 * 
 */
@Controller
public class StatisticController extends ApiController {

    /**
     * Package-private field injected by Spring; every handler here delegates to it.
     */
    @Autowired
    StatisticService statisticService;

    /**
     * 통계 자료를 statistic에 저장한다.
     * 
     * @return Response
     */
    @RequestMapping(value = "/statistic", method = RequestMethod.POST)
    @ResponseBody
    public Response saveStatisticData() {
        // On success the caller gets a plain OK with no data; a NotFoundException from the service
        // is rethrown as a new NotFoundException wrapping the original.
        try {
            statisticService.saveStatistic();
            return buildOkResponse();
        } catch (NotFoundException e) {
            throw new NotFoundException(e);
        }
    }

    /**
     * 통계 자료를 조회한다.
     * 
     * @return ResponseWrapper<List <StatisticModel>>
     */
    @RequestMapping(value = "/statistic", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<StatisticModel>> searchStatisticData(@RequestParam(value = "targetdate", required = false) String targetDate) {
        // targetdate is optional and reaches the service as null when the query parameter is
        // absent; it is passed on as a raw string, and no format check happens here.
        return buildResponse(statisticService.viewStatistic(targetDate));
    }

    /**
     * User 수 통계자료를 조회한다.
     * 
     * @return List <StatisticModel>
     */
    @RequestMapping(value = "/statistic/users", method = RequestMethod.GET)
    @ResponseBody
    public List<StatisticModel> searchStatisticDataTotalUsers() {
        // Unlike the other handlers, this returns the list unwrapped, so the JSON body is a plain
        // array.
        return statisticService.viewStatisticTotalUsers();
    }
}
