/*
 * Reads and saves SSO configuration for the company of the session user through SsoConfigManager,
 * and offers a test endpoint that encrypts and then decrypts a sample text with a caller-chosen
 * algorithm and key. A ServiceRuntimeException from the manager becomes an
 * InternalServerErrorException with the generic key. Unlike the other controllers, it builds its
 * ResponseWrapper and success Response directly instead of using helper methods.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.secure.SecureUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SsoConfigModel;
import com.evladex.go.core.exception.ServiceRuntimeException;
import com.evladex.go.core.service.SsoConfigManager;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SsoConfigController extends ApiController {

    @Autowired
    private SsoConfigManager ssoConfigManager;

    @RequestMapping(value = "/sso/config", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<SsoConfigModel> getConfig() {
        // The company comes from the session user, so the config read is always the caller's own
        // company's.
        Long companyId = getSessionUser().getCompanyId();

        // Declared outside the try so it can be returned after it; a null from the manager is sent
        // back as null data.
        SsoConfigModel model = null;
        try {
            model = ssoConfigManager.get(companyId);
        } catch (ServiceRuntimeException re) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, re);
        }
        ResponseWrapper<SsoConfigModel> result = new ResponseWrapper<SsoConfigModel>();
        result.setData(model);
        return result;
    }

    @RequestMapping(value = "/sso/config", method = RequestMethod.PUT)
    public @ResponseBody Response saveConfig(@RequestBody SsoConfigModel model) {
        // As in getConfig, the company is taken from the session, and any company field in the
        // body is not used to pick the target.
        Long companyId = getSessionUser().getCompanyId();
        try {
            ssoConfigManager.save(companyId, model);
        } catch (ServiceRuntimeException re) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, re);
        }
        // Success is reported once save returns without a ServiceRuntimeException.
        return Response.createSuccessResponse();
    }

    /**
     * Lets a caller check an algorithm and key pair by running one encrypt and decrypt round trip
     * on plainText and returning both results.
     */
    @RequestMapping(value = "/sso/test/encrypt", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<Map<String, String>> testEncrypt(@RequestParam String cryptoAlgorithm, @RequestParam String cryptoKey, @RequestParam String plainText) {
        String encodedValue = null;
        String decodedValue = null;
        try {
            // The algorithm name is upper-cased before both calls, so "aes" and "AES" choose the
            // same algorithm.
            String encrypt = SecureUtil.encrypt(cryptoAlgorithm.toUpperCase(), cryptoKey, plainText);
            // encodingValue is the Base64 of the UTF-8 bytes of the string encrypt returns, not
            // that string itself.
            encodedValue = Base64.encodeBase64String(encrypt.getBytes(Charset.forName("UTF-8")));
            // Decryption runs on the raw encrypt output, not the Base64 form, so a decodingValue
            // equal to plainText shows the round trip worked.
            decodedValue = SecureUtil.decrypt(cryptoAlgorithm.toUpperCase(), cryptoKey, encrypt);
        } catch (Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }

        Map<String, String> resultMap = new HashMap<String, String>();
        // These two keys are the field names clients read from the response data.
        resultMap.put("encodingValue", encodedValue);
        resultMap.put("decodingValue", decodedValue);
        return new ResponseWrapper<Map<String, String>>(resultMap);
    }

}
