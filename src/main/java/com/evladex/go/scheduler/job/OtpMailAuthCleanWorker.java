/*
 * AdminJobWorker on the GLOBAL scheduler that deletes OTP mail records left unverified past their
 * expiry time. items collects the user ids of such records. process reloads each record by user id
 * and deletes it only after checking the conditions again.
 */
package com.evladex.go.scheduler.job;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.domain.OTPMailAuth;
import com.evladex.go.core.repository.OTPMailAuthRepository;
import com.evladex.go.scheduler.service.AdminJobWorker;
import com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId;

/**
 * Every night, removes the OTP mail codes that expired unverified (one item a code, by user id).
 */
@Component
public class OtpMailAuthCleanWorker implements AdminJobWorker {

	@Autowired
	private OTPMailAuthRepository otpMailAuthRepository;

	@Override
	public SchedulerId schedulerId() {
		return SchedulerId.GLOBAL;
	}

	@Override
	public String jobGroup() {
		return "OTP";
	}

	@Override
	public String jobName() {
		return "OtpMailAuthCleanJob";
	}

	@Override
	public String description() {
		return "Removes expired OTP mail codes";
	}

	@Override
	public String cron() {
		// Fires daily at 03:30:00, on admin-profile nodes only.
		return "0 30 3 * * ?";
	}

	@Override
	public List<String> items() {
		return otpMailAuthRepository.findByVerifiedFalseAndExpiresAtBefore(new Date()).stream().map(auth -> String.valueOf(auth.getUserId()))
				.collect(Collectors.toList());
	}

	@Override
	public void process(String userId) {
		OTPMailAuth auth = otpMailAuthRepository.findByUserId(Long.valueOf(userId));
		// The conditions are rechecked because items are listed when the run is recorded, and a
		// retry may process them much later. A missing record counts as a success with nothing to
		// do.
		if (auth != null && !auth.isVerified() && auth.getExpiresAt() != null && auth.getExpiresAt().before(new Date())) {
			otpMailAuthRepository.delete(auth);
		}
	}
}
