package com.evladex.go.appr.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document to make from a form, temp-saved: its title and body (which fill the form's
 * div[data-id=appTitle] and div[data-id=appContent]) and its files.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentDraftV1Model {

	private Long formId;

	private String title;

	private String content;

	private String callbackUrl;

	private List<MultipartFile> files = new ArrayList<>();
}
