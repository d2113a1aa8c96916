package com.evladex.go.mail.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A big attachment of a user: a message of his big attachment folder (messageUid) holding the file, until its expiry (yyyyMMdd). */
@Entity
@Table(name = "go_mail_big_attaches")
@Getter
@Setter
public class MailBigAttach {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String messageUid;

	private String fileName;

	private long fileSize;

	private String expireTime;

	private int downloadCount;

	private boolean deleted;

	private Date createdAt = new Date();

	public void addDownloadCount() {
		downloadCount++;
	}
}
