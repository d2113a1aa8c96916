/*
 * A plain settings holder.
 */
package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** The basic mail settings (see WcfUserInfoEtc). */
@Getter
@Setter
public class WcfUserInfoEtcModel {

	/**
	 * pageLineCnt and autoSaveTerm are boxed, so they can be null, while the boolean flags default
	 * to false.
	 */
	private Long pageLineCnt;
	private boolean popupWrite;
	private boolean writeNoti;
	private boolean receiveNoti;
	private String readMode;
	private String searchAllFolder;
	private Long autoSaveTerm;
}
