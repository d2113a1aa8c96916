/*
 * Builds an approval document from a form code and request parameters. The form must exist for the
 * company, be in state NORMAL and accept integration. Its HTML is then parsed with Jsoup, and each
 * parameter is written into the inputs of the same name. The filled body, the title and the form
 * go to the integration service, which returns the new document's id.
 */
package com.evladex.go.appr.service;

import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.Form;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;

/**
 * Documents made from a browser's request that names a form by its code: the request's other
 * parameters fill the form's inputs of their names ("title" is the document's title).
 */
@Service
@Transactional
public class StandardIntegrationService {

	@Autowired private AllianceApprFormService formService;
	@Autowired private AllianceApprIntegrationService integrationService;

	public Long createDocumentByFormCode(Long companyId, Long userId, String formCode, Map<String, String[]> params) {
		if (formCode == null || formCode.trim().isEmpty()) {
			throw new InvalidParameterException("form_code is required");
		}
		Form form = formService.inquiryAllianceApprForm(companyId, formCode);
		if (form == null || !"NORMAL".equals(form.getState())) {
			throw new NotFoundException("no form " + formCode);
		}
		if (!form.isIntegrationActive()) {
			throw new UnauthorizedException("form " + formCode + " takes no integration");
		}
		// A form with null content is parsed as an empty body, so no inputs match.
		Document body = Jsoup.parseBodyFragment(form.getContent() == null ? "" : form.getContent());
		params.forEach((name, values) -> {
			// Only names made of word characters and hyphens are put into the CSS selector. Any
			// other parameter, such as a[x], is skipped.
			if (name.matches("[\\w-]+")) {
				// Several values are joined with commas: a parameter with values a and b sets
				// every matching input to "a,b".
				body.select("input[name=" + name + "]").val(String.join(",", values));
			}
		});
		String[] title = params.get("title");
		// Only the first title value is used; without one the title is null.
		return integrationService.createDocument(userId, form, title == null ? null : title[0], body.body().html());
	}
}
