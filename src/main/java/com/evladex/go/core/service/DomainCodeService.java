/*
 * Serves a company's reference codes, split into four types, as two kinds of model: plain lists
 * for pickers (the getSimple methods, getPositionAll, getDomainCodes) and admin models that add a
 * holder count (postDomainCode, putDomainCode, updateSort, getCodes and the rest). Changes,
 * deletes and reorders load each code through getCompanyCode, which hides codes of other
 * companies. Creates and changes pass through checkCode, which refuses blank names or codes and a
 * code already taken in its type. Order is a 1-based sortOrder: a new code goes after the current
 * maximum unless it names one, updateSort renumbers the whole list, and create with sortFirst
 * shifts all others up by one. Deletes refuse any code that countHolders finds held.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.model.AllianceDomainCodeModel;
import com.evladex.go.core.domain.model.DomainCodeModel;
import com.evladex.go.core.domain.model.MultipleDomainCodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDomainCodeModel;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserDomainCodeRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * A company's reference codes: positions, grades, duties and user groups, each list in its order;
 * the admin creates, changes, orders and deletes them.
 */
@Service
@Transactional(readOnly = true)
public class DomainCodeService {

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private OrgReader orgReader;

	@Autowired
	private UserDomainCodeRepository userDomainCodeRepository;

	@Autowired
	private DeptMemberRepository deptMemberRepository;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * The four getSimple methods differ only in the type. Each reaches getSimpleCodes, so a null
	 * or unknown company is a NotFoundCompanyException.
	 */
	public List<SimpleDomainCodeModel> getSimplePositions(Long companyId) {
		return getSimpleCodes(companyId, DomainCode.CodeType.POSITION);
	}

	public List<SimpleDomainCodeModel> getSimpleGrades(Long companyId) {
		return getSimpleCodes(companyId, DomainCode.CodeType.GRADE);
	}

	public List<SimpleDomainCodeModel> getSimpleDuties(Long companyId) {
		return getSimpleCodes(companyId, DomainCode.CodeType.DUTY);
	}

	public List<SimpleDomainCodeModel> getSimpleUserGroups(Long companyId) {
		return getSimpleCodes(companyId, DomainCode.CodeType.USERGROUP);
	}

	/** All four lists of the company. */
	public MultipleDomainCodeModel getPositionAll(Long companyId) {
		// Each of the four calls checks the company again, so an unknown company fails on the
		// first one and nothing is returned.
		MultipleDomainCodeModel model = new MultipleDomainCodeModel();
		model.setPositions(getSimplePositions(companyId));
		model.setGrades(getSimpleGrades(companyId));
		model.setDuties(getSimpleDuties(companyId));
		model.setUserGroups(getSimpleUserGroups(companyId));
		return model;
	}

	/** The codes of every company the user may see, by company, type and order. */
	public PageModel<SimpleDomainCodeModel> getDomainCodes(Long userId, Pageable pageable) {
		// The default groups by company, then type, then each list's order, with name and id
		// breaking ties so pages stay stable.
		Sort sort = new Sort("companyId", "codeType", "sortOrder", "name", "id");
		// Only a null sort from the caller gets the default. The page number and size are kept as
		// given.
		Pageable ordered = new PageRequest(pageable.getPageNumber(), pageable.getPageSize(), pageable.getSort() == null ? sort : pageable.getSort());
		// The query is limited to the companies orgReader reports as accessible to the user, and
		// the lambda maps each page's codes to simple models.
		return OrgReader.toPageModel(domainCodeRepository.findByCompanyIdIn(orgReader.getAccessibleCompanyIds(userId), ordered),
				codes -> codes.stream().map(this::toModel).collect(Collectors.toList()));
	}

