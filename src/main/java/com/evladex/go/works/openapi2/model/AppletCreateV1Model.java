package com.evladex.go.works.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new applet copying the design of the applet appletId (none: a blank one).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletCreateV1Model extends AppletUpdateV1Model {

	private Long appletId;
}
