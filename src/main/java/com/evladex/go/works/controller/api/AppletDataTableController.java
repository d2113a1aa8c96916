/*
 * Serves one aggregated table for an applet. getTable gathers the query, grouping, aggregation and
 * sorting parameters into an AppletDataTableQueryModel and hands it, along with the separate
 * subQuery string, to AppletDocDataTableWebService. The result is wrapped with buildResponse.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.component.solr.FacetOptions;
import com.evladex.go.works.domain.model.AppletDataTableQueryModel;
import com.evladex.go.works.domain.model.AppletTableDataViewModel;
import com.evladex.go.works.service.AppletDocDataTableWebService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Slf4j
@RequiredArgsConstructor
public class AppletDataTableController extends ApiBaseController {

    private final AppletDocDataTableWebService appletDocDataTableWebService;

    /**
     * calculateCid is the only required parameter, so Spring rejects a request without it before
     * the method runs. Enum parameters bind from their constant names. Absent ones fall back to
     * COUNT aggregation, ASC direction and 5 rows, while rangeOption stays null.
     */
    @RequestMapping(value = "/works/applet/{appletId}/table", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AppletTableDataViewModel> getTable(@PathVariable Long appletId,
                                                              @RequestParam(required = false, value = "q") String wq,
                                                              @RequestParam(required = false) String standardCid,
                                                              @RequestParam(required = false) FacetOptions.RangeOption rangeOption,
                                                              @RequestParam(required = false, defaultValue = "COUNT") FacetOptions.AggregationMethod aggMethod,
                                                              @RequestParam String calculateCid,
                                                              @RequestParam(required = false, defaultValue = "5") int rowCount,
                                                              @RequestParam(required = false, defaultValue = "ASC") FacetOptions.SortDirection direction,
                                                              @RequestParam(required = false) String subQuery) {

        // The q parameter feeds the wq field. subQuery is not part of the model and travels as a
        // separate argument.
        AppletDataTableQueryModel queryModel = AppletDataTableQueryModel.builder()
                .wq(wq)
                .standardCid(standardCid)
                .calculateCid(calculateCid)
                .rangeOption(rangeOption)
                .aggMethod(aggMethod)
                .direction(direction)
                .rowCount(rowCount)
                .build();

        return buildResponse(appletDocDataTableWebService.getAppletDataModel(appletId, queryModel, subQuery));
    }
}
