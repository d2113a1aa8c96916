/*
 * Provides create, read, update, delete and paged-list endpoints for company groups under
 * /system/companygroup. Each one delegates to CompanyGroupWebService and passes the session user
 * id as the first argument. A single group is chosen by the companyGroupId path variable, while
 * bulk deletion takes its ids from the request body. The list endpoint first turns its page, size
 * and sort parameters into a Spring Pageable through PageUtil.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CompanyGroupModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.CompanyGroupWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 그룹사 관련 API컨트롤러
 */
@Controller
public class CompanyGroupController extends ApiBaseController {           
    @Autowired
    private CompanyGroupWebService companyGroupWebService;

    @ResponseBody
    @RequestMapping(value = "/system/companygroup", method = RequestMethod.POST)
    public ResponseWrapper<CompanyGroupModel> create(@RequestBody CompanyGroupModel model) {
    	// The session user id is passed alongside the body model rather than taken from it.
    	return buildResponse(companyGroupWebService.create(getSessionUserId(), model));
    }
    
    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{companyGroupId}", method = RequestMethod.PUT)
    public ResponseWrapper<CompanyGroupModel> update(@PathVariable("companyGroupId") Long companyGroupId, @RequestBody CompanyGroupModel model) {
    	// The path id and the body model reach the service as separate arguments.
    	return buildResponse(companyGroupWebService.update(getSessionUserId(), companyGroupId, model));
    }
    
    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{companyGroupId}", method = RequestMethod.DELETE)
    public Response delete(@PathVariable("companyGroupId") Long companyGroupId) {
    	// The OK response carries no data and is sent only after delete returns without throwing.
    	companyGroupWebService.delete(getSessionUserId(), companyGroupId);
    	return buildOkResponse();
    }
    
    @ResponseBody
    @RequestMapping(value = "/system/companygroup", method = RequestMethod.DELETE)
    public Response bulkDelete(@RequestBody IdsModel idsModel) {
    	// This shares the /system/companygroup path with create and list, and the DELETE method
    	// selects it. The ids list from the body is passed on unchanged.
    	companyGroupWebService.deleteBulkly(getSessionUserId(), idsModel.getIds());
    	return buildOkResponse();
    }
    
    @ResponseBody
    @RequestMapping(value = "/system/companygroup/{companyGroupId}", method = RequestMethod.GET)
    public ResponseWrapper<CompanyGroupModel> get(@PathVariable("companyGroupId") Long companyGroupId) {
    	// The session user id is passed even for a read, so the service gets the caller along with
    	// the group id.
    	return buildResponse(companyGroupWebService.get(getSessionUserId(), companyGroupId));
    }
    
    /**
     * 그룹사 리스트 보기
     *
     * @param keyword keyword
     * @param page 요청페이지
     * @param offset 페이지 크기
     * @param direction order by desc or asc
     * @param property order property
     *
     * @return PageModel of CompanyGroupModel
     */
    @ResponseBody
    @RequestMapping(value = "/system/companygroup", method = RequestMethod.GET)
    public ResponseWrapper<PageModel<CompanyGroupModel>> list(@RequestParam(value = "keyword", required = false) String keyword,
    													@RequestParam(value = "page", required = false, defaultValue = "0") int page,
							                            @RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
							                            @RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
							                            @RequestParam(value = "property", required = false, defaultValue = "id") String property)  { 
        // With no parameters this becomes page 0, 20 items, sorted by id descending. The request
        // parameter named property supplies the sort field.
        Pageable pageable = PageUtil.createPage(page, offset, direction, property);
        // The keyword may be null because the parameter is optional; it is passed to the service
        // as given.
        return buildResponse(companyGroupWebService.getList(getSessionUserId(), pageable, keyword));
    }
}
