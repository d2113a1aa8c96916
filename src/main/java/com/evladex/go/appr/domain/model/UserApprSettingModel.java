package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's approval settings. As a request: the approval password (with the old one to change
 * it), the autosave time, and a new signature image named by its temp file.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserApprSettingModel {

	private String apprPasswd;

	private String oldPasswd;

	private boolean useApprPasswd;

	private Integer autoSaveTime;

	private AttachModel sign;
}
