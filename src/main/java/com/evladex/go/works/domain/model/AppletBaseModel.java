package com.evladex.go.works.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's base settings, and what the user may do with it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletBaseModel extends SimpleAppletModel {

	private String description;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	private boolean writable;

	private boolean manageable;
}
