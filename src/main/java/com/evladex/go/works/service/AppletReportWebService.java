/*
 * Keeps an applet's reports as AppletConfig rows of type REPORT, with the content and share
 * settings as JSON. Favourites are separate REPORT_FAVORITE rows of a user that point to a report
 * through refId. getReport guards every read and change. It needs read access to the applet and a
 * report of that applet that the user made or that is shared with him. Changes also need the user
 * to be its maker. Report images are attachments kept under ATTACH_OWNER and the report id.
 */
package com.evladex.go.works.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletReportListViewModel;
import com.evladex.go.works.domain.model.AppletReportMailModel;
import com.evladex.go.works.domain.model.AppletReportModel;
import com.evladex.go.works.domain.model.AppletReportShareSettingModel;
import com.evladex.go.works.domain.model.AppletReportViewModel;

/**
 * The reports of an applet's readers: each sees his own and those shared with him, changes and
 * shares only his own, and mails one (with the image of it he sends) to the users it is shared
 * with.
 */
@Service
@Transactional
public class AppletReportWebService extends AppletBaseService {

	/**
	 * Owner key of report attachments. With the report id it picks out one report's files when
	 * they are saved, read or deleted.
	 */
	public static final String ATTACH_OWNER = "WORKS_REPORT";

	@Autowired
	private SystemMailSender systemMailSender;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@Transactional(readOnly = true)
	public List<AppletReportListViewModel> getAppletReports(Long appletId) {
		getApplet(appletId, Access.READ);
		// Every report of the applet is loaded and turned into a model, which runs a favourites
		// query per report. Only then are those the user cannot see dropped.
		return appletConfigRepository.findByTypeAndAppletIdOrderBySortOrderAscIdAsc(AppletConfig.Type.REPORT, appletId).stream().map(this::toModel)
				.filter(this::visible).map(report -> {
					AppletReportListViewModel model = new AppletReportListViewModel();
					model.setId(report.getId());
					model.setAppletId(appletId);
					model.setName(report.getName());
					model.setCreator(report.getCreator());
					model.setFavorite(report.isFavorite());
					return model;
				}).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public AppletReportViewModel getAppletReport(Long appletId, Long reportId) {
		// Any report the user sees may be read, not only his own.
		return getReport(appletId, reportId, false);
	}

	public Long createAppletReport(AppletReportModel model) {
		// Any reader of the applet may make a report. It starts with only name and content, and
		// the user as its maker.
		getApplet(model.getAppletId(), Access.READ);
		AppletReportViewModel report = new AppletReportViewModel();
		report.setContent(model.getContent());
		return save(new AppletConfig(AppletConfig.Type.REPORT, model.getAppletId(), userId()), model.getName(), report);
	}

	public void updateAppletReport(AppletReportModel model) {
		// getReport returns a model, not the row, so the row is loaded again by id to be saved.
		AppletReportViewModel report = getReport(model.getAppletId(), model.getId(), true);
		report.setContent(model.getContent());
		save(appletConfigRepository.findOne(model.getId()), model.getName(), report);
	}

	public void deleteAppletReport(Long reportId) {
		// getConfig is given the user's id here, unlike getReport's null. The report's attachments
		// go before the row itself.
		AppletConfig report = getConfig(reportId, AppletConfig.Type.REPORT, userId());
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, reportId);
		appletConfigRepository.delete(report);
	}

	/** Copies the report as a report of the user, shared with nobody. */
	public void copyAppletReport(Long appletId, Long reportId) {
		// Any report the user sees may be copied. The copy keeps its content and name, but gets
		// the current user as maker, a new row id and empty share settings.
		AppletReportViewModel report = getReport(appletId, reportId, false);
		report.setShare(new AppletReportShareSettingModel());
		save(new AppletConfig(AppletConfig.Type.REPORT, appletId, userId()), report.getName(), report);
	}

	public void addFavorite(Long appletId, Long reportId) {
		// isFavorite was set in toModel for the current user, so a second favourite row is never
		// made.
		if (!getReport(appletId, reportId, false).isFavorite()) {
			AppletConfig favorite = new AppletConfig(AppletConfig.Type.REPORT_FAVORITE, appletId, userId());
			favorite.setRefId(reportId);
			appletConfigRepository.save(favorite);
		}
	}

	public void deleteFavorite(Long reportId) {
		// Removes every favourite row of this user for the report. There is no applet or
		// visibility check, and nothing happens if there is none.
		reportFavorites(reportId).forEach(appletConfigRepository::delete);
	}

