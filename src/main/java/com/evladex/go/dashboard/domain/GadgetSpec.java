package com.evladex.go.dashboard.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A kind of gadget, as its spec file (JSON, named by its code) defines it: its title, description
 * and default options; an available spec is offered to the users.
 */
@Entity
@Table(name = "go_gadget_specs")
@Getter
@Setter
@NoArgsConstructor
public class GadgetSpec {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(unique = true)
	private String code;

	private String title;

	@Column(length = 4000)
	private String description;

	@Column(length = 4000)
	private String options;

	private boolean available;

	private Date updatedAt = new Date();
}
