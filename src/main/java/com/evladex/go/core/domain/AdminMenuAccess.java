package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An admin console menu (by its key) as one admin uses it: marked favorite, and when and how often
 * he opened it.
 */
@Entity
@Table(name = "go_admin_menu_accesses", uniqueConstraints = @UniqueConstraint(columnNames = {"userId", "adminMenuKey"}))
@Getter
@Setter
@NoArgsConstructor
public class AdminMenuAccess {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long userId;

	private Long companyId;

	@Column(nullable = false, length = 100)
	private String adminMenuKey;

	private boolean favorite;

	private int accessCount;

	private Date lastAccessedAt;
}
