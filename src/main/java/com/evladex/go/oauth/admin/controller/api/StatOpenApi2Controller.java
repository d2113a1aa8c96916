/*
 * Serves a paged list of OpenApi2 usage statistics for the session's company, handing the search
 * filters, company and paging to OpenApi2StatService.
 */
package com.evladex.go.oauth.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.openapi2.domain.model.OpenApi2StatSearchModel;
import com.evladex.go.openapi2.domain.model.OpenApi2StatViewModel;
import com.evladex.go.openapi2.service.OpenApi2StatService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class StatOpenApi2Controller extends ApiController {
	private final OpenApi2StatService openApi2StatService;

	@GetMapping(value = "/stat/openapi2")
	public ResponseWrapper<PageModel<OpenApi2StatViewModel>> getOpenApi2Stats(@ModelAttribute OpenApi2StatSearchModel searchModel,
																			  @RequestParam(value = "page", defaultValue = "0") int page,
																			  @RequestParam(value = "offset", defaultValue = "20") int offset) {
		// The session company is passed separately from the search model, so the company scope
		// comes from the login rather than from the query.
		return buildResponse(openApi2StatService.getOpenApi2Stats(searchModel, getSessionCompanyId(), page, offset));
	}
}
