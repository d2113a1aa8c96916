/*
 * Declares checking a token against a public key, and updating the stored key and host settings.
 */
package com.evladex.go.dags.service;

import com.evladex.go.dags.models.HostUpdateModel;
import com.evladex.go.dags.models.PublicKeyUpdateModel;

public interface DagsUpdateService {
    boolean checkPublicKeyIsValid(PublicKeyUpdateModel updateModel);
    void updatePublicKey(String publicKey);
    void hostUpdate(HostUpdateModel model);
    void hostDelete();
}
