package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.mail.model.MailAddressSearchModel;
import com.evladex.go.mail.service.MailAddressWebService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Class Name : MailAddressController
 * @Description : 메일주소 검색 관련 컨트롤러
 */
@Controller
public class MailAddressController extends BaseMailController {

    @Autowired
    private MailAddressWebService webService;
    /**
     * 입력된 Keyword로 메일 주소를 검색한다.
     * 
     * @param keyword
     *            검색 키워드
     * @param resultCount
     *            결과 수
     * @return 검색 결과 목록
     */
    @RequestMapping(value = "/mail/address/search/name", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<List<String>> searchName(
            @RequestParam(value = "excSearchOption", required = false) String searchOption,
            @RequestParam(value = "keyword", required = true) String keyword,
            @RequestParam(value = "count", required = false, defaultValue = "10") int resultCount) {
        return buildResponse(webService.searchAddressByName(getSessionUser(), keyword, searchOption, false, resultCount));
    }

    /**
     * 입력된 이름 or 주소로 검색한다.
     *
     * @param keywords
     *            검색 키워드
     * @param equalSearch
     *            true : 정확히 일치하는 검색, false : 유사검색
     * @return 검색 결과
     */
    @RequestMapping(value = "/mail/address/search/names", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<MailAddressSearchModel> searchNames(
            @RequestParam(value = "keywords", required = true) String[] keywords,
            @RequestParam(value = "equalSearch", required = false, defaultValue = "true") boolean equalSearch) {
        MailAddressSearchModel returnModel = new MailAddressSearchModel();
        for (String keyword : keywords) {
            List<String> addressList = webService.searchAddressByName(getSessionUser(), keyword, "", equalSearch, 150);
            if (CollectionUtils.isEmpty(addressList)) {
                returnModel.addEmptyAddressList(keyword);
            } else if (addressList.size() > 1) {
                returnModel.addMultiAddressList(keyword, addressList);
            } else {
                returnModel.addSingleAddressList(keyword, addressList.get(0));
            }
        }
        return buildResponse(returnModel);
    }

    /**
     * 수신자 중 외부 메일이 있는지 여부 확인
     *
     * @param emailArray
     *            수신인의 이메일
     * @return 외부 메일 존재 여부
     */
    @RequestMapping(value = "/mail/address/search/external", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Boolean> addressesContainsOrgAndContact(
            @RequestParam(value = "emailArray", required = true) String[] emailArray
    ) {
        return buildResponse(webService.existExternalEmail(getSessionUser(), emailArray));
    }

    /**
     * 수신자 중 외부 도메인이 있는지 여부 확인
     *
     * @param to 받는사람
     * @param cc 참조
     * @param bcc 숨은 참조
     * @param massRcpt 다량수신자
     * @return boolean 외부 도메인 있는지 여부
     */
    @RequestMapping(value = "/mail/address/search/external/domain", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Boolean> externalDomain(
            @RequestParam(value = "to", required = false) String to,
            @RequestParam(value = "cc", required = false) String cc,
            @RequestParam(value = "bcc", required = false) String bcc,
            @RequestParam(value = "massRcpt", required = false) String massRcpt
    ) {
        return buildResponse(webService.existExternalDomain(getSessionUserId(), to, cc, bcc, massRcpt));
    }
            
    /**
     * @Method Name : sendAllowAddressList     
     * @Method Description : 메일 발송 허용 주소 목록 API
     * @return : ResponseWrapper<List<String>> - 발송 허용 메일주소 리스트
     */
    @RequestMapping(value = "/mail/address/sendallow/list", method = RequestMethod.GET)
    @ResponseBody
            public ResponseWrapper<List<String>> sendAllowAddressList() {
                return buildResponse(webService.getSendAllowAddressList(getSessionUserId()));
            }
            
	/**
	 * @Method Name : sendAllowAddressCheck     
	 * @Method Description : 발송 허용 주소인지 체크하는 API.
	 * @return : ResponseWrapper<Boolean> - 정상발송 가능 여부
	 */
	@RequestMapping(value = "/mail/address/sendallow/check", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<Boolean> sendAllowAddressCheck(
		@RequestParam(value = "to", required = false) String to,
		@RequestParam(value = "cc", required = false) String cc, 
		@RequestParam(value = "bcc", required = false) String bcc,
		@RequestParam(value = "massRcpt", required = false) String massRcpt
	) {
		return buildResponse(webService.checkSendAllowAddress(getSessionUserId(), to, cc, bcc, massRcpt));
	}

}
