package com.evladex.go.todo.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What happened on a todo board or one of its items: a comment, or an action (its code, the name it
 * concerns, and for an item made or moved the category it went to).
 */
@Entity
@Table(name = "go_todo_activities")
@Getter
@Setter
@NoArgsConstructor
public class TodoActivity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	/** The item it concerns; null for the board itself. */
	private Long itemId;

	@Enumerated(EnumType.STRING)
	private ActivityType type;

	/** The action code (e.g. item.move); null for a comment. */
	private String action;

	/** The comment text. */
	@Column(length = 4000)
	private String content;

	/** The name the action concerns (a category, checklist, user or file name). */
	private String detail;

	/** The category an item was made in or moved to. */
	private Long categoryId;

	private Long actorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum ActivityType {
		ACTION, COMMENT
	}
}
