/*
 * Implements the update operations over ConfigProvider and OAuthTokenProvider, both injected
 * through the constructor. A public key counts as valid only when the access token sent with it
 * parses against that key. Storing the key is a separate call that does no check of its own. Host
 * updates write URL, port and scheme after the model validates itself, and deletion removes the
 * same three settings.
 */
package com.evladex.go.dags.service;

import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.dags.models.HostUpdateModel;
import com.evladex.go.dags.models.PublicKeyUpdateModel;
import com.evladex.go.oauth.component.OAuthTokenProvider;
import com.evladex.go.oauth.exception.InvalidTokenException;
import com.evladex.go.oauth.exception.TokenExpiredException;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"configProvider", "oAuthTokenProvider"})))
@Slf4j
public class DagsUpdateServiceImpl implements DagsUpdateService {
    private final ConfigProvider configProvider;
    private final OAuthTokenProvider oAuthTokenProvider;

    // Returns true only when parseToken completes without throwing. Expired or invalid tokens are
    // logged at warn and give false, and a missing key or token gives false without any parsing.
    // Other exceptions from parseToken propagate to the caller.
    private boolean checkAccessToken(String accessToken, String publicKey3rd){
        if(publicKey3rd != null && accessToken != null) {
            try {
                oAuthTokenProvider.parseToken(accessToken, publicKey3rd);
                return true;
            } catch (TokenExpiredException exception) {
                log.warn("TokenExpiredException failed : {}", exception.getMessage());
                return false;
            } catch (InvalidTokenException exception) {
                log.warn("InvalidTokenException failed : {}", exception.getMessage());
                return false;
            }
        }else{
            log.debug("[PublicKeyUpdateService] Not found secretKey in DB: publicKey={}, accessTokenPresent={}", publicKey3rd, accessToken != null);
            return false;
        }
    }

    @Override
    public boolean checkPublicKeyIsValid(PublicKeyUpdateModel model) {
        String publicKey = model.getPublicKey();
        String accessToken = model.getAccessToken();

        return checkAccessToken(accessToken, publicKey);
    }

    @Override
    public void updatePublicKey(String publicKey) {
        configProvider.setDagsAccessPublicKey(publicKey);
    }

    @Override
    public void hostUpdate(HostUpdateModel model) {
        // A null model, or one failing checkDataValid, throws InvalidParameterException before any
        // setting is written.
        if(model != null && model.checkDataValid()){
            configProvider.setDagsHostUrl(model.getHost());
            configProvider.setDagsHostPort(model.getPort());
            configProvider.setDagsHostScheme(model.getScheme());
        }else{
            throw new InvalidParameterException();
        }
    }

    @Override
    public void hostDelete() {
        // Clears the three host settings that hostUpdate writes, in the same order.
        configProvider.deleteDagsHostUrl();
        configProvider.deleteDagsHostPort();
        configProvider.deleteDagsHostScheme();
    }
}
