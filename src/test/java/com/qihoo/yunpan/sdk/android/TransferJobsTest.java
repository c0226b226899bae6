package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.yunpan.sdk.android.config.YunpanDataType;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeList;
import com.qihoo.yunpan.sdk.android.http.action.FileGetVideoUrl;
import com.qihoo.yunpan.sdk.android.http.action.GetPreviewUrlByNid;
import com.qihoo.yunpan.sdk.android.http.action.YunpanImageAction;
import com.qihoo.yunpan.sdk.android.http.model.BitmapInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.FileVideoUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.model.DownloadCacheInfo;
import com.qihoo.yunpan.sdk.android.task.DownloadTask;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.task.TransferStatus.ActionType;
import com.qihoo.yunpan.sdk.android.task.UploadTask;
import com.qihoo.yunpan.sdk.android.util.MD5Util;
import com.qihoo.yunpan.sdk.android.util.SerializeUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upload and download tasks, previews and video URLs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/**
	 * 512 KiB, the size the test files are built around; for example, 3 * BLOCK - 1000 bytes is
	 * two full blocks and a 523288-byte third.
	 */
	private static final int BLOCK = 512 * 1024;

	/**
	 * Each test gets a fresh folder for its local files, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** the nid of the node the last upload() ended in */
	private String lastNode;

	/**
	 * Takes what a task sends to its handler on the sending thread: Robolectric's clock stands
	 * still, so the tasks' delayed completion messages would never leave a looper.
	 */
	static class Recorder extends Handler {
		/**
		 * Every status, in the order sent; end() and runUntilStopped consume it, while laterEnds
		 * only reads what is left.
		 */
		final BlockingQueue<TransferStatus> sent = new LinkedBlockingQueue<TransferStatus>();
		/** the error messages (what -1) among them */
		final Set<TransferStatus> errors = ConcurrentHashMap.newKeySet();
		/**
		 * Volatile because it is written on the transfer thread and read on the test thread; it
		 * still tells an error apart after end() has returned.
		 */
		volatile boolean failed = false;

		Recorder() {
			// The main looper only satisfies Handler's constructor; sendMessageAtTime never
			// enqueues, so the looper never runs these messages.
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			TransferStatus s = (TransferStatus) msg.obj;
			// The error is recorded before the status is queued, so isEnd already knows it when
			// the test polls the message.
			if (msg.what == -1) {
				errors.add(s);
				failed = true;
			}
			// seen runs before the add, on the task's thread, so a Stopper has stopped the task
			// before the test can take that message.
			seen(s);
			sent.add(s);
			return true;
		}

		void seen(TransferStatus s) {
		}

		/** the next message that ends the task: an error or a completion */
		TransferStatus end() throws Exception {
			while (true) {
				// Each wait gets its own 60 s, and progress messages in between are dropped, so a
				// long transfer passes as long as messages keep coming.
				TransferStatus s = sent.poll(60, TimeUnit.SECONDS);
				if (s == null) {
					fail("no end message within 60 s");
				}
				if (isEnd(s)) {
					return s;
				}
			}
		}

		boolean isEnd(TransferStatus s) {
			return errors.contains(s) || s.actionType == ActionType.UPLOAD_COMPLETE
					|| s.actionType == ActionType.DOWNLOAD_COMPLETE;
		}

		/** how many more end messages were sent within half a second after end() */
		int laterEnds() throws InterruptedException {
			// Gives a racing worker thread time to send a second completion or error; the
			// multi-threaded test expects 0.
			Thread.sleep(500);
			int n = 0;
			for (TransferStatus s : sent) {
				n += isEnd(s) ? 1 : 0;
			}
			return n;
		}
	}

	/** a Recorder whose app calls stop as the task first reports the action type at */
	static class Stopper extends Recorder {
		private final ActionType at;
		/**
		 * Set after construction, because the lambda needs the task and the task needs this
		 * handler.
		 */
		Runnable stop;

		Stopper(ActionType at) {
			this.at = at;
		}

		@Override
		void seen(TransferStatus s) {
			// Runs for every message of that type, not only the first.
			if (s.actionType == at) {
				stop.run();
			}
		}

		/** runs task on its own thread until it is stopped; fails unless its run() then returns */
		void runUntilStopped(Runnable task) throws Exception {
			Thread run = start(task);
			TransferStatus s;
			// Every message before the first one of type at must not be an end; by the time that
			// one is polled, seen has already called stop.
			do {
				s = sent.poll(60, TimeUnit.SECONDS);
				assertNotNull(s);
				assertFalse(isEnd(s));
			} while (s.actionType != at);
			// Allows run() up to 5 s to return after the stop.
			run.join(5000);
			assertFalse("the stopped run returns", run.isAlive());
		}
	}

	private static Thread start(Runnable task) {
		Thread t = new Thread(task, "transfer");
		// A daemon thread, so a task that hangs cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return t;
	}

	private File local(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		java.nio.file.Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] random(int size, long seed) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		return data;
	}

	/** uploads data through an UploadTask; the task after its end message, which must be completion */
	private UploadTask upload(byte[] data, String remote) throws Exception {
		// nanoTime keeps local names apart when a test uploads several times; the remote's last
		// segment is appended, for example up<nanos>big.bin for /docs/big.bin.
		File f = local("up" + System.nanoTime() + remote.substring(remote.lastIndexOf('/') + 1), data);
		Recorder r = new Recorder();
		UploadTask task = new UploadTask(f.getAbsolutePath(), remote, r);
		start(task);
		TransferStatus end = r.end();
		assertFalse("errno " + end.errno, r.failed);
		assertEquals(ActionType.UPLOAD_COMPLETE, end.actionType);
		assertEquals(100, end.progress);
		// The node name is the full remote path, not only its last segment.
		assertEquals(remote, end.fileNode.name);
		assertEquals(data.length, end.fileNode.count_size);
		// Kept for tests that need the new node's nid, such as the preview test.
		lastNode = end.fileNode.nid;
		return task;
	}

	/** downloads remote through a DownloadTask that checks each block's SHA-1; the bytes */
	private byte[] download(String remote) throws Exception {
		File f = new File(tmp.getRoot(), "down" + System.nanoTime());
		Recorder r = new Recorder();
		DownloadTask task = new DownloadTask(f.getAbsolutePath(), remote, r);
		task.setCheckData(true);
		start(task);
		TransferStatus end = r.end();
		assertFalse("errno " + end.errno, r.failed);
		assertEquals(ActionType.DOWNLOAD_COMPLETE, end.actionType);
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	@Test
	public void uploadOfSeveralBlocksEndsInTheNewNode() throws Exception {
		StandIn.signIn();
		// 3 * 524288 - 1000 = 1571864 bytes gives three blocks in the request; found is 0 because
		// the server holds none of this content yet.
		byte[] data = random(3 * BLOCK - 1000, 1);
		UploadTask task = upload(data, "/docs/big.bin");
		assertEquals(3, task.requestInfo.data.block_info.size());
		assertEquals(0, task.getAddr.data.found);
		assertNotNull(task.commitInfo);
		FileNodeList list = new FileGetNodeList().getNodeList("/docs/");
		// The account is fresh, so the uploaded file is the node listed first.
		assertEquals("/docs/big.bin", list.data.node_list.get(0).name);
		assertEquals(data.length, list.data.node_list.get(0).count_size);
	}

	@Test
	public void severalThreadsMoveEachFileOnce() throws Exception {
		StandIn.signIn();
		for (int round = 0; round < 5; round++) {
			// Each round changes both size and seed, for example 8 * 524288 - 1000 + 2 = 4193306
			// bytes in round 2, so no round repeats content sent earlier.
			byte[] data = random(8 * BLOCK - 1000 + round, 10 + round);
			String remote = "/threads/file" + round + ".bin";
			Recorder up = new Recorder();
			UploadTask upload = new UploadTask(local("threads" + round, data).getAbsolutePath(), remote, up);
			upload.setUploadThreadNum(4);
			start(upload);
			TransferStatus end = up.end();
			assertEquals("errno " + end.errno, ActionType.UPLOAD_COMPLETE, end.actionType);
			// Exactly one end message per task: no other worker thread may report completion or an
			// error after the first end.
			assertEquals(0, up.laterEnds());

			File f = new File(tmp.getRoot(), "back" + round);
			Recorder down = new Recorder();
			DownloadTask download = new DownloadTask(f.getAbsolutePath(), remote, down);
			download.setDownloadThreadNum(4);
			download.setCheckData(true);
			start(download);
			end = down.end();
			assertEquals("errno " + end.errno, ActionType.DOWNLOAD_COMPLETE, end.actionType);
			assertEquals(0, down.laterEnds());
			assertArrayEquals(data, java.nio.file.Files.readAllBytes(f.toPath()));
		}
	}

	@Test
	public void conflictCheckKeepsTheTakenFile() throws Exception {
		StandIn.signIn();
		byte[] old = random(1000, 7);
		upload(old, "/taken.bin");
		Recorder r = new Recorder();
		UploadTask task = new UploadTask(local("new.bin", random(2000, 8)).getAbsolutePath(), "/taken.bin", r);
		// With the conflict check on, an existing remote name makes the task fail instead of
		// replacing the file.
		task.setCheckConflict(true);
		start(task);
		assertEquals("3102", r.end().errno); // the stand-in's name-taken errno
		assertTrue(r.failed);
		// The download shows that the first upload's bytes are still there.
		assertArrayEquals(old, download("/taken.bin"));
	}

	@Test
	public void emptyFileFinishesAtGetAddr() throws Exception {
		StandIn.signIn();
		UploadTask task = upload(new byte[0], "/empty.txt");
		// A zero-byte file completes without the request-upload step, so requestInfo stays null.
		assertNull(task.requestInfo);
		assertEquals(0, download("/empty.txt").length);
	}

	@Test
	public void knownContentIsNotSentAgain() throws Exception {
		StandIn.signIn();
		byte[] data = random(2 * BLOCK + 5, 2);
		upload(data, "/a/one.bin");

		UploadTask same = upload(data, "/b/two.bin");
		// The same bytes under another path: getAddr reports found 1, no block is requested, and
		// the file is added from what the server already holds.
		assertEquals(1, same.getAddr.data.found);
		assertNull(same.requestInfo);
		assertNotNull(same.addfile.data.file);

		// the first two blocks are held already; only the new tail travels
		byte[] longer = Arrays.copyOf(data, 3 * BLOCK);
		// longer keeps data's first 2 * 524288 bytes and fills the whole third block with new
		// random bytes, which also overwrites data's 5 trailing bytes and the zeros Arrays.copyOf
		// padded with.
		System.arraycopy(random(BLOCK, 3), 0, longer, 2 * BLOCK, BLOCK);
		UploadTask part = upload(longer, "/c/three.bin");
		java.util.List<UploadBlock> blocks = part.requestInfo.data.block_info;
		// found per block is 1, 1, 0, so only the third block has to travel.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(blocks.get(0).found, blocks.get(1).found, blocks.get(2).found));
		assertArrayEquals(longer, download("/c/three.bin"));
	}

	@Test
	public void missingLocalFileEndsInError() throws Exception {
		StandIn.signIn();
		Recorder r = new Recorder();
		start(new UploadTask(new File(tmp.getRoot(), "absent.bin").getAbsolutePath(), "/x/absent.bin", r));
		// The same errno 31 that buildRequestUpload sends for a missing file.
		assertEquals("31", r.end().errno);
		assertTrue(r.failed);
	}

	@Test
	public void downloadGivesTheUploadedBytes() throws Exception {
		StandIn.signIn();
		byte[] data = random(2 * BLOCK + 77, 4);
		upload(data, "/d/file.bin");
		assertArrayEquals(data, download("/d/file.bin"));
	}

	@Test
	public void unknownRemotePathEndsInError() throws Exception {
		StandIn.signIn();
		Recorder r = new Recorder();
		start(new DownloadTask(new File(tmp.getRoot(), "none").getAbsolutePath(), "/no/such.bin", r));
		// A remote path that does not exist ends in errno 4005.
		assertEquals("4005", r.end().errno);
		assertTrue(r.failed);
	}

	@Test
	public void stoppedDownloadResumesFromItsCacheFile() throws Exception {
		StandIn.signIn();
		byte[] data = random(4 * BLOCK - 1000, 5);
		upload(data, "/r/resume.bin");
		File f = new File(tmp.getRoot(), "resume.bin");
		String remote = "/r/resume.bin";

		// the first run is stopped by the app as its first block is reported
		Stopper r1 = new Stopper(ActionType.DOWNLOAD_TRANSFER_DATA);
		DownloadTask first = new DownloadTask(f.getAbsolutePath(), remote, r1);
		// setIsRun(false) is called from seen, on the task's own thread, as the first transferred
		// data is reported.
		r1.stop = () -> first.setIsRun(false);
		r1.runUntilStopped(first);

		// The task keeps its state in the app files dir, in a file named by the MD5 of the local
		// path followed by the remote path, plus .bin; the test rebuilds that name to read it.
		File cache = new File(YunpanSDKConstants.getAppFilesDirPath() + MD5Util.getMD5code(f.getAbsolutePath() + remote) + ".bin");
		DownloadCacheInfo cached = (DownloadCacheInfo) SerializeUtil.FileToObject(cache.getAbsolutePath());
		// The stopped run has already saved the block list, three entries for this file, which the
		// second run resumes from.
		assertEquals(3, cached.downloadMetaInfo.data.block_info.size());
		// a second name for the partial file: a run that made the file anew would leave it behind
		File link = new File(tmp.getRoot(), "resume.link");
		java.nio.file.Files.createLink(link.toPath(), f.toPath());

		Recorder r2 = new Recorder();
		DownloadTask second = new DownloadTask(f.getAbsolutePath(), remote, r2);
		second.setCheckData(true);
		start(second);
		assertEquals(ActionType.DOWNLOAD_COMPLETE, r2.end().actionType);
		assertFalse(r2.failed);
		assertArrayEquals(data, java.nio.file.Files.readAllBytes(f.toPath()));
		assertArrayEquals(data, java.nio.file.Files.readAllBytes(link.toPath()));
		// the task deletes its cache file just after it sends the completion
		for (int i = 0; i < 50 && cache.exists(); i++) {
			// Polls up to 50 times 100 ms, 5 s in all, because the deletion can come after the
			// test has already seen the completion.
			Thread.sleep(100);
		}
		assertFalse(cache.exists());
	}

	@Test
	public void stoppedUploadReturns() throws Exception {
		StandIn.signIn();
		// 4 * 524288 bytes is four full blocks, so blocks remain to send after the first one is
		// reported.
		File f = local("stop.bin", random(4 * BLOCK, 6));
		Stopper r = new Stopper(ActionType.UPLOAD_TRANSFER_DATA);
		UploadTask task = new UploadTask(f.getAbsolutePath(), "/stop.bin", r);
		r.stop = () -> task.setIsRun(false);
		r.runUntilStopped(task);
	}

	@Test
	public void previewAndThumbOfAnImageAreBitmaps() throws Exception {
		String qid = StandIn.signIn();
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 4, 0xff0000);
		File png = tmp.newFile("pic.png");
		ImageIO.write(image, "png", png);
		upload(java.nio.file.Files.readAllBytes(png.toPath()), "/pics/pic.png");
		// upload() took this nid from the completion message.
		String nid = lastNode;

		// X640_960 asks for a 640 x 960 box; fitting 800 x 600 into it uses min(640/800, 960/600)
		// = 0.8, which gives 640 x 480.
		PreviewUrlInfo urls = new GetPreviewUrlByNid().getPreviewUrl(new ArrayList<String>(Arrays.asList(nid)),
				YunpanDataType.PreviewType.X640_960);
		assertEquals("0", urls.errno);
		BitmapInfo preview = new YunpanImageAction().getYunpanImage(urls.urls.get(nid));
		assertEquals("0", preview.errno);
		assertNotNull(preview.bt);
		assertTrue(preview.preview);
		// scaled to fit the asked box, 640 x 960
		assertEquals(Arrays.asList(640, 480), Arrays.asList(preview.bt.getWidth(), preview.bt.getHeight()));

		FileGetNodeList list = new FileGetNodeList();
		// The listing then carries a thumb URL per node; fitting 800 x 600 into 205 x 205 uses
		// 205/800 = 0.25625, which gives 205 x 153.75, expected as 154.
		list.setThumb(true);
		// get(0) is the image, the only node uploaded under /pics/.
		String thumbUrl = list.getNodeList("/pics/").data.node_list.get(0).thumb;
		BitmapInfo thumb = new YunpanImageAction().getYunpanImage(thumbUrl);
		assertEquals("0", thumb.errno);
		// scaled to fit the list's 205 x 205
		assertEquals(Arrays.asList(205, 154), Arrays.asList(thumb.bt.getWidth(), thumb.bt.getHeight()));
	}

	@Test
	public void videoUrlServesTheFile() throws Exception {
		StandIn.signIn();
		// One full block plus 3 bytes, so the served file crosses a block boundary.
		byte[] video = random(BLOCK + 3, 6);
		upload(video, "/v/clip.mp4");
		FileVideoUrlInfo info = new FileGetVideoUrl().getFileVideoUrl("/v/clip.mp4");
		assertEquals("0", info.errno);
		// The URL is fetched directly, without the SDK, and must serve exactly the uploaded bytes.
		HttpURLConnection c = (HttpURLConnection) new URL(info.url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertArrayEquals(video, in.readAllBytes());
		}
	}
}
