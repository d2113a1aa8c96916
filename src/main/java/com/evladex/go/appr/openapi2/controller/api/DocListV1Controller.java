/*
 * Exposes the approval document boxes as read-only GET endpoints that turn query parameters into a
 * Spring Data PageRequest and pass it, with the caller's user id, to DocListOpenApiService. Each
 * handler follows the same path: build a whitelist of sortable properties, run the requested key
 * through getValidProperty (which swaps any unknown key for the whitelist's first entry), wrap the
 * result in a Sort with the parsed direction, and delegate to the matching service method. A few
 * handlers append a fixed second sort key so that rows with equal primary values keep a stable
 * order. The only shared state is the injected service and the string constants used by the
 * annotation defaults and the whitelists.
 */
package com.evladex.go.appr.openapi2.controller.api;

import com.evladex.go.appr.openapi2.model.DocListV1Model;
import com.evladex.go.appr.openapi2.service.DocListOpenApiService;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 전자결재 문서함 open api를 제공
 */
@RestController
@Api(tags = "01.전자결재 - 문서 목록 API")
@RequiredArgsConstructor
public class DocListV1Controller extends OpenApi2V1Controller {

  /**
   * Path variable name for handlers whose box is split by document status. The value goes to the
   * service unchanged, so which status strings work is decided there, not here.
   */
  public static final String PATH_VARIABLE_STATUS = "status";
  /**
   * Path variable for the reference/reading split. The same string is also an allowed sort key in
   * both viewer handlers' whitelists.
   */
  public static final String PATH_VARIABLE_DOCREADTYPE = "docReadType";
  /**
   * Sort property paths handed to Spring Data. Dotted names are nested property paths, which is
   * why the drafted date appears as draftedAt, document.draftedAt and
   * activityGroup.apprFlow.document.draftedAt in different boxes.
   */
  public static final String PROPERTY_DOCUMENT_DRAFTED_AT = "document.draftedAt";
  public static final String PROPERTY_DOCUMENT_EMERGENCY = "document.isEmergency";
  public static final String PROPERTY_DOCUMENT_COMPLETE_AT = "document.completedAt";
  /**
   * createdAt is the default key for both reception boxes and the fixed tiebreaker appended in
   * getSendList.
   */
  public static final String PROPERTY_CREATED_AT = "createdAt";
  public static final String PROPERTY_DRAFTED_AT = "draftedAt";
  /**
   * updatedAt is the default key for the temp-save box and the fixed tiebreaker appended in
   * getDraftedList.
   */
  public static final String PROPERTY_UPDATED_AT = "updatedAt";
  public static final String PROPERTY_ACTIVITY_DRAFTED_AT = "activityGroup.apprFlow.document.draftedAt";
  // default 값 상수
  public static final String DEFAULT_PAGE_0 = "0";
  /**
   * Annotation defaultValue attributes must be compile-time String constants. The page and size
   * defaults are therefore kept as strings, and Spring's parameter binding converts them to int.
   * Page numbering starts at 0, and 20 rows are returned when offset is omitted.
   */
  public static final String DEFAULT_OFFSET_20 = "20";
  /**
   * Default sort direction. Sort.Direction.fromString matches asc/desc case-insensitively and
   * throws IllegalArgumentException on any other string instead of falling back to this default.
   */
  public static final String DIRECTION_DESC = "desc";
  /**
   * Final and set through the Lombok-generated constructor, so the controller keeps no mutable
   * per-request state.
   */
  private final DocListOpenApiService docListService;

