package com.evladex.go.works.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.works.domain.model.AppletFieldModel;

import lombok.Getter;
import lombok.Setter;

/**
 * An applet's form: its fields, those editable taking values through the Open API.
 */
@Getter
public class AppletFormV1Model {

	private final List<Field> fields = new ArrayList<>();

	/** A field; editable unless it is blinded to the token's user. */
	@Getter
	@Setter
	public static class Field extends AppletFieldModel {

		private boolean editable;
	}
}
