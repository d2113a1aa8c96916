package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Whether the signature goes into new mail (signOutside: also into mail to other domains), and the signatures. */
@Getter
@Setter
public class SignSettingModel {

	private boolean signUse;
	private boolean signOutside;
	private List<SignModel> signList;
}
