/*
 * Exposes the asset-booking HTTP API through Spring MVC: assets, their guide and attribute
 * settings, the items under an asset, and the reservations and rentals on those items. Almost
 * every handler follows the same path. It reads the acting user from the session through the
 * inherited getSessionUser, forwards the path, query and body values to AssetWebService, and wraps
 * the result with buildResponse, or returns buildOkResponse when the service call yields nothing.
 * The two endpoints that create or change a single reservation wrap the service call in a
 * duplicate-request check that is started before the work and always ended in a finally block.
 * Attachment download is the one exception to the pattern: it streams the file through
 * AttachFileHelper and reports any failure as not found.
 */
package com.evladex.go.asset.controller.api;

import com.evladex.go.asset.controller.duplicatecheck.AssetReservationDuplicateRequestCheck;
import com.evladex.go.asset.domain.Asset;
import com.evladex.go.asset.domain.model.AssetAttributeModel;
import com.evladex.go.asset.domain.model.AssetGuideModel;
import com.evladex.go.asset.domain.model.AssetItemAttributeModel;
import com.evladex.go.asset.domain.model.AssetItemModel;
import com.evladex.go.asset.domain.model.AssetItemTitleModel;
import com.evladex.go.asset.domain.model.AssetListModel;
import com.evladex.go.asset.domain.model.AssetModel;
import com.evladex.go.asset.domain.model.AssetReservationAttributeModel;
import com.evladex.go.asset.domain.model.AssetReservationModel;
import com.evladex.go.asset.domain.model.AssetSimpleModel;
import com.evladex.go.asset.domain.model.DailyAssetReservationModel;
import com.evladex.go.asset.domain.model.MyAssetReservationModel;
import com.evladex.go.asset.domain.model.WeeklyAssetReservationModel;
import com.evladex.go.asset.service.AssetWebService;
import com.evladex.go.calendar.domain.RecurChange;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheckComponent;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.BooleanModel;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Holds no per-request state; the three injected collaborators are shared by all requests, so any
 * per-request data must stay in locals rather than fields.
 */
public class BaseAssetController extends ApiController {
    /**
     * Nearly every handler hands its business work to this service. It is protected, so subclasses
     * can reuse it.
     */
    @Autowired
    protected AssetWebService assetWebService;

    /**
     * Used only by downloadAttach, to write a stored file into the servlet response.
     */
    @Autowired
    AttachFileHelper attachFileHelper;

    /**
     * Used only by reserveOrRent and modifyReserveOrRent, which bracket their service call with
     * start and done on this component.
     */
    @Autowired
    private DuplicateRequestCheckComponent duplicateRequestCheckComponent;

