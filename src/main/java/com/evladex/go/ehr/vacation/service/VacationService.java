package com.evladex.go.ehr.vacation.service;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.hrcard.service.HRCardInfoWebService;
import com.evladex.go.ehr.vacation.domain.Vacation;
import com.evladex.go.ehr.vacation.domain.VacationHistory;
import com.evladex.go.ehr.vacation.domain.VacationYearPoint;
import com.evladex.go.ehr.vacation.domain.model.CompanyManageConfig;
import com.evladex.go.ehr.vacation.domain.model.VacationDetailModel;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;
import com.evladex.go.ehr.vacation.domain.model.VacationPointModel;
import com.evladex.go.ehr.vacation.domain.model.VacationUpdateModel;
import com.evladex.go.ehr.vacation.domain.model.VacationValidModel;
import com.evladex.go.ehr.vacation.repository.VacationHistoryRepository;
import com.evladex.go.ehr.vacation.repository.VacationRepository;
import com.evladex.go.ehr.vacation.repository.VacationYearPointRepository;

/**
 * The users' vacation terms and their points: a term's balance is its grants less its uses, each
 * kept as a history; the working-year rules, the expiry of ended terms and the checks of the
 * maintenance API.
 */
@Service
@Transactional
public class VacationService {

	/** The reason of the grants the working-year rules give. */
	public static final String AUTO_REASON = "auto-creation";

	@Autowired
	private VacationRepository vacationRepository;

	@Autowired
	private VacationHistoryRepository historyRepository;

