/*
 * AdminJobWorker that puts every mail domain and each of its virtual domains on the mail server
 * through MailAdminClient, one item per domain name. It is registered on the GLOBAL scheduler, and
 * its cron fires only on nodes with the admin profile.
 */
package com.evladex.go.scheduler.job;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.mail.domain.MailDomain;
import com.evladex.go.mail.repository.MailDomainRepository;
import com.evladex.go.mail.service.ladmin.MailAdminClient;
import com.evladex.go.scheduler.service.AdminJobWorker;
import com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId;

/**
 * Every hour, puts each mail domain and alias domain on the mail server (one item a domain).
 */
@Component
public class MailDomainSyncWorker implements AdminJobWorker {

	@Autowired
	private MailDomainRepository mailDomainRepository;

	@Autowired
	private MailAdminClient mailAdminClient;

	@Override
	public SchedulerId schedulerId() {
		return SchedulerId.GLOBAL;
	}

	@Override
	public String jobGroup() {
		return "MAIL";
	}

	@Override
	public String jobName() {
		return "MailDomainSyncJob";
	}

	@Override
	public String description() {
		return "Puts the mail domains on the mail server";
	}

	@Override
	public String cron() {
		// Quartz cron fields: second 0, minute 0, every hour of every day.
		return "0 0 * * * ?";
	}

	@Override
	public List<String> items() {
		List<String> domains = new ArrayList<>();
		for (MailDomain domain : mailDomainRepository.findAll()) {
			domains.add(domain.getMailDomain());
			// Virtual domains become items of their own, so each is put, and can fail, separately
			// from its main domain.
			domains.addAll(domain.getVirtualDomainList());
		}
		return domains;
	}

	@Override
	public void process(String domain) {
		mailAdminClient.putDomain(domain);
	}
}
