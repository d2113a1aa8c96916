/*
 * Manages a company's mail banners: it reads and saves the overall banner configuration and
 * creates, reads, updates and deletes banners through MailBannerService. The config, list,
 * single-read and create calls are scoped by the session company id, while update and delete pass
 * only the body model or the banner id. Create and update wrap any exception as an internal server
 * error, and the other handlers let failures propagate.
 */
package com.evladex.go.mail.admin.controller.api;

import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.domain.model.MailBannerConfigModel;
import com.evladex.go.mail.domain.model.MailBannerModel;
import com.evladex.go.mail.service.MailBannerService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class MailBannerController extends ApiController {

    @Autowired
    private MailBannerService mailBannerService;

    /**
     * 배너 전체 설정 조회
     * 
     * @return MailBannerConfigModel
     */
    @RequestMapping(value = "/mail/bannerconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailBannerConfigModel> bannerConfig() {
        // No id is taken from the request; the company id comes from the session.
        MailBannerConfigModel bannerConfigModel = mailBannerService.getBannerConfig(getSessionCompanyId());
        return buildResponse(bannerConfigModel);
    }
    
    /**
     * 배너 전체 설정 수정
     * 
     * @return Response
     */
    @RequestMapping(value = "/mail/bannerconfig", method = RequestMethod.POST)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public Response saveBannerConfig(@RequestBody MailBannerConfigModel bannerConfig) {
        // The whole posted config is passed with the session company id, and the handler returns
        // an empty Response with status 200 set by @ResponseStatus.
        mailBannerService.bannerConfig(getSessionCompanyId(), bannerConfig);
        return new Response();
    }

    @RequestMapping(value = "/mail/banner", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailBannerModel> createMailBanner(@RequestBody MailBannerModel bannerModel) throws IOException {
        try {
        MailBannerModel model = mailBannerService.createMailBanner(getSessionCompanyId(), bannerModel);
        return buildResponse(model);
        } catch(Exception e) {
            // Every exception from creation, checked or not, leaves as
            // InternalServerErrorException with the original as its cause.
            throw new InternalServerErrorException(e);
        }
    }

    /**
     * 배너 목록을 조회 한다.
     * 서비스에서는 하나의 배너만을 지원한다.
     */
    @RequestMapping(value = "/mail/banner", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailBannerModel> readMailBanners() {
        List<MailBannerModel> list = mailBannerService.getMailBanners(getSessionCompanyId());
        // Only the first banner is returned, so a list of two banners yields just the first. An
        // empty list yields a new blank MailBannerModel rather than null, so the client always
        // receives an object.
        return buildResponse(list.isEmpty() ? new MailBannerModel() : list.get(0));
    }

    @RequestMapping(value = "/mail/banner/{bannerId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<MailBannerModel> readMailBanner(@PathVariable("bannerId") Long bannerId) {
        MailBannerModel bannerModel = mailBannerService.getMailBanner(getSessionCompanyId(), bannerId);
        return buildResponse(bannerModel);
    }

    @RequestMapping(value = "/mail/banner/{bannerId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<MailBannerModel> updateMailBanner(@PathVariable("bannerId") Long bannerId, @RequestBody MailBannerModel bannerModel) {
        try {
        // Only the body model reaches the service; the bannerId bound from the path is not passed
        // on, and no company id is added.
        MailBannerModel model = mailBannerService.updateMailBanner(bannerModel);
        return buildResponse(model);
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }
    }

    @RequestMapping(value = "/mail/banner/{bannerId}", method = RequestMethod.DELETE)
    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    public Response deleteMailBanner(@PathVariable("bannerId") Long bannerId) {
        // Deletion is by bannerId alone, with no session company id passed to the service.
        mailBannerService.deleteMailBanner(bannerId);
        return new Response();
    }

}
