package com.evladex.go.todo.domain;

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
 * A todo board: its categories (columns) hold the items. Its members work on it; a public board can be read by everyone of the company.
 */
@Entity
@Table(name = "go_todos")
@Getter
@Setter
@NoArgsConstructor
public class Todo {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/** The member who may change the board itself, delete it and hand it over. */
	private Long ownerId;

	private String title;

	@Column(length = 4000)
	private String description;

	private String color;

	/** Readable by everyone of the company, not only by the members. */
	private boolean publicFlag;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
