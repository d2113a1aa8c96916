/*
 * Adds the applet's id and its creation and update times to the settings inherited from the update
 * model.
 */
package com.evladex.go.works.openapi2.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's base settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletBaseV1Model extends AppletUpdateV1Model {

	private Long id;

	private Date createdAt;

	private Date updatedAt;
}
