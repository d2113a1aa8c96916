package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as its reader sees it: the transitions he may take and whether he may change it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocSessionModel extends AppletDocModel {

	private List<AppletActionModel> actions = new ArrayList<>();

	private boolean editable;
}
