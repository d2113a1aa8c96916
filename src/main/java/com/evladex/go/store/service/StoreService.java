package com.evladex.go.store.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.openapi.exception.InvalidTokenException;
import com.evladex.go.openapi.exception.TokenExpiredException;
import com.evladex.go.store.domain.StoreApiToken;
import com.evladex.go.store.domain.StoreRegistration;
import com.evladex.go.store.domain.StoreRegistration.Status;
import com.evladex.go.store.domain.model.StorePublicApiModel;
import com.evladex.go.store.repository.StoreApiTokenRepository;
import com.evladex.go.store.repository.StoreRegistrationRepository;

/**
 * The app store's calls (behind StoreAccessFilter's key check): the results of applications the
 * store decided (a registration is approved once it is paid) and checks of SSO tokens.
 */
@Service
@Transactional
public class StoreService {

	@Autowired
	private StoreRegistrationRepository registrationRepository;

	@Autowired
	private StoreApiTokenRepository apiTokenRepository;

	/** An approved registration puts the product in use; a rejected one ends the application. */
	public void updateRegistrationResult(StorePublicApiModel model) {
		decide(model, Status.UNPAID, Status.ACTIVE, Status.REJECTED);
	}

	/** An approved cancel ends the use; a rejected one keeps it. */
	public void updateCancelResult(StorePublicApiModel model) {
		decide(model, Status.CANCEL_WAITING, Status.CANCELED, Status.ACTIVE);
	}

	private void decide(StorePublicApiModel model, Status waiting, Status approved, Status rejected) {
		StoreRegistration registration = StringUtil.isEmpty(model.getApplyId()) ? null : registrationRepository.findByStoreApplyId(model.getApplyId());
		if (registration == null) {
			throw new NotFoundException("no such application: " + model.getApplyId());
		}
		if (registration.getStatus() != waiting) {
			throw new BadRequestException("the application is not waiting: " + registration.getStatus());
		}
		if ("APPROVED".equals(model.getResult())) {
			registration.setStatus(approved);
		} else if ("REJECTED".equals(model.getResult())) {
			registration.setStatus(rejected);
		} else {
			throw new BadRequestException("result must be APPROVED or REJECTED");
		}
		registration.setPaymentUrl(null);
		registration.setMessage(model.getMessage());
		registration.setUpdatedAt(new Date());
		registrationRepository.save(registration);
	}

	/**
	 * @throws InvalidTokenException when the token was not handed out
	 * @throws TokenExpiredException when it was but its time is over
	 */
	@Transactional(readOnly = true)
	public void validateToken(String apiToken) {
		StoreApiToken token = StringUtil.isEmpty(apiToken) ? null : apiTokenRepository.findOne(apiToken);
		if (token == null) {
			throw new InvalidTokenException("unknown api token");
		}
		if (token.getExpiresAt().before(new Date())) {
			throw new TokenExpiredException("api token expired at " + token.getExpiresAt());
		}
	}
}
