/*
 * Returns the vacation statuses enabled for the caller's company, delegating to
 * VacationStatusWebService and wrapping the list with buildResponse. The service arrives through
 * the constructor that Lombok generates, not through field injection.
 */
package com.evladex.go.ehr.vacation.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.vacation.domain.model.VacationStatusModel;
import com.evladex.go.ehr.vacation.service.VacationStatusWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"vacationStatusWebService"})))
public class VacationStatusController extends ApiController {

    // Final, and set only by the generated constructor, whose ConstructorProperties names this one
    // argument.
    private final VacationStatusWebService vacationStatusWebService;

    @GetMapping(value = "/ehr/vacation/statuses/enable")
    public ResponseWrapper<List<VacationStatusModel>> getEnableStatuses() {
        // The lookup is scoped only by the session company id; it takes no request parameters.
        List<VacationStatusModel> modelList = vacationStatusWebService.getEnableStatuses(getSessionCompanyId());
        return buildResponse(modelList);
    }

}