	private List<SimpleDomainCodeModel> getSimpleCodes(Long companyId, DomainCode.CodeType type) {
		// A null id or a company not in the repository is an error here, not an empty list.
		if (companyId == null || !companyRepository.exists(companyId)) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		return domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, type).stream().map(this::toModel)
				.collect(Collectors.toList());
	}

	/**
	 * The simple model carries the type as its getValue() string, unlike AllianceDomainCodeModel,
	 * which takes the enum name().
	 */
	private SimpleDomainCodeModel toModel(DomainCode code) {
		SimpleDomainCodeModel model = new SimpleDomainCodeModel();
		model.setId(code.getId());
		model.setCompanyId(code.getCompanyId());
		model.setType(code.getCodeType().getValue());
		model.setCode(code.getCode());
		model.setName(code.getName());
		model.setSortOrder(code.getSortOrder());
		return model;
	}

	// ---- administration of codes (admin side) ----

	/** Creates a code of the type in the company, last in its order unless it names one. */
	@Transactional
	public DomainCodeModel postDomainCode(String type, DomainCodeModel model, Long companyId) {
		// toType turns an unknown type string into a BadRequestException before anything is read.
		DomainCode.CodeType codeType = toType(type);
		return toDomainCodeModel(create(companyId, codeType, model));
	}

	/** Creates the codes of the type in the company, in the order given; none when one is refused. */
	@Transactional
	public List<DomainCodeModel> postDomainCodes(String type, List<DomainCodeModel> models, Long companyId) {
		DomainCode.CodeType codeType = toType(type);
		if (models == null || models.isEmpty()) {
			throw new BadRequestException("no codes");
		}
		// The set holds trimmed, lower-cased codes, so "A1" and " a1 " in one batch count as the
		// same code. checkCode only sees codes already saved.
		Set<String> codes = new HashSet<>();
		for (DomainCodeModel model : models) {
			// Every model is checked before any is saved, so one bad entry leaves nothing created.
			// create checks each one again as it saves.
			checkCode(companyId, codeType, null, model);
			if (!codes.add(model.getCode().trim().toLowerCase())) {
				throw new BadRequestException("code given twice: " + model.getCode());
			}
		}
		// Models with no positive sortOrder each take the maximum read at the time of their own
		// create.
		return models.stream().map(model -> toDomainCodeModel(create(companyId, codeType, model))).collect(Collectors.toList());
	}

	private DomainCode create(Long companyId, DomainCode.CodeType codeType, DomainCodeModel model) {
		checkCode(companyId, codeType, null, model);
		DomainCode code = new DomainCode();
		code.setCompanyId(companyId);
		code.setCodeType(codeType);
		code.setCode(model.getCode().trim());
		code.setName(model.getName().trim());
		// A sortOrder of zero or below means append: the highest existing order plus one. For
		// example, orders 1, 2, 5 give 6, and an empty list gives 0 + 1 = 1.
		code.setSortOrder(model.getSortOrder() > 0 ? model.getSortOrder()
				: domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, codeType).stream()
						.mapToInt(DomainCode::getSortOrder).max().orElse(0) + 1);
		return domainCodeRepository.save(code);
	}

	/** A code needs a name and a code no other of its type in the company has. */
	private void checkCode(Long companyId, DomainCode.CodeType codeType, Long id, DomainCodeModel model) {
		// A null model, and names that are empty or only spaces, are refused.
		if (model == null || StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
			throw new BadRequestException("code name is empty");
		}
		if (StringUtil.isEmpty(model.getCode()) || model.getCode().trim().isEmpty()) {
			throw new BadRequestException("code is empty");
		}
		// The lookup uses the trimmed code, which is the form that create and putDomainCode store.
		DomainCode other = domainCodeRepository.findByCompanyIdAndCodeTypeAndCode(companyId, codeType, model.getCode().trim());
		// id is the code being changed, so a code that matches itself passes. On create id is
		// null, so any match fails.
		if (other != null && !other.getId().equals(id)) {
			throw new BadRequestException("code in use: " + model.getCode());
		}
	}

	/**
	 * Maps the request's type string by its value. An unknown string becomes a BadRequestException
	 * rather than null.
	 */
	private static DomainCode.CodeType toType(String type) {
		DomainCode.CodeType codeType = DomainCode.CodeType.getByValue(type);
		if (codeType == null) {
			throw new BadRequestException("unknown code type: " + type);
		}
		return codeType;
	}

	/** Changes a code of the company: its code, name and order (those given). */
	@Transactional
	public DomainCodeModel putDomainCode(Long id, DomainCodeModel model, Long companyId) {
		DomainCode code = getCompanyCode(id, companyId);
		DomainCodeModel changed = new DomainCodeModel();
		// Null fields keep the current values, so a request with only sortOrder keeps the code and
		// name. Empty strings are not null and are refused by checkCode.
		changed.setCode(model.getCode() == null ? code.getCode() : model.getCode());
		changed.setName(model.getName() == null ? code.getName() : model.getName());
		// Passing the code's own id lets it keep its current code.
		checkCode(companyId, code.getCodeType(), code.getId(), changed);
		code.setCode(changed.getCode().trim());
		code.setName(changed.getName().trim());
		// Only a positive sortOrder moves the code, and the other codes keep their orders.
		if (model.getSortOrder() > 0) {
			code.setSortOrder(model.getSortOrder());
		}
		return toDomainCodeModel(domainCodeRepository.save(code));
	}

	private DomainCode getCompanyCode(Long id, Long companyId) {
		DomainCode code = id == null ? null : domainCodeRepository.findOne(id);
		// A null id, a missing code and another company's code all give the same not-found error.
		if (code == null || !code.getCompanyId().equals(companyId)) {
			throw new NotFoundDomainCodeException("code not found: " + id);
		}
		return code;
	}

	/** A code of the admin's company (any company's outside a session). */
	public DomainCodeModel get(Long id) {
		DomainCode code = id == null ? null : domainCodeRepository.findOne(id);
		SessionUser actor = sessionContext.getSessionUser();
		// System admins, and calls with no session user, may read any company's code. Other users
		// get not found for codes outside their company.
		if (code == null || (actor != null && !actor.isSystemAdmin() && !code.getCompanyId().equals(actor.getCompanyId()))) {
			throw new NotFoundDomainCodeException("code not found: " + id);
		}
		return toDomainCodeModel(code);
	}

	/** Deletes codes of the company; none when one of them is held by a user or a membership. */
	@Transactional
	public void delete(List<Long> ids, Long companyId) {
		// An empty list is an error, not a no-op.
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("no code ids");
		}
		// All codes are loaded first, so an id that is missing or belongs to another company fails
		// before any holder check or delete.
		List<DomainCode> codes = ids.stream().map(id -> getCompanyCode(id, companyId)).collect(Collectors.toList());
		for (DomainCode code : codes) {
			// Every code is checked before the single batch delete at the end, so one held code
			// blocks the whole list.
			if (countHolders(code) > 0) {
				throw new DeleteFailException("code in use: " + code.getName());
			}
		}
		domainCodeRepository.delete(codes);
	}

	private long countHolders(DomainCode code) {
		// Duties are held through department memberships, while the other three types are held
		// through user-to-code links.
		if (code.getCodeType() == DomainCode.CodeType.DUTY) {
			return deptMemberRepository.findByDutyId(code.getId()).size();
		}
		// Counts by loading the links and taking the list size.
		return userDomainCodeRepository.findByDomainCodeIdIn(Collections.singletonList(code.getId())).size();
	}

	/** Orders the codes of the type as the ids come (each a code of the type in the company); the others follow. */
	@Transactional
	public List<DomainCodeModel> updateSort(String type, List<Long> ids, Long companyId) {
		DomainCode.CodeType codeType = toType(type);
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("no code ids");
		}
		List<DomainCode> ordered = new ArrayList<>();
		for (Long id : ids) {
			DomainCode code = getCompanyCode(id, companyId);
			// A wrong type fails here. So does a repeated id, since within one transaction findOne
			// returns the same managed instance, which contains finds.
			if (code.getCodeType() != codeType || ordered.contains(code)) {
				throw new BadRequestException("not a " + type + " code: " + id);
			}
			ordered.add(code);
		}
		// Codes not named keep their relative order and go after the named ones.
		for (DomainCode code : domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, codeType)) {
			if (!ids.contains(code.getId())) {
				ordered.add(code);
			}
		}
		// Renumbers from 1 with no gaps. For example, ids [7, 3] over codes 3, 5, 7 give 7→1, 3→2
		// and 5→3.
		for (int i = 0; i < ordered.size(); i++) {
			ordered.get(i).setSortOrder(i + 1);
		}
		return domainCodeRepository.save(ordered).stream().map(this::toDomainCodeModel).collect(Collectors.toList());
	}

	/**
	 * The four list methods differ only in the type they pass to getCodes.
	 */
	public List<DomainCodeModel> getPositions(Long companyId, String direction, String property) {
		return getCodes(companyId, DomainCode.CodeType.POSITION, direction, property);
	}

	public List<DomainCodeModel> getGrades(Long companyId, String direction, String property) {
		return getCodes(companyId, DomainCode.CodeType.GRADE, direction, property);
	}

	public List<DomainCodeModel> getDuties(Long companyId, String direction, String property) {
		return getCodes(companyId, DomainCode.CodeType.DUTY, direction, property);
	}

	public List<DomainCodeModel> getUserGroups(Long companyId, String direction, String property) {
		return getCodes(companyId, DomainCode.CodeType.USERGROUP, direction, property);
	}

	/** The company's codes of the type, sorted by sortOrder, name, code or id. */
	private List<DomainCodeModel> getCodes(Long companyId, DomainCode.CodeType type, String direction, String property) {
		// property must be one of SORTABLE. A null property also fails here, since
		// HashSet.contains(null) is false.
		if (!SORTABLE.contains(property)) {
			throw new BadRequestException("cannot sort codes by " + property);
		}
		// Any direction other than "desc" (in any case) sorts ascending. id is always the second
		// key, so equal values keep a fixed order.
		Sort sort = new Sort("desc".equalsIgnoreCase(direction) ? Sort.Direction.DESC : Sort.Direction.ASC, property).and(new Sort("id"));
		return domainCodeRepository.findByCompanyIdAndCodeType(companyId, type, sort).stream().map(this::toDomainCodeModel)
				.collect(Collectors.toList());
	}

	/**
	 * The property names getCodes accepts; anything else is a BadRequestException.
	 */
	private static final Set<String> SORTABLE = new HashSet<>(Arrays.asList("sortOrder", "name", "code", "id"));

	private DomainCodeModel toDomainCodeModel(DomainCode code) {
		DomainCodeModel model = new DomainCodeModel();
		model.setId(code.getId());
		model.setCompanyId(code.getCompanyId());
		model.setCodeType(code.getCodeType().getValue());
		model.setCode(code.getCode());
		model.setName(code.getName());
		model.setSortOrder(code.getSortOrder());
		// An unsaved code (null id) gets 0 without a query. Otherwise each model costs one holder
		// lookup, so a list makes one lookup per entry.
		model.setUserCount(code.getId() == null ? 0 : countHolders(code));
		return model;
	}

	/** Creates a code of the model's type in the company: first in its order when sortFirst, else as postDomainCode does. */
	@Transactional
	public DomainCodeModel create(long companyId, DomainCodeModel model, boolean sortFirst) {
		// The type comes from the model here, not from a separate argument.
		DomainCode.CodeType codeType = toType(model.getCodeType());
		// The check runs before the shift, so a refused code leaves the orders unchanged. Every
		// existing code then moves up one and the new one takes 1, so 1, 2, 3 become 2, 3, 4.
		if (sortFirst) {
			checkCode(companyId, codeType, null, model);
			List<DomainCode> codes = domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, codeType);
			codes.forEach(code -> code.setSortOrder(code.getSortOrder() + 1));
			domainCodeRepository.save(codes);
			model.setSortOrder(1);
		}
		return toDomainCodeModel(create(companyId, codeType, model));
	}

	/** Changes the company's code of the id as putDomainCode does. */
	@Transactional
	public DomainCodeModel update(long companyId, Long id, DomainCodeModel model) {
		// Same rules as putDomainCode; only the order of the arguments differs.
		return putDomainCode(id, model, companyId);
	}

	/** The company's codes of a type (POSITION, GRADE, DUTY or USERGROUP) in their order, as a partner system reads them. */
	public List<AllianceDomainCodeModel> getAllianceDomainCodes(Long companyId, String codeType) {
		// The type string is matched by value as in toType, yet the result carries the enum's
		// name(), not getValue().
		DomainCode.CodeType type = DomainCode.CodeType.getByValue(codeType);
		if (type == null) {
			throw new BadRequestException("unknown code type: " + codeType);
		}
		return domainCodeRepository.findByCompanyIdAndCodeTypeOrderBySortOrderAscNameAsc(companyId, type).stream().map(code -> {
			AllianceDomainCodeModel model = new AllianceDomainCodeModel();
			model.setId(code.getId());
			model.setCompanyId(code.getCompanyId());
			model.setCodeType(code.getCodeType().name());
			model.setCode(code.getCode());
			model.setName(code.getName());
			model.setSortOrder(code.getSortOrder());
			return model;
		}).collect(Collectors.toList());
	}
}
