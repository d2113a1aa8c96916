package com.evladex.go.core.internal.controller;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * The admin service's own log level (the program's loggers, com.evladex.go), which the log level
 * change of an admin host sets after the root level.
 */
@Controller
public class InternalAdminLogController extends ApiController {

	static final String PROGRAM_LOGGER = "com.evladex.go";

	@RequestMapping(value = "/adminLog.do", method = {RequestMethod.GET, RequestMethod.PUT})
	@ResponseBody
	public String setAdminLogLevel(@RequestParam(value = "level", required = false) String level) {
		if (StringUtil.isEmpty(level) || Level.toLevel(level, null) == null) {
			return Boolean.FALSE.toString();
		}
		((Logger) LoggerFactory.getLogger(PROGRAM_LOGGER)).setLevel(Level.toLevel(level));
		return Boolean.TRUE.toString();
	}
}
