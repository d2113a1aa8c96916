package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's notification settings: the categories whose notifications the user does not want, the
 * desktop pop-up, and how the mobile app shows a push (sound, vibration, the message itself, a
 * quiet time of day).
 */
@Entity
@Table(name = "go_user_noti_settings")
@Getter
@Setter
@NoArgsConstructor
public class UserNotiSetting {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false, unique = true)
	private Long userId;

	/** Codes of the categories turned off, comma separated. */
	@Column(length = 1000)
	private String offCategories;

	private boolean desktopNoti = true;

	private boolean sound = true;

	private boolean vibration = true;

	private boolean preview = true;

	private boolean doNotDisturb;

	/** "HH:mm" in the user's time zone. */
	private String doNotDisturbStart;

	private String doNotDisturbEnd;

	public UserNotiSetting(Long userId) {
		this.userId = userId;
	}
}
