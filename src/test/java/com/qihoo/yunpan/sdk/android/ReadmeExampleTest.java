package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;

import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeList;
import com.qihoo.yunpan.sdk.android.http.action.UserGetUserDetail;
import com.qihoo.yunpan.sdk.android.http.action.UserIntfLogin;
import com.qihoo.yunpan.sdk.android.http.action.UserIntfRegister;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.task.LoginYunpanAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The README's example: an app's steps against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

	@Test
	public void appSteps() throws Exception {
		// the stand-in, named as this JVM's proxy and trust store
		StandInServer server = StandInServer.start(0);
		try {
			// sign in: an account, then its password
			new UserIntfRegister().doUserIntfRegister("reader@example.com", "secret1");
			UserCenterInfo center = new UserIntfLogin().login("reader@example.com", "secret1", "", "");
			// log in to the disk with the Q/T of the sign-in
			UserLoginInfo login = new LoginYunpanAction().LoginYunpanByCookie(center.user.qid, center.Q, center.T);
			assertEquals("0", login.errno);

			UserDetail detail = new UserGetUserDetail().getUserDetail();
			assertEquals("reader@example.com", detail.data.userName);

			FileNodeList root = new FileGetNodeList().getNodeList("/");
			assertEquals("0", root.errno);
			for (int i = 0; i < root.data.node_list.size(); i++) {
				System.out.println(root.data.node_list.get(i).name);
			}
		} finally {
			server.stop();
		}
	}
}
