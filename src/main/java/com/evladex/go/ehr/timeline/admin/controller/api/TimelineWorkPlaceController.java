/*
 * Exposes REST endpoints that manage workplaces and, for each workplace, the IP addresses, GPS
 * locations and beacons from which access is allowed. Each handler only unpacks request data,
 * hands it to one of four web services and wraps the result with the ApiController helpers
 * buildResponse or buildOkResponse. Writes pass the acting user's id from GoClientInfo. Workplace
 * create, list and update also pass the session company id, while workplace deletes and all IP,
 * GPS and beacon calls do not. The two duplicate checks turn a positive answer into a
 * BadRequestException rather than returning a boolean body.
 */
package com.evladex.go.ehr.timeline.admin.controller.api;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowBeaconModel;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowGpsModel;
import com.evladex.go.ehr.timeline.model.TimelineAccessAllowIpModel;
import com.evladex.go.ehr.timeline.model.TimelineWorkPlaceModel;
import com.evladex.go.ehr.timeline.service.config.TimelineAccessAllowBeaconWebService;
import com.evladex.go.ehr.timeline.service.config.TimelineAccessAllowGpsWebService;
import com.evladex.go.ehr.timeline.service.config.TimelineAccessAllowIpWebService;
import com.evladex.go.ehr.timeline.service.config.TimelineWorkPlaceWebService;

import java.net.UnknownHostException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <pre>
 * 근무지 및 접근 허용 IP, GPS, 비콘 설정을 처리하는 컨트롤러
 * </pre>
 */
@RestController
@RequiredArgsConstructor
public class TimelineWorkPlaceController extends ApiController {

    @NonNull
    private final TimelineAccessAllowIpWebService timelineAccessAllowIpWebService;
    @NonNull
    private final TimelineAccessAllowGpsWebService timelineAccessAllowGpsWebService;
    @NonNull
    private final TimelineAccessAllowBeaconWebService timelineAccessAllowBeaconWebService;
    private final TimelineWorkPlaceWebService timelineWorkPlaceWebService;

    /**
     * Creates a workplace under the session company; the response carries the model returned by
     * the service, not the request body.
     */
    @PostMapping("/timeline/workplace")
    public ResponseWrapper<TimelineWorkPlaceModel> addTimelineWorkPlace(GoClientInfo goClientInfo, @RequestBody TimelineWorkPlaceModel workPlaceModel) {

        TimelineWorkPlaceModel saveWorkPlaceModel = timelineWorkPlaceWebService.addWorkPlace(goClientInfo.getUserId(), getSessionCompanyId(), workPlaceModel);

        return buildResponse(saveWorkPlaceModel);
    }

    /**
     * Lists the workplaces the service returns for the session company, with no paging applied
     * here.
     */
    @GetMapping("/timeline/workplaces")
    public ResponseWrapper<List<TimelineWorkPlaceModel>> getList() {

        return buildResponse(timelineWorkPlaceWebService.getList(getSessionCompanyId()));
    }

    /**
     * The URL id and the body are passed to the service as separate arguments, together with the
     * acting user and the session company id.
     */
    @PutMapping("/timeline/workplace/{id}")
    public ResponseWrapper<TimelineWorkPlaceModel> updateTimelineWorkPlace(GoClientInfo goClientInfo, @PathVariable Long id, @RequestBody TimelineWorkPlaceModel workPlaceModel) {

        TimelineWorkPlaceModel updateWorkPlaceModel = timelineWorkPlaceWebService.updateWorkPlace(goClientInfo.getUserId(), getSessionCompanyId(), id, workPlaceModel);

        return buildResponse(updateWorkPlaceModel);
    }

    /**
     * Single delete by path id; only the user id and workplace id reach the service, and no
     * company id is passed from here.
     */
    @DeleteMapping("/timeline/workplace/{id}")
    public Response deleteTimelineWorkPlace(GoClientInfo goClientInfo, @PathVariable Long id) {

        timelineWorkPlaceWebService.deleteWorkPlace(goClientInfo.getUserId(), id);

        return buildOkResponse();
    }

    /**
     * Bulk delete reads the ids from a JSON body on a DELETE request, so clients must send one;
     * the reply carries no data, only the OK status.
     */
    @DeleteMapping("/timeline/workplaces")
    public Response deleteTimelineWorkPlaces(GoClientInfo goClientInfo, @RequestBody IdsModel idsModel) {

        timelineWorkPlaceWebService.deleteWorkPlaces(goClientInfo.getUserId(), idsModel);

        return buildOkResponse();

    }

    /* ##################################################
     *
     *                  접근 허용 IP
     *
     * ################################################## */

