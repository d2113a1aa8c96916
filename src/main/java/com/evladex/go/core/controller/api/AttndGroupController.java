/*
 * Declares the Spring bean that makes the inherited /ehr/attnd/groups endpoint live.
 */
package com.evladex.go.core.controller.api;

import org.springframework.stereotype.Controller;

@Controller
public class AttndGroupController extends BaseAttndGroupController {

}
