package com.evladex.go.core.service;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.TodayBadgeModel;
import com.evladex.go.core.domain.model.UserProfileModel;

/**
 * A user as the pages show it.
 */
@Service
@Transactional(readOnly = true)
public class UserWebService {

	private static final String DEFAULT_THUMB_SMALL = "resources/images/photo_profile_small.jpg";

	@Autowired
	private UserService userService;

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * @throws NotFoundException when there is no such user
	 */
	public User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	public UserProfileModel getProfile(Long userId) {
		User user = getUser(userId);
		String thumbnail = user.getThumbnail();
		String thumbSmall;
		if (StringUtil.isEmpty(thumbnail)) {
			thumbSmall = ContextPathHolder.buildContextPath(DEFAULT_THUMB_SMALL);
		} else if (thumbnail.startsWith("http://") || thumbnail.startsWith("https://")) {
			thumbSmall = thumbnail;
		} else {
			thumbSmall = ContextPathHolder.buildContextPath(thumbnail);
		}
		return new UserProfileModel(user.getName(), thumbSmall);
	}

	/**
	 * What is new for the user today. "noticeCount": the notices that began today and still run.
	 */
	public TodayBadgeModel getTodayBadge(Long userId) {
		getUser(userId);
		Date now = new Date();
		Calendar today = Calendar.getInstance();
		today.setTime(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Long noticeCount = entityManager.createQuery(
				"select count(n) from Notice n where n.startTime >= :today and n.startTime <= :now and n.endTime > :now", Long.class)
				.setParameter("today", today.getTime())
				.setParameter("now", now)
				.getSingleResult();

		TodayBadgeModel badge = new TodayBadgeModel();
		badge.getSummaries().put("noticeCount", noticeCount);
		return badge;
	}
}
