/*
 * Exposes one GET endpoint that reports whether mail attachment search is turned on, reading the
 * flag from ConfigProvider and wrapping it in the standard ResponseWrapper.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.ConfigProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SystemConfigController extends ApiController {

	@Autowired
	ConfigProvider configProvider;

	/**
	 * 메일 첨부파일 인덱싱 여부를 확인할 필요가  있다.
	 */
	@ResponseBody
	@RequestMapping(value = "/system/mailattachsearch", method = RequestMethod.GET)
	public ResponseWrapper<Boolean> isMailAttachSearch() {
		// The flag is boxed as a Boolean so it fits the generic ResponseWrapper type.
		Boolean value = configProvider.isMailAttachSearch();
		return buildResponse(value);
	}

}