    @GetMapping("/timeline/ip/list")
    public ResponseWrapper<PageModel<TimelineAccessAllowIpModel>> getTimelineAccessAllowIps(@RequestParam Long workPlaceId,
                                                                                            @PageParamDefault(direction = "desc", property = "id", offset = 3, page = 0) PageParamModel pageParamModel) {

        // PageParamDefault declares page 0, offset 3 and a descending sort on id as the defaults
        // for this list, against offset 20 for the GPS and beacon lists.
        PageModel<TimelineAccessAllowIpModel> response = timelineAccessAllowIpWebService.getTimelineAccessAllowIps(workPlaceId, pageParamModel);

        return buildResponse(response);
    }

    @GetMapping("/timeline/ip/{id}")
    public ResponseWrapper<TimelineAccessAllowIpModel> getTimelineAccessAllowIp(@PathVariable Long id) {

        // The lookup takes the entry id alone; no workplace or company id is passed along with it.
        TimelineAccessAllowIpModel response = timelineAccessAllowIpWebService.getTimelineAccessAllowIp(id);

        return buildResponse(response);
    }

    /**
     * Query parameter names are lowercase here (excludeip, workplaceid), unlike workPlaceId on the
     * list endpoint; excludeip is optional and binds to null when absent.
     */
    @GetMapping("/timeline/ip/check")
    public Response isDuplicatedIp(@RequestParam(value = "excludeip", required = false) String excludeIp,
                                   @RequestParam("workplaceid") Long workPlaceId,
                                   @RequestParam String ip) throws UnknownHostException {

        // The service's boolean decides the outcome: true throws, false falls through to an OK
        // response. An UnknownHostException raised by the service is not caught and leaves the
        // handler unchanged.
        if (timelineAccessAllowIpWebService.isDuplicatedIp(workPlaceId, excludeIp, ip)) {
            throw new BadRequestException();
        }

        return buildOkResponse();
    }

    @PostMapping("/timeline/ip")
    public ResponseWrapper<TimelineAccessAllowIpModel> saveTimelineAccessAllowIp(GoClientInfo goClientInfo, @RequestBody TimelineAccessAllowIpModel timelineAccessAllowIpModel) {

        // This create carries no @Validated, so bean validation on the model is not triggered
        // here, unlike the GPS and beacon create and update handlers.
        TimelineAccessAllowIpModel result = timelineAccessAllowIpWebService.createTimelineAccessAllowIp(goClientInfo.getUserId(), timelineAccessAllowIpModel);

        return buildResponse(result);
    }

    @PutMapping("/timeline/ip/{id}")
    public ResponseWrapper<TimelineAccessAllowIpModel> updateTimelineAccessAllowIp(GoClientInfo goClientInfo, @PathVariable Long id,
                                                                                   @RequestBody TimelineAccessAllowIpModel timelineAccessAllowIpModel) {

        // The URL id and the body go to the service as separate arguments, along with the acting
        // user.
        TimelineAccessAllowIpModel result = timelineAccessAllowIpWebService.updateTimelineAccessAllowIp(goClientInfo.getUserId(), id, timelineAccessAllowIpModel);

        return buildResponse(result);
    }

    /**
     * IP bulk delete uses the /delete suffix, while GPS and beacon bulk deletes map DELETE onto
     * the bare collection path; all three take the ids in a JSON body.
     */
    @DeleteMapping("/timeline/ip/delete")
    public Response deleteTimelineAccessAllowIps(GoClientInfo goClientInfo, @RequestBody IdsModel idsModel) {
        timelineAccessAllowIpWebService.deleteTimelineAccessAllowIps(goClientInfo.getUserId(), idsModel);

        return buildOkResponse();
    }

    /* ##################################################
     *
     *                  접근 허용 GPS
     *
     * ################################################## */

    @GetMapping("/timeline/gps/list")
    public ResponseWrapper<PageModel<TimelineAccessAllowGpsModel>> getTimelineAccessAllowGpsList(@RequestParam Long workPlaceId,
                                                                                                @PageParamDefault(direction = "desc", property = "id", offset = 20, page = 0) PageParamModel pageParamModel) {

        // Defaults for this list are page 0, offset 20 and a descending sort on id.
        PageModel<TimelineAccessAllowGpsModel> response = timelineAccessAllowGpsWebService.getTimelineAccessAllowGpsList(workPlaceId, pageParamModel);

        return buildResponse(response);
    }

    @PostMapping("/timeline/gps")
    public ResponseWrapper<TimelineAccessAllowGpsModel> saveTimelineAccessAllowGps(GoClientInfo goClientInfo,
                                                                                   @RequestBody @Validated TimelineAccessAllowGpsModel timelineAccessAllowGpsModel) {
        TimelineAccessAllowGpsModel result = timelineAccessAllowGpsWebService.createTimelineAccessAllowGps(goClientInfo.getUserId(), timelineAccessAllowGpsModel);

        return buildResponse(result);
    }

