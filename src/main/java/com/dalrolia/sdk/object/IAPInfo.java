/*
 * Carries the details of one in-app purchase order as strings, set together by initWithData and
 * read back through getters; before initWithData runs, every getter returns null.
 */
package com.dalrolia.sdk.object;

public class IAPInfo {
	private String mOrderId;
	private String mOrderInfor;
	private String mServer;
	private String mAmount;
	private String mIapSku;
	private String mCharacter;
	private String mExtraInfo;

	/**
	 * Callback contract for a purchase result: a message on success, or a state code, message and
	 * purchase token on failure.
	 */
	public interface OnIAPDelegate {
		public void iapSuccess(String message);
		public void iapFail(int iap_state, String message, String iap_token);
	}

    public void initWithData(String order_id, String order_info, String server_id, String c_amount,
							 String c_iap_sku, String c_character, String c_extra_info) {
        mOrderId = order_id;
        mOrderInfor = order_info;
        mServer = server_id;
        mAmount = c_amount;
		mIapSku = c_iap_sku;
        mCharacter = c_character;
        mExtraInfo = c_extra_info;
    }

	public String getOrderID(){
		return mOrderId;
	}
	public  String getOrderInfo(){
		return mOrderInfor;
	}

	public  String getServer(){
		return mServer;
	}

	public  String getAmount(){
		return mAmount;
	}

	public  String getSku(){return mIapSku;}

	public  String getCharacter(){ return mCharacter; }

	public  String getExtraInfo(){ return mExtraInfo; }
}
