package com.evladex.go.mail.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A folder of a user (the owner) that another user (the reader) may read. */
@Entity
@Table(name = "go_mail_shared_folders")
@Getter
@Setter
public class MailSharedFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long ownerId;

	private String folderName;

	private Long folderUid;

	private Long readerId;
}
