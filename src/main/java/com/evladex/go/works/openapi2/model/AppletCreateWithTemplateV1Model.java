package com.evladex.go.works.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new applet copying the design of a template: its id and asDefault as the template list gives them.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCreateWithTemplateV1Model extends AppletUpdateV1Model {

	private Long templateId;

	private boolean asDefault;
}
