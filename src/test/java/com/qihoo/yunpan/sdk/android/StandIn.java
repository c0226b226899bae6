package com.qihoo.yunpan.sdk.android;

import com.qihoo.yunpan.sdk.android.http.action.UserIntfRegister;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.task.LoginYunpanAction;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** Test helper: the stand-in server, started once, and users signed in through the SDK. */
public final class StandIn {

	private static StandInServer server = null;
	private static final AtomicInteger count = new AtomicInteger();

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(0);
		}
		server.useAsProxy();
		return server;
	}

	/** a new account, registered and logged in through the SDK; its qid */
	public static String signIn() throws Exception {
		server();
		UserCenterInfo center = new UserIntfRegister().doUserIntfRegister("user" + count.incrementAndGet() + "@example.com", "secret1");
		UserLoginInfo login = new LoginYunpanAction().LoginYunpanByCookie(center.user.qid, center.Q, center.T);
		if (login == null || !"0".equals(login.errno)) {
			throw new IllegalStateException("login failed: " + (login == null ? null : login.errno));
		}
		return center.user.qid;
	}
}
