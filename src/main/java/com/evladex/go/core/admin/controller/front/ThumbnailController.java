/*
 * Exposes BaseThumbnailController's inherited behavior as a Spring controller, adding no members.
 */
package com.evladex.go.core.admin.controller.front;

import com.evladex.go.core.controller.front.BaseThumbnailController;

import org.springframework.stereotype.Controller;

@Controller
public class ThumbnailController extends BaseThumbnailController {
	
}
