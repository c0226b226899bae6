/*
 * Callback for reporting a user's new token or an invalid cookie, keyed by qid.
 */
package com.qihoo.yunpan.sdk.android.model;

//SDK通知调用者的接口(token刷新、cookie失效)
public interface IYunpanInterface
{
	void onNewUserToken(String qid, String newToken);
	
	void onUserCookieInvalid(String qid);
}
