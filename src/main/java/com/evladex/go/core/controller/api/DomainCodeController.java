/*
 * Exposes the handlers of BaseDomainCodeController as a Spring MVC controller bean.
 */
package com.evladex.go.core.controller.api;

import org.springframework.stereotype.Controller;

@Controller
public class DomainCodeController extends BaseDomainCodeController {

}
