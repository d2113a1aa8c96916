/*
 * Exposes one GET endpoint that returns the payment metadata model for the user of the current
 * session, wrapped in the shared response envelope built by the base controller.
 */
package com.evladex.go.payment.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.payment.domain.model.MetaModel;
import com.evladex.go.payment.service.PaymentService;

import java.beans.ConstructorProperties;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor that takes the final service field and marks it with
 * ConstructorProperties naming that one parameter, so the service is supplied through the
 * constructor.
 */
@RequiredArgsConstructor(onConstructor = @__({@ConstructorProperties({"paymentService"})}))
@RestController
public class PaymentController extends ApiController {

    private final PaymentService paymentService;

    @GetMapping("/payment/meta")
    public ResponseWrapper<MetaModel> getMetaDataModel() {
        return buildResponse(paymentService.getMetaDataModel(getSessionUserId()));
    }

}
