/*
 * Base controller whose "/v1" mapping is the path prefix for the OpenAPI v2 controllers that
 * extend it.
 */
package com.evladex.go.core.openapi2.controller.api;

import com.evladex.go.core.controller.api.OpenApi2Controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1")
public class OpenApi2V1Controller extends OpenApi2Controller {
}
