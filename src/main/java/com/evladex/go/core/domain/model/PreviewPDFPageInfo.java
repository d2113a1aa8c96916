package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A page of a preview's PDF: its number among pageCount, its size in points and the PDF's URL.
 */
@Getter
@Setter
@NoArgsConstructor
public class PreviewPDFPageInfo {

	private int page;

	private int pageCount;

	private int width;

	private int height;

	private String url;
}
