package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.TimeZoneController;

import org.springframework.stereotype.Controller;

/**
 * 시간 관련 처리를 위한 API 컨트롤러
 */
@Controller
public class AdminTimeZoneController extends TimeZoneController {
	// Core의 TimeZoneController 정보를 상속받음.

}
