/*
 * Checks the SDK jobs that need no server: storing and restoring a signed-in user, the errno
 * reported when a request cannot reach a server, and splitting a file into hashed blocks for an
 * upload request. The user tests go through YunpanEnvironment's setters, then Clear and Switch,
 * and read the results back through YunpanSDKConstants. YunpanSDKConstants keeps the current user
 * in static state that every test in the JVM shares. The upload tests call
 * BuildRequestUploadAction directly and collect each message its callback receives.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.UserGetUserDetail;
import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserInfo;
import com.qihoo.yunpan.sdk.android.model.ErrorContentHash;
import com.qihoo.yunpan.sdk.android.model.IYunpanMessage;
import com.qihoo.yunpan.sdk.android.model.RequestUploadInfo;
import com.qihoo.yunpan.sdk.android.model.YunpanSDKMessage;
import com.qihoo.yunpan.sdk.android.task.BuildRequestUploadAction;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that need no server: the stored user, and hashing a file for upload. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

	@Test
	public void storedUserComesBackBySwitch() {
		// setUserCenterInfo accepts a reply whose errno is "0"; its user.qid, 777, is the qid that
		// Clear returns and Switch takes below.
		UserCenterInfo center = new UserCenterInfo();
		center.errno = "0";
		center.Q = "q-value";
		center.T = "t-value";
		center.user.qid = "777";
		assertTrue(YunpanEnvironment.setUserCenterInfo(center));
		YunpanUserConfig config = new YunpanUserConfig();
		config.errno = "0";
		config.api_url.http = "api.example";
		assertTrue(YunpanEnvironment.setYunpanUserConfig(config));
		UserLoginInfo login = new UserLoginInfo();
		login.errno = "0";
		login.data.token = "token-1";
		assertTrue(YunpanEnvironment.setUserLogin(login));

		// Clear returns the qid of the user it dropped and empties the token, so the values
		// checked after Switch can only come from what was stored for 777.
		assertEquals("777", YunpanEnvironment.Clear_YunpanEnvironment());
		assertEquals("", YunpanSDKConstants.getParameter_Token());

		// Switch brings back all three stored replies: Q and T from the sign-in, the plain-HTTP
		// api address (getConfig_Api(false)) from the config, and the token from the login.
		assertTrue(YunpanEnvironment.Switch_YunpanEnvironment("777"));
		assertEquals("q-value", YunpanSDKConstants.getParameter_Q());
		assertEquals("t-value", YunpanSDKConstants.getParameter_T());
		assertEquals("api.example", YunpanSDKConstants.getConfig_Api(false));
		assertEquals("token-1", YunpanSDKConstants.getParameter_Token());
		// A qid for which nothing was stored gives false.
		assertFalse(YunpanEnvironment.Switch_YunpanEnvironment("12345"));
	}

	@Test
	public void failedReplyIsNotStored() {
		UserCenterInfo center = new UserCenterInfo();
		// A reply with errno 1036 instead of "0" is refused, so nothing is kept for qid 778 and
		// Switch finds nothing.
		center.errno = "1036";
		center.user.qid = "778";
		assertFalse(YunpanEnvironment.setUserCenterInfo(center));
		assertFalse(YunpanEnvironment.Switch_YunpanEnvironment("778"));
	}

	@Test
	public void requestWithoutServerGivesSdkCodes() {
		// Clearing first drops any config an earlier test left behind, so there is no api address
		// and the SDK answers errno 70 without using the network.
		YunpanEnvironment.Clear_YunpanEnvironment();
		// no config: no address, so no request
		assertEquals("70", new UserGetUserDetail().getUserDetail().errno);
		// an address where nothing listens
		YunpanSDKConstants.USER_INFO.config = new YunpanUserConfig();
		// Port 1 on the loopback address: the connection fails, and the SDK reports its own errno
		// 10 rather than an HTTP status.
		YunpanSDKConstants.USER_INFO.config.api_url.http = "127.0.0.1:1";
		assertEquals("10", new UserGetUserDetail().getUserDetail().errno);
		// USER_INFO is static, so the dead address is replaced with a fresh YunpanUserInfo before
		// other tests in the same JVM run.
		YunpanSDKConstants.USER_INFO = new YunpanUserInfo();

		// HTTP statuses map to SDK codes: 502 gives 20 and 404 gives 21, while 302 gives 70, the
		// same code as the request that had no address.
		assertEquals("20", ErrorContentHash.getHttpErrorCode(502));
		assertEquals("21", ErrorContentHash.getHttpErrorCode(404));
		assertEquals("70", ErrorContentHash.getHttpErrorCode(302));
	}

	@Test
	public void fileIsHashedInBlocks() throws Exception {
		// The seed fixes the content on every run; at 524288 bytes per block this is 2 full blocks
		// plus 1200000 - 1048576 = 151424 bytes.
		byte[] data = new byte[1200000];
		new Random(7).nextBytes(data);
		File file = File.createTempFile("upload", ".bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		final List<Integer> progress = new ArrayList<Integer>();
		BuildRequestUploadAction action = new BuildRequestUploadAction();
		action.setMessageCallback(new IYunpanMessage() {
			@Override
			public void onNewMessage(YunpanSDKMessage message) {
				progress.add(((TransferStatus) message.message).progress);
			}
		});
		// The progress list is read right after this returns, so the callback messages have all
		// been delivered by then.
		RequestUploadInfo info = action.buildRequestUpload(file.getAbsolutePath(), null);

		assertEquals(3, info.totalblock);
		long[] sizes = {524288, 524288, 151424};
		StringBuilder hashes = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			BlockInfo block = info.block_info.get(i);
			// bidx is a 1-based string, and boffset is the block's index times 524288.
			assertEquals(String.valueOf(i + 1), block.bidx);
			assertEquals(sizes[i], block.bsize);
			assertEquals(i * 524288L, block.boffset);
			byte[] part = Arrays.copyOfRange(data, (int) block.boffset, (int) (block.boffset + block.bsize));
			assertEquals(SHA1Util.SHA1EncodeHex(part), block.bhash);
			hashes.append(block.bhash);
		}
		// The file hash is not the SHA-1 of the file but of the concatenated hex block hashes: for
		// three blocks, a 120-character string.
		assertEquals(SHA1Util.SHA1EncodeHex(hashes.toString().getBytes()), info.fileHash);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
	}

	@Test
	public void missingFileSends31() {
		final List<String> errors = new ArrayList<String>();
		BuildRequestUploadAction action = new BuildRequestUploadAction();
		action.setMessageCallback(new IYunpanMessage() {
			@Override
			public void onNewMessage(YunpanSDKMessage message) {
				errors.add(((TransferStatus) message.message).errno);
			}
		});
		// A path that does not exist gives exactly one callback message, with errno 31; the
		// returned info may be null or hold no blocks.
		RequestUploadInfo info = action.buildRequestUpload("/no/such/file.bin", null);
		assertEquals(Arrays.asList("31"), errors);
		assertTrue(info == null || info.block_info.isEmpty());
	}
}
