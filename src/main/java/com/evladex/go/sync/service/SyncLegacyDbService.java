/*
 * Runs each company's stored sync queries on outside databases through JdbcTemplateFactory and
 * feeds the rows to DomainCodeService, SyncDeptService and SyncAccountService. executeAll and
 * executeByCompany first check for a system admin, then execute orders a company's queries by
 * QueryType and saves each query's outcome text and run time. applyRows, also used for partner
 * pushes, applies each row in its own try. For departments it repeats the refused rows while a
 * round still gets some in. Column values are read through text and number, which trim them and
 * turn empty values into null or 0.
 */
package com.evladex.go.sync.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.db.JdbcTemplateFactory;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DomainCodeModel;
import com.evladex.go.core.domain.model.SyncAccountAddModel;
import com.evladex.go.core.domain.model.SyncAccountEditModel;
import com.evladex.go.core.domain.model.SyncDeptMemberModel;
import com.evladex.go.core.domain.model.SyncDeptModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.DomainCodeService;
import com.evladex.go.sync.domain.SyncQuery;
import com.evladex.go.sync.exception.UnavailableEmailIdException;
import com.evladex.go.sync.repository.SyncQueryRepository;

/**
 * Runs the companies' sync queries on their legacy databases and takes each row into the
 * groupware: codes, departments, accounts and members are added or changed (never removed), in
 * that order. A row that is refused is counted and the others go on; each query keeps what its
 * last run did. Only a system admin runs it. Not transactional: each row is its own change.
 */
@Service
public class SyncLegacyDbService {

	private static final Logger log = LoggerFactory.getLogger(SyncLegacyDbService.class);

	@Autowired
	private SyncQueryRepository syncQueryRepository;

	@Autowired
	private SyncQueryService syncQueryService;

	@Autowired
	private JdbcTemplateFactory jdbcTemplateFactory;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private DomainCodeService domainCodeService;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private SyncAccountService syncAccountService;

	@Autowired
	private SyncDeptService syncDeptService;

	/** Runs the queries of every company. */
	public void executeAll() {
		syncQueryService.checkSystemAdmin();
		// Each company with at least one query runs once, in ascending company id; an exception
		// from one company, such as NotFoundException, stops the companies after it.
		syncQueryRepository.findAll().stream().map(SyncQuery::getCompanyId).distinct().sorted().forEach(this::execute);
	}

	public void executeByCompany(Long companyId) {
		syncQueryService.checkSystemAdmin();
		execute(companyId);
	}

	private void execute(Long companyId) {
		Company company = companyService.getCompany(companyId);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		// Sorting by QueryType follows the enum's declaration order, so codes exist before
		// departments and accounts, and accounts before members; the sort is stable, so queries of
		// one type keep id order.
		List<SyncQuery> queries = syncQueryRepository.findByCompanyIdOrderByIdAsc(companyId).stream()
				.sorted(Comparator.comparing(SyncQuery::getQueryType)).collect(Collectors.toList());
		for (SyncQuery query : queries) {
			// Outcome and run time are saved for each query right after it runs.
			query.setLastResult(run(company, query));
			query.setLastExecutedAt(new Date());
			syncQueryRepository.save(query);
		}
	}

	/** Runs one query and takes its rows; what it did, in words. */
	private String run(Company company, SyncQuery query) {
		List<Map<String, Object>> rows;
		try {
			// A key that is not connected makes the factory refresh before the template is taken.
			if (!jdbcTemplateFactory.isConnected(query.getJdbcKey())) {
				jdbcTemplateFactory.refresh();
			}
			rows = jdbcTemplateFactory.getJdbcTemplate(query.getJdbcKey()).queryForList(query.getQuery());
		} catch (IOException | RuntimeException e) {
			log.warn("sync query {} of company {} did not run", query.getId(), company.getId(), e);
			String reason = jdbcTemplateFactory.getError(query.getJdbcKey());
			// Prefers the factory's recorded error for the key, then the most specific cause of a
			// Spring DataAccessException, then the exception's own message, each prefixed with
			// 'failed: '.
			return "failed: " + (reason != null ? reason : e instanceof DataAccessException ? ((DataAccessException) e).getMostSpecificCause().getMessage() : e.getMessage());
		}
		return applyRows(company, query.getQueryType(), rows).toString();
	}

