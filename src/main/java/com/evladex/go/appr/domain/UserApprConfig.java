package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's approval settings: his approval password (hashed), signature image and autosave time.
 */
@Entity
@Table(name = "go_appr_user_configs")
@Getter
@Setter
@NoArgsConstructor
public class UserApprConfig {

	@Id
	private Long userId;

	private String apprPasswd;

	private Long signAttachId;

	/** Minutes between autosaves of a draft; 0 for none. */
	private int autoSaveTime;

	public UserApprConfig(Long userId) {
		this.userId = userId;
	}
}
