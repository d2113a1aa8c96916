package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiCategory;
import com.evladex.go.core.domain.NotiEvent;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.NotiModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.NotiCompanyRepository;
import com.evladex.go.core.repository.NotiRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Notifications: one row per receiver, listed newest first, counted as new (not yet seen in the
 * list) and unread, read and cleared by their receiver only. A new notification is pushed to the
 * receiver's devices.
 */
@Service
@Transactional(readOnly = true)
public class NotiService {

	private static final Sort NEWEST_FIRST = new Sort(Sort.Direction.DESC, "createdAt", "id");

	@Autowired
	private NotiRepository notiRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private UserNotiSettingWebService userNotiSettingWebService;

	@Autowired
	private PushService pushService;

	@Autowired
	private SessionContext sessionContext;

	/** The user's notifications of the categories (all when none are given). */
	public PageModel<NotiModel> getNotiList(Long userId, int page, int offset, List<NotiCategory> categories) {
		Pageable pageable = new PageRequest(page, offset, NEWEST_FIRST);
		return toPageModel(categories == null || categories.isEmpty() ? notiRepository.findByReceiverId(userId, pageable)
				: notiRepository.findByReceiverIdAndNotiCategoryIn(userId, categories, pageable));
	}

	public PageModel<NotiModel> getNotiList(User user, int page, int offset) {
		return toPageModel(notiRepository.findByReceiverId(user.getId(), new PageRequest(page, offset, NEWEST_FIRST)));
	}

	public PageModel<NotiModel> getNotiListByCategory(User user, NotiCategory category, int page, int offset) {
		return toPageModel(notiRepository.findByReceiverIdAndNotiCategory(user.getId(), category, new PageRequest(page, offset, NEWEST_FIRST)));
	}

	/** A page of the unread notifications, which are read from then on (the page shows them unread). */
	@Transactional
	public PageModel<NotiModel> getUnreadNotiListAndReadIt(User user, int page, int offset) {
		Page<Noti> unread = notiRepository.findByReceiverIdAndReadAtIsNull(user.getId(), new PageRequest(page, offset, NEWEST_FIRST));
		PageModel<NotiModel> result = toPageModel(unread);
		List<Long> ids = unread.getContent().stream().map(Noti::getId).collect(Collectors.toList());
		if (!ids.isEmpty()) {
			notiRepository.read(ids, new Date());
		}
		return result;
	}

	/** Notifications the user has not seen in the list yet. */
	public long getNewNotiCount(User user) {
		return notiRepository.countByReceiverIdAndCheckedFalse(user.getId());
	}

	/** The user has seen the list: no notification is new any more. */
	@Transactional
	public void checkNoti(User user) {
		notiRepository.checkAll(user.getId());
	}

	public long getUnreadNotiCount(User user) {
		return notiRepository.countByReceiverIdAndReadAtIsNull(user.getId());
	}

