/*
 * Lists, reads, creates and updates a company's vacation kinds. Creating and updating both copy
 * the model onto an entity through fill, save it, and return a new model of the saved entity.
 * Reads and updates throw NotFoundException when the id is null or unknown.
 */
package com.evladex.go.ehr.vacation.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.ehr.vacation.domain.VacationStatus;
import com.evladex.go.ehr.vacation.domain.model.VacationStatusModel;
import com.evladex.go.ehr.vacation.repository.VacationStatusRepository;

/**
 * The kinds of vacation a company offers.
 */
@Service
@Transactional
public class VacationStatusWebService {

	@Autowired
	private VacationStatusRepository statusRepository;

	@Transactional(readOnly = true)
	public List<VacationStatusModel> getAllStatuses(Long companyId) {
		return statusRepository.findByCompanyIdOrderById(companyId).stream().map(VacationStatusModel::new).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public List<VacationStatusModel> getEnableStatuses(Long companyId) {
		// Only kinds flagged as enabled are returned, in id order.
		return statusRepository.findByCompanyIdAndEnabledTrueOrderById(companyId).stream().map(VacationStatusModel::new).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public VacationStatusModel getVacationStatus(Long id) {
		return new VacationStatusModel(get(id));
	}

	/**
	 * The company comes from the argument, not the model, and the id is left for the repository to
	 * assign.
	 */
	public VacationStatusModel saveVacationStatus(Long companyId, VacationStatusModel model) {
		VacationStatus status = new VacationStatus();
		status.setCompanyId(companyId);
		return new VacationStatusModel(statusRepository.save(fill(status, model)));
	}

	/**
	 * The entity must already exist; its company is kept, because fill does not set it.
	 */
	public VacationStatusModel modifyVacationStatus(VacationStatusModel model) {
		return new VacationStatusModel(statusRepository.save(fill(get(model.getId()), model)));
	}

	private VacationStatus get(Long id) {
		// A null id is rejected here and never reaches the repository.
		VacationStatus status = id == null ? null : statusRepository.findOne(id);
		if (status == null) {
			throw new NotFoundException("no vacation status " + id);
		}
		return status;
	}

	/**
	 * Every listed field is overwritten, with nulls too if the model holds them, so a caller must
	 * send the kind's full state.
	 */
	private static VacationStatus fill(VacationStatus status, VacationStatusModel model) {
		status.setName(model.getName());
		status.setPoint(model.getPoint());
		status.setEnabled(model.isEnabled());
		status.setTimeDetails(model.getTimeDetailsModel());
		return status;
	}
}
