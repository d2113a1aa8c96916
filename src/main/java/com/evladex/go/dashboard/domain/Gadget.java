package com.evladex.go.dashboard.domain;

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
 * A gadget of a dashboard, made from a spec, at its place (boxOrder) in a box, with its options
 * (JSON).
 */
@Entity
@Table(name = "go_gadgets")
@Getter
@Setter
@NoArgsConstructor
public class Gadget {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long dashboardId;

	private Long specId;

	private int boxNumber;

	private int boxOrder;

	@Column(length = 4000)
	private String options;
}
