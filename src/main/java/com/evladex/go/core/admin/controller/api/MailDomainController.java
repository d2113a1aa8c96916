package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.type.InstallState;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyDuplicatedModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.mail.domain.model.MailDomainModel;
import com.evladex.go.mail.service.MailDomainWebService;
import com.evladex.go.mail.service.ladmin.LAdminManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Mail domain endpoints; the listing and changing endpoints require the system admin role, and
 * every change is followed by a sync through ladminManager.
 */
@Controller
public class MailDomainController extends ApiController {
    @Autowired
    private MailDomainWebService mailDomainWebService;

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private ConfigProvider configProvider;

    @Autowired
    private LAdminManager ladminManager;

    /**
     * 회사 메일 도메인 사전 체크
     * @param domain 메일 도메인
     * @param excludeDomain 수정시 본인 도메인 고려
     * @return 메일 도메인 유무
     */
    @RequestMapping(value = "/system/domain/duplicated", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<CompanyDuplicatedModel> isDuplicatedDomain(
            @RequestParam(value = "domain", required = false) String domain,
            @RequestParam(value = "exclude", required = false) String excludeDomain) {
        // Any exception from the duplicate check is rethrown as BadRequestException with the cause
        // attached; the two virtual domain checks below handle errors the same way.
        try {
            return buildResponse(mailDomainWebService.isDuplicatedDomain(domain, excludeDomain));
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * 별명 도메인 삭제 가능 여부 (회사가 소유한 별명 도메인만)
     * @param domainId 메일 도메인 id
     * @param deleteVirtualId 삭제할 별명 도메인 id
     * @return 별명 도메인 삭제 여부
     */
    @RequestMapping(value = "/system/virtualdomain", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> isErasableVirtualDomain(long domainId, String deleteVirtualId) {
        Boolean isErasableAlternate;
        try {
            // True only if the virtual domain belongs to the company that owns the given domain,
            // going by the existing doc.
            isErasableAlternate = mailDomainWebService.isErasableVirtualDomain(domainId, deleteVirtualId);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
        return buildResponse(isErasableAlternate);
    }

    /**
     * 별명 도메인 삭제 가능 여부 (메일 사용자가 사용하지 않는 별명 도메인만)
     * @param domainId 메일 도메인 id
     * @param deleteVirtualId 삭제할 별명 도메인 id
     * @return 별명 도메인 삭제 여부
     */
    @RequestMapping(value = "/system/uservirtualdomain", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Boolean> isErasableUserVirtualDomain(long domainId, String deleteVirtualId) {
        Boolean isErasableAlternate;
        try {
            // True only if no mail user uses the virtual domain, going by the existing doc.
            isErasableAlternate = mailDomainWebService.isErasableUserVirtualDomain(domainId, deleteVirtualId);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }
        return buildResponse(isErasableAlternate);
    }

    /**
     * 회싸 메일 도메인 목록 조회
     * @param keyword 검색 keyword
     * @param page 현재 페이지
     * @param offset 한 페이지당 리스트 개수
     * @param direction 정렬 방향
     * @param property 정렬 기준 필드
     * @return 메일 도메인 정보 목록
     */
    @RequestMapping(value = "/system/domains", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailDomainModel>> getDomains(
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "page", required = false, defaultValue = "0") int page,
            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
            @RequestParam(value = "property", required = false, defaultValue = "mailDomain") String property
    ) {
        // The session user must hold the system admin role, or UnauthorizedException is thrown
        // before any service call; each endpoint below repeats this check.
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // The service takes arguments in a different order (page, offset, keyword, direction,
        // property) than the request lists them, so keep this order when editing.
        return buildResponse(mailDomainWebService.getDomainList(page, offset, keyword, direction, property));
    }

    /**
     * 도메인 전체 목록 조회
     * @return 메일 도메인 정보 목록 (id, 메일 도메인)
     */
    @RequestMapping(value = "/system/domainlist", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<MailDomainModel>> getDomainList() {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        return buildResponse(mailDomainWebService.getDomains());
    }

    /**
     * 회사 메일 도메인 정보 조회 (id)
     * @param id 회사 메일 도메인 id
     * @return 회사 메일 도메인 정보
     */
    @RequestMapping(value = "/system/domain/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailDomainModel> getDomain(@PathVariable("id") Long id) {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        MailDomainModel model = mailDomainWebService.getMailDomain(id);
        return buildResponse(model);
    }

    /**
     * 회사 메일 도메인 추가
     * @param mailDomainModel 추가할 메일 도메인 정보
     * @return 추가된 회사 메일 도메인 정보
     */
    @RequestMapping(value = "/system/domain", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailDomainModel> createDomain(@RequestBody MailDomainModel mailDomainModel) {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // The domain is stored first so that the sync below can see it.
        MailDomainModel model = mailDomainWebService.createDomain(mailDomainModel);

        // Process domain sync.
        ladminManager.processDomainSync();
        // While the install state is anything other than DONE, the default domain is synced as
        // well; after installation only the regular sync runs.
        if (!InstallState.DONE.getState().equals(configProvider.getInstallState())) {
            ladminManager.processDefaultDomainSync();
        }

        return buildResponse(model);
    }

    /**
     * 회사 메일 도메인 정보 변경
     * @param id 변경할 도메인 id
     * @param mailDomainModel 변경 내용
     * @return 변경된 회사 메일 도메인 정보
     */
    @RequestMapping(value = "/system/domain/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<MailDomainModel> updateDomain(@PathVariable("id") Long id, @RequestBody MailDomainModel mailDomainModel) {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // An update runs only the regular domain sync, never the default domain sync.
        MailDomainModel model = mailDomainWebService.updateDomain(id, mailDomainModel);

        // Process domain sync.
        ladminManager.processDomainSync();
        return buildResponse(model);
    }

    /**
     * 회사 메일 도메인 정보 삭제
     * @param requestIds 삭제할 도메인 id list
     * @return 삭제된 도메인 목록
     */
    @RequestMapping(value = "/system/domains", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseWrapper<List<String>> deleteDomains(@RequestBody IdListRequest requestIds) {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // The service returns the names of the deleted domains, which drive the ladmin cleanup and
        // are also echoed back to the caller.
        List<String> mailDomains = mailDomainWebService.deleteDomains(requestIds.getIds());

        // Process domain deleted.
        ladminManager.processDomainListDeleted(mailDomains);
        return buildResponse(mailDomains);
    }

    /**
     * 선택한 이메일 도메인에 회사가 있는지 확인한다.
     * @param requestIds 확인 할 도메인 목록
     * @return 회사가 존재할 경우 false, 회사가 없을 경우 true
     */
    @RequestMapping(value = "/system/domain/hascompanies", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Boolean> hasComapanies(@RequestBody IdListRequest requestIds) {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // Going by the existing doc, true means none of the given domains has a company, so they
        // can be deleted.
        Boolean canBeDeletedDomain = mailDomainWebService.hasComapanies(requestIds.getIds());
        return buildResponse(canBeDeletedDomain);
    }

    /**
     * 사번 중복 도메인 선택할 경우 사번 중복 필드 여부를 판단한다.
     */
    @GetMapping("/system/domain/setting")
    @ResponseBody
    public ResponseWrapper<String> getDomainSettingInfo() {
        if (!userWebService.hasRole(this.getSessionUserId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
        }
        // Returns the duplicate employee number setting exactly as the config provider reports it.
        return buildResponse(configProvider.getAllowDuplicateEmpNum());
    }
}
