/*
 * A company's task settings in AppConfigModel form: whether folders may be created, and the circle
 * of calendar viewers, which starts empty.
 */
package com.evladex.go.task.model;

import com.evladex.go.core.domain.model.AppConfigModel;
import com.evladex.go.core.domain.model.CircleModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A company's task settings. */
@Getter
@Setter
@NoArgsConstructor
public class TaskConfigModel implements AppConfigModel {

	private boolean folderCreate;

	private CircleModel calendarViewers = new CircleModel();
}
