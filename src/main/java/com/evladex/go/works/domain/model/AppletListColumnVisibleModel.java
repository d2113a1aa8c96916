package com.evladex.go.works.domain.model;

/**
 * The columns (cids) of a list view to show.
 */
public class AppletListColumnVisibleModel extends AppletListColumnOrderModel {
}
