package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.ActionLogModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A read of a document: who read it (actor), and when.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentReaderHistoryModel extends ActionLogModel {
}
