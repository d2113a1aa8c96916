/*
 * Serves admin approval statistics for the session user's company over a required startAt to endAt
 * range, either per document or per department, as paged JSON or as a CSV download. Every handler
 * turns the property and direction parameters into a Spring Data Sort and the paging values into a
 * PageRequest before calling ApprStatisticsWebService. The CSV handlers fetch up to 65536 rows
 * from page 0, record the download through AuditManagerForAdmin with the keyword and search type,
 * and then hand the rows to buildCsvData together with a file-name message key and a
 * CsvFieldConstants entry.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.ApprDailyStatisticsModel;
import com.evladex.go.appr.domain.model.ApprDeptStatisticsModel;
import com.evladex.go.appr.service.ApprStatisticsWebService;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprStatisticsController extends ApiController {

	@Autowired
	private ApprStatisticsWebService webService;
	/**
	 * Records CSV downloads of the statistics; the JSON list endpoints do not call it.
	 */
	@Autowired
	private AuditManagerForAdmin auditManager;

	/**
	 * 문서별 전자결재 통계
	 * 
	 * @param page
	 * @param offset
	 * @param property
	 * @param direction
	 * @param searchType
	 * @param keyword
	 * @param startAt
	 * @param endAt
	 */
	@RequestMapping(value = "/approval/statistics", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ApprDailyStatisticsModel>> getDailyStatisticsList(
		@RequestParam(value = "page", defaultValue = "0") final int page,
		@RequestParam(value = "offset", defaultValue = "999") final int offset,
		@RequestParam(value = "property", required = false, defaultValue = "name") final String property,
		@RequestParam(value = "direction", required = false, defaultValue = "asc") final String direction,
		@RequestParam(value = "searchtype", required = false, defaultValue = "title") final String searchType,
		@RequestParam(value = "keyword", required = false, defaultValue = "") final String keyword,
		@RequestParam(value = "startAt", required = true) final Date startAt,
		@RequestParam(value = "endAt", required = true) final Date endAt) {

		final Long companyId = getSessionCompanyId();
		// Sort.Direction.fromString accepts asc or desc in any letter case and throws
		// IllegalArgumentException otherwise; with the defaults the rows are sorted by name
		// ascending.
		final Sort sort = new Sort(Sort.Direction.fromString(direction), property);
		// offset is used as the page size, not as a row offset, and page is zero-based: page=2
		// with offset=50 asks for rows 100 to 149. With the defaults the first 999 rows come back.
		final PageRequest pageReq = new PageRequest(page, offset, sort);

		// searchType and keyword go to the service unchanged, defaulting to title and the empty
		// string.
		return buildResponse(webService.getStatisticsList(companyId, startAt, endAt, searchType, keyword, pageReq));
	}

	/**
	 * 부서별 전자결재 통계
	 * 
	 * @param page
	 * @param offset
	 * @param property
	 * @param direction
	 * @param searchType
	 * @param keyword
	 * @param startAt
	 * @param endAt
	 */
	@RequestMapping(value = "/approval/deptstatistics", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ApprDeptStatisticsModel>> getDeptStatisticsList(
		@RequestParam(value = "page", defaultValue = "0") final int page,
		@RequestParam(value = "offset", defaultValue = "999") final int offset,
		@RequestParam(value = "property", required = false, defaultValue = "name") final String property,
		@RequestParam(value = "direction", required = false, defaultValue = "asc") final String direction,
		@RequestParam(value = "searchtype", required = false, defaultValue = "title") final String searchType,
		@RequestParam(value = "keyword", required = false, defaultValue = "") final String keyword,
		@RequestParam(value = "startAt", required = true) final Date startAt,
		@RequestParam(value = "endAt", required = true) final Date endAt) {

		final Long companyId = getSessionCompanyId();
		final Sort sort = new Sort(Sort.Direction.fromString(direction), property);
		// Built the same way as the per-document list: zero-based page, offset as page size, name
		// ascending by default.
		final PageRequest pageReq = new PageRequest(page, offset, sort);

		return buildResponse(webService.getDeptStatisticsList(companyId, startAt, endAt, searchType, keyword, pageReq));
	}

	/**
	 * 문서별 전자결재 통계 CSV 다운로드
	 */
	@RequestMapping(value = "/approval/statistics/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse csvDownloadDailyStatisticsList(
		@RequestParam(value = "property", required = false, defaultValue = "name") final String property,
		@RequestParam(value = "direction", required = false, defaultValue = "asc") final String direction,
		@RequestParam(value = "searchtype", required = false, defaultValue = "title") final String searchType,
		@RequestParam(value = "keyword", required = false, defaultValue = "") final String keyword,
		@RequestParam(value = "startAt", required = true) final Date startAt,
		@RequestParam(value = "endAt", required = true) final Date endAt) {

		final Long companyId = getSessionCompanyId();
		final Sort sort = new Sort(Sort.Direction.fromString(direction), property);
		// One page of up to 65536 rows is fetched; this endpoint takes no page or offset
		// parameters, so rows beyond that size are left out of the file.
		final PageRequest pageReq = new PageRequest(0, 65536, sort);

		final List<ApprDailyStatisticsModel> apprStatisticsModels = webService.getStatisticsList(companyId, startAt, endAt, searchType, keyword, pageReq);
		// The audit entry is written after the rows are fetched and before the CSV is built, so a
		// failing query leaves no audit record.
		this.auditManager.auditDownloadDailyApproval(getSessionUser(), keyword, searchType);

		// The raw List cast lets the typed model list be passed to buildCsvData; the message key
		// names the file and DAILY_APPR_STAT_DOWNLOAD is the field set handed over with it.
		return buildCsvData((List) apprStatisticsModels, "admin.daily.approval.download.filename", CsvFieldConstants.DAILY_APPR_STAT_DOWNLOAD);
	}

	/**
	 * 부서별 전자결재 통계 CSV 다운로드
	 */
	@RequestMapping(value = "/approval/deptstatistics/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse csvDownloadDeptStatisticsList(
		@RequestParam(value = "property", required = false, defaultValue = "name") final String property,
		@RequestParam(value = "direction", required = false, defaultValue = "asc") final String direction,
		@RequestParam(value = "searchtype", required = false, defaultValue = "title") final String searchType,
		@RequestParam(value = "keyword", required = false, defaultValue = "") final String keyword,
		@RequestParam(value = "startAt", required = true) final Date startAt,
		@RequestParam(value = "endAt", required = true) final Date endAt) {

		final Sort sort = new Sort(Sort.Direction.fromString(direction), property);
		// Same single 65536-row page as the per-document download, sorted by the requested
		// property and direction.
		final PageRequest pageRequest = new PageRequest(0, 65536, sort);

		final List<ApprDeptStatisticsModel> apprStatisticsModels = webService.getDeptStatisticsList(getSessionCompanyId(), startAt, endAt, searchType, keyword, pageRequest);
		// Audited as a department download with the same keyword and search type used for the
		// query.
		this.auditManager.auditDownloadDeptApproval(getSessionUser(), keyword, searchType);

		// Department rows go out under their own file-name key and the DEPT_APPR_STAT_DOWNLOAD
		// field set.
		return buildCsvData((List) apprStatisticsModels, "admin.dept.approval.download.filename", CsvFieldConstants.DEPT_APPR_STAT_DOWNLOAD);
	}
}