	/**
	 * Takes the rows (columns as SyncQuery.QueryType names them) into the company; a refused row
	 * is counted and the others go on.
	 */
	public Result applyRows(Company company, SyncQuery.QueryType type, List<Map<String, Object>> rows) {
		// The row count is fixed up front; applied grows across rounds.
		Result result = new Result(rows.size());
		List<Map<String, Object>> pending = rows;
		// a department may come before its parent: retry the rows refused while others get in
		while (!pending.isEmpty()) {
			List<Map<String, Object>> refused = new ArrayList<>();
			// Errors are cleared each round, so only rows still refused at the end are reported.
			// With 5 department rows of which 2 wait for parents, round one applies 3 and records
			// 2 errors, and round two applies 2 and ends with none.
			result.errors.clear();
			for (Map<String, Object> row : pending) {
				try {
					apply(company, type, row);
					result.applied++;
				} catch (RuntimeException e) {
					refused.add(row);
					result.errors.add(e.getMessage());
				}
			}
			// Stops when a round gets no row in, which keeps the loop finite, and always after one
			// round for types other than DEPARTMENT.
			if (refused.size() == pending.size() || type != SyncQuery.QueryType.DEPARTMENT) {
				break;
			}
			pending = refused;
		}
		return result;
	}

	/** What a run did with its rows. */
	public static class Result {

		private final int rows;
		private int applied;
		private final List<String> errors = new ArrayList<>();

		Result(int rows) {
			this.rows = rows;
		}

		public boolean hasFailures() {
			return !errors.isEmpty();
		}

		@Override
		public String toString() {
			// Only the first error's message is shown, e.g. 'rows 10, applied 8, failed 2: no
			// department of code D7'; the text is cut to 2000 characters, the length of
			// SyncQuery.lastResult.
			String text = "rows " + rows + ", applied " + applied + ", failed " + errors.size() + (errors.isEmpty() ? "" : ": " + errors.get(0));
			return text.length() > 2000 ? text.substring(0, 2000) : text;
		}
	}

	private void apply(Company company, SyncQuery.QueryType type, Map<String, Object> row) {
		switch (type) {
		case DEPARTMENT:
			applyDept(company, row);
			break;
		case ACCOUNT:
			applyAccount(company.getId(), row);
			break;
		case DEPT_MEMBER:
			applyMember(company, row);
			break;
		default:
			// Reached by POSITION, GRADE, DUTY and USERGROUP; valueOf needs a DomainCode.CodeType
			// constant of the same name.
			applyCode(company.getId(), DomainCode.CodeType.valueOf(type.name()), row);
		}
	}