  /**
   * getTodoList 결재대기 대기문서 조회
   *
   * @param tokenUser  token 정보
   * @param status     all; 전체, 보류; hold , 대기; wait
   * @param page       페이지 번호
   * @param offset     페이지 내 문서 개수
   * @param property   정렬할 키 default; document.isEmergency
   * @return page page  @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "결재 대기문서 조회",
      notes = "결재 대기문서를 문서의 상태별로 조회합니다.\n\n ")
  @GetMapping("/approval/doclist/todo/{status}")
  public PageModel<DocListV1Model> getTodoList(@ApiIgnore TokenUser tokenUser,
                                               @ApiParam(value = "문서 상태 - 전체: all,  대기: wait,  보류: hold)", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
                                               @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                               @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                               @ApiParam(value = "정렬기준 - 기안일: document.draftedAt, 결재양식: document.formName,  긴급여부: document.isEmergency, 제목: document.title, 기안자: document.drafterName, 기안부서: document.drafterDeptName", example = "document.isEmergency") @RequestParam(required = false, defaultValue = PROPERTY_DOCUMENT_EMERGENCY) String property,
                                               @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {

    List<String> validProperty = Lists.newArrayList(
        PROPERTY_DOCUMENT_EMERGENCY, "document.draftedAt", "document.formName", "document.title",
        "document.drafterName", "document.drafterDeptName");
    // Appends document.draftedAt as a tiebreaker after the validated key. Example: property=foo
    // gives [document.isEmergency, document.draftedAt]. By default both are sorted desc, so rows
    // are ordered by the emergency flag and then by drafted date within equal flags.
    List<String> properties = Lists.newArrayList(getValidProperty(validProperty, property), PROPERTY_DOCUMENT_DRAFTED_AT);

    // page is zero-based, and offset is the page size, not a row offset: page=2 with offset=20
    // selects rows 40 to 59. PageRequest rejects a negative page or a size below 1 with
    // IllegalArgumentException. The single direction applies to every property in the Sort.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), properties));

    // Only the token's user id and the raw status string are forwarded. Status is not checked in
    // this controller.
    return docListService.getTodoList(tokenUser.getId(), status, pageRequest);

  }

  /**
   * getTodoReceptionReceivedList 수신문서 조회
   *
   * @param tokenUser  token 정보
   * @param status     'all' : 전체, 'received' : 접수, 'waiting': 접수대기
   * @param page       페이지 번호
   * @param offset     페이지 내 문서 개수
   * @param property   정렬할 키 default; createdAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "수신문서 조회",
      notes = "수신문서를 문서의 상태별로 조회합니다.")
  @GetMapping("/approval/doclist/todoreception/{status}")
  public PageModel<DocListV1Model> getTodoReceptionReceivedList(@ApiIgnore TokenUser tokenUser,
                                                                @ApiParam(value = "문서 상태 - all: 전체,  received: 접수,  waiting: 접수대기", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
                                                                @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                                @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                                @ApiParam(value = "정렬기준 - 접수일: receivedAt,  생성일: createdAt, 결재양식: formName,  긴급여부: isEmergency, 제목: title, 기안자: receptionOrigin.drafterName, 원문번호: receptionOriginDocNum, 결재상태: docStatus, 수신부서: receiverDept.name", example = "receivedAt") @RequestParam(required = false, defaultValue = PROPERTY_CREATED_AT) String property,
                                                                @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {


    // Reception whitelist mixing top-level fields with nested paths such as
    // receptionOrigin.drafterName. createdAt comes first and matches the annotation default, so
    // omitted and unknown keys both sort by creation time.
    List<String> validProperty = Lists.newArrayList(PROPERTY_CREATED_AT, "receivedAt", "formName", "isEmergency", "title", "receptionOrigin.drafterName", "receptionOriginDocNum", "docStatus", "receiverDept.name");
    // No tiebreaker is added here: the Sort holds exactly the one validated property.
    PageRequest pageRequest = new PageRequest(page, offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // Status values such as all, received or waiting are passed through unchanged to the service's
    // received-list query.
    return docListService.getTodoReceivedList(tokenUser.getId(), status, pageRequest);
  }

  /**
   * getTodoViewerList 참조/열람 대기 문서 조회
   *
   * @param tokenUser   token 정보
   * @param docReadType 'all': 전체, 'reference': 참조, 'reading': 열람
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; document.isEmergency
   * @return page  page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "참조/열람 대기 문서 조회",
      notes = "참조/열람 대기 문서를 문서구분별로 조회합니다.")
  @GetMapping("/approval/doclist/todoviewer/{docReadType}")
  public PageModel<DocListV1Model> getTodoViewerList(@ApiIgnore TokenUser tokenUser,
                                                     @ApiParam(value = "문서 구분 - all: 전체,  reference: 참조,  reading: 열람", required = true, example = "all") @PathVariable(PATH_VARIABLE_DOCREADTYPE) String docReadType,
                                                     @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                     @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                     @ApiParam(value = "정렬기준 - 기안일: document.draftedAt,  완료일: document.completedAt, 구분: docReadType,결재양식: document.formName, 긴급여부: document.isEmergency, 제목: document.title, 기안자: document.drafterName, 기안부서: document.drafterDeptName,  문서번호: document.docNum,  문서상태: document.docStatus", example = "document.isEmergency") @RequestParam(required = false, defaultValue = PROPERTY_DOCUMENT_EMERGENCY) String property,
                                                     @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {

    // Same key set as the viewer box, with docReadType reused as a sortable property. The first
    // entry, document.draftedAt, is the fallback while the annotation default is
    // document.isEmergency. So an omitted property sorts by emergency, but an unrecognised one
    // sorts by drafted date.
    List<String> validProperty = Lists.newArrayList(PROPERTY_DOCUMENT_DRAFTED_AT, PROPERTY_DOCUMENT_COMPLETE_AT, PATH_VARIABLE_DOCREADTYPE, "document.formName", PROPERTY_DOCUMENT_EMERGENCY, "document.title",
        "document.drafterName", "document.drafterDeptName", "document.drafterDeptName", "document.docNum", "document.docStatus");
    // Single-key sort: ties on the chosen property get no further ordering from this controller.
    PageRequest pageRequest = new PageRequest(page, offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // docReadType goes to the service as given; the reference/reading filtering is not done in
    // this controller.
    return docListService.getTodoViewerList(tokenUser.getId(), docReadType, pageRequest);
  }

  /**
   * getUpcomingList 결재 예정 문서 조회
   *
   * @param tokenUser   token 정보
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 ; default  activityGroup.apprFlow.document.draftedAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "결재 예정 문서 조회",
      notes = "결재 예정 문서를 조회합니다.")
  @GetMapping("/approval/doclist/upcoming")
  public PageModel<DocListV1Model> getUpcomingList(@ApiIgnore TokenUser tokenUser,
                                                   @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                   @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                   @ApiParam(value = "정렬기준 - 기안일: activityGroup.apprFlow.document.draftedAt,  결재양식: activityGroup.apprFlow.document.formName, 긴급여부: activityGroup.apprFlow.document.isEmergency,  제목: activityGroup.apprFlow.document.title, 기안자: activityGroup.apprFlow.document.drafterName, 기안부서: activityGroup.apprFlow.document.drafterDeptName", example = "activityGroup.apprFlow.document.draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_ACTIVITY_DRAFTED_AT) String property,
                                                   @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {

    // Every key is rooted at activityGroup.apprFlow.document. A short name such as title is not in
    // the list and is replaced by the drafted-date path.
    List<String> validProperty = Lists.newArrayList(PROPERTY_ACTIVITY_DRAFTED_AT, "activityGroup.apprFlow.document.formName", "activityGroup.apprFlow.document.isEmergency", "activityGroup.apprFlow.document.title",
        "activityGroup.apprFlow.document.drafterName",
        "activityGroup.apprFlow.document.drafterDeptName");
    // A single validated key plus the caller's direction; no secondary key.
    PageRequest pageRequest = new PageRequest(page, offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // This box has no status or type path variable, so the service receives only the user id and
    // the paging request.
    return docListService.getUpcomingList(tokenUser.getId(), pageRequest);
  }

  /**
   * getDraftedList 기안문서함 조회
   *
   * @param tokenUser   token 정보
   * @param status      all: 전체, complete: 완료, inprogress: 진행, return: 반려
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; draftedAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "기안문서함 조회",
      notes = "기안문서함의 문서를 문서의 상태별로 조회합니다.")
  @GetMapping("approval/doclist/draft/{status}")
  public PageModel<DocListV1Model> getDraftedList(@ApiIgnore TokenUser tokenUser,
                                                  @ApiParam(value = "문서 상태 - all: 전체,  inprogress: 진행,  complete: 완료,  return: 반려", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
                                                  @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                  @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                  @ApiParam(value = "정렬기준 - 기안일: draftedAt, 완료일: completedAt, 결재양식: formName, 긴급여부: isEmergency, 제목: title, 기안부서: drafterDeptName", example = "draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
                                                  @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction
  ) {

    // Drafted-box keys are top-level names. draftedAt comes first and matches the annotation
    // default, so omitted and unknown keys behave alike.
    List<String> validProperty = Lists.newArrayList(PROPERTY_DRAFTED_AT, "completedAt", "formName", "isEmergency", "title", "drafterDeptName");
    // Appends updatedAt as a tiebreaker. Example: property=completedAt gives [completedAt,
    // updatedAt], so documents with the same completion time are ordered by last update, in the
    // same direction.
    List<String> properties = Lists.newArrayList(getValidProperty(validProperty, property), PROPERTY_UPDATED_AT);
    // The same direction applies to both the chosen key and the tiebreaker; a separate direction
    // for the second key is not supported.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), properties));

    // status is forwarded as received. The documented values are all, complete, inprogress and
    // return.
    return docListService.getDraftedList(tokenUser.getId(), status, pageRequest);

  }

  /**
   * getTempsaveDraftedList 임시저장함 조회
   *
   * @param tokenUser   token 정보
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; updatedAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "임시저장함 조회",
      notes = "임시저장함의 문서를 조회합니다.")
  @GetMapping("/approval/doclist/tempsave/all")
  public PageModel<DocListV1Model> getTempsaveDraftedList(@ApiIgnore TokenUser tokenUser,
                                                          @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                          @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                          @ApiParam(value = "정렬기준 - 생성일: updatedAt, 결재양식: formName, 긴급여부: isEmergency, 제목: title, 기안부서: drafterDeptName,결재상태: docStatus", example = "updatedAt") @RequestParam(required = false, defaultValue = PROPERTY_UPDATED_AT) String property,
                                                          @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {

    // Temp-save whitelist. updatedAt comes first and matches the annotation default, so the
    // fallback is the last-modified time.
    List<String> validProperty = Lists.newArrayList(PROPERTY_UPDATED_AT, "formName", "isEmergency", "title",
        "drafterDeptName", "docStatus");
    // Single-key sort built from the validated property and parsed direction.
    PageRequest pageRequest = new PageRequest(page, offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // No status filter: the service gets only the user id and paging for the temp-save box.
    return docListService.getTempSaveDraftedList(tokenUser.getId(), pageRequest);
  }

  /**
   * getApprovedList 결재문서함 조회
   *
   * @param tokenUser   token 정보
   * @param status      all: 전체, inprogress: 진행, complete: 완료, return: 반려
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; draftedAt
   * @return page  @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "결재문서함 조회",
      notes = "결재문서함의 문서를 문서의 상태별로 조회합니다.")
  @GetMapping("/approval/doclist/approve/{status}")
  public PageModel<DocListV1Model> getApprovedList(
      @ApiIgnore TokenUser tokenUser,
      @ApiParam(value = "문서 상태 - all: 전체,  inprogress: 진행,  complete: 완료,  return: 반려", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
      @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
      @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
      @ApiParam(value = "정렬기준 - 기안일: draftedAt, 완료일: completedAt, 결재양식: formName, 긴급여부: isEmergency,제목: title, 기안자: drafterName, 기안부서: drafterDeptName, 문서번호: docNum, 문서상태: docStatus", example = "draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
      @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction
  ) {

    // Approved-box whitelist adds drafterName, docNum and docStatus to the drafted-box keys.
    // draftedAt comes first as the fallback.
    List<String> validProperty = Lists.newArrayList(
        PROPERTY_DRAFTED_AT, "completedAt", "formName", "isEmergency", "title",
        "drafterName", "drafterDeptName", "docNum", "docStatus");
    // A bad direction string throws from fromString before any service call, so the request fails
    // instead of being quietly sorted.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // User id, raw status and paging go straight to the service's approved-list query.
    return docListService.getApprovedList(tokenUser.getId(), status, pageRequest);

  }

  /**
   * getViewerList 참조/열람문서함 조회
   *
   * @param tokenUser   token 정보
   * @param docReadType  all: 전체, 'reference': 참조, 'reading': 열람
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; document.draftedAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "참조/열람문서함 조회",
      notes = "참조/열람문서함의 문서를 문서구분별로 조회합니다.")
  @GetMapping("/approval/doclist/viewer/{docReadType}")
  public PageModel<DocListV1Model> getViewerList(@ApiIgnore TokenUser tokenUser,
                                                 @ApiParam(value = "문서 구분 - all: 전체,  reference: 참조,  reading: 열람", required = true, example = "all") @PathVariable(PATH_VARIABLE_DOCREADTYPE) String docReadType,
                                                 @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                 @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                 @ApiParam(value = "정렬기준 - 기안일: document.draftedAt, 완료일: document.completedAt, 구분: docReadType,  결재양식: document.formName, 긴급여부: document.isEmergency, 제목: document.title, 기안자: document.drafterName, 기안부서: document.drafterDeptName, 문서번호: document.docNum,  문서상태: document.docStatus", example = "document.draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_DOCUMENT_DRAFTED_AT) String property,
                                                 @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {


    List<String> validProperty = Lists.newArrayList(PROPERTY_DOCUMENT_DRAFTED_AT, PROPERTY_DOCUMENT_COMPLETE_AT, PATH_VARIABLE_DOCREADTYPE, "document.formName", PROPERTY_DOCUMENT_EMERGENCY, "document.title", "document.drafterName",
        "document.drafterDeptName", "document.docNum", "document.docStatus");

    // Single-key sort; no tiebreaker is appended for the viewer box.
    PageRequest pageRequest = new PageRequest(page, offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // docReadType is forwarded unchanged alongside the user id and paging.
    return docListService.getViewerList(tokenUser.getId(), docReadType, pageRequest);

  }


  /**
   * getReceptionReceivedList 수신문서함 조회
   *
   * @param tokenUser   token 정보
   * @param status      all: 전체, received: 접수, inprogress: 진행, complete: 완료, returned: 반려, recv_returned: 반송
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; createdAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "수신문서함 조회",
      notes = "수신문서함의 문서를 문서의 상태별로 조회합니다.")
  @GetMapping("/approval/doclist/reception/{status}")
  public PageModel<DocListV1Model> getReceptionReceivedList(
      @ApiIgnore TokenUser tokenUser,
      @ApiParam(value = "문서 상태 - all: 전체,  waiting: 접수대기,  received: 접수,  inprogress: 진행,  complete: 완료,  returned: 반려,  recv_returned: 반송", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
      @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
      @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
      @ApiParam(value = "정렬기준 - 접수일: receivedAt, 생성일: createdAt, 결재양식: formName, 긴급여부: isEmergency, 제목: title, 기안자: receptionOrigin.drafterName, 기안부서: receptionOrigin.drafterDeptName, 담당자: receiver.name문서번호: docNum, 원문번호: receptionOriginDocNum,  문서상태: docStatus, 수신부서: receiverDept", example = "receivedAt") @RequestParam(required = false, defaultValue = PROPERTY_CREATED_AT) String property,
      @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction
  ) {
    // Full reception-box whitelist. createdAt comes first, so an omitted or unrecognised key sorts
    // by creation time.
    List<String> validProperty = Lists.newArrayList(PROPERTY_CREATED_AT, "receivedAt", "formName", "isEmergency", "title", "receptionOrigin.drafterName", "receptionOrigin.drafterDeptName", "receiver.name", "docNum", "receptionOriginDocNum", "docStatus", "receiverDept");
    // Zero-based page and page size of offset rows, sorted by the one validated key.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // Delegates to the service's per-user received list with the raw status string.
    return docListService.getUserReceivedList(tokenUser.getId(), status, pageRequest);
  }

  /**
   * getSendList 발송문서함 조회
   *
   * @param tokenUser   token 정보
   * @param status      all: 전체, waiting: 접수대기, received: 접수, inprogress: 진행, complete: 완료, returned: 반려, recv_returned: 반송
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; draftedAt
   * @return  page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "발송문서함 조회",
      notes = "발송문서함의 문서를 문서의 상태별로 조회합니다.")
  @GetMapping("/approval/doclist/send/{status}")
  public PageModel<DocListV1Model> getSendList(@ApiIgnore TokenUser tokenUser,
                                               @ApiParam(value = "문서 상태 - all: 전체,  waiting: 접수대기,  received: 접수,  inprogress: 진행,  complete: 완료,  returned: 반려,  recv_returned: 반송", required = true, example = "all") @PathVariable(PATH_VARIABLE_STATUS) String status,
                                               @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                               @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                               @ApiParam(value = "정렬기준 - 기안일: draftedAt, 완료일: completedAt, 접수일: receivedAt, 결재양식: formName, 긴급여부: isEmergency, 제목: title, 기안부서: drafterDeptName, 담당자: receiver.name, 문서번호: docNum, 원문번호: receptionOriginDocNum", example = "draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
                                               @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction
  ) {
    // Send-box whitelist. draftedAt comes first and matches the annotation default.
    List<String> validProperty = Lists.newArrayList(PROPERTY_DRAFTED_AT, "completedAt", "receivedAt", "formName", "isEmergency", "title",
        "drafterDeptName", "receiver.name", "docNum", "docStatus", "receptionOriginDocNum");

    // Appends createdAt as a tiebreaker. Example: sorting by receivedAt gives [receivedAt,
    // createdAt], so documents received at the same moment are ordered by creation time.
    List<String> properties = Lists.newArrayList(getValidProperty(validProperty, property), PROPERTY_CREATED_AT);
    // Both keys share the caller's direction, which defaults to desc.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), properties));
    // Status is passed unchanged to the service's send-document query.
    return docListService.getUserSendDocList(tokenUser.getId(), status, pageRequest);
  }

  /**
   * getUserOfficialList 공문문서함 조회
   *
   * @param tokenUser   token 정보
   * @param page        페이지 번호
   * @param offset      페이지 내 문서 개수
   * @param property   정렬할 키 default; document.completedAt
   * @return page page @see PageModel<DocListV1Model>
   */
  @ApiOperation(value = "공문문서함 조회",
      notes = "공문문서함의 문서를 조회합니다.")
  @GetMapping("/approval/doclist/userofficial")
  public PageModel<DocListV1Model> getUserOfficialListByStatus(@ApiIgnore TokenUser tokenUser,
                                                               @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                               @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                               @ApiParam(value = "정렬기준 - 완료일: document.completedAt, 결재양식: document.formName, 긴급여부: document.isEmergency, 제목: document.title, 기안부서: document.drafterDeptName, 시행문: form.name, 발신명의: sender.name, 직인: sign.name, 문서번호: document.docNum, 발송일: sentAt", example = "document.completedAt") @RequestParam(required = false, defaultValue = PROPERTY_DOCUMENT_COMPLETE_AT) String property,
                                                               @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction
  ) {

    // Official-box keys combine document paths with the associated form, sender and sign objects
    // and the top-level sentAt. document.completedAt comes first as both default and fallback.
    List<String> validProperty = Lists.newArrayList(PROPERTY_DOCUMENT_COMPLETE_AT,
        "document.formName",
        "document.isEmergency", "document.title", "document.drafterDeptName", "form.name", "sender.name", "sign.name", "document.docNum", "sentAt");
    // Single-key sort; the completion date is used whenever the requested key is unknown.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // This box takes no status, so only the user id and paging reach the service.
    return docListService.getUserOfficialList(tokenUser.getId(), pageRequest);
  }

