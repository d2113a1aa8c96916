/*
 * Admin REST endpoints for attendance management: general manage options, attendance groups, basic
 * and extended configuration, allowed access IPs, and per-company status codes. Each handler
 * delegates to one of four web services. It wraps the result with buildResponse, or returns
 * buildOkResponse when there is nothing to send back. Company-wide reads and creates pass the
 * session company id, while calls that name a single record pass only its id. Group and
 * status-code updates copy the path id into the body model before saving.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.BaseAttndGroupController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.ehr.attnd.domain.model.AttndAccessAllowIpModel;
import com.evladex.go.ehr.attnd.domain.model.AttndBasicConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExtensiveConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndGroupModel;
import com.evladex.go.ehr.attnd.domain.model.AttndManageModel;
import com.evladex.go.ehr.attnd.service.AttndAccessAllowIpWebService;
import com.evladex.go.ehr.attnd.service.AttndConfigWebService;
import com.evladex.go.ehr.attnd.service.AttndGroupWebService;
import com.evladex.go.ehr.attnd.service.AttndStatusWebService;

import java.net.UnknownHostException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 근태 관리 컨트롤러
 */
@Controller
public class AttndAdminController extends BaseAttndGroupController {

    @Autowired
    private AttndGroupWebService groupWebService;

    @Autowired
    private AttndConfigWebService configWebService;

    @Autowired
    private AttndAccessAllowIpWebService attndAccessAllowIpWebService;

    @Autowired
    private AttndStatusWebService attndStatusWebService;

