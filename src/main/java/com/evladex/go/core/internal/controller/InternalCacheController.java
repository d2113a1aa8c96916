/*
 * Lets internal callers list cache entries and evict caches by name, with both endpoints
 * delegating to CacheService. Exceptions from the service reach the client as bad-request errors
 * that carry the original cause, rather than as raw service failures.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.CacheModel;
import com.evladex.go.core.domain.model.NameListModel;
import com.evladex.go.core.service.CacheService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalCacheController extends ApiController {
    static final private Logger log = LoggerFactory.getLogger(InternalCacheController.class);

    @Autowired
    private CacheService cacheService;

    @ResponseBody
    @RequestMapping(value = "/cache/info/list", method = RequestMethod.GET)
    public List<CacheModel> getCacheInfoList() {
        try {
            // The list is returned directly as the response body, without a ResponseWrapper around
            // it, unlike the eviction endpoint's Response.
            return cacheService.getCacheInfoList();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/cache/info/evict", method = RequestMethod.PUT)
    public Response evictCacheInfo(@RequestBody NameListModel nameListModel) {
        try {
            cacheService.evictCacheInfo(nameListModel.getNames());
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }

}
