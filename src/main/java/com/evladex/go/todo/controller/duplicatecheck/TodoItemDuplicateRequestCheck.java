package com.evladex.go.todo.controller.duplicatecheck;

import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;

public class TodoItemDuplicateRequestCheck extends DuplicateRequestCheck {
	public enum TodoItemDuplicateActionType {
		MOVE,
		DELETE
	}
	
	private static final long serialVersionUID = -1024591841154017599L;
	
	protected Long id = null;
	protected TodoItemDuplicateRequestCheck.TodoItemDuplicateActionType type = null;

	public TodoItemDuplicateRequestCheck(final Long id, final TodoItemDuplicateActionType type) {
		this.id = id;
		this.type = type;
		// The id and type are assigned before super.init(). If init reads makeKey or getMessage,
		// they already hold this request's values.
		super.init();
	}

	protected String makeKey() {
		return "TODOITEM/" + this.id;
	}
	
	protected String getMessage() {
		// type.name() throws NullPointerException if the object was built with a null type.
		return "[ID : " + this.id + " Action : " + type.name() + " ]";
	}

	@Override
	public String toString() {
		return "TodoItemDuplicateRequestCheckModel [type=" + type + ", id=" + id + ", toString()=" + super.toString() + "]";
	}

	public TodoItemDuplicateRequestCheck.TodoItemDuplicateActionType getType() {
		return type;
	}
	
	public Long getId() {
		return this.id;
	}
}
