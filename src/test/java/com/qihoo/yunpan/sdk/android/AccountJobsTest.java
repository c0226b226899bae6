/*
 * Tests the account actions against the server from StandIn.server(): captcha and registration,
 * password login, cookie login that yields a token and the user config, switching and clearing the
 * current user, token and cookie expiry, user detail with avatar, and task rewards. Each test
 * signs in afresh, either by registering an email made unique with System.nanoTime() or through
 * StandIn.signIn(), and then checks the session values the SDK keeps in static getters (QID, Q, T,
 * token). The listener that listen() installs is static state too, so dropInterface removes it
 * after every test.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.CommonTask;
import com.qihoo.yunpan.sdk.android.http.action.GetUserConfig;
import com.qihoo.yunpan.sdk.android.http.action.UserGetUserDetail;
import com.qihoo.yunpan.sdk.android.http.action.UserGetUserLevel;
import com.qihoo.yunpan.sdk.android.http.action.UserIntfGetCaptcha;
import com.qihoo.yunpan.sdk.android.http.action.UserIntfLogin;
import com.qihoo.yunpan.sdk.android.http.action.UserIntfRegister;
import com.qihoo.yunpan.sdk.android.http.action.YunpanImageAction;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.http.model.CaptchaInfo;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.model.UserLevelInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.model.IYunpanInterface;
import com.qihoo.yunpan.sdk.android.task.LoginYunpanAction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Files;

/** Sign-in, session and user jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@After
	public void dropInterface() {
		// Runs after every test, so a listener installed by listen() cannot receive callbacks
		// caused by a later test.
		YunpanSDKConstants.clearYunpanInterface();
	}

	@Test
	public void captchaThenRegisterAndLogin() throws Exception {
		// Called only for its side effect; the returned server is not used here.
		StandIn.server();
		CaptchaInfo captcha = new UserIntfGetCaptcha().getCaptcha();
		assertEquals("0", captcha.errno);
		assertNotNull(captcha.captcha);
		assertNotNull(captcha.sc);

		UserIntfRegister register = new UserIntfRegister();
		// The register request carries the fixed captcha answer "abcd" together with the sc value
		// that getCaptcha returned.
		register.setCaptcha("abcd");
		register.setSc(captcha.sc);
		// System.nanoTime() makes the email unique, so this registration does not collide with
		// users made by other tests on the same server.
		String email = "captcha" + System.nanoTime() + "@example.com";
		UserCenterInfo registered = register.doUserIntfRegister(email, "pass123");
		assertEquals("0", registered.errno);
		assertNotNull(registered.Q);
		// A successful registration also stores the new user's qid in the session, without a
		// separate login call.
		assertEquals(registered.user.qid, YunpanSDKConstants.getParameter_QID());

		// Same email with a different password: the second registration must fail with errno 1037
		// rather than succeed.
		UserCenterInfo again = new UserIntfRegister().doUserIntfRegister(email, "other12");
		assertEquals("1037", again.errno);

		// The last two arguments are empty strings; the login succeeds and its Q and T replace the
		// ones in the session.
		UserCenterInfo login = new UserIntfLogin().login(email, "pass123", "", "");
		assertEquals("0", login.errno);
		assertEquals(registered.user.qid, login.user.qid);
		assertEquals(login.Q, YunpanSDKConstants.getParameter_Q());
		assertEquals(login.T, YunpanSDKConstants.getParameter_T());
	}

	@Test
	public void wrongPasswordStoresNothing() throws Exception {
		StandIn.server();
		String email = "wrong" + System.nanoTime() + "@example.com";
		new UserIntfRegister().doUserIntfRegister(email, "pass123");
		// Clearing empties the session written by the registration, so the final check sees only
		// what the failed login stored.
		YunpanEnvironment.Clear_YunpanEnvironment();
		UserCenterInfo login = new UserIntfLogin().login(email, "nope123", "", "");
		assertEquals("1036", login.errno);
		// An empty QID after errno 1036 shows that the failed login wrote nothing to the session.
		assertEquals("", YunpanSDKConstants.getParameter_QID());
	}

	@Test
	public void cookieLoginActivatesAndGivesTokenAndConfig() throws Exception {
		StandIn.server();
		UserCenterInfo center = new UserIntfRegister().doUserIntfRegister("new" + System.nanoTime() + "@example.com", "pass123");
		// Signs in with the qid, Q and T returned by registration; on success the returned token
		// is stored in the session.
		UserLoginInfo login = new LoginYunpanAction().LoginYunpanByCookie(center.user.qid, center.Q, center.T);
		assertEquals("0", login.errno);
		assertEquals(login.data.token, YunpanSDKConstants.getParameter_Token());

		YunpanUserConfig config = new GetUserConfig().getUserConfig();
		assertEquals("0", config.errno);
		// The config's HTTP API address must be the server's own address, and the next check shows
		// getConfig_Wapi(false) now returns it too.
		assertEquals(StandIn.server().address(), config.api_url.http);
		assertEquals(StandIn.server().address(), YunpanSDKConstants.getConfig_Wapi(false));
		// With empty Q and T the cookie login returns null rather than an info object carrying an
		// errno.
		assertNull(new LoginYunpanAction().LoginYunpanByCookie(center.user.qid, "", ""));
	}

	@Test
	public void switchBringsFirstUserBack() throws Exception {
		// Two sign-ins in a row: the second becomes the current user, so the first user's token is
		// saved before it is replaced.
		String first = StandIn.signIn();
		String firstToken = YunpanSDKConstants.getParameter_Token();
		String second = StandIn.signIn();
		assertEquals(second, YunpanSDKConstants.getParameter_QID());

		// Switching to the first qid must succeed and restore that user's token, so later requests
		// such as getUserDetail act as the first user.
		assertTrue(YunpanEnvironment.Switch_YunpanEnvironment(first));
		assertEquals(firstToken, YunpanSDKConstants.getParameter_Token());
		assertEquals(first, new UserGetUserDetail().getUserDetail().data.qid);

		// Clear returns the qid it cleared and leaves the token empty.
		assertEquals(first, YunpanEnvironment.Clear_YunpanEnvironment());
		assertEquals("", YunpanSDKConstants.getParameter_Token());
	}

	/** records the callbacks of IYunpanInterface */
	private static BlockingQueue<String> listen() {
		// A blocking queue lets a test wait with poll for a callback that may arrive on another
		// thread.
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		YunpanSDKConstants.setYunpanInterface(new IYunpanInterface() {
			@Override
			public void onNewUserToken(String qid, String newToken) {
				// Each callback becomes one string, for example "token 12 abc" for qid 12 and
				// token abc, so a test checks it with one assertEquals.
				calls.add("token " + qid + " " + newToken);
			}

			@Override
			public void onUserCookieInvalid(String qid) {
				calls.add("cookie " + qid);
			}
		});
		return calls;
	}

	@Test
	public void expiredTokenIsRenewed() throws Exception {
		String qid = StandIn.signIn();
		BlockingQueue<String> calls = listen();
		// Only tokens expire here; the cookies stay valid.
		StandIn.server().expireTokens();

		// The call that meets the expired token still reports errno 2006; the session token read
		// right after it must equal the one the callback reports.
		assertEquals("2006", new UserGetUserDetail().getUserDetail().errno);
		String token = YunpanSDKConstants.getParameter_Token();
		assertEquals("token " + qid + " " + token, calls.poll(10, TimeUnit.SECONDS));
		// A second call with the renewed token succeeds.
		assertEquals("0", new UserGetUserDetail().getUserDetail().errno);
	}

	@Test
	public void expiredCookieClearsSession() throws Exception {
		String qid = StandIn.signIn();
		BlockingQueue<String> calls = listen();
		StandIn.server().expireTokens();
		// With cookies expired as well, the listener gets onUserCookieInvalid instead of a new
		// token, and the session's QID ends up empty.
		StandIn.server().expireCookies();

		assertEquals("2006", new UserGetUserDetail().getUserDetail().errno);
		assertEquals("cookie " + qid, calls.poll(10, TimeUnit.SECONDS));
		assertEquals("", YunpanSDKConstants.getParameter_QID());
	}

	@Test
	public void userDetailAndAvatar() throws Exception {
		String qid = StandIn.signIn();
		UserGetUserDetail action = new UserGetUserDetail();
		// lager is the enum constant as spelled; it picks the head image type the detail request
		// asks for.
		action.setHeadType(UserGetUserDetail.HeadImageType.lager);
		UserDetail detail = action.getUserDetail();
		assertEquals("0", detail.errno);
		assertEquals(qid, detail.data.qid);
		assertTrue(detail.data.userName.endsWith("@example.com"));
		assertTrue(detail.data.total_size > 0);
		// A new user has used nothing; after Files.putFile writes 1000 bytes, used_size reads
		// 1000.
		assertEquals(0, detail.data.used_size);
		assertTrue(detail.data.image_url.endsWith("&src=" + YunpanSDKConstants.AUTH_NAME));
		Files.putFile(StandIn.server(), qid, "/a.bin", new byte[1000]);
		assertEquals(1000, new UserGetUserDetail().getUserDetail().data.used_size);

		// The avatar URL from the detail is fetched and decoded to a bitmap, which must be 200
		// pixels wide.
		BitmapInfo avatar = new YunpanImageAction().getYunpanImage(detail.data.image_url);
		assertEquals("0", avatar.errno);
		assertEquals(200, avatar.bt.getWidth());
	}

	@Test
	public void taskRewardsOnceAndRaisesLevel() throws Exception {
		StandIn.signIn();
		UserLevelInfo before = new UserGetUserLevel().getUserLevel();
		assertEquals("0", before.errno);

		// Task "7" pays its reward once; a second claim must return an errno other than "0".
		CommonTaskInfo reward = new CommonTask().getCommonTaskData("7");
		assertEquals("0", reward.errno);
		assertTrue(reward.reward_size > 0);
		assertFalse("0".equals(new CommonTask().getCommonTaskData("7").errno));

		UserLevelInfo after = new UserGetUserLevel().getUserLevel();
		// The level's exp grows by exactly reward_exp, for example 10 before plus a reward of 5
		// gives 15.
		assertEquals(before.data.exp + reward.reward_exp, after.data.exp);
	}
}
