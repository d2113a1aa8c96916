package com.evladex.go.core.domain.type;

import com.evladex.go.core.domain.CompanyConfig.ConfigType;

/**
 * Settings that modules read with CompanyConfigManager.getConfig: each is a company setting of a
 * type and name, or, without a type, the install's setting of that name (the system admin's, the
 * same for every company). Its default stands while it is not set, and its class (Boolean for an
 * on/off switch, Integer or String) is the class the value is read as.
 */
public enum DefinedCompanyConfig {

	USER_MAIL_ADDR_EXPOSURE(ConfigType.ORG, "mail_addr_exposure", Boolean.TRUE),
	TMW_SECURITY_CENTER_SERVICE(null, "tmw_security_center_apply", Boolean.FALSE),
	TMW_SMART_FILTER_SERVICE(null, "tmw_smart_filter_apply", Boolean.FALSE),
	NOTI_MODE(ConfigType.ETC, "noti_mode", ""),
	MAIL_SIDE_TOP(ConfigType.DISPLAY, "mail_side_top", ""),
	MAIL_BANNER(ConfigType.ETC, "mail_banner", Boolean.FALSE),
	WEBFOLDER_SIDE_TOP(ConfigType.DISPLAY, "webfolder_side_top", ""),
	MEETING_ROOM_COUNT(ConfigType.CHAT, "meeting_room_count", 0),
	CHAT_ROOM_MAX_MEMBERS(ConfigType.CHAT, "room_max_members", 100),
	WORKS(ConfigType.ETC, "works", "{}"),
	/** The HR settings (JSON): EhrBasicConfigModel, AttndBasicConfigModel, AttndManageModel. */
	EHR_BASIC(ConfigType.ATTENDANCE, "ehr_basic", ""),
	ATTND_BASIC(ConfigType.ATTENDANCE, "attnd_basic", ""),
	ATTND_MANAGE(ConfigType.ATTENDANCE, "attnd_manage", ""),
	/** The vacation, welfare and HR card settings (JSON) of the models named in their services. */
	VACATION_ADMIN(ConfigType.ATTENDANCE, "vacation_admin", ""),
	VACATION_MANAGE(ConfigType.ATTENDANCE, "vacation_manage", ""),
	VACATION_AUTOCREATE(ConfigType.ATTENDANCE, "vacation_autocreate", ""),
	VACATION_LINKAGE(ConfigType.ATTENDANCE, "vacation_linkage", ""),
	WELFARE_ADMIN(ConfigType.ATTENDANCE, "welfare_admin", ""),
	HRCARD_MASTER(ConfigType.ATTENDANCE, "hrcard_master", ""),
	HRCARD_MANAGE(ConfigType.ATTENDANCE, "hrcard_manage", ""),
	TASK_FOLDER_CREATE(ConfigType.TASK, "folder_create", Boolean.TRUE),
	TASK_CALENDAR_VIEWERS(ConfigType.TASK, "calendar_viewers", ""),
	TASK_INIT_APPLIED(ConfigType.TASK, "init_applied", Boolean.FALSE);

	private final ConfigType configType;
	private final String configName;
	private final Object defaultValue;

	DefinedCompanyConfig(ConfigType configType, String configName, Object defaultValue) {
		this.configType = configType;
		this.configName = configName;
		this.defaultValue = defaultValue;
	}

	public ConfigType getConfigType() {
		return configType;
	}

	public String getConfigName() {
		return configName;
	}

	/** The stored text read as the default's class; the default when there is none. */
	public Object toValue(String value) {
		if (value == null) {
			return defaultValue;
		}
		if (defaultValue instanceof Boolean) {
			return "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
		}
		if (defaultValue instanceof Integer) {
			try {
				return Integer.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return value;
	}
}
