/*
 * Serves REST endpoints for the mobile client, all tied to the session user that ApiController
 * supplies. Reads of the mobile base configuration and the timeline group settings go through
 * ConfigWebService, and getting, saving and deleting custom data keyed by a MobileCustomDataType
 * path segment go through MobileConfigWebService. Results are wrapped by buildResponse, or
 * answered with buildOkResponse when there is no body. The three data endpoints first reject the
 * NONE type, then call the service.
 */
package com.evladex.go.mobile.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.MobileBaseConfigModel;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.ehr.timeline.model.group.TimelineGroupConfigSimpleModel;
import com.evladex.go.mobile.domain.MobileCustomDataType;
import com.evladex.go.mobile.domain.model.MobileCustomDataModel;
import com.evladex.go.mobile.service.MobileConfigWebService;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import net.sf.json.JSONObject;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "configWebService",
        "mobileConfigWebService"})))
@Slf4j
public class MobileConfigController extends ApiController {

    // Both services are final and set once by the Lombok-generated constructor, whose
    // ConstructorProperties names follow the order of these field declarations.
    private final ConfigWebService configWebService;
    private final MobileConfigWebService mobileConfigWebService;

    /**
     * Mobile 기본설정 가져오기
     */
    @GetMapping("/mobile/baseconfig")
    public ResponseWrapper<MobileBaseConfigModel> getMobileBaseConfigs() {
        MobileBaseConfigModel model = null;
        // A NotFoundException from the service is rewrapped with the NOT_FOUND key, and any other
        // exception becomes a BadRequestException. The NotFoundException catch has to stay before
        // the general one, since Java rejects a catch that an earlier broader catch makes
        // unreachable.
        try {
            model = configWebService.getMobileBaseConfigs(getSessionCompanyId(), getSessionUserId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(model);
    }

    /**
     * 타임라인 그룹 설정 정보를 반환
     *
     * @return {@link TimelineGroupConfigSimpleModel}
     */
    @GetMapping("/mobile/timeline/group/config")
    public ResponseWrapper<TimelineGroupConfigSimpleModel> getTimeGroupConfigforMobile() {
        // Only the user id is needed here, and unlike the base configuration, errors from this
        // call are not rewrapped.
        return buildResponse(configWebService.getTimeGroupConfigforMobile(getSessionUserId()));
    }

    /**
     * Mobile에서 필요한 데이터 가져오기
     *
     * @param dataType {@link MobileCustomDataType}
     */
    @GetMapping("/mobile/data/{dataType}")
    public ResponseWrapper<MobileCustomDataModel> getData(@PathVariable MobileCustomDataType dataType) {
        // Spring binds the path segment to MobileCustomDataType before this runs; the check
        // rejects only NONE, so every other constant reaches the service.
        validateMobileCustomDataType(dataType);
        return buildResponse(mobileConfigWebService.getData(getSessionUserId(), dataType));
    }

    /**
     * Mobile에서 필요한 데이터 저장
     *
     * @param dataType {@link MobileCustomDataType}
     * @param value    {@link JSONObject}
     */
    @PutMapping("/mobile/data/{dataType}")
    public Response saveData(@PathVariable MobileCustomDataType dataType, @RequestBody JSONObject value) {
        validateMobileCustomDataType(dataType);
        // The model pairs dataType.getValue() with the request body as received; the JSON content
        // is not checked here.
        mobileConfigWebService.saveData(getSessionUserId(), dataType, new MobileCustomDataModel(dataType.getValue(), value));
        return buildOkResponse();
    }

    /**
     * Mobile에서 필요한 데이터 삭제
     *
     * @param dataType {@link MobileCustomDataType}
     */
    @DeleteMapping("/mobile/data/{dataType}")
    public Response deleteData(@PathVariable MobileCustomDataType dataType) {
        validateMobileCustomDataType(dataType);
        mobileConfigWebService.deleteData(getSessionUserId(), dataType);
        return buildOkResponse();
    }

    // Shared guard for the get, save and delete data endpoints. NONE is matched by identity, which
    // holds for enum constants, and it raises BadRequestException with no cause attached.
    private void validateMobileCustomDataType(MobileCustomDataType dataType) {
        if (MobileCustomDataType.NONE == dataType) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
    }
}
