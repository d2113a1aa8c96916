/*
 * Exposes REST endpoints for a user's agreement setting and for the GPS agreement contract value.
 * The per-user agreement is read and saved for the id returned by getSessionUserId. The contract
 * string is read from and written to ConfigProvider without any user id, so one value serves all
 * callers. Every result goes back through buildResponse or buildOkResponse from the base
 * controller.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.service.AgreementService;
import com.evladex.go.core.service.AgreementWebService;
import com.evladex.go.core.service.ConfigProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AgreementController extends ApiController {

    @Autowired
    AgreementWebService agreementWebService;

    @Autowired
    AgreementService agreementService;

    @Autowired
    ConfigProvider configProvider;

    @GetMapping("/agreement/gps")
    public ResponseWrapper<AgreementConfigModel> getUserAgreement() {
        return buildResponse(agreementWebService.getUserGpsAgreement(getSessionUserId()));
    }

    @PostMapping("/agreement/{type}")
    public ResponseWrapper<AgreementConfigModel> saveUserAgreement(@PathVariable(value = "type") String type, @RequestBody final AgreementConfigModel model) {
        AgreementConfigType agreementConfigType = AgreementConfigType.byValue(type);
        // Only the boolean from the request body is used when saving. Any other fields of the
        // posted model are ignored, and the saved result is what gets returned.
        return buildResponse(agreementService.saveAccountAgreement(getSessionUserId(), agreementConfigType, model.isAgreement()));
    }

    @GetMapping("/agreement/gps/contract")
    public ResponseWrapper<StringModel> getGpsAgreementContract() {
        // The contract value is wrapped in a StringModel, so the response data is an object with a
        // str field rather than a bare string.
        StringModel model = new StringModel();
        String url = configProvider.getGpsAgreementContract();
        model.setStr(url);
        return buildResponse(model);
    }

    @PutMapping("/agreement/gps/contract")
    public Response saveGpsAgreementContract(@RequestBody final StringModel model) {
        // Only the str field of the body is stored. The reply carries just an OK result, not the
        // saved value.
        configProvider.setGpsAgreementContract(model.getStr());
        return buildOkResponse();
    }
}
