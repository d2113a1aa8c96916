/*
 * Read-only, server-facing endpoints for system configuration: mail host names, the storage paths
 * of one host, the license, and the mail security settings. Unlike the notification controllers,
 * these handlers take no TokenUser. The requester is named by the accountId query parameter, which
 * each handler forwards with any other inputs to SystemConfigOpenApiService, and the service's
 * result is returned unchanged.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.core.openapi2.model.HostFileSystemV1Model;
import com.evladex.go.core.openapi2.model.LicensePackV1Model;
import com.evladex.go.core.openapi2.model.MailSecuritySettingV1Model;
import com.evladex.go.core.openapi2.model.SimpleHostV1Model;
import com.evladex.go.core.openapi2.service.SystemConfigOpenApiService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "08.시스템 관리 - 서버용 시스템 설정 API")
@RequiredArgsConstructor
@Slf4j
public class SystemConfigServerV1Controller extends OpenApi2V1Controller {

    /**
     * Injected through the Lombok constructor; the handlers add no validation beyond Spring's
     * parameter binding.
     */
    private final SystemConfigOpenApiService systemConfigOpenApiService;

    @RequestMapping(value = "/server/system/host", method = RequestMethod.GET)
    @ApiOperation(value = "메일 호스트 목록 조회",
            notes = "메일 호스트 목록을 조회합니다.")
    public List<SimpleHostV1Model> getDomains(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId")
                    Long accountId
    ) {
        return systemConfigOpenApiService.getHostNames(accountId);
    }

    @RequestMapping(value = "/server/system/fsinfo", method = RequestMethod.GET)
    @ApiOperation(value = "메일 저장경로 목록",
            notes = "메일 저장경로 (index영역, data영역) 목록을 조회합니다.")
    public HostFileSystemV1Model getHostFileSystemInfo(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId")
                    Long accountId,
            @ApiParam(value = "호스트 이름", required = true) @RequestParam(value = "hostname", required = true)
                    String hostName
    ) {
        // Returns a single model that covers both the index and the data storage areas of the
        // named host.
        return systemConfigOpenApiService.getHostFileSystemInfo(accountId, hostName);
    }


    @RequestMapping(value = "/server/system/license", method = RequestMethod.GET)
    @ApiOperation(value = "시스템 라이선스 정보 조회",
            notes = "시스템의 라이선스 정보를 조회합니다.")
    public LicensePackV1Model getLicense(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId
    ) {
        return systemConfigOpenApiService.getLicense(accountId);
    }


    @RequestMapping(value = "/server/system/mailsecurity/setting", method = RequestMethod.GET)
    @ApiOperation(value = "메일보안 관련 설정 조회",
            notes = "시스템의 메일보안 관련 설정을 조회합니다.")
    public MailSecuritySettingV1Model getMailSecuritySetting(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId
    ) {
        return systemConfigOpenApiService.getMailSecuritySetting(accountId);
    }

}
