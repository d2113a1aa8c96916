/*
 * Manages a company's SMS on/off setting and its representative numbers, with the company taken
 * from the session user. Reading settings with no stored row gives an unsaved default with sending
 * on, and saving creates the row. Each add and update normalizes the number, rejects a duplicate
 * within the company and moves the default flag as needed. Delete then restores a default when
 * numbers remain.
 */
package com.evladex.go.sms.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.sms.domain.SmsConfig;
import com.evladex.go.sms.domain.SmsRepNumber;
import com.evladex.go.sms.domain.model.SmsConfigModel;
import com.evladex.go.sms.domain.model.SmsRepNumberModel;
import com.evladex.go.sms.repository.SmsConfigRepository;
import com.evladex.go.sms.repository.SmsRepNumberRepository;

/**
 * The SMS settings and representative numbers of the session's company. The company always has
 * one default number once it has any.
 */
@Service
@Transactional
public class SmsConfigWebService {

	@Autowired
	private SmsConfigRepository configRepository;
	@Autowired
	private SmsRepNumberRepository repNumberRepository;
	@Autowired
	private SessionContext sessionContext;

	@Transactional(readOnly = true)
	public SmsConfigModel getConfig() {
		return new SmsConfigModel(getConfig(getCompanyId()).isUse());
	}

	/** The company's settings; sending is on until an admin turns it off. */
	@Transactional(readOnly = true)
	public SmsConfig getConfig(Long companyId) {
		// With no row yet, a fresh entity carries the field default of true and is not stored
		// until saveConfig.
		SmsConfig config = configRepository.findOne(companyId);
		if (config == null) {
			config = new SmsConfig();
			config.setCompanyId(companyId);
		}
		return config;
	}

	public SmsConfigModel saveConfig(SmsConfigModel model) {
		SmsConfig config = getConfig(getCompanyId());
		config.setUse(model.isUse());
		// The first save of a fresh entity inserts the row.
		return new SmsConfigModel(configRepository.save(config).isUse());
	}

	@Transactional(readOnly = true)
	public List<SmsRepNumberModel> getSmsRepNumbers() {
		return repNumberRepository.findByCompanyIdOrderByIdAsc(getCompanyId()).stream().map(SmsConfigWebService::toModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public SmsRepNumberModel getSmsRepNumber(Long repNumberId) {
		return toModel(get(repNumberId));
	}

	/** Registers a number; the company's first number becomes its default. */
	public SmsRepNumberModel addSmsRepNumber(SmsRepNumberModel model) {
		SmsRepNumber repNumber = new SmsRepNumber();
		repNumber.setCompanyId(getCompanyId());
		return toModel(save(repNumber, model));
	}

	public SmsRepNumberModel updateSmsRepNumber(Long repNumberId, SmsRepNumberModel model) {
		return toModel(save(get(repNumberId), model));
	}

	public void deleteSmsRepNumber(Long[] repNumberIds) {
		for (Long id : repNumberIds) {
			// get() checks that each id belongs to the company, so a foreign id throws
			// NotFoundException partway through the loop.
			repNumberRepository.delete(get(id));
		}
		// Restores a default if it was deleted: with numbers 3 (default), 5 and 8, deleting 3
		// makes 5 the default, as the lowest id left.
		List<SmsRepNumber> left = repNumberRepository.findByCompanyIdOrderByIdAsc(getCompanyId());
		if (!left.isEmpty() && left.stream().noneMatch(SmsRepNumber::isDefaultNumber)) {
			left.get(0).setDefaultNumber(true);
			repNumberRepository.save(left.get(0));
		}
	}

	/** A phone number without separators: digits, a leading + allowed. */
	static String normalize(String phoneNumber) {
		// Whitespace, hyphens, parentheses and dots are stripped first, so "(010) 123-4567"
		// becomes "0101234567"; null becomes empty and fails the check below.
		String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s\\-().]", "");
		// Allows an optional leading + followed by 3 to 15 digits.
		if (!number.matches("\\+?[0-9]{3,15}")) {
			throw new BadRequestException("not a phone number: " + phoneNumber);
		}
		return number;
	}

	private SmsRepNumber save(SmsRepNumber repNumber, SmsRepNumberModel model) {
		String number = normalize(model.getPhoneNumber());
		// A new entity has a null id, so any match rejects it; on update, only a match on a
		// different row does.
		SmsRepNumber same = repNumberRepository.findByCompanyIdAndPhoneNumber(repNumber.getCompanyId(), number);
		if (same != null && !same.getId().equals(repNumber.getId())) {
			throw new BadRequestException("the number is registered already");
		}
		List<SmsRepNumber> numbers = repNumberRepository.findByCompanyIdOrderByIdAsc(repNumber.getCompanyId());
		// The company's first number is made default, and a number that is already default stays
		// default on update, so an update cannot leave the company without one.
		boolean makeDefault = model.isDefaultNumber() || numbers.isEmpty() || repNumber.isDefaultNumber();
		if (makeDefault) {
			// Clears the flag on the other numbers before this one takes it; the id test keeps the
			// updated row from being cleared.
			numbers.stream().filter(n -> n.isDefaultNumber() && !n.getId().equals(repNumber.getId())).forEach(n -> {
				n.setDefaultNumber(false);
				repNumberRepository.save(n);
			});
		}
		repNumber.setPhoneNumber(number);
		repNumber.setDescription(model.getDescription());
		repNumber.setDefaultNumber(makeDefault);
		return repNumberRepository.save(repNumber);
	}

	private SmsRepNumber get(Long repNumberId) {
		// Company-bounded lookup shared by read, update and delete.
		SmsRepNumber repNumber = repNumberRepository.findByIdAndCompanyId(repNumberId, getCompanyId());
		if (repNumber == null) {
			throw new NotFoundException("no such representative number: " + repNumberId);
		}
		return repNumber;
	}

	private Long getCompanyId() {
		return sessionContext.getSessionUser().getCompanyId();
	}

	private static SmsRepNumberModel toModel(SmsRepNumber repNumber) {
		SmsRepNumberModel model = new SmsRepNumberModel();
		model.setId(repNumber.getId());
		model.setPhoneNumber(repNumber.getPhoneNumber());
		model.setDescription(repNumber.getDescription());
		model.setDefaultNumber(repNumber.isDefaultNumber());
		return model;
	}
}
