package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.DeviceVersion.DeviceType;
import com.evladex.go.core.domain.model.DeviceVersionDetailModel;
import com.evladex.go.core.service.AttachService;
import com.evladex.go.core.service.DeviceVersionWebService;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 디바이스 버전 신규와 정보를 알려주는 Controller
 *
 */
@Controller
public class BaseDeviceVersionController extends ApiController {
    @Autowired
    private AttachService attachService;
    @Autowired
    private AttachFileHelper attachFileHelper;
    @Autowired
    private DeviceVersionWebService deviceVersionWebService;

    /**
     * 디바이스 패키지 정보 및 업데이트 버전 정보를 가져오는 메소드
     * @param deviceType 디바이스 타입
     * @param version 버전
     * @param lang 버전 언어
     */
    @RequestMapping(value = "/device/version/check", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<DeviceVersionDetailModel> checkDeviceVersion(@RequestParam("deviceType") String deviceType
            , @RequestParam("version") String version, @RequestParam(value = "lang", required = false, defaultValue = "ko") String lang) {
        DeviceVersionDetailModel returnModel = null;
        try {
            DeviceType device = EnumerationUtil.getNullable(DeviceType.class, deviceType);
            returnModel = deviceVersionWebService.checkDeviceVersion(device, version, lang);

            if (returnModel != null) {
                /* download url 을 같이 전달함 */
                returnModel.setLinkUrl(ContextPathHolder.getContextPath() + "/api/device/package/download");
            }

            if (returnModel != null && DeviceType.IPHONE.equals(device)) {
                returnModel.setLinkUrl(getContextPath() + "/iosapp/link");
            }
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(returnModel);
    }

    /**
     * electron 파일 config 파일(yml) 및 the latest version 정보 셋팅하는 메소드(윈도우용)
     */
    @RequestMapping(value = "/device/electron/latest.yml", method = RequestMethod.GET, produces = "text/html")
    @ResponseBody
    public ResponseEntity getElectronWinConfig() throws IOException, URISyntaxException {
        DeviceVersion deviceVersion = deviceVersionWebService.getDeviceVersion(DeviceType.PC_ELECTRON);
        return getElectronConfig(deviceVersion);
    }

    /**
     * electron 파일 config 파일(yml) 및 the latest version 정보 셋팅하는 메소드(맥용)
     */
    @RequestMapping(value = "/device/electron/latest-mac.yml", method = RequestMethod.GET, produces = "text/html")
    @ResponseBody
    public ResponseEntity getElectronMacConfig() throws IOException, URISyntaxException {
        DeviceVersion deviceVersion = deviceVersionWebService.getDeviceVersion(DeviceType.PC_MAC);
        return getElectronConfig(deviceVersion);
    }

    /**
     * electron exe 파일 셋팅하는 메소드
     * @param request {@link HttpServletRequest} 객체
     * @param response {@link HttpServletResponse} 객체
     */
    @RequestMapping(value = "/electron/messenger.exe", method = {RequestMethod.GET, RequestMethod.HEAD})
    @ResponseBody
    public void getElectronPackageFile(HttpServletRequest request, HttpServletResponse response) {
        try {
            deviceVersionWebService.getLatestPackageFile(request, response, DeviceType.PC_ELECTRON);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * electron zip 파일 셋팅하는 메소드(맥용)
     * @param request {@link HttpServletRequest} 객체
     * @param response {@link HttpServletResponse} 객체
     */
    @RequestMapping(value = "/electron/messenger.zip", method = {RequestMethod.GET, RequestMethod.HEAD})
    @ResponseBody
    public void getElectronMacUpdateFile(HttpServletRequest request, HttpServletResponse response) {
        try {
            deviceVersionWebService.getMacUpdateFile(request, response, DeviceType.PC_MAC);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * 디바이스 package 파일을 설정하여 update 를 진행할 수 있는 메소드
     * @param request {@link HttpServletRequest} 객체
     * @param response {@link HttpServletResponse} 객체
     */
    @RequestMapping(value = "/device/package/download", method = {RequestMethod.GET, RequestMethod.HEAD})
    @ResponseBody
    public void getDevicePackageFile(HttpServletRequest request, HttpServletResponse response) {
        try {
            deviceVersionWebService.getLatestPackageFile(request, response);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * 디바이스 패키지 ID 로 패키지 파일을 있는 경우 다운로드
     * @param attachId 패키지 ID
     * @param request {@link HttpServletRequest} 객체
     * @param response {@link HttpServletResponse} 객체
     */
    @RequestMapping(value = {"/device/download/{attachId}", "/system/device/download/{attachId}"}, method = RequestMethod.GET)
    @ResponseBody
    public void getDevicePackageFile(@PathVariable("attachId") Long attachId, HttpServletRequest request, HttpServletResponse response) {
        try {
            AttachFile attachFile = attachService.getAttachFile(attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

    }

    /**
     * Electron 의 config 값을 가져와서 셋팅하는 공통메소드
     * @param deviceVersion 디바이스 버전 객체
     * @return Electron config yml 파일
     */
    private ResponseEntity getElectronConfig(DeviceVersion deviceVersion) throws IOException {
        if (deviceVersion != null) {
            return ResponseEntity.ok(deviceVersionWebService.getElectronConfig(deviceVersion));
        } else {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
        }
    }

    /**
     * device type 에 해당하는 최신 파일을 다운로드하는 메소드
     */
    @ResponseBody
    @RequestMapping(value = "/device/package/download/{deviceType}", method = {RequestMethod.GET, RequestMethod.HEAD})
    public void getDevicePackageFileByType(HttpServletRequest request, HttpServletResponse response,
                                           @PathVariable("deviceType") DeviceType devType) {
        try {
            deviceVersionWebService.getLatestPackageFile(request, response, devType);
        } catch (IOException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

}
