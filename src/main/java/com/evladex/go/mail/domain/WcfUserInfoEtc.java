package com.evladex.go.mail.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A user's mail settings; the defaults stand until he saves his own. */
@Entity
@Table(name = "go_mail_user_settings")
@Getter
@Setter
public class WcfUserInfoEtc {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(unique = true)
	private Long userId;

	private Long pageLineCnt = 20L;

	private boolean popupWrite;

	private boolean writeNoti;

	private boolean receiveNoti;

	private String readMode = "list";

	private String searchAllFolder = "off";

	/** Minutes between the drafts the writer keeps on its own (0: none). */
	private Long autoSaveTerm = 0L;

	private boolean signUse;

	private boolean signOutside;

	/** The settings below are kept as JSON of their models (MailAutoReplyModel, MailForwardModel, ...). */
	@Lob
	private String autoReply;

	@Lob
	private String forward;

	@Lob
	private String spam;

	@Lob
	private String vcard;

	/** Folder name to the days its mail is kept. */
	@Lob
	private String folderAging;
}
