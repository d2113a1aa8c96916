package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An applet's own list view, and the prefix of its document numbers.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletViewWithDocNoConfigModel extends AppletPersonalViewModel {

	private String docNoPrefix;
}
