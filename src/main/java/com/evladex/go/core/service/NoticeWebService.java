package com.evladex.go.core.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Notice;
import com.evladex.go.core.domain.NoticeReader;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.NoticeDisplayModel;
import com.evladex.go.core.domain.model.NoticeModel;
import com.evladex.go.core.domain.model.NoticeReaderModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.NoticeReaderRepository;
import com.evladex.go.core.repository.NoticeRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Notices as users read them. A user sees the notices of his company and the system's front
 * notices; the attachments of a notice are kept as attach files of owner type NOTICE.
 */
@Service
@Transactional(readOnly = true)
public class NoticeWebService {

	public static final String ATTACH_OWNER_TYPE = "NOTICE";

	@Autowired
	private NoticeRepository noticeRepository;

	@Autowired
	private NoticeReaderRepository noticeReaderRepository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	/** The notice, if the session user may see it; NotFoundException otherwise. */
	public NoticeModel getNotice(Long noticeId) {
		return toModel(getVisibleNotice(noticeId));
	}

	private NoticeModel toModel(Notice notice) {
		NoticeModel model = new NoticeModel();
		model.setId(notice.getId());
		model.setCompanyId(notice.getCompanyId());
		model.setTitle(notice.getTitle());
		model.setContent(notice.getContent());
		model.setFrontNotice(notice.isFrontNotice());
		model.setState(notice.getState() == null ? null : notice.getState().name());
		model.setRecurrence(notice.getRecurrence() == null ? null : notice.getRecurrence().name());
		model.setStartTime(notice.getStartTime());
		model.setEndTime(notice.getEndTime());
		model.setCreatedAt(notice.getCreatedAt());
		model.setAttaches(getAttaches(notice.getId()));
		return model;
	}

	/** An attachment of a notice the session user may see. */
	public AttachFile getAttachFile(Long noticeId, Long attachId) {
		return attachFileHelper.getAttachFile(ATTACH_OWNER_TYPE, getVisibleNotice(noticeId).getId(), attachId);
	}