	private void applyCode(Long companyId, DomainCode.CodeType type, Map<String, Object> row) {
		DomainCodeModel model = new DomainCodeModel();
		model.setCode(text(row, "CODE"));
		model.setName(text(row, "NAME"));
		// A SORT_ORDER that is missing or not a number counts as 0.
		model.setSortOrder(number(row, "SORT_ORDER"));
		// An existing code of the type is updated by id; otherwise, and for a row with no CODE,
		// the model goes to postDomainCode.
		DomainCode code = model.getCode() == null ? null : domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, type, model.getCode());
		if (code == null) {
			domainCodeService.postDomainCode(type.getValue(), model, companyId);
		} else {
			domainCodeService.putDomainCode(code.getId(), model, companyId);
		}
	}

	private void applyDept(Company company, Map<String, Object> row) {
		SyncDeptModel model = new SyncDeptModel();
		model.setCode(text(row, "CODE"));
		model.setName(text(row, "NAME"));
		model.setParentCode(text(row, "PARENT_CODE"));
		model.setEmail(text(row, "EMAIL"));
		model.setSortOrder(number(row, "SORT_ORDER"));
		Department dept;
		try {
			// A department that is not there yet is created with the row's parent and sort order,
			// and nothing more is done; a missing parent makes createDept throw, so the row waits
			// for the next round.
			dept = syncDeptService.getDept(company.getId(), model.getCode());
		} catch (NotFoundDepartmentException e) {
			syncDeptService.createDept(company, model);
			return;
		}
		// An existing department gets its name and e-mail updated first, then is moved only when
		// the row names a parent different from its current one; a row with no PARENT_CODE never
		// moves it.
		syncDeptService.updateDept(company, model);
		Long parentId = model.getParentCode() == null ? null : syncDeptService.getDept(company.getId(), model.getParentCode()).getId();
		if (parentId != null && !parentId.equals(dept.getParentId())) {
			syncDeptService.moveDept(company, model);
		}
	}

	private void applyAccount(Long companyId, Map<String, Object> row) {
		String emailId = text(row, "EMAIL_ID");
		User user;
		try {
			// A missing account is taken as a new one; an empty EMAIL_ID also lands here and is
			// then refused by addAccount.
			user = syncAccountService.getByEmailId(companyId, emailId);
		} catch (UnavailableEmailIdException e) {
			user = null;
		}
		if (user == null) {
			// Only a new account takes the row's PASSWORD and DEPT_CODE; the edit model gets
			// neither, so an existing account keeps its password and departments.
			SyncAccountAddModel model = new SyncAccountAddModel();
			model.setEmailId(emailId);
			model.setName(text(row, "NAME"));
			model.setPassword(text(row, "PASSWORD"));
			model.setEmployeeNumber(text(row, "EMPLOYEE_NUMBER"));
			model.setPositionCode(text(row, "POSITION_CODE"));
			model.setUserGroupCode(text(row, "USERGROUP_CODE"));
			model.setDeptCode(text(row, "DEPT_CODE"));
			syncAccountService.addAccount(companyId, model);
		} else {
			SyncAccountEditModel model = new SyncAccountEditModel();
			model.setName(text(row, "NAME"));
			model.setEmployeeNumber(text(row, "EMPLOYEE_NUMBER"));
			model.setPositionCode(text(row, "POSITION_CODE"));
			model.setUserGroupCode(text(row, "USERGROUP_CODE"));
			syncAccountService.editAccountByEmailId(companyId, emailId, model);
		}
		// STATUS is applied after the add or edit, by e-mail id, so one row can both create an
		// account and switch it.
		if (text(row, "STATUS") != null) {
			syncAccountService.changeAccountStatusByEmailId(companyId, emailId, text(row, "STATUS"));
		}
	}

	private void applyMember(Company company, Map<String, Object> row) {
		SyncDeptMemberModel model = new SyncDeptMemberModel();
		model.setDeptCode(text(row, "DEPT_CODE"));
		model.setEmailId(text(row, "EMAIL_ID"));
		model.setEmpNo(text(row, "EMP_NO"));
		model.setDutyCode(text(row, "DUTY_CODE"));
		model.setType(text(row, "TYPE"));
		// EMAIL_ID wins over EMP_NO; an unknown account throws and the row is refused.
		User user = model.getEmailId() != null ? syncAccountService.getByEmailId(company.getId(), model.getEmailId())
				: syncAccountService.getByEmpNo(company.getId(), model.getEmpNo());
		// The membership is looked up directly to choose between add and update, and
		// SyncDeptService resolves the account again.
		DeptMember member = deptMemberRepository.findByDeptIdAndUserId(syncDeptService.getDept(company.getId(), model.getDeptCode()).getId(), user.getId());
		if (member == null) {
			syncDeptService.addDeptMember(company, model);
		} else if (model.getEmailId() != null) {
			syncDeptService.updateDeptMemberByEmailId(company, model.getDeptCode(), model);
		} else {
			syncDeptService.updateDeptMemberByEmpNo(company, model.getDeptCode(), model);
		}
	}

	/** The column's value as trimmed text; null when absent or empty. */
	private static String text(Map<String, Object> row, String column) {
		// Keys must match the upper-case labels; the rows from AutoCommandSyncWebService's
		// case-insensitive maps do so whatever their case.
		Object value = row.get(column);
		// Any value type is read through toString(), so a numeric 10 gives '10'; blank text gives
		// null.
		return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
	}

	private static int number(Map<String, Object> row, String column) {
		String value = text(row, column);
		try {
			// '12' gives 12 and ' 7 ' gives 7 after the trim; '1.5', 'x' and an absent column all
			// give 0.
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