	@Autowired
	private VacationYearPointRepository yearPointRepository;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	public static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date == null ? new Date() : date);
	}

	/** The first and last day of the user's term holding the day: a year from his hire date's anniversary or the calendar year. */
	public String[] termOf(User user, String day) {
		LocalDate date = LocalDate.parse(day);
		LocalDate start = LocalDate.of(date.getYear(), 1, 1);
		if (user.getHireDate() != null
				&& commonService.getConfig(user.getCompanyId(), DefinedCompanyConfig.VACATION_MANAGE, CompanyManageConfig.class).isHireDateBase()) {
			LocalDate hire = LocalDate.parse(user.getHireDate());
			start = hire.withYear(date.getYear());
			if (start.isAfter(date)) {
				start = hire.withYear(date.getYear() - 1);
			}
		}
		return new String[] { start.toString(), start.plusYears(1).minusDays(1).toString() };
	}

	@Transactional(readOnly = true)
	public Vacation findByDateAndUserId(Date date, Long userId) {
		String day = day(date);
		return vacationRepository.findFirstByUserIdAndStartDateLessThanEqualAndEndDateGreaterThanEqual(userId, day, day);
	}

	/** The user's term holding the day, opened when he has none. */
	public Vacation getOrCreate(User user, String day) {
		Vacation vacation = vacationRepository.findFirstByUserIdAndStartDateLessThanEqualAndEndDateGreaterThanEqual(user.getId(), day, day);
		if (vacation == null) {
			vacation = new Vacation();
			vacation.setCompanyId(user.getCompanyId());
			vacation.setUserId(user.getId());
			String[] term = termOf(user, day);
			vacation.setStartDate(term[0]);
			vacation.setEndDate(term[1]);
			vacation = vacationRepository.save(vacation);
		}
		return vacation;
	}

	/** Adds the points (a use when negative) to the user's term holding the day, with why and who. */
	public VacationHistory addPoint(User user, String day, double point, String reason, Long actorId) {
		Vacation vacation = getOrCreate(user, day);
		VacationHistory history = new VacationHistory();
		history.setCompanyId(user.getCompanyId());
		history.setUserId(user.getId());
		history.setVacationId(vacation.getId());
		history.setActorId(actorId);
		history.setPoint(point);
		history.setReason(reason);
		vacation.setPoint(vacation.getPoint() + point);
		vacation.setUpdatedAt(new Date());
		vacationRepository.save(vacation);
		return historyRepository.save(history);
	}

	/** Sets the user's hire date when given (refusing a bad one), then adds the points of today when there are any. */
	public void grant(User user, Long actorId, VacationUpdateModel model) {
		if (StringUtil.isNotEmpty(model.getHireDate())) {
			user.setHireDate(HRCardInfoWebService.day(model.getHireDate()));
			userService.save(user);
		}
		if (model.getPoint() != 0) {
			addPoint(user, day(null), model.getPoint(), model.getReason(), actorId);
		}
	}

	/** A line of the upload CSV (email, points, why, and the hire date when the account uses HR); a refused line leaves the job's transaction going. */
	@Transactional(noRollbackFor = RuntimeException.class)
	public void importRow(Long companyId, Long actorId, String[] row, boolean accountUseEhr) {
		User user = row.length < 2 ? null : userService.getByEmail(row[0].trim(), companyId);
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		VacationUpdateModel model = new VacationUpdateModel();
		try {
			model.setPoint(Double.parseDouble(row[1].trim()));
		} catch (NumberFormatException e) {
			throw new BadRequestException("not a number of days: " + row[1]);
		}
		model.setReason(row.length > 2 ? row[2] : null);
		model.setHireDate(accountUseEhr && row.length > 3 ? row[3] : null);
		grant(user, actorId, model);
	}

	/** The user's term holding the day with its points; an empty one of the term the day falls in while he has none. */
	@Transactional(readOnly = true)
	public <T extends VacationDetailModel> T getDetail(User user, String day, T model) {
		Vacation vacation = vacationRepository.findFirstByUserIdAndStartDateLessThanEqualAndEndDateGreaterThanEqual(user.getId(), day, day);
		model.setUserId(user.getId());
		model.setUserName(user.getName());
		model.setHireDate(user.getHireDate());
		String[] term = vacation == null ? termOf(user, day) : new String[] { vacation.getStartDate(), vacation.getEndDate() };
		model.setStartDate(term[0]);
		model.setEndDate(term[1]);
		if (vacation != null) {
			model.setVacationId(vacation.getId());
			for (VacationHistory history : historyRepository.findByVacationIdOrderById(vacation.getId())) {
				if (history.getPoint() < 0) {
					model.setUsedPoint(model.getUsedPoint() - history.getPoint());
				} else {
					model.setGrantedPoint(model.getGrantedPoint() + history.getPoint());
				}
			}
			model.setRemainPoint(vacation.getPoint());
		}
		return model;
	}

	@Transactional(readOnly = true)
	public List<VacationHistory> getHistories(Long vacationId) {
		return historyRepository.findByVacationIdOrderById(vacationId);
	}

	/** The points the working-year rules give the user at the day: the rule of the most years he has served; null when none. */
	@Transactional(readOnly = true)
	public Double getRulePoint(User user, LocalDate day) {
		if (user.getHireDate() == null) {
			return null;
		}
		int years = Period.between(LocalDate.parse(user.getHireDate()), day).getYears();
		Double point = null;
		for (VacationYearPoint rule : yearPointRepository.findByCompanyIdOrderByYear(user.getCompanyId())) {
			if (rule.getYear() <= years) {
				point = rule.getPoint();
			}
		}
		return point;
	}

	/** The terms not expired yet that ended before the day. */
	@Transactional(readOnly = true)
	public List<Vacation> getExpiredVacationsByDate(Date date) {
		return vacationRepository.findByExpiredFalseAndEndDateLessThan(day(date));
	}

	@Transactional(readOnly = true)
	public VacationModel getVacation(Long id) {
		Vacation vacation = vacationRepository.findOne(id);
		if (vacation == null) {
			throw new NotFoundException("no vacation " + id);
		}
		VacationModel model = new VacationModel(vacation);
		model.setVacationPointModels(getHistories(id).stream().map(VacationPointModel::new).collect(Collectors.toList()));
		return model;
	}

	public Boolean executeExpireVacation(Date date) {
		expire(date, null, null);
		return true;
	}

	/** Closes the terms (of the company and user when given) that ended before the day. */
	public void expire(Date date, Long companyId, Long userId) {
		for (Vacation vacation : getExpiredVacationsByDate(date)) {
			if ((companyId == null || companyId.equals(vacation.getCompanyId())) && (userId == null || userId.equals(vacation.getUserId()))) {
				vacation.setExpired(true);
				vacationRepository.save(vacation);
			}
		}
	}

	/** The terms holding the day whose balance is not the sum of their histories. */
	@Transactional(readOnly = true)
	public List<VacationValidModel> getVacationsWhichNotMatchedPointAndList(Date date) {
		List<VacationValidModel> models = new ArrayList<>();
		for (Vacation vacation : getTermsAt(date)) {
			double sum = getHistories(vacation.getId()).stream().mapToDouble(VacationHistory::getPoint).sum();
			if (sum != vacation.getPoint()) {
				models.add(valid(vacation, sum, "balance differs from the histories"));
			}
		}
		return models;
	}

	/** The terms holding the day whose working-year grants differ from what the rules give their holder. */
	@Transactional(readOnly = true)
	public List<VacationValidModel> getVacationsWhichInvalidWorkingYearPoint(Date date) {
		List<VacationValidModel> models = new ArrayList<>();
		for (Vacation vacation : getTermsAt(date)) {
			User user = userService.get(vacation.getUserId());
			Double rule = user == null ? null : getRulePoint(user, LocalDate.parse(day(date)));
			double auto = getHistories(vacation.getId()).stream().filter(history -> AUTO_REASON.equals(history.getReason()))
					.mapToDouble(VacationHistory::getPoint).sum();
			if (rule != null && !Objects.equals(rule, auto)) {
				models.add(valid(vacation, auto, "working-year rule gives " + rule));
			}
		}
		return models;
	}

	private List<Vacation> getTermsAt(Date date) {
		String day = day(date);
		return vacationRepository.findByStartDateLessThanEqualAndEndDateGreaterThanEqual(day, day);
	}

	private static VacationValidModel valid(Vacation vacation, double historyPoint, String reason) {
		VacationValidModel model = new VacationValidModel();
		model.setCompanyId(vacation.getCompanyId());
		model.setUserId(vacation.getUserId());
		model.setVacationId(vacation.getId());
		model.setVacationPoint(vacation.getPoint());
		model.setHistoryPoint(historyPoint);
		model.setUpdatedAt(vacation.getUpdatedAt());
		model.setReason(reason);
		return model;
	}
}
