/*
 * Extends the listed document shape with attachments; the service's single-document calls return
 * this type, and its list call returns the base one.
 */
package com.evladex.go.works.openapi2.model;

import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document with its attachments.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletDocDetailV1Model extends AppletDocV1Model {

	private List<AttachModel> attaches;
}