    // 근태 기본 옵션 조회
    @RequestMapping(value = "/ehr/attnd/manage", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<AttndManageModel> getManage() {
        // Manage options are read for the session company only; the caller can't choose another
        // company.
        return buildResponse(configWebService.getAttendanceManage(this.getSessionCompanyId()));
    }

    // 근태 기본 옵션 변경
    @RequestMapping(value = "/ehr/attnd/manage", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<AttndManageModel> updateManage(@RequestBody AttndManageModel model) {
        // The response holds the model the service returns after the update, not the request body
        // echoed back.
        return buildResponse(configWebService.updateAttendanceManage(model, this.getSessionCompanyId()));
    }

    // 근태 부서 저장
    @RequestMapping(value = "/ehr/attnd/group", method = RequestMethod.POST)
    public @ResponseBody ResponseWrapper<AttndGroupModel> createGroup(@RequestBody AttndGroupModel model) {
        // The group is created with the session company id, and the response carries the model the
        // service returns.
        AttndGroupModel resultModel = groupWebService.create(model, this.getSessionCompanyId());
        return buildResponse(resultModel);
    }

    // 근태 부서 수정
    @RequestMapping(value = "/ehr/attnd/group/{id}", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<AttndGroupModel> updateGroup(@PathVariable("id") long id,
                                                                      @RequestBody AttndGroupModel model) {
        // The path id overwrites any id in the body, so /ehr/attnd/group/7 updates group 7
        // whatever the body says.
        model.setId(id);
        AttndGroupModel resultModel = groupWebService.update(model);
        return buildResponse(resultModel);
    }

    // 근태 부서 정보 조회
    @RequestMapping(value = "/ehr/attnd/group/{id}", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<AttndGroupModel> getGroup(@PathVariable("id") long id) {
        AttndGroupModel resultModel = groupWebService.get(id);
        // The group is looked up by id alone, without the session company.
        return buildResponse(resultModel);
    }

    // 근태 부서 삭제
    @RequestMapping(value = "/ehr/attnd/groups", method = RequestMethod.DELETE)
    public @ResponseBody Response deleteGroup(@RequestBody IdsModel idsModel) {
        // The whole id list goes to the service in one call, and only the OK response comes back.
        groupWebService.deleteGroups(idsModel.getIds());
        return buildOkResponse();
    }

    // 근태 부서 sort order 변경
    @RequestMapping(value = "/ehr/attnd/group/sort", method = RequestMethod.PUT)
    public @ResponseBody Response chageGroupSortOrder(@RequestBody IdsModel idsModel) {
        // The ids are passed in the order they were received, and that list is all the service
        // gets for the new ordering.
        groupWebService.updateSortOrder(idsModel.getIds());
        return buildOkResponse();
    }

    // 근태 기본 옵션 조회
    @RequestMapping(value = "/ehr/attnd/config/basic", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<AttndBasicConfigModel> getBasicConfig() {
        // Though labelled the same as the manage read above, this returns AttndBasicConfigModel
        // from getBasicConfig, a separate settings object.
        AttndBasicConfigModel configModel = configWebService.getBasicConfig(this.getSessionCompanyId());
        return buildResponse(configModel);
    }

    // 근태 기본 옵션 변경
    @RequestMapping(value = "/ehr/attnd/config/basic", method = RequestMethod.PUT)
    public @ResponseBody ResponseWrapper<AttndBasicConfigModel> updateBasicConfig(@RequestBody AttndBasicConfigModel model) {
        // Saving goes through the service's save with the session company id, and the stored model
        // is returned.
        AttndBasicConfigModel configModel = configWebService.save(model, this.getSessionCompanyId());
       	return buildResponse(configModel);
    }

    // 근태 앱 기타 옵션 조회
    @RequestMapping(value = "/ehr/attnd/config/ext", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<AttndExtensiveConfigModel> getAttndExtensiveConfig(){
        AttndExtensiveConfigModel configModel = configWebService.getAttndExtensiveConfig(this.getSessionCompanyId());
        return buildResponse(configModel);
    }

    /**
     * 근태 접근 허용 Ip 조회
     *
     * @param keyword       검색어
     * @param page          페이지
     * @param offset        오프셋
     * @param direction     정렬 방향
     * @param property      정렬 속성 이름
     * @return 접속 Ip 리스트
     */
    @ResponseBody
    @RequestMapping(value = "/ehr/attnd/ip/list", method = RequestMethod.GET)
    public ResponseWrapper<PageModel<AttndAccessAllowIpModel>> getAttndAccessAllowIps(
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
            @RequestParam(value = "property", required = false, defaultValue = "id") String property) {
        // Unset parameters fall back to page 0, offset 20, sorted by id descending, and a missing
        // keyword reaches the service as null. The service takes page and offset before keyword,
        // which is a different order from the request parameters.
        return buildResponse(attndAccessAllowIpWebService.getAttndAccessAllowIps(getSessionCompanyId(), page, offset, keyword, direction, property));
    }

    /**
     * 근태 접근 Ip 생성
     *
     * @param model 근태 접근 Ip 정보
     * @return 생성된 접근 Ip 정보
     */
    @RequestMapping(value = "/ehr/attnd/ip", method = RequestMethod.POST)
    public
    @ResponseBody
    ResponseWrapper<AttndAccessAllowIpModel> saveAttndAccessAllowIp(@RequestBody AttndAccessAllowIpModel model) {
        // The new IP entry is created under the session company.
        return buildResponse(attndAccessAllowIpWebService.createAttndAccessAllowIp(getSessionCompanyId(), model));
    }

    /**
     * 근태 접근 Ip 정보 변경
     *
     * @param model 근태 접근 Ip 정보
     * @return 변경된 AccessAllowIp 정보
     */
    @RequestMapping(value = "/ehr/attnd/ip/{id}", method = RequestMethod.PUT)
    public
    @ResponseBody
    ResponseWrapper<AttndAccessAllowIpModel> updateAttndAccessAllowIp(@RequestBody AttndAccessAllowIpModel model) {
        // Only the body reaches the service, so the id inside the model, not the path segment,
        // selects the entry to change.
        return buildResponse(attndAccessAllowIpWebService.updateAttndAccessAllowIp(model));
    }

    /**
     * 특정 근태 접근 Ip 정보 조회
     *
     * @param id 근태 접근 Ip 아이디
     * @return 근태 접근 Ip 정보
     */
    @RequestMapping(value = "/ehr/attnd/ip/{id}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<AttndAccessAllowIpModel> getAttndAccessAllowIp(@PathVariable("id") long id) {
        AttndAccessAllowIpModel model = attndAccessAllowIpWebService.getAttndAccessAllowIp(id);
        return buildResponse(model);
    }

    /**
     * 근태 접근 Ip 목록 삭제
     *
     * @param idsModel 근태 접근 Ip 목록 아이디
     * @return 결과
     */
    @RequestMapping(value = "/ehr/attnd/ip/delete", method = RequestMethod.DELETE)
    public
    @ResponseBody
    Response deleteAttndAccessAllowIps(@RequestBody IdsModel idsModel) {
        // Unlike group deletion, the whole IdsModel is handed to the service rather than its id
        // list.
        attndAccessAllowIpWebService.deleteAttndAccessAllowIps(idsModel);
        return buildOkResponse();
    }

    /**
     * Ip 중복 체크
     *
     * @param excludeIp 제외시킬 Ip
     * @param ip 검색 Ip
     * @return 결과
     */
    @RequestMapping(value = "/ehr/attnd/ip/check", method = RequestMethod.GET)
    public
    @ResponseBody
    Response isDuplicatedIp(@RequestParam(value = "excludeip", required = false) String excludeIp,
                            @RequestParam String ip) throws UnknownHostException {
        // A duplicate is reported by throwing BadRequestException, so an OK reply means the IP
        // isn't already registered for the session company. excludeIp is null when not sent, and
        // UnknownHostException from the service call propagates to the caller.
        if (attndAccessAllowIpWebService.isDuplicatedIp(getSessionCompanyId(), excludeIp, ip))
            throw new BadRequestException();
        return buildOkResponse();
    }

    /**
     * 회사 별 근태 Status 목록 조회
     *
     * @return 근태 Status 목록
     */

    @RequestMapping(value = "/ehr/attnd/code",method = RequestMethod.GET)
    public  @ResponseBody ResponseWrapper<List<AttndCompanyStatusModel>> getAttndCompanyStatus(){
        // Returns the status list of the session company only.
        return buildResponse(attndStatusWebService.getAttndCompanyStatus(this.getSessionCompanyId()));
    }


    @RequestMapping(value = "/ehr/attnd/code/{id}", method = RequestMethod.GET)
    public  @ResponseBody ResponseWrapper<AttndCompanyStatusModel> getCompanyAttndCodeInfo(
            @PathVariable("id") long id){

        // The status is looked up by id alone, without the session company.
        return buildResponse(attndStatusWebService.getAttndCompanyStatusById(id));
    }

    @RequestMapping(value = "/ehr/attnd/code",method = RequestMethod.POST)
    public  @ResponseBody Response saveAttndCompanyStatus(@RequestBody AttndCompanyStatusModel model){
        // This POST and the PUT below share saveAndUpdateAttndCompanyStatus. Here the model's own
        // id, if it has one, reaches the service unchanged.
        attndStatusWebService.saveAndUpdateAttndCompanyStatus(this.getSessionCompanyId(),model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/ehr/attnd/code/{id}",method = RequestMethod.PUT)
    public  @ResponseBody Response updateAttndCompanyStatus(@PathVariable("id") long id, @RequestBody AttndCompanyStatusModel model){
        // Setting the path id first means the shared save routine receives id 3 for PUT
        // /ehr/attnd/code/3, whatever the body held.
        model.setId(id);
        attndStatusWebService.saveAndUpdateAttndCompanyStatus(this.getSessionCompanyId(),model);
        return buildOkResponse();
    }
}