  /**
   * getUserFolderDocList 추가된 개인 문서함 조회
   *
   * @param tokenUser 로그인 유저 context
   * @param page      페이지 번호
   * @param offset    페이지 내  문서 개수
   * @return 추가된 개인 문서함 문서목록
   */
  @ApiOperation(value = "추가된 개인 문서함 조회",
      notes = "추가된 개인 문서함의 문서를 조회합니다.")
  @GetMapping("/approval/doclist/userfolder/{folderId}")
  public PageModel<DocListV1Model> getUserFolderDocList(@ApiIgnore TokenUser tokenUser,
                                                        @ApiParam(value = "추가된 개인 문서함 아이디", required = true) @PathVariable("folderId") Long folderId,
                                                        @ApiParam(value = "페이지", example = "0") @RequestParam(defaultValue = DEFAULT_PAGE_0) int page,
                                                        @ApiParam(value = "1페이지당 목록 수", example = "20") @RequestParam(defaultValue = DEFAULT_OFFSET_20) int offset,
                                                        @ApiParam(value = "정렬기준 - 기안일: draftedAt, 완료일: completedAt, 결재양식: formName, 긴급여부: isEmergency, 제목: title, 기안자: drafterName, 문서번호: docNum", example = "draftedAt") @RequestParam(required = false, defaultValue = PROPERTY_DRAFTED_AT) String property,
                                                        @ApiParam(value = "정렬방향 - 오름차순: asc, 내림차순: desc", example = "desc") @RequestParam(required = false, defaultValue = DIRECTION_DESC) String direction) {

    // Written as literals rather than constants. The first entry equals PROPERTY_DRAFTED_AT, the
    // annotation default, so omitted and unknown keys both sort by drafted date.
    List<String> validProperty = Lists.newArrayList("draftedAt", "completedAt", "formName", "isEmergency", "title", "drafterName", "docNum");
    // Zero-based page, page size offset, single validated sort key.
    PageRequest pageRequest = new PageRequest(page,
        offset,
        new Sort(Sort.Direction.fromString(direction), getValidProperty(validProperty, property)));

    // folderId is a required Long path variable, so a non-numeric value fails binding before this
    // method runs. It is passed together with the user id.
    return docListService.getUserFolderDocList(tokenUser.getId(), folderId, pageRequest);

  }

  /**
   * getValidProperty valid한 정렬기준 값인지 확인한다.
   *
   * @param validProperty 유효한 정렬기준 리스트
   * @param property      정렬기준
   * @return valid한 property
   */
  private String getValidProperty(List<String> validProperty, String property) {
    // Uses an exact, case-sensitive List.contains check. Anything else, including null or a
    // differently cased name, yields the list's first element. Each caller must therefore put its
    // preferred fallback first and pass a non-empty list, or get(0) throws
    // IndexOutOfBoundsException. Example: (['createdAt', 'title'], 'Title') returns 'createdAt'.
    return (!validProperty.contains(property)) ? validProperty.get(0) : property;
  }
}
