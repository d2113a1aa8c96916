package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Department;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.repository.DepartmentRepository;

/**
 * Departments as the modules that keep things of departments read them.
 */
@Service
@Transactional(readOnly = true)
public class DeptService {

	@Autowired
	private DepartmentRepository departmentRepository;

	/** The department, deleted or not; NotFoundDepartmentException if there is none. */
	public Department getDeptInDelete(Long deptId) {
		Department dept = deptId == null ? null : departmentRepository.findOne(deptId);
		if (dept == null) {
			throw new NotFoundDepartmentException("department not found: " + deptId);
		}
		return dept;
	}
}
