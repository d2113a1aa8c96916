/*
 * Exposes REST endpoints under /works/applets/{appletId}/docs that add, update, fetch and page
 * through one applet's documents. Each handler delegates to PublicAppletDocWebService and wraps
 * the result with the base controller's response builders. For add and update, the ids from the
 * path are written into the request body first. getDoc rejects a document belonging to another
 * applet.
 */
package com.evladex.go.works.pub.controller.api;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.service.PublicAppletDocWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 앱릿 문서 관련 REST API
 * 
 */
@Controller
public class PublicAppletDocController extends ApiBaseController {
	
	/**
	 * Upper bound for the listing page size; larger requests are reduced rather than rejected.
	 */
	private static final int MAX_PAGE_SIZE = 100;

	@Autowired
	private PublicAppletDocWebService publicDocWebService;

	/**
	 * 문서를 추가한다.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs", method=RequestMethod.POST)
	public @ResponseBody ResponseWrapper<AppletDocModel> addDoc(@PathVariable Long appletId, @RequestBody AppletDocModel model) {
		// The path applet id overrides any appletId sent in the body.
		model.setAppletId(appletId);
		AppletDocModel docModel = publicDocWebService.addDoc(model);
		return buildResponse(docModel);
	}
	
	/**
	 * 문서를 수정한다.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}", method=RequestMethod.PUT)
	public @ResponseBody Response updateDoc(@PathVariable Long appletId, @PathVariable Long docId, @RequestBody AppletDocModel model) {
		// Both ids come from the path and overwrite body values, so the document named by the URL
		// is the one updated.
		model.setId(docId);
		model.setAppletId(appletId);
		publicDocWebService.updateDoc(model);
		return buildOkResponse();
	}
	
	/**
	 * 문서를 조회한다.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs/{docId}", method=RequestMethod.GET)
	public @ResponseBody ResponseWrapper<AppletDocModel> getDoc(@PathVariable Long appletId, @PathVariable Long docId) {
		AppletDocModel docModel = publicDocWebService.getDoc(docId);
		// A document whose applet id differs from the path, or is null, gets the same
		// NotFoundException as a missing one. For example, applet 5 asking for doc 9 owned by
		// applet 7 gets not found.
		if (!appletId.equals(docModel.getAppletId())) {
			throw new NotFoundException("document not found: " + docId);
		}
		return buildResponse(docModel);
	}

	/**
	 * 앱릿의 문서 목록을 검색한다. 페이지 크기는 최대 100건으로 제한한다.
	 */
	@RequestMapping(value = "/works/applets/{appletId}/docs", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<PageModel<AppletDocModel>> getDocs(
            @PathVariable Long appletId,
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "20", value = "offset") int size,
            @RequestParam(required = false, defaultValue = "create_date", value = "property") String sort,
            @RequestParam(required = false, defaultValue = "desc") String direction,
            @RequestParam(required = false, value="q") String wq) {
		
		// The size comes from the "offset" parameter, defaulting to 20; offset=500 becomes 100,
		// while zero or negative values pass through unchanged.
		if (size > MAX_PAGE_SIZE) {
			size = MAX_PAGE_SIZE;
		}
        // Direction is passed before sort; without parameters this sorts by create_date
        // descending, and q may be null.
        PageModel<AppletDocModel> pageModel = publicDocWebService.search(appletId, wq, page, size, direction, sort);
		return buildResponse(pageModel);
	}
}