	/**
	 * The notices of the user's company in the given state whose period holds now, newest first:
	 * those shown once only until the user has seen them, the others every time. The user is
	 * recorded as a reader of each one returned.
	 */
	@Transactional
	public List<NoticeDisplayModel> getNoticeByStateAndTargetAndRecurrence(Long userId, Notice.State state) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		Date now = new Date();
		List<NoticeDisplayModel> models = new ArrayList<>();
		for (Notice notice : noticeRepository.findByCompanyIdAndStateAndFrontNoticeFalseAndStartTimeBeforeAndEndTimeAfterOrderByStartTimeDesc(
				user.getCompanyId(), state, now, now)) {
			boolean seen = noticeReaderRepository.existsByNoticeIdAndUserId(notice.getId(), userId);
			if (seen && notice.getRecurrence() != Notice.Recurrence.ALWAYS) {
				continue;
			}
			if (!seen) {
				noticeReaderRepository.save(new NoticeReader(notice.getId(), userId));
			}
			NoticeDisplayModel model = new NoticeDisplayModel();
			model.setId(notice.getId());
			model.setTitle(notice.getTitle());
			model.setContent(notice.getContent());
			model.setRecurrence(notice.getRecurrence() == null ? null : notice.getRecurrence().name());
			model.setStartTime(notice.getStartTime());
			model.setEndTime(notice.getEndTime());
			model.setAttaches(getAttaches(notice.getId()));
			models.add(model);
		}
		return models;
	}

	private Notice getVisibleNotice(Long noticeId) {
		Notice notice = noticeId == null ? null : noticeRepository.findOne(noticeId);
		SessionUser user = sessionContext.getSessionUser();
		if (notice == null || (notice.getCompanyId() != null && (user == null || !notice.getCompanyId().equals(user.getCompanyId())))) {
			throw new NotFoundException("notice not found: " + noticeId);
		}
		return notice;
	}

	private List<AttachModel> getAttaches(Long noticeId) {
		return attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, noticeId).stream().map(AttachModel::new).collect(Collectors.toList());
	}

	/**
	 * Writes a notice for the company's users; the attachments name files uploaded before.
	 */
	@Transactional
	public NoticeModel create(Long companyId, NoticeModel model) throws IOException {
		Notice notice = new Notice();
		notice.setCompanyId(companyId);
		return save(notice, model);
	}

	/**
	 * Writes a front notice (shown on the login page); system admins only.
	 */
	@Transactional
	public NoticeModel createFrontNotice(NoticeModel model) throws IOException {
		checkSystemAdmin();
		Notice notice = new Notice();
		notice.setFrontNotice(true);
		return save(notice, model);
	}

	/**
	 * Changes the notice (of the session user's company; a front notice: system admins only); the
	 * attachments it keeps are those the model lists by id, new ones name uploaded files.
	 */
	@Transactional
	public NoticeModel update(Long noticeId, NoticeModel model) throws IOException {
		return save(getEditableNotice(noticeId), model);
	}

	@Transactional
	public void bulkDeleteNotice(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		for (Long id : ids) {
			Notice notice = getEditableNotice(id);
			attachFileHelper.deleteAttachFiles(ATTACH_OWNER_TYPE, notice.getId());
			noticeReaderRepository.delete(noticeReaderRepository.findByNoticeId(notice.getId()));
			noticeRepository.delete(notice);
		}
	}

	/**
	 * One page of the company's notices in the state (any when null) whose column (title or
	 * content; both when null) holds the keyword.
	 */
	public PageModel<NoticeModel> getNoticeByCompany(Long companyId, int page, int offset, String column, String keyword, String property,
			String direction, String state) {
		Notice.State noticeState = StringUtil.isEmpty(state) ? null : Notice.State.valueOf(state.toUpperCase());
		String pattern = "%" + (keyword == null ? "" : keyword.trim().toLowerCase()) + "%";
		Page<Notice> notices = noticeRepository.search(companyId, noticeState, pattern, !"content".equals(column), !"title".equals(column),
				PageUtil.createPage(page, offset, direction, property));
		return new PageModel<>(notices.getContent().stream().map(this::toModel).collect(Collectors.toList()),
				new PageInfo(notices.getNumber(), notices.getSize(), notices.getTotalElements()));
	}

	/** The content as a notice shows it: HTML cut to the safe basic tags, plain text kept. */
	public String previewContent(String content) {
		return content == null ? "" : Jsoup.clean(content, Whitelist.basic());
	}

	/** One page of the users the notice was shown to. */
	public PageModel<NoticeReaderModel> getNoticeReader(Long noticeId, int page, int offset, String property, String direction) {
		Notice notice = getEditableNotice(noticeId);
		Page<NoticeReader> readers = noticeReaderRepository.findByNoticeId(notice.getId(), PageUtil.createPage(page, offset, direction, property));
		List<NoticeReaderModel> content = new ArrayList<>();
		for (NoticeReader reader : readers.getContent()) {
			User user = userService.get(reader.getUserId());
			content.add(new NoticeReaderModel(reader.getUserId(), user == null ? null : user.getName(), user == null ? null : user.getLoginId(),
					reader.getCreatedAt()));
		}
		return new PageModel<>(content, new PageInfo(readers.getNumber(), readers.getSize(), readers.getTotalElements()));
	}

	/** The front notices, newest period first. */
	public List<NoticeModel> getFrontNotice() {
		return noticeRepository.findByFrontNoticeTrueOrderByStartTimeDesc().stream().map(this::toModel).collect(Collectors.toList());
	}

	private NoticeModel save(Notice notice, NoticeModel model) throws IOException {
		notice.setTitle(model.getTitle().trim());
		notice.setContent(model.getContent());
		notice.setStartTime(model.getStartTime());
		notice.setEndTime(model.getEndTime());
		notice.setState(model.getState() == null ? Notice.State.NORMAL : Notice.State.valueOf(model.getState()));
		notice.setRecurrence(model.getRecurrence() == null ? Notice.Recurrence.ONCE : Notice.Recurrence.valueOf(model.getRecurrence()));
		notice = noticeRepository.save(notice);
		List<Long> kept = new ArrayList<>();
		List<AttachModel> attaches = model.getAttaches() == null ? new ArrayList<AttachModel>() : model.getAttaches();
		for (AttachModel attach : attaches) {
			if (attach.getId() != null) {
				kept.add(attach.getId());
			}
		}
		for (AttachFile old : attachFileHelper.getAttachFiles(ATTACH_OWNER_TYPE, notice.getId())) {
			if (!kept.contains(old.getId())) {
				attachFileHelper.deleteAttachFile(old);
			}
		}
		for (AttachModel attach : attaches) {
			if (attach.getId() == null) {
				File temp = attachFileHelper.getTempFile(attach.getHostId(), attach.getPath());
				attachFileHelper.saveAttachFile(temp, attach.getName(), ATTACH_OWNER_TYPE, notice.getId(), sessionContext.getSessionUserId());
			}
		}
		return toModel(notice);
	}

	/** A notice the session user may change: his company's, or a front notice for a system admin. */
	private Notice getEditableNotice(Long noticeId) {
		Notice notice = noticeId == null ? null : noticeRepository.findOne(noticeId);
		SessionUser user = sessionContext.getSessionUser();
		if (notice == null || user == null || (notice.getCompanyId() != null && !notice.getCompanyId().equals(user.getCompanyId()))) {
			throw new NotFoundException("notice not found: " + noticeId);
		}
		if (notice.getCompanyId() == null) {
			checkSystemAdmin();
		}
		return notice;
	}

	private void checkSystemAdmin() {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}
}
