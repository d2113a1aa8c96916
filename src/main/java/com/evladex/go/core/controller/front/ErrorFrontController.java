/*
 * Renders the error/error view for a name taken from the path, filling the model with a title, a
 * message, a back-button flag and the back, home and base-URL values. The title and message come
 * from the request parameters when given. Otherwise they come from message codes built from the
 * name, with error.page.default codes as the fallback.
 */
package com.evladex.go.core.controller.front;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.component.MessageSourceHelper;

/**
 * The error pages that controllers redirect to, /error/{name} (500, 404, 403, 424,
 * external_email_error_auth, ...): the title and message of "error.page.{name}" (the
 * "error.page.default" ones for an unknown name), or those the redirect passed as title and msg.
 */
@Controller
public class ErrorFrontController {

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * The pattern limits name to lowercase letters, digits and underscores, so the message codes
	 * built from it stay within that character set.
	 */
	@RequestMapping("/error/{name:[a-z0-9_]+}")
	public String showError(@PathVariable String name, @RequestParam(required = false) String title, @RequestParam(required = false) String msg,
			@RequestParam(required = false, defaultValue = "true") boolean hasBackButton, Model model) {
		model.addAttribute("name", name);
		model.addAttribute("title", title != null ? title : message("error.page." + name + ".title", "error.page.default.title"));
		model.addAttribute("message", msg != null ? msg : message("error.page." + name + ".message", "error.page.default.message"));
		// hasBackButton defaults to true when the parameter is absent.
		model.addAttribute("hasBackButton", hasBackButton);
		model.addAttribute("back", messageSourceHelper.getMessage("error.page.back"));
		model.addAttribute("home", messageSourceHelper.getMessage("error.page.home"));
		model.addAttribute("baseUrl", ContextPathHolder.buildContextPath("/"));
		return "error/error";
	}

	private String message(String code, String defaultCode) {
		String text = messageSourceHelper.getMessage(code);
		// A lookup result equal to the code itself is treated as a missing message. For example,
		// an unknown name foo falls back to the text of error.page.default.title.
		return code.equals(text) ? messageSourceHelper.getMessage(defaultCode) : text;
	}
}
