/*
 * Guards against duplicate reservation requests for one asset item. It keeps the asset id, the
 * item id and the action type, and builds from them the lookup key and the log message that the
 * DuplicateRequestCheck base uses. The constructor assigns all three fields before it calls
 * super.init().
 */
package com.evladex.go.asset.controller.duplicatecheck;

import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;

public class AssetReservationDuplicateRequestCheck extends DuplicateRequestCheck {

    private static final long serialVersionUID = -3024591841154017599L;

    public enum AssetReservationDuplicateActionType {
	RESERVE
    }

    protected AssetReservationDuplicateActionType type = null;
    protected Long assetId = null;
    protected Long assetItemId = null;

    public AssetReservationDuplicateRequestCheck(Long assetId, Long assetItemId, AssetReservationDuplicateActionType type) {
	this.assetId = assetId;
	this.assetItemId = assetItemId;
	this.type = type;
	super.init();
    }

    @Override
    protected String makeKey() {
	// The key leaves out the action type. Asset 5 with item 7 always gives ASSET/5/7, whatever the
	// action, and a null id appears in the key as the text null.
	return "ASSET/" + assetId + "/" + assetItemId;
    }

    @Override
    protected String getMessage() {
	// type.name() throws NullPointerException if the constructor was given a null type.
	return "[ASSETID : " + assetId + ", ASSETITEMID : " + assetItemId + ", Action : " + type.name() + " ]";
    }

    @Override
    public String toString() {
	return "AssetReservationDuplicateRequestCheckModel [type=" + type + ", assetId=" + assetId + ", assetItemId=" + assetItemId + ", toString()="
		+ super.toString() + "]";
    }

    public AssetReservationDuplicateActionType getType() {
	return type;
    }

    public Long getAssetId() {
	return assetId;
    }

    public Long getAssetItemId() {
	return assetItemId;
    }

}
