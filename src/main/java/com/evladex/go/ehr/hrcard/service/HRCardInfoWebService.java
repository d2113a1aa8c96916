/*
 * Reads and writes one user's HR card. String-id entry points resolve the session actor and the
 * target user, then call the User-based methods that the Open API service also uses. Every write
 * passes through checkWrite, which asks getWritableTables, and then through log. getCard and
 * updateCard walk every HRCardTable except BASIC. They find each section's repository by its
 * entity class and reach the model property named after the lower-cased enum constant, so enum
 * names, model property names and repositories must stay in step.
 */
package com.evladex.go.ehr.hrcard.service;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.evladex.go.common.exception.UnauthorizedException;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.data.repository.support.Repositories;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.hrcard.domain.HRCardData;
import com.evladex.go.ehr.hrcard.domain.HRCardTable;
import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardManageModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardModel;
import com.evladex.go.ehr.hrcard.domain.model.HRCardUserModel;
import com.evladex.go.ehr.hrcard.repository.HRCardDataRepository;

/**
 * Reading and writing a user's HR card. The signed-in user may read his own card and, as an HR
 * card master (or site admin), every card of his company; a master writes every section, a user
 * the sections of his own card the settings leave to him. Each write is logged.
 */
@Service
@Transactional
public class HRCardInfoWebService {

	/**
	 * Log module key shared by log and getActivityLog, so written entries are found again under
	 * the same key.
	 */
	static final String MODULE = "hrcard";

	@Autowired
	private HRCardWebService cardWebService;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Reloads the session user through commonService, so the company id and master checks see a
	 * full User.
	 */
	private User actor() {
		return commonService.getUser(sessionContext.getSessionUser().getId());
	}

