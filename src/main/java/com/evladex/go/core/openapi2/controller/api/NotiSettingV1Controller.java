/*
 * Exposes a user's notification preferences over REST: GET handlers read the mobile, web (PC) or
 * combined settings, and PUT handlers replace them. No handler takes a user id from the request;
 * each one takes the caller's id from the TokenUser argument and passes it to
 * NotiSettingOpenApiService. The service's result is returned to the client as the response.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.core.openapi2.model.AppNotiSettingV1Model;
import com.evladex.go.core.openapi2.model.UserNotiSettingV1Model;
import com.evladex.go.core.openapi2.service.NotiSettingOpenApiService;
import com.evladex.go.oauth.domain.model.TokenUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "03.푸시알림 - 사용자 알림설정 API")
@RequiredArgsConstructor
public class NotiSettingV1Controller extends OpenApi2V1Controller {

    /**
     * Injected through the Lombok-generated constructor for final fields; all six handlers
     * delegate to it with no logic of their own.
     */
    private final NotiSettingOpenApiService notiSettingService;

    @ApiOperation(value = "사용자 모바일 알림 설정 조회",
            notes = "사용자의 모바일 알림 설정을 조회합니다.")
    @GetMapping(value = "/noti/setting/mobile")
    public AppNotiSettingV1Model getUserMobileNotiSetting(@ApiIgnore TokenUser tokenUser) {
        return notiSettingService.getUserMobileNotiSetting(tokenUser.getId());
    }

    @ApiOperation(value = "사용자 웹(PC) 알림 설정 조회",
            notes = "사용자의 웹(PC) 알림 설정을 조회합니다.")
    @GetMapping(value = "/noti/setting/web")
    public AppNotiSettingV1Model getUserWebNotiSetting(@ApiIgnore TokenUser tokenUser) {
        return notiSettingService.getUserWebNotiSetting(tokenUser.getId());
    }

    @ApiOperation(value = "사용자 웹(PC), 모바일 알림 설정 조회",
            notes = "사용자의 웹(PC), 모바일 알림 설정을 조회합니다.")
    @GetMapping(value = "/noti/setting")
    public UserNotiSettingV1Model getUserNotiSetting(@ApiIgnore TokenUser tokenUser) {
        return notiSettingService.getUserNotiSetting(tokenUser.getId());
    }

    @ApiOperation(value = "사용자 모바일 알림 설정 수정",
            notes = "사용자의 모바일 알림 설정을 수정합니다.")
    @PutMapping(value = "/noti/setting/mobile")
    public AppNotiSettingV1Model saveUserMobileNotiSetting(@ApiIgnore TokenUser tokenUser, @RequestBody AppNotiSettingV1Model model) {
        return notiSettingService.saveUserMobileNotiSetting(tokenUser.getId(), model);
    }

    @ApiOperation(value = "사용자 웹(PC) 알림 설정 수정",
            notes = "사용자의 모바일 알림 설정을 수정합니다.")
    @PutMapping(value = "/noti/setting/web")
    public AppNotiSettingV1Model saveUserWebNotiSetting(@ApiIgnore TokenUser tokenUser, @RequestBody AppNotiSettingV1Model model) {
        return notiSettingService.saveUserWebNotiSetting(tokenUser.getId(), model);
    }

    @ApiOperation(value = "사용자 웹(PC), 모바일 알림 설정 수정",
            notes = "사용자의 웹(PC), 모바일 알림 설정을 수정합니다.")
    @PutMapping(value = "/noti/setting")
    public UserNotiSettingV1Model getUserNotiSetting(@ApiIgnore TokenUser tokenUser, @RequestBody UserNotiSettingV1Model model) {
        return notiSettingService.saveUserNotiSetting(tokenUser.getId(), model);
    }
}
