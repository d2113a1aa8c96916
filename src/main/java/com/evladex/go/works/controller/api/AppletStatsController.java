/*
 * Provides chart statistics for an applet's documents: grouped or sub-grouped aggregations, and a
 * single-component summary. Both endpoints take an optional query string "q" and a required
 * aggCid. They forward everything, together with the session user id, to AppletDocStatWebService
 * and wrap its result.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.component.solr.FacetOptions;
import com.evladex.go.works.domain.model.AppletChartDataModel;
import com.evladex.go.works.domain.model.AppletComponentStatModel;
import com.evladex.go.works.service.AppletDocStatWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AppletStatsController extends ApiBaseController {

    @Autowired
    private AppletDocStatWebService statService;

    /**
     * With only aggCid given, the request defaults to COUNT aggregation, at most 100 entries,
     * sorted by INDEX in ASC order, with no grouping and no range options.
     */
    @RequestMapping(value = "/works/applets/{appletId}/stats", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AppletChartDataModel>> getStats(@PathVariable Long appletId
            , @RequestParam(required = false, value = "q") String wq
            , @RequestParam(required = false) String groupByCid
            , @RequestParam(required = false) String subGroupByCid
            , @RequestParam(required = false) FacetOptions.RangeOption rangeOption
            , @RequestParam(required = false) FacetOptions.RangeOption subRangeOption
            , @RequestParam(required = false, defaultValue = "COUNT") FacetOptions.AggregationMethod aggMethod
            , @RequestParam String aggCid
            , @RequestParam(required = false, defaultValue = "100") Integer limit
            , @RequestParam(required = false, defaultValue = "INDEX") FacetOptions.SortCriteria sort
            , @RequestParam(required = false, defaultValue = "ASC") FacetOptions.SortDirection direction) {
        // The session user id is appended as the last argument, so results are computed for the
        // caller and not only for the applet.
        List<AppletChartDataModel> list = statService.stats(appletId, wq, groupByCid, subGroupByCid, rangeOption, subRangeOption, aggMethod, aggCid, limit, sort, direction, getSessionUserId());
        return buildResponse(list);
    }

    @RequestMapping(value = "/works/applets/{appletId}/component/stats", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletComponentStatModel> getComponentStats(@PathVariable Long appletId
            , @RequestParam(required = false, value = "q") String wq
            , @RequestParam String aggCid) {
        // Only the query and the aggregated component id are forwarded here; grouping, sorting and
        // limit do not apply to the component summary.
        AppletComponentStatModel model = statService.componentStats(appletId, wq, aggCid, getSessionUserId());
        return buildResponse(model);
    }
}
