/*
 * Contract for components that export vacation data for a given date string.
 */
package com.evladex.go.ehr.vacation.admin.component;

public interface VacationExporter {
    public void export(String date);
}