    @GetMapping("/timeline/gps/{id}")
    public ResponseWrapper<TimelineAccessAllowGpsModel> getTimelineAccessAllowGps(@PathVariable Long id) {

        // As with IP entries, the lookup rests on the entry id alone.
        TimelineAccessAllowGpsModel result = timelineAccessAllowGpsWebService.getTimelineAccessAllowGps(id);

        return buildResponse(result);
    }

    @PutMapping("/timeline/gps/{id}")
    public ResponseWrapper<TimelineAccessAllowGpsModel> updateTimelineAccessAllowGps(GoClientInfo goClientInfo, @PathVariable Long id,
                                                                                     @RequestBody @Validated TimelineAccessAllowGpsModel timelineAccessAllowGpsModel) {

        // Validated like create; the URL id is passed to the service separately from the body.
        TimelineAccessAllowGpsModel result = timelineAccessAllowGpsWebService.updateTimelineAccessAllowGps(goClientInfo.getUserId(), id, timelineAccessAllowGpsModel);

        return buildResponse(result);
    }

    @DeleteMapping("/timeline/gps")
    public Response deleteTimelineAccessAllowGpsList(GoClientInfo goClientInfo, @RequestBody IdsModel idsModel) {
        // The ids come from the JSON body; only the OK status is returned.
        timelineAccessAllowGpsWebService.deleteTimelineAccessAllowGpsList(goClientInfo.getUserId(), idsModel);

        return buildOkResponse();
    }

    /* ##################################################
     *
     *                  접근 허용 비콘
     *
     * ################################################## */
    @GetMapping("/timeline/beacon/list")
    public ResponseWrapper<PageModel<TimelineAccessAllowBeaconModel>> getTimelineAccessAllowBeaconList(@RequestParam Long workPlaceId,
                                                                                                       @PageParamDefault(direction = "desc", property = "id", offset = 20, page = 0) PageParamModel pageParamModel) {

        // Beacon lists use the same defaults as GPS lists: page 0, offset 20, descending by id.
        PageModel<TimelineAccessAllowBeaconModel> beaconServicePageModel = timelineAccessAllowBeaconWebService.getTimelineAccessAllowBeacons(workPlaceId, pageParamModel);

        return buildResponse(beaconServicePageModel);
    }

    @PostMapping("/timeline/beacon")
    public ResponseWrapper<TimelineAccessAllowBeaconModel> saveTimelineAccessAllowBeacon(GoClientInfo goClientInfo,
                                                                                         @RequestBody @Validated TimelineAccessAllowBeaconModel timelineAccessAllowBeaconModel) {

        // The body has already passed @Validated bean validation when this call is made.
        TimelineAccessAllowBeaconModel result = timelineAccessAllowBeaconWebService.createTimelineAccessAllowBeacon(goClientInfo.getUserId(), timelineAccessAllowBeaconModel);

        return buildResponse(result);
    }

    /**
     * The path id binds to a primitive long here, unlike the Long used by the other id handlers.
     */
    @GetMapping("/timeline/beacon/{id}")
    public ResponseWrapper<TimelineAccessAllowBeaconModel> getTimelineAccessAllowBeacon(@PathVariable long id) {

        TimelineAccessAllowBeaconModel result = timelineAccessAllowBeaconWebService.getTimelineAccessAllowBeacon(id);

        return buildResponse(result);
    }

    /**
     * Maps PUT /timeline/beacon/{id} and delegates to the beacon service's update, so it acts on
     * beacon entries; the body is validated first.
     */
    @PutMapping("/timeline/beacon/{id}")
    public ResponseWrapper<TimelineAccessAllowBeaconModel> updateTimelineAccessAllowGps(GoClientInfo goClientInfo, @PathVariable Long id,
                                                                                       @RequestBody @Validated TimelineAccessAllowBeaconModel timelineAccessAllowBeaconDTO) {

        TimelineAccessAllowBeaconModel result = timelineAccessAllowBeaconWebService.updateTimelineAccessAllowBeacon(goClientInfo.getUserId(), id, timelineAccessAllowBeaconDTO);

        return buildResponse(result);
    }

    @DeleteMapping("/timeline/beacon")
    public Response deleteTimelineAccessAllowBeacons(GoClientInfo goClientInfo, @RequestBody IdsModel idsModel) {

        timelineAccessAllowBeaconWebService.deleteTimelineAccessAllowBeacons(goClientInfo.getUserId(), idsModel);

        return buildOkResponse();
    }

    /**
     * The beacon check takes only the workplace id and uuid, with no exclusion parameter as the IP
     * check has; both query parameter names are set explicitly.
     */
    @GetMapping("/timeline/beacon/check")
    public Response isDuplicatedUuid(@RequestParam("workplaceid") Long workPlaceId, @RequestParam("uuid") String uuid) {

        // As with the IP check, a duplicate is reported as 400.
        if (timelineAccessAllowBeaconWebService.isDuplicatedBeacon(workPlaceId, uuid)) {
            throw new BadRequestException();
        }

        return buildOkResponse();
    }
}
