package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form a user keeps at hand, to draft from in a department, at a place of his order.
 */
@Entity
@Table(name = "go_appr_favorite_forms")
@Getter
@Setter
@NoArgsConstructor
public class FavoriteForm {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long ownerId;

	private Long formId;

	private Long deptId;

	private int seq;
}
