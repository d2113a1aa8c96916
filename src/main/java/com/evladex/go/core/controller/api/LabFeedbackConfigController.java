/*
 * Reads the laboratory feedback configuration to display and records a user's likes on it. Both
 * endpoints delegate to one web service injected through the Lombok constructor. Reading needs no
 * user context. Saving passes the whole session user, not just its id, together with the posted
 * model.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.LabFeedbackConfigModel;
import com.evladex.go.core.domain.model.LabUserFeedbackModel;
import com.evladex.go.core.service.LabFeedbackConfigWebService;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor_ = @ConstructorProperties("labFeedbackConfigWebService"))
public class LabFeedbackConfigController extends ApiController {
    private final LabFeedbackConfigWebService labFeedbackConfigWebService;

    @GetMapping("/laboratory/feedback/config/to-show")
    public ResponseWrapper<LabFeedbackConfigModel> getConfigToShow() {
        // Choosing which configuration to show is left entirely to the service, and its result is
        // wrapped unchanged.
        return buildResponse(labFeedbackConfigWebService.getToShowConfig());
    }

    @PostMapping("/laboratory/feedback/likes")
    public Response feedback(@RequestBody LabUserFeedbackModel model) {
        // The full SessionUser is handed over, so the service can use any of its attributes when
        // it stores the feedback.
        labFeedbackConfigWebService.saveLikes(getSessionUser(), model);
        return buildOkResponse();
    }
}
