package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.UserGetUserDetail;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in, session and user jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void userDetail() throws Exception {
		String qid = StandIn.signIn();
		UserDetail detail = new UserGetUserDetail().getUserDetail();
		assertEquals("0", detail.errno);
		assertEquals(qid, detail.data.qid);
		assertNotNull(YunpanSDKConstants.getParameter_Token());
	}
}
