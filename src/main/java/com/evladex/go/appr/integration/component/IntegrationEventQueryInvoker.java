/*
 * Looks up the form by the session's company and the form code, then reads the query text from the
 * Spring Environment. It makes sure the form's named connection is available, refreshing the
 * factory if it is not. It binds the request's parameters and returns every row with the form code
 * and event name. Both a missing form and a missing query setting end in NotFoundException before
 * any database work.
 */
package com.evladex.go.appr.integration.component;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.IntegrationEventReturnModel;
import com.evladex.go.appr.service.AllianceApprFormService;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.db.JdbcTemplateFactory;
import com.evladex.go.core.session.SessionContext;

/**
 * Runs a form's integration event query: the SELECT that the setting
 * {@code appr.integration.<form code>.<event name>} holds, on the saved database connection that
 * the form's integration names, with the request's parameters bound by name (:name).
 */
@Component
public class IntegrationEventQueryInvoker {

	@Autowired
	private AllianceApprFormService allianceApprFormService;

	@Autowired
	private JdbcTemplateFactory jdbcTemplateFactory;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private Environment environment;

	public IntegrationEventReturnModel invokeQuery(String formCode, String eventName, HttpServletRequest request) {
		// Uses the session's company id, so a form code from another company yields null here and
		// a 404.
		Form form = allianceApprFormService.inquiryAllianceApprForm(sessionContext.getSessionCompanyId(), formCode);
		if (form == null) {
			throw new NotFoundException("no form of the code " + formCode);
		}
		// The key is built from both names, e.g. form code F1 and event load read
		// appr.integration.F1.load.
		String query = environment.getProperty("appr.integration." + formCode + "." + eventName);
		if (query == null) {
			throw new NotFoundException("no query for the event " + eventName + " of the form " + formCode);
		}
		// Refresh runs only when isConnected reports the integration's connection down; a
		// connected one is used as it stands.
		if (!jdbcTemplateFactory.isConnected(form.getIntegrationName())) {
			try {
				jdbcTemplateFactory.refresh();
			} catch (IOException e) {
				// getJdbcTemplate answers for the connection that did not open
			}
		}
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		// Binds just the first value of each request parameter, e.g. ?id=3&id=4 binds id as "3",
		// always as a String.
		request.getParameterMap().forEach((name, values) -> parameters.addValue(name, values[0]));
		// A new NamedParameterJdbcTemplate wraps the factory's template on each call; queryForList
		// gives each row as a map of column name to value.
		return new IntegrationEventReturnModel(formCode, eventName, new NamedParameterJdbcTemplate(
				jdbcTemplateFactory.getJdbcTemplate(form.getIntegrationName())).queryForList(query, parameters));
	}
}
