package com.evladex.go.webfolder.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/** A folder of a user's web folder (its path there) shared with a reader: to read ("r") or to edit too ("e"). */
@Entity
@Table(name = "go_webfolder_shares")
@Getter
@Setter
public class WebfolderShare {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long ownerId;

	private String path;

	private Long readerId;

	private String auth;
}
