package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form with its fields; a sub-form shows some of the main form's fields.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFormModel extends SimpleAppletFormModel {

	private List<AppletFieldModel> fields = new ArrayList<>();
}
