/*
 * Serves two admin endpoints that list and evict caches for a given host name and service type,
 * delegating both to CacheService. The list endpoint gets the cache list back as a JSON string and
 * turns it into CacheModel objects with Jackson. A null string is answered with an empty list.
 * Failures while reading that JSON, or any exception from eviction, are rethrown as a
 * BadRequestException that keeps the original cause.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CacheModel;
import com.evladex.go.core.domain.model.NameListModel;
import com.evladex.go.core.service.CacheService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 캐시관리 컨트롤러
 */
@Controller
public class CacheController extends ApiController {

	@Autowired
	protected CacheService cacheService;
	@Autowired
	protected ObjectMapper objectMapper;
	
	/**
	 * 캐시목록 가져오기
	 */
	@ResponseBody
	@RequestMapping(value = "/cache/list", method = RequestMethod.GET)
	public ResponseWrapper<List<CacheModel>> getCacheList(@RequestParam(value = "hostName", required = true) String hostName,
														  @RequestParam(value = "serviceType", required = true) String serviceType) {
		// Starts empty so that the null branch below can answer with an empty list instead of
		// null.
		List<CacheModel> models = Lists.newArrayList();
		String result = cacheService.getCacheList(hostName, serviceType);
		if(result == null) {
			return buildResponse(models);
		}
		
		try {
			// The element type is built at runtime because List.class alone loses CacheModel to
			// erasure, and Jackson would then produce plain maps instead of CacheModel objects.
			models = objectMapper.readValue(result,  objectMapper.getTypeFactory().constructCollectionType(List.class, CacheModel.class));
		} catch (Exception e) {
			// Only JSON parsing is guarded here; an exception from getCacheList above is not
			// rewrapped.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		
		return buildResponse(models);
	}
	
	/**
	 * 캐시삭제하기
	 */
	@ResponseBody
	@RequestMapping(
			value = "/cache/evict", 
			method = RequestMethod.PUT,
			consumes ={MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE}
	)
	public Response evictCache(@RequestBody NameListModel nameListModel) {

		try {
			// Host name, service type and the cache names all come from the request body, so one
			// PUT can evict several named caches on one host.
			cacheService.evictCache(nameListModel.getNames(), nameListModel.getHostName(), nameListModel.getServiceType());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		
		// Reached only when evictCache threw nothing.
		return buildOkResponse();
	}

}