	public void saveShare(Long appletId, Long reportId, AppletReportShareSettingModel model) {
		// Only the maker may change sharing, and the new settings replace the old ones whole.
		AppletReportViewModel report = getReport(appletId, reportId, true);
		report.setShare(model);
		save(appletConfigRepository.findOne(reportId), report.getName(), report);
	}

	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long appletId, Long reportId, Long attachId) {
		// The visibility check comes first, so an attachment is served only to those who see its
		// report.
		getReport(appletId, reportId, false);
		return getAttachFile(ATTACH_OWNER, reportId, attachId);
	}

	/** Mails the report with its image (file) to the users it is shared with; the mail sent. */
	public AppletReportMailModel getReportShareTemplate(Long appletId, Long reportId, MultipartFile file) {
		AppletReportViewModel report = getReport(appletId, reportId, false);
		Applet applet = appletRepository.findOne(appletId);
		User sender = userService.get(userId());
		AppletReportMailModel mail = new AppletReportMailModel();
		// Shared user ids that match no user, or a user without an email, are skipped.
		mail.setReceivers(report.getShare().getUserIds().stream().map(userService::get).filter(user -> user != null && user.getEmail() != null)
				.map(User::getEmail).collect(Collectors.toList()));
		// This check runs before anything is saved or sent.
		if (mail.getReceivers().isEmpty()) {
			throw new InvalidArgumentException("the report is shared with nobody to mail it to");
		}
		mail.setSubject(messageSourceHelper.getMessage("works.report.mail.subject", report.getName()));
		// Message texts come from the message source with the sender's name, the report name and
		// the applet name.
		mail.setContent(messageSourceHelper.getMessage("works.report.mail.content", sender.getName(), report.getName(), applet.getName()));
		try {
			MimeMessage message = systemMailSender.createMessage();
			message.setFrom(new InternetAddress(sender.getEmail()));
			// Receivers are joined with commas and parsed back as addresses.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(String.join(",", mail.getReceivers())));
			message.setSubject(mail.getSubject(), "UTF-8");
			MimeMultipart parts = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(mail.getContent(), "UTF-8");
			parts.addBodyPart(text);
			// The image is optional. When given, it is saved as a report attachment before
			// sending, and the returned mail carries it.
			if (file != null && !file.isEmpty()) {
				AttachFile image = attachFileHelper.saveAttachFile(file, ATTACH_OWNER, reportId, userId());
				mail.setAttach(new AttachModel(image));
				MimeBodyPart attach = new MimeBodyPart();
				attach.attachFile(attachFileHelper.getFile(image));
				attach.setFileName(image.getName());
				parts.addBodyPart(attach);
			}
			message.setContent(parts);
			systemMailSender.send(message);
		} catch (IOException e) {
			// I/O errors from attaching the file come through unchecked, and mail errors come back
			// as IllegalStateException, so no checked exception leaves the method.
			throw new UncheckedIOException(e);
		} catch (MessagingException e) {
			throw new IllegalStateException("the report mail was not sent", e);
		}
		return mail;
	}

	/** A report of the applet the user sees (his own when owned). */
	private AppletReportViewModel getReport(Long appletId, Long reportId, boolean owned) {
		getApplet(appletId, Access.READ);
		AppletReportViewModel report = toModel(getConfig(reportId, AppletConfig.Type.REPORT, null));
		// A report of another applet, or one neither made by nor shared with the user, gives
		// NotFoundException, so its existence is not shown.
		if (!report.getAppletId().equals(appletId) || !visible(report)) {
			throw new NotFoundException("report not found: " + reportId);
		}
		// The maker check runs only after the visibility check. A user who sees the report but did
		// not make it gets UnauthorizedException.
		if (owned && !report.getCreator().getId().equals(userId())) {
			throw new UnauthorizedException("not the maker of the report " + reportId);
		}
		return report;
	}

	private boolean visible(AppletReportViewModel report) {
		return report.getCreator().getId().equals(userId()) || report.getShare().getUserIds().contains(userId());
	}

	private List<AppletConfig> reportFavorites(Long reportId) {
		// The user's favourites are all loaded and then filtered in memory by refId.
		return appletConfigRepository.findByTypeAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.REPORT_FAVORITE, userId()).stream()
				.filter(favorite -> favorite.getRefId().equals(reportId)).collect(Collectors.toList());
	}

	private Long save(AppletConfig config, String name, AppletReportViewModel report) {
		config.setName(name);
		config.setData(WorksJson.write(report));
		return appletConfigRepository.save(config).getId();
	}

	private AppletReportViewModel toModel(AppletConfig config) {
		// The name and maker come from the row, not the JSON, and favourite is worked out again
		// for the current user.
		AppletReportViewModel report = WorksJson.read(config.getData(), AppletReportViewModel.class);
		report.setId(config.getId());
		report.setAppletId(config.getAppletId());
		report.setName(config.getName());
		report.setCreator(user(config.getUserId()));
		report.setFavorite(!reportFavorites(config.getId()).isEmpty());
		return report;
	}
}
