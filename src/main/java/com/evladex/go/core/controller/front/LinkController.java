/*
 * Handles a notification link. It marks the notification as read, loads its link URL and redirects
 * there. External-category links are used as given or prefixed with a scheme. Mail links are made
 * absolute against the request host. Mobile clients opening manager links that AppAuthType does
 * not allow get MobileNotSupportedException, which FrontController turns into the 424 error
 * redirect.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.MobileNotSupportedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiCategory;
import com.evladex.go.core.service.NotiService;
import com.evladex.go.core.service.auth.type.AppAuthType;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 알림 링크 이동을 담당하는 controller.
 * 알림을 읽음 처리한 뒤 해당 링크로 redirect 한다.
 */
@Controller
public class LinkController extends FrontController {

    private static final Logger log = LoggerFactory.getLogger(LinkController.class);

    @Autowired
    private NotiService notiService;

    /**
     * Gateway Redirect
     * @param goClientInfo
     * @param request
     * @param notiId
     * @return READ 업데이트, 및 해당메뉴로 이동
     */
	@RequestMapping(value = { "/link/noti/{notiId}" }, method = RequestMethod.GET)
	public String rediretNotiLink(GoClientInfo goClientInfo, HttpServletRequest request, @PathVariable("notiId") Long notiId) {

		// Marking as read is requested before the link is loaded or checked, so the later checks
		// do not prevent it.
		notiService.readNoti(notiId);

		Noti noti = notiService.getNotiLink(notiId);
		String linkUrl = noti.getLinkUrl();
		if (noti.getNotiCategory().isExternalLinkCategory()) {
			// 외부링크 카테고리의 경우
			if (linkUrl.toLowerCase().startsWith("http") || linkUrl.startsWith("/")) {
				return "redirect:" + linkUrl;
			} else {
				return "redirect:http://" + linkUrl;
			}
		} else {
			// 내부링크 카테고리의 경우
			if (linkUrl.startsWith("/mail")) {
				String requestURL = request.getRequestURL().toString();
				linkUrl = requestURL.replaceFirst(request.getRequestURI(), linkUrl);
			}

            // The block applies only to mobile clients and MANAGER-category notifications; all
            // other internal links are redirected without this check.
            if (goClientInfo.isMobile() && NotiCategory.MANAGER.equals(noti.getNotiCategory())) {
                // 모바일 미지원 관리자 링크에 대해 424 에러 페이지로 처리한다
                if (!AppAuthType.isEnableMobileNoti(noti.getNotiMessage())) {
                    throw new MobileNotSupportedException("mobile not supported link : " + linkUrl);
                }
            }

			return "redirect:" + linkUrl;
		}
	}

}
