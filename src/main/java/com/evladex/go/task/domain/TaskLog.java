package com.evladex.go.task.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** One entry of a task's history: who did what (an action code and its words), and when. */
@Entity
@Table(name = "go_task_logs")
@Getter
@Setter
@NoArgsConstructor
public class TaskLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long taskId;

	private Long actorId;

	private String action;

	private String message;

	private Date createdAt = new Date();
}