    /* Asset API Start */
    /**
     * 기본 정보를 생성한다.
     *
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AssetModel> createAsset(@RequestBody AssetModel inputModel) {
        // The acting user comes from the session rather than from the posted model, and whatever
        // the service returns is wrapped unchanged.
        return buildResponse(assetWebService.createAsset(getSessionUser(), inputModel));
    }

    /**
     * 기본정보를 수정한다.
     *
     * @param assetId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetModel> updateAsset(@PathVariable("assetId") Long assetId, @RequestBody AssetModel inputModel) {
        // The target ID comes from the path and the new values from the JSON body; both go to the
        // service together with the session user.
        return buildResponse(assetWebService.updateAsset(getSessionUser(), assetId, inputModel));
    }

    /**
     * 사용자 가이드 정보를 수정한다.
     *
     * @param assetId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/guide", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetGuideModel> updateAssetGuide(@PathVariable("assetId") Long assetId,
                                                           @RequestBody AssetGuideModel inputModel) {
        // This PUT shares its path with getAssetGuide and is told apart only by HTTP method.
        // Writes go to rebuildAssetGuide, and the model it returns becomes the response body.
        return buildResponse(assetWebService.rebuildAssetGuide(getSessionUser(), assetId, inputModel));
    }

    /**
     * 항목 속성 정보를 수정한다.
     *
     * @param assetId
     * @param inputModels
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/attribute/item", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetItemAttributeModel> updateAssetItemAttribute(@PathVariable("assetId") Long assetId, @RequestBody AssetItemAttributeModel inputModels) {
        // The body parameter is a single AssetItemAttributeModel despite its plural name, and it
        // is passed whole to the service. The GET on the same path returns the same model type.
        return buildResponse(assetWebService.rebuildAssetItemAttributes(getSessionUser(), assetId, inputModels));
    }

    /**
     * 예약 속성 정보를 수정한다.
     *
     * @param assetId
     * @param inputModels
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/attribute/reservation", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetReservationAttributeModel> updateAssetReservationAttribute(@PathVariable("assetId") Long assetId, @RequestBody AssetReservationAttributeModel inputModels) {
        // The request and response shapes differ across this path. The PUT takes and returns an
        // AssetReservationAttributeModel, while the GET counterpart returns a List of
        // AssetAttributeModel.
        return buildResponse(assetWebService.rebuildAssetReservationAttributes(getSessionUser(), assetId, inputModels));
    }

    /**
     * 자산을 삭제한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAsset(@PathVariable("assetId") Long assetId) {
        // Any exception from the service propagates before the next line runs, so OK is sent only
        // after the delete call returns normally.
        assetWebService.deleteAsset(getSessionUser(), assetId);
        // The response carries a status only and no model.
        return buildOkResponse();
    }

    /**
     * 자산을 조회한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetModel> getAsset(@PathVariable("assetId") Long assetId) {
        // Read-only counterpart of the PUT and DELETE on the same path, which differs only by HTTP
        // method.
        return buildResponse(assetWebService.getAsset(getSessionUser(), assetId));
    }

    /**
     * 자산 요약 정보를 Calendar 기준으로 조회한다.
     *
     * @return
     */
    @RequestMapping(value = "/asset/calendar", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AssetSimpleModel>> getAssetSimplyByCalendar() {
        // Takes no request input, so the result depends only on the session user.
        return buildResponse(assetWebService.getAssetsByRefCalendar(getSessionUser()));
    }

    /**
     * 전체 목록에 대한 순서를 변경한다.
     *
     * @return
     */
    @RequestMapping(value = "/asset/list", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<AssetListModel>> resortAssets(@RequestBody IdListRequest ids) {
        // The ID list is passed in request order with no check here for duplicates or an empty
        // list, so any such validation is left to rebuildSortAssets.
        return buildResponse(assetWebService.rebuildSortAssets(getSessionUser(), ids.getIds()));
    }
    /* Asset API End */

    /* Asset API Start */
    /**
     * 자산에 대하여 사용자 가이드 정보를 조회한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/guide", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetGuideModel> getAssetGuide(@PathVariable("assetId") Long assetId) {
        // Only the asset ID and the session user reach the service.
        return buildResponse(assetWebService.getAssetGuide(getSessionUser(), assetId));
    }

    /**
     * 자산에 대한 속성정보 조회한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/attribute/item", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetItemAttributeModel> getItemAttributes(@PathVariable("assetId") Long assetId) {
        // Returns the same model type that updateAssetItemAttribute accepts on the same path.
        return buildResponse(assetWebService.getAssetItemAttributes(getSessionUser(), assetId));
    }

    /**
     * 자산 예약시 요구되는 정보에 대한 속성정보를 조회한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/attribute/reservation", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AssetAttributeModel>> getReservationAttributes(@PathVariable("assetId") Long assetId) {
        // The result is a list, unlike the single model that the PUT on this path returns.
        return buildResponse(assetWebService.getAssetReservationAttributes(getSessionUser(), assetId));
    }
    /* Asset API End */

    /* Asset Item API Start */
    /**
     * 예약 대상 개체(자산 항목)를 생성한다.
     *
     * @param assetId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AssetItemModel> createAssetItem(@PathVariable("assetId") Long assetId, @RequestBody AssetItemModel inputModel) {
        // The new item is created under the asset named in the path; the service receives both the
        // asset ID and the body.
        return buildResponse(assetWebService.createAssetItem(getSessionUser(), assetId, inputModel));
    }

    /**
     * 자산 항목을 조회한다.
     *
     * @param assetId
     * @param assetItemId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetItemModel> getAssetItem(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long assetItemId) {
        // Only assetItemId is forwarded to the service. The assetId path variable is bound but not
        // used in this method.
        return buildResponse(assetWebService.getAssetItem(getSessionUser(), assetItemId));
    }

    /**
     * 자산 항목을 삭제한다.
     *
     * @param assetId
     * @param assetItemId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAssetItem(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long assetItemId) {
        // As with getAssetItem, only the item ID reaches the service here.
        assetWebService.deleteAssetItem(getSessionUser(), assetItemId);
        // OK is returned only after deleteAssetItem completes without throwing.
        return buildOkResponse();
    }

    /**
     * 자산 항목의 제목을 조회한다.
     *
     * @param assetId
     * @param assetItemId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/title", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetItemTitleModel> getAssetItemTitle(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long assetItemId) {
        // Only the item ID and the session user are forwarded.
        return buildResponse(assetWebService.getAssetItemTitle(getSessionUser(), assetItemId));
    }

    /**
     * 자산 항목의 속성을 수정한다.
     *
     * @param assetId
     * @param assetItemId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetItemModel> updateAssetItem(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long assetItemId, @RequestBody AssetItemModel inputModel) {
        // The body goes to the service with the item ID; the path's assetId is not forwarded.
        return buildResponse(assetWebService.updateAssetItem(getSessionUser(), assetItemId, inputModel));
    }
    /* Asset Item API End */

    /**
     * 호출한 사용자의 예약항목을 조회한다.
     *
     * @return
     */
    @RequestMapping(value = "/asset/my/reservation", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MyAssetReservationModel>> getMyAssetReservations() {
        // Takes no input; the list is scoped solely by the session user.
        return buildResponse(assetWebService.getMyReservations(getSessionUser()));
    }

    /**
     * 호출한 사용자의 예약항목에서 종료후 남아있는 건만을 조회한다.
     *
     * @return
     */
    @RequestMapping(value = "/asset/my/reservation/remnant", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MyAssetReservationModel>> getMyRemnantAssetReservations() {
        // Same scoping as getMyAssetReservations, but backed by a separate service method.
        return buildResponse(assetWebService.getMyRemnantReservations(getSessionUser()));
    }

    /**
     * 인자로 받은 캘린더 일정의 예약항목들을 조회한다.
     *
     * @param eventId
     * @return
     */
    @RequestMapping(value = "/asset/my/reservation/calendar/{eventId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MyAssetReservationModel>> getMyAssetReservations(@PathVariable("eventId") String eventId) {
        // Overloads the parameterless getMyAssetReservations. The event ID here is a String,
        // unlike the numeric IDs used elsewhere in this controller.
        return buildResponse(assetWebService.getMyReservationsAsRefCalendar(getSessionUser(), eventId));
    }

    /**
     * 예약에 연관된 캘린더 존재여부를 확인한다.
     *
     * @param reservationId
     * @return
     */
    @RequestMapping(value = "/asset/reservation/calendar/{reservationId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BooleanModel> isReservationWithCalendar(@PathVariable("reservationId") Long reservationId) {
        // No session user is passed, so the answer depends only on reservationId. The result is
        // wrapped as a BooleanModel rather than a bare boolean.
        return buildResponse(assetWebService.isReservationsAsRefCalendar(reservationId));
    }

    /**
     * 자산에 해당하는 자산항목을 조회한다.
     *
     * @param assetId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetItemModel> getAssetItems(@PathVariable("assetId") Long assetId, @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "nameKeyword", required = false) String nameKeyword, @RequestParam(value = "isVisibleOnly", required = false, defaultValue = "true") Boolean isVisibleOnly) {
        // Paging, filtering and sorting get fixed defaults here. For example, a request with no
        // query string reaches the service as page 0, offset 20, nameKeyword null and
        // isVisibleOnly true, always sorted by "seq" ascending, because the sort field and
        // direction are hard-coded.
        return buildResponse(assetWebService.getAssetItems(getSessionUser(), assetId, isVisibleOnly, page, offset, nameKeyword, "seq", "asc"));
    }

    /**
     * 목록 순서를 재정렬한다.
     * @param assetId
     * @param requestIds
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<AssetItemModel>> modifyAssetItemSeq(@PathVariable("assetId") Long assetId, @RequestBody IdListRequest requestIds) {
        // Unlike the other item endpoints, this call receives no session user. The IDs are handed
        // to setAssetItemSeqOrder in the order they appear in the body.
        return buildResponse(assetWebService.setAssetItemSeqOrder(assetId, requestIds.getIds()));
    }

    /**
     * 자산 항목에 대한 예약 가능 여부를 시간으로 조회한다.
     *
     * @param assetId
     * @param startTime
     * @param endTime
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/reservation/availability", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AssetItemModel>> getAssetItemsAsAvailability(@PathVariable("assetId") Long assetId,
            @RequestParam(value = "startTime", required = true) Date startTime, @RequestParam(value = "endTime", required = true) Date endTime) {
        // Both times are required, so Spring rejects a request missing either one before this
        // method runs. No check here ensures that startTime precedes endTime.
        return buildResponse(assetWebService.getAssetItemsAsAvailability(getSessionUser(), assetId, startTime, endTime));
    }

    /**
     * 예약 정보를 자산 항목 ID 목록으로 삭제한다.
     *
     * @param reqIds
     * @return
     */
    @RequestMapping(value = "/asset/item/reservation", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<AssetSimpleModel>> deleteAssetItemReservations(@RequestBody IdListRequest reqIds) {
        // The trailing false is a fixed argument. The force variant at
        // /asset/item/reservation/force calls a different service method instead of flipping this
        // flag.
        return buildResponse(assetWebService.deleteAssetReservations(getSessionUser(), reqIds.getIds(), false));
    }

    /**
     * 반복 예약 정보를 삭제한다.
     *
     * @param reservationId
     * @param recurChange
     * @return
     */
    @RequestMapping(value = "/asset/item/loop/reservation", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAssetLoopReservations(Long reservationId, String recurChange) {
        // The unannotated reservationId and recurChange are bound by Spring from request
        // parameters of the same name. The raw string is converted with RecurChange.parse before
        // the service call, and the same fixed false is passed as in deleteAssetItemReservations.
        assetWebService.deleteLoopReservations(getSessionUser(), reservationId, RecurChange.parse(recurChange), false);
        return buildOkResponse();
    }

    /**
     * 반복 규칙에 따라 자산 항목이 예약되지 않은 날짜 목록을 조회한다.
     *
     * @param itemId
     * @param recurrence
     * @param startTime
     * @param endTime
     * @return
     */
    @RequestMapping(value = "/asset/item/{itemId}/unreserved/dates", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<String>> unreservedDates(@PathVariable Long itemId, String recurrence, Date startTime, Date endTime) {
        // Only itemId is a path variable; it is matched to {itemId} by parameter name. The
        // recurrence, startTime and endTime values are bound from request parameters of the same
        // names, and the service returns the dates as plain strings.
        return buildResponse(assetWebService.unreservedDates(getSessionUser(), itemId, recurrence, startTime, endTime));
    }

    /**
     * 예약 정보를 자산 항목 ID 목록으로 강제 삭제한다.
     *
     * @param reqIds
     * @return
     */
    @RequestMapping(value = "/asset/item/reservation/force", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<AssetSimpleModel>> deleteForceAssetItemReservations(@RequestBody IdListRequest reqIds) {
        // Shares its request shape and response type with deleteAssetItemReservations but calls
        // deleteForceAssetReservations, which takes no boolean flag.
        return buildResponse(assetWebService.deleteForceAssetReservations(getSessionUser(), reqIds.getIds()));
    }

    /**
     * 자산에 해당하는 자산항목을 대여 상태로 조회한다.
     *
     * @param assetId
     * @param rentStatusStr
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/rental/{rentStatus}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetItemModel> getAssetItems(@PathVariable("assetId") Long assetId, @PathVariable("rentStatus") String rentStatusStr,
            @RequestParam(value = "page", defaultValue = "0") int page, @RequestParam(value = "offset", defaultValue = "20") int offset,
            @RequestParam(value = "nameKeyword", required = false) String nameKeyword, @RequestParam(value = "isVisibleOnly", required = false, defaultValue = "true") Boolean isVisibleOnly) {
        // The path segment is converted to an Asset.RentStatus by EnumerationUtil.getNullable. The
        // cast is needed because that call's declared return type is wider than the enum.
        Asset.RentStatus rentStatus = (Asset.RentStatus) EnumerationUtil.getNullable(Asset.RentStatus.class, rentStatusStr);
        // Uses the same defaults and fixed "seq"/"asc" sort as the other getAssetItems overload,
        // adding the rent status as an extra filter argument.
        return buildResponse(assetWebService.getAssetItems(getSessionUser(), assetId, isVisibleOnly, rentStatus, page, offset, nameKeyword, "seq", "asc"));
    }

    /*---------------------------------------------------------------------------------------*/
    // Reservation Info Start
    /*---------------------------------------------------------------------------------------*/
    /**
     * 주간단위로 예약된 정보를 조회한다.
     *
     * @param assetId : 자산 ID
     * @param itemId : 항목 ID
     * @param fromDate : 시작일자(포함)
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/weekly", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<WeeklyAssetReservationModel> getAssetItemReservationsAsWeekly(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @RequestParam(value = "fromDate", required = true) Date fromDate) {
        // fromDate is required and documented as inclusive. Only itemId and fromDate reach the
        // service; the assetId path variable is unused here.
        return buildResponse(assetWebService.getWeeklyReservations(getSessionUser(), itemId, fromDate));
    }

    /**
     * 예약 정보를 월단위로 예약된 정보를 조회한다.
     *
     * @param assetId
     * @param itemId
     * @param fromDate 시작일자(포함)
     * @return
     */
    @Deprecated
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/monthly", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<DailyAssetReservationModel>> getAssetItemReservationsAsMonthly(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @RequestParam(value = "fromDate", required = true) Date fromDate) {
        // Although marked deprecated, it stays mapped and callable. It returns one
        // DailyAssetReservationModel per entry in a list, where the daily endpoint returns a
        // single model.
        return buildResponse(assetWebService.getMonthlyReservations(getSessionUser(), itemId, fromDate));
    }

    /**
     * 자산 항목의 기간 내 예약 정보를 조회한다.
     * 시작일과 종료일은 필수 아님
     * @param assetId
     * @param itemId
     * @param startAt
     * @param endAt
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reservation", method = RequestMethod.GET)
    public ResponseWrapper<List<AssetReservationModel>> getReservationInDuration(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @RequestParam(value = "startAt", required = false) Date startAt, @RequestParam(value = "endAt", required = false) Date endAt) {
        // Both bounds are optional, so either may arrive as null; they are forwarded unchanged,
        // and the service decides what an open range means.
        return buildResponse(assetWebService.getReservationsInDuration(getSessionUser(), itemId, startAt, endAt));
    }

    /**
     * 일단위로 예약된 정보를 조회한다.
     *
     * @param assetId
     * @param itemId
     * @param fromDate 시작일자(포함)
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/daily", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DailyAssetReservationModel> getAssetItemReservationsAsDaily(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @RequestParam(value = "fromDate", required = true) Date fromDate) {
        // Same inputs as the weekly and monthly endpoints, but the result is a single
        // DailyAssetReservationModel.
        return buildResponse(assetWebService.getDailyReservations(getSessionUser(), itemId, fromDate));
    }

    /**
     * 예약 또는 대여를 수행한다. 반복 정보가 있으면 반복 예약을 생성한다.
     *
     * @param assetId
     * @param itemId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reserve", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<AssetReservationModel> reserveOrRent(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @RequestBody AssetReservationModel inputModel) {
        // The check key is built from the asset ID, the item ID and the RESERVE action. It does
        // not include the body or the user, so concurrent requests on the same item share one key.
        DuplicateRequestCheck duplicateRequestCheck = new AssetReservationDuplicateRequestCheck(assetId, itemId, AssetReservationDuplicateRequestCheck.AssetReservationDuplicateActionType.RESERVE);
        // Because start sits inside the try, the finally block calls done even when start itself
        // throws, as well as after success or a service failure.
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // A recurrence that is null or "" goes to the single reservation path, while any other
            // value goes to the loop path. Since isNotEmpty does not trim, a recurrence of " " is
            // routed to createLoopReserve.
            if (StringUtils.isNotEmpty(inputModel.getRecurrence())) {
                // The fixed false passed here matches the single-reservation branch below.
                return buildResponse(assetWebService.createLoopReserve(getSessionUser(), assetId, itemId, inputModel, false));
            } else {
                return buildResponse(assetWebService.reserveOrRent(getSessionUser(), assetId, itemId, inputModel, false));
            }
        } finally {
            // Ends the check for the same object that start received, releasing the key whether
            // the reservation succeeded or not.
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 반복 예약 정보를 수정한다.
     *
     * @param reservationId
     * @param recurChange
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/item/loop/reservation", method = RequestMethod.PUT)
    @ResponseBody
    public Response modifyAssetLoopReservation(Long reservationId, String recurChange, @RequestBody AssetReservationModel inputModel) {
        // reservationId and recurChange come from query parameters while inputModel comes from the
        // JSON body. Unlike modifyReserveOrRent, this change is not wrapped in a duplicate-request
        // check.
        assetWebService.modifyLoopReserve(getSessionUser(), reservationId, RecurChange.parse(recurChange), inputModel);
        return buildOkResponse();
    }

    /**
     * 예약과 대여 정보를 수정한다.
     *
     * @param assetId
     * @param itemId
     * @param reservationId
     * @param inputModel
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reserve/{reservationId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetReservationModel> modifyReserveOrRent(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @PathVariable("reservationId") Long reservationId, @RequestBody AssetReservationModel inputModel) {
        // This uses the same RESERVE action type as reserveOrRent and leaves reservationId out of
        // the key, so a modification is checked on the same asset and item key as a new
        // reservation.
        DuplicateRequestCheck duplicateRequestCheck = new AssetReservationDuplicateRequestCheck(assetId, itemId, AssetReservationDuplicateRequestCheck.AssetReservationDuplicateActionType.RESERVE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // Returning inside the try still runs the finally block below before the response
            // leaves this method.
            return buildResponse(assetWebService.modifyReserveOrRent(getSessionUser(), assetId, itemId, reservationId, inputModel));
        } finally {
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * 예약된 정보에 대한 자세한 정보를 조회한다.
     *
     * @param assetId
     * @param itemId
     * @param reservationId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reservation/{reservationId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetReservationModel> getReservation(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId,
            @PathVariable("reservationId") Long reservationId) {
        // Only reservationId and the session user reach the service; assetId and itemId shape the
        // URL only.
        return buildResponse(assetWebService.getReservation(getSessionUser(), reservationId));
    }

    /**
     * 현재 시간에서의 예약 정보를 조회한다.
     *
     * @param assetId
     * @param itemId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reservation/current", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AssetReservationModel> getCurrentReservation(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId) {
        // Only the item ID is forwarded, and "now" is determined by the service rather than passed
        // from the request.
        return buildResponse(assetWebService.getCurrentReservation(getSessionUser(), itemId));
    }

    /**
     * 반납처리한다.
     *
     * @param assetId
     * @param itemId
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/item/{itemId}/reservation/return", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AssetReservationModel> returnRent(@PathVariable("assetId") Long assetId, @PathVariable("itemId") Long itemId) {
        // This PUT carries no body. The return is identified by the item alone and performed as
        // the session user.
        return buildResponse(assetWebService.returnRent(getSessionUser(), itemId));
    }
    /*---------------------------------------------------------------------------------------*/
    // Reservation Info End
    /*---------------------------------------------------------------------------------------*/

    /**
     * 자산의 첨부파일을 다운로드한다.
     *
     * @param assetId
     * @param attachId
     * @param request
     * @param response
     */
    @RequestMapping(value = "/asset/{assetId}/attach/{attachId}", method = RequestMethod.GET)
    @ResponseBody
    public void downloadAttach(@PathVariable("assetId") Long assetId, @PathVariable("attachId") Long attachId,
                                       HttpServletRequest request, HttpServletResponse response) {
        // The response is written directly by the helper, so nothing is returned even though the
        // method is marked @ResponseBody.
        try {
            // The lookup takes both IDs and no session user.
            AttachFile attachFile = assetWebService.getAttachFile(assetId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (Exception e) {
            // Every exception from the lookup or the transfer, including a failure partway through
            // writing, becomes a NotFoundException that keeps the original as its cause.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * 예약 묶음 정보를 조회한다.
     *
     * @param reservationGroupId
     * @return
     */
    @RequestMapping(value = "/asset/reservation/{reservationId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MyAssetReservationModel>> getGroupReservation(@PathVariable("reservationId") Long reservationGroupId) {
        // The path variable named reservationId is bound to reservationGroupId. No session user is
        // passed, so the result depends only on that ID.
        return buildResponse(assetWebService.getGroupReservation(reservationGroupId));
    }

    /*---------------------------------------------------------------------------------------*/
    // Reservation Info Start
    /*---------------------------------------------------------------------------------------*/
    /**
     * 자산에 해당하는 모든 자산 항목들에 대한 일단위로 예약된 정보를 조회한다.
     *
     * @param assetId
     * @param fromDate 시작일자(포함)
     * @return
     */
    @RequestMapping(value = "/asset/{assetId}/items/daily", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AssetReservationModel>> getItemReservationsAsDaily(@PathVariable("assetId") Long assetId,
                                                                            @RequestParam(value = "fromDate", required = true) Date fromDate) {
        // Unlike the other handlers, this passes getSessionUserId() rather than the session user
        // object. fromDate is required and documented as inclusive.
        return buildResponse(assetWebService.getDailyReservationsByAsset(getSessionUserId(), assetId, fromDate));
    }
}
