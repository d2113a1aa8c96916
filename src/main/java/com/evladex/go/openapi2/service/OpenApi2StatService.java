/*
 * Saves one OpenApi2Stat row per OpenAPI 2 call and answers the statistics search: it turns the
 * search dates into a half-open range, fetches all grouped rows from the repository, and cuts one
 * page from them in memory.
 */
package com.evladex.go.openapi2.service;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.oauth.domain.model.OpenApiScope;
import com.evladex.go.openapi2.domain.OpenApi2Stat;
import com.evladex.go.openapi2.domain.model.OpenApi2ApiType;
import com.evladex.go.openapi2.domain.model.OpenApi2StatSearchModel;
import com.evladex.go.openapi2.domain.model.OpenApi2StatViewModel;
import com.evladex.go.openapi2.repository.OpenApi2StatRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records the OpenAPI 2 calls of company clients and counts them for the site admin.
 */
@Service
@RequiredArgsConstructor
public class OpenApi2StatService {

	/**
	 * Parsed strictly, so an impossible month or day fails instead of rolling over into the next
	 * month.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private final OpenApi2StatRepository openApi2StatRepository;

	/**
	 * Records one call of the client registered by clientCompanyId.
	 */
	@Transactional
	public void insertOpenApi2Stat(String clientId, Long clientCompanyId, Long tokenCompanyId, OpenApi2ApiType type,
			OpenApiScope category, String apiName, String httpMethod, boolean success) {
		OpenApi2Stat stat = new OpenApi2Stat();
		stat.setClientId(clientId);
		stat.setClientCompanyId(clientCompanyId);
		stat.setTokenCompanyId(tokenCompanyId);
		// The type and category must not be null; their getName() values are what the search's
		// apiType and category filters match.
		stat.setApiType(type.getName());
		stat.setCategory(category.getName());
		stat.setApiName(apiName);
		stat.setHttpMethod(httpMethod);
		stat.setSuccess(success);
		openApi2StatRepository.save(stat);
	}

	/**
	 * The calls of the company's clients counted per client and API, a page of them.
	 *
	 * @throws BadRequestException when a date is not "yyyy-MM-dd"
	 */
	@Transactional(readOnly = true)
	public PageModel<OpenApi2StatViewModel> getOpenApi2Stats(OpenApi2StatSearchModel search, Long companyId, int page, int offset) {
		// No start date means from the epoch, so there is no lower bound.
		Date start = StringUtil.isEmpty(search.getStartDate()) ? new Date(0) : parseDate(search.getStartDate());
		// The end day is inclusive, so the exclusive bound is the midnight after it; with no end
		// date the bound is this time tomorrow, which takes in every call made so far.
		Date end = StringUtil.isEmpty(search.getEndDate()) ? null : nextDay(parseDate(search.getEndDate()));
		if (end == null) {
			end = nextDay(new Date());
		}
		List<OpenApi2StatViewModel> rows = openApi2StatRepository.countCalls(companyId, start, end, emptyToNull(search.getClientId()),
				emptyToNull(search.getCategory()), emptyToNull(search.getApiType()));
		// The offset is the page size; zero or less falls back to 20, and the page number is
		// zero-based.
		int size = offset > 0 ? offset : 20;
		// Both ends are clamped to the row count, so a page past the end is empty: with 45 rows
		// and size 20, page 2 gives rows 40 to 45 and page 3 gives none.
		int from = Math.min(Math.max(page, 0) * size, rows.size());
		int to = Math.min(from + size, rows.size());
		// The sublist is copied so the page does not keep a view of the whole result.
		return new PageModel<>(new ArrayList<>(rows.subList(from, to)), new PageInfo(page, size, rows.size()));
	}

	private static Date parseDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new BadRequestException("date is not " + DATE_FORMAT + ": " + text);
		}
	}

	private static Date nextDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	private static String emptyToNull(String value) {
		return StringUtil.isEmpty(value) ? null : value;
	}
}
