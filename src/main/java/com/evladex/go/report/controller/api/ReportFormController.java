/*
 * Empty controller; everything it does comes from BaseReportController.
 */
package com.evladex.go.report.controller.api;

import org.springframework.stereotype.Controller;

@Controller
public class ReportFormController extends BaseReportController {
}
