/*
 * Logs a user in to the cloud drive from stored or supplied credentials. LoginYunpanByCookie
 * stores the qid and the Q and T cookies as the user-center record in YunpanEnvironment, then
 * calls loginYunpan, which checks that record, fetches the user config, logs in and, when the
 * account is reported as not activated, activates it and logs in again. The UserLoginInfo errno
 * tells success or failure.
 */
package com.qihoo.yunpan.sdk.android.task;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.http.action.GetUserConfig;
import com.qihoo.yunpan.sdk.android.http.action.UserLogin;
import com.qihoo.yunpan.sdk.android.http.action.WebapiActive;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;

public final class LoginYunpanAction 
{
	public UserLoginInfo LoginYunpanByCookie(String qid, String qCookie, String tCookie)
	{
		// Returns null when any argument is empty or the record is refused; the record must be
		// stored first because loginYunpan reads it back by qid.
		UserLoginInfo login_info = null;
		if (qid != null
			&& qid.equals("") == false
			&& qCookie != null
			&& qCookie.equals("") == false
			&& tCookie != null
			&& tCookie.equals("") == false)
		{
			UserCenterInfo info = new UserCenterInfo();
			info.errno = YunpanSDKConfig.RESULT_SUCCESS;
			info.Q = qCookie;
			info.T = tCookie;
			if (info.user == null)
			{
				info.user = new UserInfo();
			}
			info.user.qid = qid;
			if (YunpanEnvironment.setUserCenterInfo(info))
			{
				login_info = new LoginYunpanAction().loginYunpan(qid);
			}
			else
			{
				info.errno = "";
			}				
		}
		return login_info;
	}
	
	public UserLoginInfo loginYunpan(String qid)
	{
		// Stays null when qid is empty, the stored record is missing, failed or belongs to another
		// qid, or the config request fails.
		UserLoginInfo info = null;
		UserCenterInfo center = null;
		YunpanUserConfig config =  null;
		if (qid != null && qid.equals("") == false)
		{
			center = YunpanEnvironment.getUserCenterInfo(qid);
			if (center != null
					&& center.errno != null 
					&& center.errno.equals(YunpanSDKConfig.RESULT_SUCCESS)
					&& center.user != null
					&& center.user.qid != null
					&& center.user.qid.equals(qid))
			{
				config = new GetUserConfig().getUserConfig();
				if (config != null
					&& config.errno != null
					&& config.errno.equals(YunpanSDKConfig.RESULT_SUCCESS))
				{
					info = new UserLogin().userLogin();
					if (info != null
						&& info.errno != null
						&& info.errno.equals(YunpanSDKConfig.ERROR_CODE_NOT_ACTIVATE))
					{
						// An activation reply counts only with both errno and errmsg set; success
						// triggers a second login whose result replaces info, failure copies the
						// activation error into the first login's result.
						GeneralInfo gInfo = new WebapiActive().doWebapiActive();
						if (gInfo != null)
						{
							if (gInfo.errno != null && gInfo.errmsg != null)
							{
								if (gInfo.errno.equals(YunpanSDKConfig.RESULT_SUCCESS) == false)
								{
									info.errno = gInfo.errno;
									info.errmsg = gInfo.errmsg;
								}
								else
								{
									info = new UserLogin().userLogin();
								}
							}
							else
							{
								info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
								info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
							}
						}
						else
						{
							info.errno = YunpanSDKConfig.ERROR_NET_FAIL;
							info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
						}
					}
				}
			}
		}
		return info;
	}
}