	/**
	 * A non-numeric id is reported as a missing user instead of leaking a NumberFormatException.
	 */
	private User user(String userId) {
		try {
			return commonService.getUser(Long.valueOf(userId));
		} catch (NumberFormatException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER);
		}
	}

	@Transactional(readOnly = true)
	public boolean isAccessRole(String userId) {
		return canRead(actor(), user(userId));
	}

	/**
	 * True only within one company, and only for the user himself or for an actor isMaster
	 * accepts.
	 */
	public boolean canRead(User actor, User user) {
		return actor.getCompanyId().equals(user.getCompanyId()) && (actor.getId().equals(user.getId()) || cardWebService.isMaster(actor));
	}

	/** The sections the actor may write on the user's card. */
	public List<HRCardTable> getWritableTables(User actor, User user) {
		// The || refuses another company's actor, and also any actor who is neither the user
		// himself nor a master; both cases get an empty list.
		if (!actor.getCompanyId().equals(user.getCompanyId()) || !actor.getId().equals(user.getId()) && !cardWebService.isMaster(actor)) {
			return Collections.emptyList();
		}
		// A master gets every section, BASIC included; the user himself gets only the company's
		// userEditableTables, so BASIC is his only when the settings list it.
		return cardWebService.isMaster(actor) ? java.util.Arrays.asList(HRCardTable.values())
				: commonService.getConfig(user.getCompanyId(), DefinedCompanyConfig.HRCARD_MANAGE, HRCardManageModel.class).getUserEditableTables();
	}

	/**
	 * Throws UnauthorizedException unless table is among the sections getWritableTables allows, so
	 * every write below must call this first.
	 */
	private User checkWrite(User actor, User user, HRCardTable table) {
		if (!getWritableTables(actor, user).contains(table)) {
			throw new UnauthorizedException("may not write " + table + " of user " + user.getId());
		}
		return user;
	}

	@Transactional(readOnly = true)
	public Map<String, Object> getEditable(String userId) {
		Map<String, Object> editable = new HashMap<>();
		editable.put("editableTables", getWritableTables(actor(), user(userId)));
		return editable;
	}

	public void updateBasicInfo(String userId, HRCardBasicInfoModel basic) {
		updateBasicInfo(actor(), user(userId), basic);
	}

	/** Sets the user's employee number, position, hire and leave dates (yyyy-MM-dd). */
	public void updateBasicInfo(User actor, User user, HRCardBasicInfoModel basic) {
		checkWrite(actor, user, HRCardTable.BASIC);
		user.setEmployeeNumber(basic.getEmployeeNumber());
		user.setPosition(basic.getPosition());
		// day() runs after the two plain setters, so a bad date throws after they changed the
		// in-memory user but before save and log.
		user.setHireDate(day(basic.getHireDate()));
		user.setLeaveDate(day(basic.getLeaveDate()));
		userService.save(user);
		log(actor, user, HRCardTable.BASIC);
	}

	/** The day as yyyy-MM-dd, null when empty; BadRequestException when it is not one. */
	public static String day(String value) {
		try {
			// Surrounding spaces are trimmed, and LocalDate.parse accepts only ISO yyyy-MM-dd, so
			// a one-digit month or day fails. Any parsing error becomes BadRequestException.
			return StringUtil.isEmpty(value) ? null : LocalDate.parse(value.trim()).toString();
		} catch (RuntimeException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
		}
	}

	/**
	 * A single row is written as a one-row list, so any other rows of the section are deleted.
	 */
	public <T extends HRCardData> void updateEntity(String userId, T row, HRCardDataRepository<T> repository, HRCardTable table) {
		updateEntities(userId, Collections.singletonList(row), repository, table);
	}

	public <T extends HRCardData> void updateEntities(String userId, List<T> rows, HRCardDataRepository<T> repository, HRCardTable table) {
		updateEntities(actor(), user(userId), rows, repository, table);
	}

	/** The section's rows become the given ones: a row with an id of the user's is changed, one without is added, the others removed. */
	public <T extends HRCardData> void updateEntities(User actor, User user, List<T> rows, HRCardDataRepository<T> repository, HRCardTable table) {
		// Replaces the section's rows in three steps: load the user's current rows, save each
		// given row, then delete the current rows not saved again. An id that is not one of this
		// user's rows is cleared, so it inserts a new row instead of overwriting another user's
		// row. Example: current ids {3, 5}; given rows with ids 5, 9 and none; row 5 is updated,
		// the other two are inserted, and row 3 is deleted. An empty list deletes every row; two
		// given rows with the same id are saved in turn to that one row.
		checkWrite(actor, user, table);
		List<T> old = repository.findByUserIdOrderById(user.getId());
		Set<Long> oldIds = old.stream().map(HRCardData::getId).collect(Collectors.toSet());
		Set<Long> kept = new HashSet<>();
		for (T row : rows) {
			if (!oldIds.contains(row.getId())) {
				row.setId(null);
			}
			row.setUserId(user.getId());
			// The id returned by save, which is new for inserted rows, is what protects the row
			// from the deletion that follows.
			kept.add(repository.save(row).getId());
		}
		repository.delete(old.stream().filter(row -> !kept.contains(row.getId())).collect(Collectors.toList()));
		log(actor, user, table);
	}

	/** The section's rows of the user; the details, an empty row while there are none. */
	@Transactional(readOnly = true)
	public <T extends HRCardData> List<T> getEntities(String userId, HRCardDataRepository<T> repository, HRCardTable table) {
		// Reads no rights itself; the Open API callers run canRead before getCard.
		List<T> rows = repository.findByUserIdOrderById(user(userId).getId());
		// A DETAIL section with no row yields one unsaved empty row carrying the user id, so
		// getCard can always take element 0.
		if (rows.isEmpty() && table == HRCardTable.DETAIL) {
			try {
				@SuppressWarnings("unchecked")
				T row = (T) table.getEntityClass().newInstance();
				// userId parses here because user(userId) above already accepted it as a number.
				row.setUserId(Long.valueOf(userId));
				return Collections.singletonList(row);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private <T extends HRCardData> HRCardDataRepository<T> repository(HRCardTable table) {
		// Looks up the repository bean for the section's entity class on each call. BASIC has no
		// entity class, and both loops below skip it.
		return (HRCardDataRepository<T>) new Repositories(applicationContext).getRepositoryFor(table.getEntityClass());
	}

	/** The whole card of the user into the model (its properties named as the sections). */
	@Transactional(readOnly = true)
	public <T extends HRCardModel> T getCard(User user, T model) {
		// The basic section comes from the user's own fields; every other section is set by
		// reflection under the lower-cased enum name, for example ABROAD into the abroad property.
		model.setBasic(cardWebService.toModel(user, new HRCardBasicInfoModel()));
		BeanWrapperImpl sections = new BeanWrapperImpl(model);
		for (HRCardTable table : HRCardTable.values()) {
			if (table != HRCardTable.BASIC) {
				List<HRCardData> rows = getEntities(user.getId().toString(), repository(table), table);
				// DETAIL is a single object in the model while the other sections are lists.
				sections.setPropertyValue(table.name().toLowerCase(), table == HRCardTable.DETAIL ? rows.get(0) : rows);
			}
		}
		return model;
	}

	/** Writes the sections the model holds (a list section given empty is emptied). */
	@SuppressWarnings("unchecked")
	public void updateCard(User actor, User user, HRCardModel model) {
		if (model.getBasic() != null) {
			updateBasicInfo(actor, user, model.getBasic());
		}
		BeanWrapperImpl sections = new BeanWrapperImpl(model);
		for (HRCardTable table : HRCardTable.values()) {
			Object value = table == HRCardTable.BASIC ? null : sections.getPropertyValue(table.name().toLowerCase());
			if (value != null) {
				updateEntities(actor, user, value instanceof List ? (List<HRCardData>) value : Collections.singletonList((HRCardData) value),
						repository(table), table);
			}
		}
	}

	@Transactional(readOnly = true)
	public HRCardBasicInfoModel getBasicInfo(String userId) {
		return cardWebService.toModel(user(userId), new HRCardBasicInfoModel());
	}

	@Transactional(readOnly = true)
	public HRCardUserModel getProfile(String userId) {
		return cardWebService.toModel(user(userId), new HRCardUserModel());
	}

	/** The writes of the user's card, the last first; for those who may read it. */
	@Transactional(readOnly = true)
	public PageModel<ActionLogModel> getActivityLog(Long userId, int page, int offset) {
		User user = commonService.getUser(userId);
		if (!canRead(actor(), user)) {
			throw new UnauthorizedException("may not read the card of user " + userId);
		}
		return commonService.getLogModels(MODULE, userId, "", page, offset);
	}

	private void log(User actor, User user, HRCardTable table) {
		// Stamps today's date, the actor's id, and a message naming the lower-cased section, for
		// example Section duty written.
		commonService.log(MODULE, user, LocalDate.now().toString(), actor.getId(), "update", "Section " + table.name().toLowerCase() + " written", null);
	}
}
