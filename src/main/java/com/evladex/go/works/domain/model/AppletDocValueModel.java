package com.evladex.go.works.domain.model;

/**
 * Some values of a document, to change only those.
 */
public class AppletDocValueModel extends AppletDocModel {
}
