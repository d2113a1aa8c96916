package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether other applets may link an applet's documents (open), and which of its fields they see.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletIntegrationConfigModel {

	private boolean open;

	private List<String> fieldCids = new ArrayList<>();
}
