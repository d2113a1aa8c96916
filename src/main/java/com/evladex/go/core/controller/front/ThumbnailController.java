package com.evladex.go.core.controller.front;

import org.springframework.stereotype.Controller;

/**
 * 이미지 섬네일
 */
@Controller
public class ThumbnailController extends BaseThumbnailController {
}
