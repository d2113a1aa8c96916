package com.evladex.go.core.openapi2.service;

import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DomainCodeModel;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.openapi2.model.DomainCodeUpdateV1Model;
import com.evladex.go.core.openapi2.model.DomainCodeV1Model;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.service.DomainCodeService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Positions, grades, duties and user groups through the server API: read within the requester's
 * site, managed by its site admin (or a system admin).
 */
@Service
@RequiredArgsConstructor
public class DomainCodeOpenApiService {

	private final DomainCodeService domainCodeService;
	private final DomainCodeRepository domainCodeRepository;
	private final OpenApiRequesterService requesterService;

	@Transactional(readOnly = true)
	public List<DomainCodeV1Model> getPositions(Long accountId, String direction, String property) {
		return toV1Models(domainCodeService.getPositions(companyOf(accountId), direction, sortProperty(property)));
	}

	@Transactional(readOnly = true)
	public List<DomainCodeV1Model> getGrades(Long accountId, String direction, String property) {
		return toV1Models(domainCodeService.getGrades(companyOf(accountId), direction, sortProperty(property)));
	}

	@Transactional(readOnly = true)
	public List<DomainCodeV1Model> getDuties(Long accountId, String direction, String property) {
		return toV1Models(domainCodeService.getDuties(companyOf(accountId), direction, sortProperty(property)));
	}

	@Transactional(readOnly = true)
	public List<DomainCodeV1Model> getUserGroups(Long accountId, String direction, String property) {
		return toV1Models(domainCodeService.getUserGroups(companyOf(accountId), direction, sortProperty(property)));
	}

	/**
	 * Adds a code of the type (position, grade, duty or usergroup) to the requester's site.
	 *
	 * @throws IllegalArgumentException for an unknown type
	 */
	@Transactional
	public DomainCodeV1Model postDomainCode(Long accountId, String type, DomainCodeUpdateV1Model model) {
		if (DomainCode.CodeType.getByValue(type) == null) {
			throw new IllegalArgumentException("unknown code type: " + type);
		}
		Long companyId = adminCompanyOf(accountId);
		return toV1Model(domainCodeService.postDomainCode(type, toModel(model), companyId));
	}

	/**
	 * @throws NotFoundDomainCodeException when the code is not one of the requester's site
	 */
	@Transactional(readOnly = true)
	public DomainCodeV1Model getDomainCode(Long accountId, Long id) {
		return toV1Model(domainCodeService.get(getCode(accountId, id).getId()));
	}

	/**
	 * @throws NotFoundDomainCodeException when the code is not one of the requester's site
	 */
	@Transactional
	public DomainCodeV1Model putDomainCode(Long accountId, Long id, DomainCodeUpdateV1Model model) {
		DomainCode code = getCode(accountId, id);
		requesterService.checkSiteAdmin(accountId, code.getCompanyId());
		return toV1Model(domainCodeService.putDomainCode(id, toModel(model), code.getCompanyId()));
	}

	/**
	 * Deletes codes of the requester's site; none when one of them is held by someone.
	 *
	 * @throws DeleteFailException when a code is held
	 * @throws NotFoundDomainCodeException when a code is not one of the site's
	 */
	@Transactional
	public void deleteDomainCode(Long accountId, List<Long> ids) {
		domainCodeService.delete(ids, adminCompanyOf(accountId));
	}

	private Long companyOf(Long accountId) {
		return requesterService.getRequester(accountId).getCompanyId();
	}

	private Long adminCompanyOf(Long accountId) {
		User requester = requesterService.getRequester(accountId);
		requesterService.checkSiteAdmin(accountId, requester.getCompanyId());
		return requester.getCompanyId();
	}

	private DomainCode getCode(Long accountId, Long id) {
		User requester = requesterService.getRequester(accountId);
		DomainCode code = id == null ? null : domainCodeRepository.findOne(id);
		if (code == null || (!requesterService.isSystemAdmin(requester) && !code.getCompanyId().equals(requester.getCompanyId()))) {
			throw new NotFoundDomainCodeException("code not found: " + id);
		}
		return code;
	}

	/** The names in other languages are the code's one name. */
	private static String sortProperty(String property) {
		return "koName".equals(property) || "enName".equals(property) ? "name" : property;
	}

	private static DomainCodeModel toModel(DomainCodeUpdateV1Model model) {
		DomainCodeModel code = new DomainCodeModel();
		if (model != null) {
			code.setCode(model.getCode());
			code.setName(model.getName());
			code.setSortOrder(model.getSortOrder());
		}
		return code;
	}

	private static List<DomainCodeV1Model> toV1Models(List<DomainCodeModel> codes) {
		return codes.stream().map(DomainCodeOpenApiService::toV1Model).collect(Collectors.toList());
	}

	private static DomainCodeV1Model toV1Model(DomainCodeModel code) {
		DomainCodeV1Model model = new DomainCodeV1Model();
		model.setId(code.getId());
		model.setType(code.getCodeType());
		model.setCode(code.getCode());
		model.setName(code.getName());
		model.setSortOrder(code.getSortOrder());
		model.setUserCount(code.getUserCount());
		return model;
	}
}
