/*
 * Tests the group actions. Groups, memberships and group files are set up directly through the
 * Groups object from StandIn.server().groups(), and each action under test then runs through the
 * SDK as whichever user StandIn.signIn() made current last. Most group actions take the group's
 * gcid, looked up with groups().gcid(gid), along with the gid. list turns a folder listing into
 * full paths and gids turns a user's group list into group ids, and both fail the test unless
 * errno is "0". The download test reuses the Recorder and Stopper listeners of TransferJobsTest.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.yunpan.sdk.android.config.YunpanEnvironment;
import com.qihoo.yunpan.sdk.android.group.task.GroupFileDownloadTask;
import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeByName;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupDumpDirToPan;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupDumpFileToPan;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupFileCreateDir;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupFileMove;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupFileRecycle;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupFileRename;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupGetDataInfo;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupGetFileList;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupGetLatestUpdateFiles;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupGetVideoFileUrl;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoApplyJoin;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoDisbanded;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoGetHotGroupsList;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoGetUserGroupList;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoGetUserMaxGroupCidByQid;
import com.qihoo.yunpan.sdk.android.http.group.action.GroupInfoMemberQuit;
import com.qihoo.yunpan.sdk.android.http.group.model.DumpNodeInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDataInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileInfoList;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupUpdateFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupVideoFileUrlInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.UserGroupListInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Groups;

/** The group jobs against the stand-in server; groups and their files come from its setup calls. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private static Groups groups() throws Exception {
		// Every test works on the groups of the one server from StandIn.server().
		return StandIn.server().groups();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** the names (full paths) listed in a group folder; the listing must succeed */
	private static List<String> list(String gid, String path) throws Exception {
		// The gcid comes from the setup side, so listings do not depend on
		// GroupInfoGetUserMaxGroupCidByQid.
		GroupFileInfoList l = new GroupGetFileList().getGroupFileListInfo(groups().gcid(gid), gid, path);
		assertEquals("0", l.errno);
		List<String> names = new ArrayList<String>();
		for (GroupFileInfo f : l.groupFilelist) {
			names.add(f.name);
		}
		return names;
	}

	private static List<String> gids(UserGroupListInfo info) {
		assertEquals("0", info.errno);
		List<String> gids = new ArrayList<String>();
		for (GroupInfo g : info.grouplist) {
			gids.add(g.gid);
		}
		return gids;
	}

	@Test
	public void userGroupCid() throws Exception {
		String me = StandIn.signIn();
		// The last argument fixes the group's gcid at "12", which the SDK call must then return as
		// the user's gcid.
		groups().createGroup(me, "g", "c1", false, "12");
		assertEquals("12", new GroupInfoGetUserMaxGroupCidByQid().getUserGroupCid().gcid);
	}

	@Test
	public void userGroupList() throws Exception {
		String other = StandIn.signIn();
		String me = StandIn.signIn();
		// me signed in last and is the current user, so only mine may be listed.
		String mine = groups().createGroup(me, "mine", "c1", false);
		String theirs = groups().createGroup(other, "theirs", "c2", false);
		String gcid = new GroupInfoGetUserMaxGroupCidByQid().getUserGroupCid().gcid;
		UserGroupListInfo info = new GroupInfoGetUserGroupList().getUserGroupList(gcid);
		assertEquals(Arrays.asList(mine), gids(info));
		assertEquals("mine", info.grouplist.get(0).name);
		// The list reports user_role 1 for the group's creator.
		assertEquals(1, info.grouplist.get(0).user_role);
		assertFalse(gids(info).contains(theirs));
	}

	@Test
	public void hotGroupsList() throws Exception {
		String me = StandIn.signIn();
		// The fourth argument marks the group hot; the hot list under DEFAULT_GCID must hold hot
		// but not cold.
		String hot = groups().createGroup(me, "hot", "c1", true);
		String cold = groups().createGroup(me, "cold", "c2", false);
		List<String> listed = gids(new GroupInfoGetHotGroupsList().getHotGroupsList(Groups.DEFAULT_GCID));
		assertTrue(listed.contains(hot));
		assertFalse(listed.contains(cold));
	}

	@Test
	public void groupDataInfo() throws Exception {
		String me = StandIn.signIn();
		String gid = groups().createGroup(me, "club", "c1", false);
		groups().announce(gid, "meeting at 5");
		groups().putGroupFile(gid, "/a.txt", bytes("0123456789"));
		GroupDataInfo info = new GroupGetDataInfo().getGroupDataInfo(groups().gcid(gid), gid);
		assertEquals("0", info.errno);
		assertEquals("club", info.data.name);
		assertEquals(1, info.data.user_count);
		assertEquals("meeting at 5", info.data.announcement.get(0).content);
		// used_size counts the group file's 10 bytes.
		assertEquals(10, info.data.fs_attribute.used_size);
	}

	@Test
	public void applyJoinWithRightCodeAndWrongCode() throws Exception {
		String owner = StandIn.signIn();
		String gid = groups().createGroup(owner, "club", "secret", false);
		// A second user, not a member, is now current and applies to join.
		StandIn.signIn();
		// A wrong code is refused with WRONG_CODE; the right code then joins, shown by the group
		// appearing in the user's list.
		assertEquals(Groups.WRONG_CODE, new GroupInfoApplyJoin().applyJoinGroup(gid, "guess").errno);
		assertEquals("0", new GroupInfoApplyJoin().applyJoinGroup(gid, "secret").errno);
		assertTrue(gids(new GroupInfoGetUserGroupList().getUserGroupList(groups().gcid(gid))).contains(gid));
	}

	@Test
	public void fileListAndBaseInfoByCode() throws Exception {
		String owner = StandIn.signIn();
		String gid = groups().createGroup(owner, "club", "secret", false);
		groups().putGroupFile(gid, "/docs/a.txt", bytes("hello"));
		// Only the folder /docs/ shows at the root; the file appears when /docs/ itself is listed.
		assertEquals(Arrays.asList("/docs/"), list(gid, "/"));
		GroupFileInfoList docs = new GroupGetFileList().getGroupFileListInfo(groups().gcid(gid), gid, "/docs/");
		assertEquals("/docs/a.txt", docs.groupFilelist.get(0).name);
		assertEquals(5, docs.groupFilelist.get(0).count_size);

		StandIn.signIn(); // not a member, but knows the code
		GroupGetFileList byCode = new GroupGetFileList();
		// setCode sends the group's code, which lets this non-member list the folder.
		byCode.setCode("secret");
		GroupFileInfoList base = byCode.getGroupFileListInfo(groups().gcid(gid), gid, "/docs/");
		assertEquals("0", base.errno);
		assertEquals("/docs/a.txt", base.groupFilelist.get(0).name);
	}

	@Test
	public void nonMemberCannotList() throws Exception {
		String owner = StandIn.signIn();
		String gid = groups().createGroup(owner, "club", "secret", false);
		StandIn.signIn();
		// Called directly, since list would fail the test on the expected NOT_MEMBER errno.
		GroupFileInfoList l = new GroupGetFileList().getGroupFileListInfo(groups().gcid(gid), gid, "/");
		assertEquals(Groups.NOT_MEMBER, l.errno);
	}

	@Test
	public void createDir() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		// This call makes the folder /photos/, as the root listing then shows.
		assertEquals("0", new GroupFileCreateDir(GeneralInfo.class).getGroupFileListInfo(groups().gcid(gid), gid, "/photos/").errno);
		assertEquals(Arrays.asList("/photos/"), list(gid, "/"));
	}

	@Test
	public void rename() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		groups().putGroupFile(gid, "/a.txt", bytes("x"));
		// The new name is bare, not a path; the file stays in its folder as /b.txt.
		assertEquals("0", new GroupFileRename().doGroupFileRename(groups().gcid(gid), gid, "/a.txt", "b.txt").errno);
		assertEquals(Arrays.asList("/b.txt"), list(gid, "/"));
	}

	@Test
	public void move() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		groups().putGroupFile(gid, "/a.txt", bytes("x"));
		groups().putGroupFile(gid, "/dir/keep.txt", bytes("y"));
		GroupFileMove move = new GroupFileMove();
		move.addSrcMoveFile("/a.txt");
		// The target folder ends with a slash; a.txt joins keep.txt there, and the listing comes
		// back in name order.
		assertEquals("0", move.doGroupFileMove(groups().gcid(gid), gid, "/dir/").errno);
		assertEquals(Arrays.asList("/dir/"), list(gid, "/"));
		assertEquals(Arrays.asList("/dir/a.txt", "/dir/keep.txt"), list(gid, "/dir/"));
	}

	@Test
	public void recycle() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		groups().putGroupFile(gid, "/a.txt", bytes("x"));
		groups().putGroupFile(gid, "/b.txt", bytes("y"));
		GroupFileRecycle recycle = new GroupFileRecycle();
		recycle.addRecycle_list("/a.txt");
		// Recycle works on paths collected on the action first; only /b.txt remains.
		assertEquals("0", recycle.doGroupFileRecycle(groups().gcid(gid), gid).errno);
		assertEquals(Arrays.asList("/b.txt"), list(gid, "/"));
	}

	@Test
	public void latestUpdateFiles() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		groups().putGroupFile(gid, "/a.txt", bytes("x"));
		groups().putGroupFile(gid, "/b.txt", bytes("y"));
		// Renaming a.txt after b.txt was added makes it the latest change, so it is listed first
		// as /c.txt.
		new GroupFileRename().doGroupFileRename(groups().gcid(gid), gid, "/a.txt", "c.txt");
		GroupUpdateFileInfo info = new GroupGetLatestUpdateFiles().getLatestUpdateFiles(groups().gcid(gid), gid);
		assertEquals("0", info.errno);
		assertEquals("/c.txt", info.node_list.get(0).full_path);
		assertEquals("/b.txt", info.node_list.get(1).full_path);
	}

	@Test
	public void videoUrlServesTheVideo() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		byte[] video = new byte[70000];
		// A fixed seed gives the same 70000 bytes on every run.
		new Random(1).nextBytes(video);
		String nid = groups().putGroupFile(gid, "/clip.mp4", video);
		GroupVideoFileUrlInfo info = new GroupGetVideoFileUrl().doGroupFileRename(groups().gcid(gid), gid, nid);
		assertEquals("0", info.errno);
		assertEquals("clip.mp4", info.file_name);
		// The returned URL is fetched with HttpURLConnection outside the SDK and must give back
		// the exact bytes.
		HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			assertArrayEquals(video, in.readAllBytes());
		}
	}

	@Test
	public void downloadGroupFile() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "c", false);
		byte[] content = new byte[1300000]; // three blocks, fetched by three threads
		new Random(2).nextBytes(content);
		groups().putGroupFile(gid, "/big.bin", content);
		// Three rounds, each into a new temp folder, so every run starts without a local file.
		for (int round = 0; round < 3; round++) {
			File local = new File(java.nio.file.Files.createTempDirectory("gdl").toFile(), "big.bin");
			TransferJobsTest.Recorder r = new TransferJobsTest.Recorder();
			GroupFileDownloadTask task = new GroupFileDownloadTask(local.getAbsolutePath(), groups().gcid(gid), gid, "/big.bin", r);
			// Three threads match the three blocks of the file.
			task.setDownloadThreadNum(3);
			task.setCheckData(true);
			task.run(); // blocks until every block is in or the task fails
			TransferStatus end = r.end();
			// A finished download ends with no errno and DOWNLOAD_COMPLETE as the final status.
			assertNull(end.errno);
			assertEquals(TransferStatus.ActionType.DOWNLOAD_COMPLETE, end.actionType);
			assertEquals(0, r.laterEnds());
			// The file on disk must match the uploaded bytes exactly.
			assertArrayEquals(content, java.nio.file.Files.readAllBytes(local.toPath()));
		}
		// a run the app stops as its first block is reported returns
		TransferJobsTest.Stopper r = new TransferJobsTest.Stopper(TransferStatus.ActionType.DOWNLOAD_TRANSFER_DATA);
		File local = new File(java.nio.file.Files.createTempDirectory("gdl").toFile(), "big.bin");
		GroupFileDownloadTask task = new GroupFileDownloadTask(local.getAbsolutePath(), groups().gcid(gid), gid, "/big.bin", r);
		// The stop action refers to task, so it is set after the task exists; it clears the task's
		// run flag when the Stopper sees DOWNLOAD_TRANSFER_DATA.
		r.stop = () -> task.setIsRun(false);
		r.runUntilStopped(task);
	}

	@Test
	public void dumpFileAndDirToOwnDisk() throws Exception {
		String me = StandIn.signIn();
		String gid = groups().createGroup(me, "club", "c", false);
		String fileNid = groups().putGroupFile(gid, "/a.txt", bytes("file"));
		groups().putGroupFile(gid, "/dir/sub/b.txt", bytes("deep"));
		// The folder's nid is found by its full path in the root listing; it stays null if /dir/
		// is not listed.
		String dirNid = null;
		for (GroupFileInfo f : new GroupGetFileList().getGroupFileListInfo(groups().gcid(gid), gid, "/").groupFilelist) {
			if (f.name.equals("/dir/")) {
				dirNid = f.nid;
			}
		}
		// Files are dumped by a list of nids into /saved/ in the current user's own disk; a null
		// error_list means no file failed.
		DumpNodeInfo files = new GroupDumpFileToPan().getDumpNodeInfo(groups().gcid(gid), gid, new ArrayList<String>(Arrays.asList(fileNid)), "/saved/");
		assertEquals("0", files.errno);
		assertNull(files.error_list);
		assertEquals("0", new GroupDumpDirToPan().getDumpDirInfo(groups().gcid(gid), gid, dirNid, "/saved/").errno);
		// Both results are read back from the user's own tree, and the folder arrives with its
		// subtree.
		assertEquals(bytes("file").length, new FileGetNodeByName().getFileNodeByName("/saved/a.txt").data.count_size);
		assertEquals(bytes("deep").length, new FileGetNodeByName().getFileNodeByName("/saved/dir/sub/b.txt").data.count_size);
	}

	@Test
	public void memberQuits() throws Exception {
		String gid = groups().createGroup(StandIn.signIn(), "club", "secret", false);
		StandIn.signIn();
		// The join result is not checked here; the test checks only the quit and that the group
		// leaves the list.
		new GroupInfoApplyJoin().applyJoinGroup(gid, "secret");
		assertEquals("0", new GroupInfoMemberQuit().memberQuitGroup(gid).errno);
		assertFalse(gids(new GroupInfoGetUserGroupList().getUserGroupList(groups().gcid(gid))).contains(gid));
	}

	@Test
	public void ownerDisbandsMemberCannot() throws Exception {
		String owner = StandIn.signIn();
		String gid = groups().createGroup(owner, "club", "secret", false);
		StandIn.signIn();
		new GroupInfoApplyJoin().applyJoinGroup(gid, "secret");
		// The member is still current, so disbanding is refused with NOT_OWNER.
		assertEquals(Groups.NOT_OWNER, new GroupInfoDisbanded(GeneralInfo.class).disbandedGroup(gid).errno);

		// Switching back to the owner, who signed in earlier, lets the same call succeed.
		assertTrue(YunpanEnvironment.Switch_YunpanEnvironment(owner));
		assertEquals("0", new GroupInfoDisbanded(GeneralInfo.class).disbandedGroup(gid).errno);
		// Afterwards the group is gone: asking for its data under DEFAULT_GCID returns NO_GROUP.
		assertEquals(Groups.NO_GROUP, new GroupGetDataInfo().getGroupDataInfo(Groups.DEFAULT_GCID, gid).errno);
	}
}
