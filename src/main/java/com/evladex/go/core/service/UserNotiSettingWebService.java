/*
 * Keeps one notification-settings row per user and answers from it: which categories are off,
 * whether desktop notices show, and how the mobile app treats pushes, including a daily quiet
 * window. Every method starts from getSetting, which hands back a fresh unsaved row when the user
 * has none, so reads work before anything is stored and the first save creates the row. Turned-off
 * categories are held as one comma-joined string of codes, which getOffCategories unpacks into an
 * ordered set. Both save methods write the row and then answer through the matching getter, so the
 * caller sees the stored state.
 */
package com.evladex.go.core.service;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.NotiCategory;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserNotiSetting;
import com.evladex.go.core.domain.model.NotiSettingModel;
import com.evladex.go.core.domain.model.UserAppNotiSettingModel;
import com.evladex.go.core.repository.UserNotiSettingRepository;

/**
 * A user's notification settings: which categories' notifications the user gets (all until turned
 * off), and how the mobile app shows pushes.
 */
@Service
@Transactional(readOnly = true)
public class UserNotiSettingWebService {

	/**
	 * A 24-hour time with two digits each: hours 00 to 23, minutes 00 to 59, so "7:30" and "24:00"
	 * fail. The fixed width is what lets isDoNotDisturb compare times as plain strings.
	 */
	private static final Pattern TIME_OF_DAY = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");

	@Autowired
	private UserNotiSettingRepository userNotiSettingRepository;

	@Autowired
	private UserService userService;

	public NotiSettingModel getUserNotiSetting(Long userId) {
		UserNotiSetting setting = getSetting(userId);
		Set<String> off = getOffCategories(setting);
		NotiSettingModel model = new NotiSettingModel();
		model.setDesktopNoti(setting.isDesktopNoti());
		// Every category NotiCategory knows appears in the model, true unless its code is in the
		// off set, so a category the user never touched shows as on.
		for (NotiCategory category : NotiCategory.values()) {
			model.getCategories().put(category.getCode(), !off.contains(category.getCode()));
		}
		return model;
	}

	/** Categories left out of the model keep their setting; an unknown one is refused. */
	@Transactional
	public NotiSettingModel saveUserNotiSetting(Long userId, NotiSettingModel model) {
		UserNotiSetting setting = getSetting(userId);
		Set<String> off = getOffCategories(setting);
		// A null map changes no category, but the desktop flag below is still written from the
		// model.
		if (model.getCategories() != null) {
			for (Map.Entry<String, Boolean> entry : model.getCategories().entrySet()) {
				String code = NotiCategory.fromString(entry.getKey()).getCode();
				// Only an explicit false turns a category off; true and a null value both turn it
				// on. For example, stored "a,b" with a model of b true and c false becomes "a,c".
				if (Boolean.FALSE.equals(entry.getValue())) {
					off.add(code);
				} else {
					off.remove(code);
				}
			}
		}
		// An empty set joins to "", which getOffCategories reads back as nothing off.
		setting.setOffCategories(String.join(",", off));
		setting.setDesktopNoti(model.isDesktopNoti());
		userNotiSettingRepository.save(setting);
		return getUserNotiSetting(userId);
	}

	public UserAppNotiSettingModel getUserMobileNotiSetting(Long userId) {
		UserNotiSetting setting = getSetting(userId);
		UserAppNotiSettingModel model = new UserAppNotiSettingModel();
		model.setSound(setting.isSound());
		model.setVibration(setting.isVibration());
		model.setPreview(setting.isPreview());
		model.setDoNotDisturb(setting.isDoNotDisturb());
		model.setDoNotDisturbStart(setting.getDoNotDisturbStart());
		model.setDoNotDisturbEnd(setting.getDoNotDisturbEnd());
		return model;
	}

	/** A quiet time needs its start and end as "HH:mm". */
	@Transactional
	public UserAppNotiSettingModel saveUserMobileNotiSetting(Long userId, UserAppNotiSettingModel model) {
		// The times are checked only when the quiet time is on; with it off they may be anything,
		// because they are dropped below.
		if (model.isDoNotDisturb() && !(isTimeOfDay(model.getDoNotDisturbStart()) && isTimeOfDay(model.getDoNotDisturbEnd()))) {
			throw new InvalidParameterException("the quiet time needs a start and an end as HH:mm");
		}
		UserNotiSetting setting = getSetting(userId);
		setting.setSound(model.isSound());
		setting.setVibration(model.isVibration());
		setting.setPreview(model.isPreview());
		setting.setDoNotDisturb(model.isDoNotDisturb());
		// Turning the quiet time off clears both stored times, so a later read returns null for
		// them.
		setting.setDoNotDisturbStart(model.isDoNotDisturb() ? model.getDoNotDisturbStart() : null);
		setting.setDoNotDisturbEnd(model.isDoNotDisturb() ? model.getDoNotDisturbEnd() : null);
		userNotiSettingRepository.save(setting);
		return getUserMobileNotiSetting(userId);
	}

	/** Whether the user gets notifications of the category. */
	public boolean isNotiOn(Long userId, NotiCategory category) {
		return !getOffCategories(getSetting(userId)).contains(category.getCode());
	}

	/** Whether it is now the user's quiet time, in the user's time zone. */
	public boolean isDoNotDisturb(Long userId, Date now) {
		UserNotiSetting setting = getSetting(userId);
		if (!setting.isDoNotDisturb()) {
			return false;
		}
		// The user's own time zone decides the clock reading; with no user or no zone set, the
		// formatter keeps the server's default zone.
		User user = userService.get(userId);
		// A new formatter on each call, because SimpleDateFormat keeps internal state and must not
		// be shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		if (user != null && StringUtil.isNotEmpty(user.getUserTimeZone())) {
			format.setTimeZone(TimeZone.getTimeZone(user.getUserTimeZone()));
		}
		String time = format.format(now);
		String start = setting.getDoNotDisturbStart();
		String end = setting.getDoNotDisturbEnd();
		// Start not after end means a window within one day, end excluded: with 09:00 to 18:00,
		// 12:00 is quiet and 18:00 is not. Equal start and end give an empty window, so the user
		// is never quiet.
		if (start.compareTo(end) <= 0) {
			return time.compareTo(start) >= 0 && time.compareTo(end) < 0;
		}
		// A start after the end wraps past midnight: with 22:00 to 07:00, 23:30 and 06:00 are
		// quiet, 12:00 is not.
		return time.compareTo(start) >= 0 || time.compareTo(end) < 0;
	}

	private UserNotiSetting getSetting(Long userId) {
		UserNotiSetting setting = userNotiSettingRepository.findByUserId(userId);
		// The new row is not saved here; only the two save methods persist it.
		return setting == null ? new UserNotiSetting(userId) : setting;
	}

	private Set<String> getOffCategories(UserNotiSetting setting) {
		Set<String> off = new LinkedHashSet<>();
		// A null or empty string means no category is off; otherwise the codes keep their stored
		// order and repeats collapse in the set.
		if (StringUtil.isNotEmpty(setting.getOffCategories())) {
			off.addAll(Arrays.asList(setting.getOffCategories().split(",")));
		}
		return off;
	}

	private boolean isTimeOfDay(String value) {
		return value != null && TIME_OF_DAY.matcher(value).matches();
	}
}
