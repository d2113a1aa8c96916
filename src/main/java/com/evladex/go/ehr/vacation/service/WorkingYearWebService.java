/*
 * Reads and replaces a company's vacation year-point rules. getList copies each stored rule's year
 * and point into a model, ordered by year. save deletes every stored rule of the company and then
 * saves one new rule per model. Both run in the class's transaction, so a runtime failure during
 * saving also undoes the deletion.
 */
package com.evladex.go.ehr.vacation.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.ehr.vacation.domain.VacationYearPoint;
import com.evladex.go.ehr.vacation.domain.model.VacationYearPointModel;
import com.evladex.go.ehr.vacation.repository.VacationYearPointRepository;

/**
 * A company's working-year rules, saved as a whole.
 */
@Service
@Transactional
public class WorkingYearWebService {

	@Autowired
	private VacationYearPointRepository yearPointRepository;

	@Transactional(readOnly = true)
	public List<VacationYearPointModel> getList(Long companyId) {
		return yearPointRepository.findByCompanyIdOrderByYear(companyId).stream().map(rule -> {
			VacationYearPointModel model = new VacationYearPointModel();
			model.setYear(rule.getYear());
			model.setPoint(rule.getPoint());
			return model;
		}).collect(Collectors.toList());
	}

	/** The company's rules become the models. */
	public void save(List<VacationYearPointModel> models, Long companyId) {
		// Deleting first makes the models the whole set: years left out are dropped, an empty list
		// clears the company's rules, and duplicate years in the models are each saved.
		yearPointRepository.delete(yearPointRepository.findByCompanyIdOrderByYear(companyId));
		for (VacationYearPointModel model : models) {
			VacationYearPoint rule = new VacationYearPoint();
			rule.setCompanyId(companyId);
			rule.setYear(model.getYear());
			rule.setPoint(model.getPoint());
			yearPointRepository.save(rule);
		}
	}
}
