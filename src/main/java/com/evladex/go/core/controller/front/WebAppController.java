package com.evladex.go.core.controller.front;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class WebAppController extends FrontController {

	/**
	 * Every path under /app/ resolves through determineIndex, so the client-side app receives the
	 * same entry point for any sub-path.
	 */
	@RequestMapping("/app/**")
	public String index(HttpServletRequest request, Model model) {
		return determineIndex(request, model);
	}
}