	/**
	 * The user's unread notifications since the date (all when none), in total and by category
	 * code.
	 */
	public Map<String, Object> getMyNotiCount(Long userId, Date criteriaDate) {
		Map<String, Long> categories = new LinkedHashMap<>();
		long total = 0;
		for (Object[] row : notiRepository.countUnreadByCategory(userId, criteriaDate == null ? new Date(0) : criteriaDate)) {
			long count = (Long) row[1];
			categories.put(((NotiCategory) row[0]).getCode(), count);
			total += count;
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("total", total);
		result.put("categories", categories);
		return result;
	}

	/** Marks the session user's notification read. */
	@Transactional
	public void readNoti(Long notiId) {
		Noti noti = getOwnNoti(notiId);
		if (noti.getReadAt() == null) {
			noti.setReadAt(new Date());
		}
		noti.setChecked(true);
	}

	@Transactional
	public void readAllNotis(Long userId) {
		notiRepository.readAll(userId, new Date());
	}

	/** The session user's notification, to follow its link. */
	public Noti getNotiLink(Long notiId) {
		return getOwnNoti(notiId);
	}

	@Transactional
	public void clearNotiList(User user) {
		notiRepository.deleteByReceiver(user.getId());
	}

	@Transactional
	public void clearNoti(User user, Long notiId) {
		Noti noti = notiRepository.findByIdAndReceiverId(notiId, user.getId());
		if (noti == null) {
			throw new NotFoundException("notification not found: " + notiId);
		}
		notiRepository.delete(noti);
	}

	/**
	 * A notification from outside (an outside system, an add-on channel) to each receiver that
	 * wants the event's category, pushed to their devices. The receivers must be active users of
	 * the sender's company (else of the session user's company, when someone is signed in). An
	 * internal link is a path of this site.
	 */
	@Transactional
	public List<Noti> createForExternalAPI(NotiEvent event, Long senderId, String senderName, String message, String linkUrl, List<Long> receiverIds) {
		NotiCategory category = event.getCategory();
		if (StringUtil.isEmpty(message) || StringUtil.isEmpty(linkUrl) || receiverIds == null || receiverIds.isEmpty()) {
			throw new InvalidParameterException("a notification needs a message, a link and receivers");
		}
		if (!category.isExternalLinkCategory() && (!linkUrl.startsWith("/") || linkUrl.startsWith("//"))) {
			throw new InvalidParameterException("the link must be a path of this site: " + linkUrl);
		}
		Long companyId = null;
		String name = senderName;
		if (senderId != null) {
			User sender = userService.get(senderId);
			if (sender == null) {
				throw new InvalidParameterException("unknown sender: " + senderId);
			}
			companyId = sender.getCompanyId();
			name = StringUtil.isEmpty(senderName) ? sender.getName() : senderName;
		} else {
			SessionUser sessionUser = sessionContext.getSessionUser();
			companyId = sessionUser == null ? null : sessionUser.getCompanyId();
		}
		List<User> receivers = userService.getActiveUsersByIds(receiverIds);
		for (Long receiverId : receiverIds) {
			if (receivers.stream().noneMatch(user -> user.getId().equals(receiverId))) {
				throw new InvalidParameterException("unknown receiver: " + receiverId);
			}
		}
		if (companyId != null) {
			for (User receiver : receivers) {
				if (!companyId.equals(receiver.getCompanyId())) {
					throw new InvalidParameterException("the receiver is not of the sender's company: " + receiver.getId());
				}
			}
		}

		List<Noti> created = new ArrayList<>();
		for (User receiver : receivers) {
			if (!userNotiSettingWebService.isNotiOn(receiver.getId(), category)) {
				continue;
			}
			Noti noti = new Noti();
			noti.setReceiverId(receiver.getId());
			noti.setCompanyId(receiver.getCompanyId());
			noti.setSenderId(senderId);
			noti.setSenderName(name);
			noti.setNotiCategory(category);
			noti.setNotiEvent(event);
			noti.setNotiMessage(message);
			noti.setLinkUrl(linkUrl);
			created.add(notiRepository.saveAndFlush(noti));
		}
		for (Noti noti : created) {
			pushService.push(noti, notiRepository.countByReceiverIdAndReadAtIsNull(noti.getReceiverId()));
		}
		return created;
	}

	private Noti getOwnNoti(Long notiId) {
		Long userId = sessionContext.getSessionUserId();
		if (userId == null) {
			throw new UnauthorizedException("no user signed in");
		}
		Noti noti = notiRepository.findByIdAndReceiverId(notiId, userId);
		if (noti == null) {
			throw new NotFoundException("notification not found: " + notiId);
		}
		return noti;
	}

	private PageModel<NotiModel> toPageModel(Page<Noti> page) {
		List<NotiModel> content = page.getContent().stream().map(NotiModel::new).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(page.getNumber(), page.getSize(), page.getTotalElements()));
	}

	// --- the system admin's bulk clearing (admin NotiController) ---

	@Autowired
	private NotiCompanyRepository notiCompanyRepository;

	/** Removes every notification of the company; system admins only. */
	@Transactional
	public int clearNotiByCompany(Long companyId) {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return notiCompanyRepository.deleteByCompany(companyId);
	}
}
