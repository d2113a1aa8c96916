/*
 * Exposes CRUD endpoints for lab feedback configurations under /laboratory/feedback. Each endpoint
 * passes its work to LabFeedbackConfigWebService and returns the result through the inherited
 * buildResponse, or answers with buildOkResponse. Single-item routes reject a null id with
 * BadRequestException before calling the service. The list route first turns its query parameters
 * into a Pageable, and batch delete removes null ids before delegating. A separate PUT route
 * switches which config is the one in use.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.LabFeedbackConfigModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.LabFeedbackConfigWebService;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor for the single final field, and the ConstructorProperties name
 * lets Spring inject the service through that constructor.
 */
@RestController
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("labFeedbackConfigWebService")))
public class LabFeedbackConfigController extends ApiController {

    private final LabFeedbackConfigWebService labFeedbackConfigWebService;

    @GetMapping("/laboratory/feedback/configs")
    public ResponseWrapper<PageModel<LabFeedbackConfigModel>> getList(
        @RequestParam(value = "page", defaultValue = "0") int page,
        @RequestParam(value = "offset", defaultValue = "20") int size,
        @RequestParam(value = "property", defaultValue = "id") String sort,
        @RequestParam(value = "direction", defaultValue = "desc") String direction
    ) {
        // Query parameters go to PageUtil as page index, page size (sent as offset), sort
        // direction and sort property. With no parameters this asks for page 0 of 20 rows, sorted
        // by id descending.
        final Pageable pageable = PageUtil.createPage(page, size, direction, sort);
        return buildResponse(labFeedbackConfigWebService.getConfigs(pageable));
    }

    @GetMapping("/laboratory/feedback/config/{id}")
    public ResponseWrapper<LabFeedbackConfigModel> get(@PathVariable("id") Long id) {
        if (Objects.isNull(id)) {
            throw new BadRequestException();
        }
        return buildResponse(labFeedbackConfigWebService.get(id));
    }

    @PostMapping("/laboratory/feedback/config")
    public ResponseWrapper<LabFeedbackConfigModel> create(@RequestBody LabFeedbackConfigModel labFeedbackModel) throws IOException {
        return buildResponse(labFeedbackConfigWebService.add(labFeedbackModel));
    }

    @PutMapping("/laboratory/feedback/config/{id}")
    public ResponseWrapper<LabFeedbackConfigModel> update(
        @PathVariable("id") Long id,
        @RequestBody LabFeedbackConfigModel labFeedbackModel
    ) throws IOException {
        if (Objects.isNull(id)) {
            throw new BadRequestException();
        }
        return buildResponse(labFeedbackConfigWebService.update(id, labFeedbackModel));
    }

    @DeleteMapping("/laboratory/feedback/configs")
    public Response delete(@RequestBody IdsModel idsModel) {
        // Null entries are dropped first, so ids [3, null, 7] reach the service as [3, 7]. A
        // request whose ids are all null still calls deleteIn, with an empty list.
        labFeedbackConfigWebService.deleteIn(
            idsModel.getIds().stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList())
        );
        return buildOkResponse();
    }

    /**
     * make the given config the one in use
     *
     * @param id config id.
     */
    @PutMapping("/laboratory/feedback/config/change/{id}")
    public Response changeConfigToUse(@PathVariable("id") Long id) {
        if (Objects.isNull(id)) {
            throw new BadRequestException();
        }
        // The service does the switching. The response is OK whenever this call returns without
        // throwing.
        labFeedbackConfigWebService.changeConfigToUse(id);
        return buildOkResponse();
    }
}
