/*
 * Reads and saves a company's attendance status definitions, converting between entity and model
 * by property copy. Lookups by id go through get, which rejects a missing row and, when a company
 * id is given, a row belonging to another company. Saving an existing status uses get with the
 * company, so an update cannot change another company's status.
 */
package com.evladex.go.ehr.attnd.service;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.ehr.attnd.domain.AttndCompanyStatus;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.repository.AttndCompanyStatusRepository;

/**
 * The statuses a company's users may have on a day, or set on their timeline.
 */
@Service
@Transactional
public class AttndStatusWebService {

	@Autowired
	private AttndCompanyStatusRepository companyStatusRepository;

	public List<AttndCompanyStatusModel> getAttndCompanyStatus(Long companyId) {
		return getStatuses(companyId, AttndCompanyStatusModel::new);
	}

	/** The company's statuses in their order. */
	public <T extends AttndCompanyStatusModel> List<T> getStatuses(Long companyId, Supplier<T> maker) {
		// Ordered by sortOrder, with ties broken by ascending id. A new model is made for each
		// status.
		return companyStatusRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId).stream().map(status -> toModel(status, maker.get()))
				.collect(Collectors.toList());
	}

	public AttndCompanyStatusModel getAttndCompanyStatusById(long id) {
		// A null company skips the company match, so a status of any company is returned.
		return toModel(get(id, null), new AttndCompanyStatusModel());
	}

	/** A new status, or the changed one of the model's id. */
	public AttndCompanyStatusModel saveAndUpdateAttndCompanyStatus(Long companyId, AttndCompanyStatusModel model) {
		// A blank or missing name is rejected before any lookup or write.
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// A null id creates a new status. Any other id must belong to this company, or get throws
		// NotFoundException.
		AttndCompanyStatus status = model.getId() == null ? new AttndCompanyStatus() : get(model.getId(), companyId);
		// "id" is excluded so the model cannot overwrite the loaded row's id or set one on a new
		// row.
		BeanUtils.copyProperties(model, status, "id");
		// Set after the copy, so a company id carried in the model is always replaced by the
		// caller's.
		status.setCompanyId(companyId);
		return toModel(companyStatusRepository.save(status), new AttndCompanyStatusModel());
	}

	/** The status (of the company, when one is given), else NotFoundException. */
	public AttndCompanyStatus get(Long id, Long companyId) {
		AttndCompanyStatus status = companyStatusRepository.findOne(id);
		// && binds tighter than ||, so the company comparison applies only when companyId is
		// non-null.
		if (status == null || companyId != null && !companyId.equals(status.getCompanyId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return status;
	}

	public static <T extends AttndCompanyStatusModel> T toModel(AttndCompanyStatus status, T model) {
		BeanUtils.copyProperties(status, model);
		return model;
	}
}
