/*
 * Manages each user's welfare points per year. The point-changing methods first call checkMaster,
 * which admits site admins and the masters listed in the company's welfare admin config. Rows are
 * created lazily by getOrCreate. Every point change goes through change, which saves the row and
 * writes an action log under MODULE. Reads build a WelfareDetailModel from the user and his row,
 * if any, and single reads attach the first 100 logged changes of that user and year.
 */
package com.evladex.go.ehr.welfare.service;

import java.io.IOException;
import java.time.Year;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.evladex.go.common.exception.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.welfare.domain.Welfare;
import com.evladex.go.ehr.welfare.domain.model.AdminConfigModel;
import com.evladex.go.ehr.welfare.domain.model.WelfareDetailModel;
import com.evladex.go.ehr.welfare.domain.model.WelfareModel;
import com.evladex.go.ehr.welfare.repository.WelfareRepository;

/**
 * The users' welfare points of a year: set and changed by the site admins and the welfare masters
 * (by hand or from a workbook), read by each user; every change is logged.
 */
@Service
@Transactional
public class WelfareWebService {

	/**
	 * change writes logs under this module and withChanges reads them back under it, so both must
	 * use the same value.
	 */
	static final String MODULE = "welfare";

	@Autowired
	private WelfareRepository welfareRepository;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Transactional(readOnly = true)
	public AdminConfigModel getAdminConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.WELFARE_ADMIN, AdminConfigModel.class);
	}

	public void updateAdminConfig(Long companyId, AdminConfigModel model) {
		commonService.saveConfig(companyId, DefinedCompanyConfig.WELFARE_ADMIN, model);
	}

	/** Gives each active user of the company this year's welfare (no points) when he has none. */
	public void createWelfareIfEmptyBy(Long actorId, Long companyId) {
		// getOrCreate leaves existing rows as they are, so a repeated call adds nothing and keeps
		// their points.
		for (User user : userService.getActiveUsers(Collections.singletonList(companyId))) {
			getOrCreate(user, thisYear());
		}
	}

	@Transactional(readOnly = true)
	public PageModel<WelfareDetailModel> getWelfares(Long actorId, Long companyId, String year, String searchField, String keyword,
			String startHireDate, String endHireDate, int page, int offset, String property, String direction) {
		checkMaster(actorId);
		// Rows are keyed by user id; Collectors.toMap throws IllegalStateException if one user has
		// two rows in the year.
		Map<Long, Welfare> welfares = welfareRepository.findByCompanyIdAndYear(companyId, year).stream()
				.collect(Collectors.toMap(Welfare::getUserId, Function.identity()));
		// Every user from getUsers is listed, with or without a row; a user without one gets a
		// null id and 0 points. Each user costs an extra userService.get for the hire date. Hire
		// dates are compared as strings, so a range works only when both sides use the same
		// fixed-width format, e.g. 2019-03-01 >= 2019-01-01. Users with no hire date drop out
		// whenever a bound is given. All filtering happens in memory before ModelSorter pages the
		// result.
		List<WelfareDetailModel> models = commonService.getUsers(companyId, null, false, null, null).stream()
				.map(user -> toModel(user, userService.get(user.getId()).getHireDate(), welfares.get(user.getId()), year))
				.filter(model -> matches(model, searchField, keyword)
						&& (StringUtil.isEmpty(startHireDate) || model.getHireDate() != null && model.getHireDate().compareTo(startHireDate) >= 0)
						&& (StringUtil.isEmpty(endHireDate) || model.getHireDate() != null && model.getHireDate().compareTo(endHireDate) <= 0))
				.collect(Collectors.toList());
		return ModelSorter.page(models, page, offset, property, direction);
	}

	/** The keyword is in the field searched ("name", "employeeNumber" or "dept"), or in any of them. */
	private static boolean matches(WelfareDetailModel model, String searchField, String keyword) {
		// An empty keyword lets every user through.
		if (StringUtil.isEmpty(keyword)) {
			return true;
		}
		// Both the keyword and the values are lowered, so case is ignored, e.g. 'dev' matches 'Dev
		// Team'.
		String word = keyword.toLowerCase();
		// A null searchField searches all three fields; any other unknown field name matches
		// nothing.
		return (searchField == null || "name".equals(searchField)) && contains(model.getUserName(), word)
				|| (searchField == null || "employeeNumber".equals(searchField)) && contains(model.getEmployeeNumber(), word)
				|| (searchField == null || "dept".equals(searchField)) && contains(model.getDeptName(), word);
	}

	private static boolean contains(String value, String word) {
		return value != null && value.toLowerCase().contains(word);
	}

	@Transactional(readOnly = true)
	public WelfareDetailModel get(Long companyId, Long welfareId) {
		Welfare welfare = find(companyId, welfareId);
		// The company check in find makes a row of another company look just like a missing one.
		return withChanges(toModel(commonService.getUser(welfare.getUserId()), welfare, welfare.getYear()));
	}

	public WelfareDetailModel updateWelfare(Long actorId, Long welfareId, WelfareModel model) {
		User actor = checkMaster(actorId);
		Welfare welfare = find(actor.getCompanyId(), welfareId);
		// A given point replaces the current one; otherwise additionPoint is added, e.g. 10 with
		// additionPoint 2.5 gives 12.5. A null point with additionPoint 0 still logs a change.
		change(welfare, actorId, model.getPoint() != null ? model.getPoint() : welfare.getPoint() + model.getAdditionPoint(), model.getReason());
		// The row is read again so that the returned model includes the log just written.
		return get(actor.getCompanyId(), welfareId);
	}

	/** The user's points of the year (this year when none). */
	@Transactional(readOnly = true)
	public WelfareDetailModel getUserWelfare(Long userId, String year) {
		String of = StringUtil.isEmpty(year) ? thisYear() : year;
		// Reading creates no row: when there is none, the model has a null id and 0 points but
		// still carries the year's logged changes.
		return withChanges(toModel(commonService.getUser(userId), welfareRepository.findByUserIdAndYear(userId, of), of));
	}

	public void updatePoint(Long actorId, List<Long> welfareIds, double additionPoint) {
		User actor = checkMaster(actorId);
		for (Long id : welfareIds) {
			Welfare welfare = find(id);
			// Ids of other companies are skipped silently, while an unknown id throws
			// NotFoundException from find.
			if (welfare.getCompanyId().equals(actor.getCompanyId())) {
				change(welfare, actorId, welfare.getPoint() + additionPoint, null);
			}
		}
	}

	public void updatePointAll(Long actorId, Long companyId, String year, double additionPoint) {
		checkMaster(actorId);
		for (User user : userService.getActiveUsers(Collections.singletonList(companyId))) {
			// Users without a row for the year get one first, so every active user ends with
			// additionPoint more; a new row starts from 0, so its points equal additionPoint.
			Welfare welfare = getOrCreate(user, year);
			change(welfare, actorId, welfare.getPoint() + additionPoint, null);
		}
	}

	/** Sets the points of the workbook's lines (email, year, points); a bad line refuses the whole file, naming it. */
	public void uploadWelfareExcel(UploadAttachModel excelModel, Long actorId, Long companyId) {
		checkMaster(actorId);
		List<String[]> rows;
		try {
			rows = WorkbookFile.readRows(attachFileHelper.getTempFile(excelModel.getHostId(), excelModel.getFilePath()));
		} catch (IOException e) {
			throw new BadRequestException("unreadable upload", e);
		}
		// Every row is checked before any is saved, so one bad line leaves all points unchanged.
		User[] users = new User[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			// A row with fewer than three cells gets a null user, so the check below rejects it
			// without an email lookup.
			users[i] = row.length < 3 ? null : userService.getByEmail(row[0], companyId);
			if (users[i] == null || !row[1].matches("\\d{4}") || !row[2].matches("-?\\d+(\\.\\d+)?")) {
				throw new BadRequestException("line " + (i + 2) + " is not an email of the site, a year and points");
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			// Uploaded points replace the current ones rather than adding to them, and each change
			// is logged with the reason 'upload'. parseDouble cannot fail here because the pattern
			// was already checked. If two lines name the same user and year, both are logged and
			// the later one wins.
			change(getOrCreate(users[i], rows.get(i)[1]), actorId, Double.parseDouble(rows.get(i)[2]), "upload");
		}
	}

	private User checkMaster(Long actorId) {
		User actor = commonService.getUser(actorId);
		// Site admins pass without being masters; anyone else must be in his own company's master
		// list, or UnauthorizedException is thrown.
		if (!userService.isAdmin(actor) && !getAdminConfig(actor.getCompanyId()).getMasterIds().contains(actorId)) {
			throw new UnauthorizedException("no welfare master");
		}
		return actor;
	}

	private Welfare find(Long welfareId) {
		// A null id is treated like an unknown one instead of being passed to findOne.
		Welfare welfare = welfareId == null ? null : welfareRepository.findOne(welfareId);
		if (welfare == null) {
			throw new NotFoundException("no welfare " + welfareId);
		}
		return welfare;
	}

	/** The welfare, when it is of the company. */
	private Welfare find(Long companyId, Long welfareId) {
		Welfare welfare = find(welfareId);
		if (!welfare.getCompanyId().equals(companyId)) {
			throw new NotFoundException("no welfare " + welfareId);
		}
		return welfare;
	}

	private Welfare getOrCreate(User user, String year) {
		// A new row starts at 0 points and is saved at once, so callers get its id.
		Welfare welfare = welfareRepository.findByUserIdAndYear(user.getId(), year);
		if (welfare == null) {
			welfare = new Welfare();
			welfare.setCompanyId(user.getCompanyId());
			welfare.setUserId(user.getId());
			welfare.setYear(year);
			welfare = welfareRepository.save(welfare);
		}
		return welfare;
	}

	private void change(Welfare welfare, Long actorId, double point, String reason) {
		// The message is built before setPoint so that it holds the old value, e.g. 'changed from
		// 10.0 to 12.5'.
		String message = "Points of " + welfare.getYear() + " changed from " + welfare.getPoint() + " to " + point;
		welfare.setPoint(point);
		welfare.setUpdatedAt(new java.util.Date());
		welfareRepository.save(welfare);
		// The log is keyed by module, the row's owner and the year, which is exactly what
		// withChanges reads back.
		commonService.log(MODULE, userService.get(welfare.getUserId()), welfare.getYear(), actorId, "point", message, reason);
	}

	private static String thisYear() {
		// Uses the year of the server's default time zone, as text like the rows' year column.
		return String.valueOf(Year.now().getValue());
	}

	private WelfareDetailModel toModel(User user, Welfare welfare, String year) {
		SimpleUserModel simple = new SimpleUserModel(user.getId(), user.getName());
		simple.setEmployeeNumber(user.getEmployeeNumber());
		simple.setDeptName(commonService.getDeptName(user.getId()));
		return toModel(simple, user.getHireDate(), welfare, year);
	}

	private static WelfareDetailModel toModel(SimpleUserModel user, String hireDate, Welfare welfare, String year) {
		WelfareDetailModel model = new WelfareDetailModel();
		model.setUserId(user.getId());
		model.setUserName(user.getName());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setDeptName(user.getDeptName());
		model.setHireDate(hireDate);
		model.setYear(year);
		if (welfare != null) {
			model.setId(welfare.getId());
			model.setPoint(welfare.getPoint());
		}
		return model;
	}

	private WelfareDetailModel withChanges(WelfareDetailModel model) {
		// Only the first page of logs (page 0, size 100) is attached.
		model.setChanges(commonService.getLogModels(MODULE, model.getUserId(), model.getYear(), 0, 100).getContent());
		return model;
	}
}
