/*
 * Tests the file-tree and share-link actions. Each test signs in a new user with StandIn.signIn()
 * and builds its own tree, mostly with put, which writes bytes straight into the user's tree
 * through Files.putFile, and with mkdir, which goes through FileCreateDir. Results are read back
 * through the SDK: list returns a listing that must succeed, names reduces it to full paths, and
 * node and exists look a path up with FileGetNodeByName. Folder paths end with a slash and
 * listings give full paths, not bare names. Share tests start from share() and usually sign in a
 * second user to read or save the link.
 */
package com.qihoo.yunpan.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.yunpan.sdk.android.http.action.FileCopy;
import com.qihoo.yunpan.sdk.android.http.action.FileCreateDir;
import com.qihoo.yunpan.sdk.android.http.action.FileDelete;
import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeByName;
import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeList;
import com.qihoo.yunpan.sdk.android.http.action.FileMove;
import com.qihoo.yunpan.sdk.android.http.action.FileRename;
import com.qihoo.yunpan.sdk.android.http.action.LinkCancelFile;
import com.qihoo.yunpan.sdk.android.http.action.LinkCreateFile;
import com.qihoo.yunpan.sdk.android.http.action.LinkGetShareNodeList;
import com.qihoo.yunpan.sdk.android.http.action.LinkShareDumpFile;
import com.qihoo.yunpan.sdk.android.http.action.ShareInfoByShorturl;
import com.qihoo.yunpan.sdk.android.http.model.FileCreateDirInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.model.LinkShareInfo;
import com.qihoo.yunpan.sdk.android.http.model.ShareNode;
import com.qihoo.yunpan.sdk.android.http.model.ShareNodeInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.http.model.YunFileNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Files;

/** Folder and share-link jobs against the stand-in server, each on a tree made for it. */
@RunWith(RobolectricTestRunner.class)
public class FileLinkJobsTest {

	/** the stand-in's errnos for a missing path, a taken name and an unknown short URL */
	private static final String NOT_FOUND = "3101";
	private static final String NAME_TAKEN = "3102";
	private static final String SHARE_NOT_FOUND = "3201";

	/**
	 * Fails the test unless the folder is made, since callers rely on it for setup.
	 */
	private static void mkdir(String path) {
		assertEquals("0", new FileCreateDir().doFileCreateDir(path).errno);
	}

	/** a file straight into the user's tree, as an upload would leave it */
	private static void put(String qid, String path, String content) throws Exception {
		// The content is stored as UTF-8, so a node's count_size is the string's byte length, for
		// example 5 for "hello".
		Files.putFile(StandIn.server(), qid, path, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The action is passed in so the caller can set order, paging or flags on it first.
	 */
	private static FileNodeList list(String path, FileGetNodeList action) {
		FileNodeList list = action.getNodeList(path);
		assertEquals("0", list.errno);
		return list;
	}

	private static List<String> names(FileNodeList list) {
		List<String> names = new ArrayList<String>();
		for (YunFile f : list.data.node_list) {
			names.add(f.name);
		}
		return names;
	}

	private static YunFileNode node(String path) {
		return new FileGetNodeByName().getFileNodeByName(path);
	}

	private static boolean exists(String path) {
		// Any errno other than "0" counts as absent, not only NOT_FOUND.
		return "0".equals(node(path).errno);
	}

	@Test
	public void listSortedPagedAndRootWithoutSysLib() throws Exception {
		String qid = StandIn.signIn();
		// Sizes are 1, 20 and 5 bytes, written out of name order so the default order has to come
		// from sorting.
		put(qid, "/l/b.txt", "1");
		put(qid, "/l/c.txt", "twenty bytes of text");
		put(qid, "/l/a.txt", "fives");
		mkdir("/l/d/");

		// The default listing is by name, ascending.
		assertEquals(Arrays.asList("/l/a.txt", "/l/b.txt", "/l/c.txt", "/l/d/"), names(list("/l/", new FileGetNodeList())));
		FileGetNodeList bySize = new FileGetNodeList();
		bySize.setOrderParam(FileGetNodeList.OrderType.fsize);
		// By size the folder comes first, then b (1 byte), a (5) and c (20).
		assertEquals(Arrays.asList("/l/d/", "/l/b.txt", "/l/a.txt", "/l/c.txt"), names(list("/l/", bySize)));
		FileGetNodeList page = new FileGetNodeList();
		// Descending by name gives d, c, b, a; start 1 skips d and count 2 keeps c and b.
		page.setIsdesc(true);
		page.setStart(1);
		page.setCount(2);
		assertEquals(Arrays.asList("/l/c.txt", "/l/b.txt"), names(list("/l/", page)));

		// the server keeps its system folder at the root, and the SDK leaves it out
		assertEquals(Arrays.asList("/l/"), names(list("/", new FileGetNodeList())));
		// The system folder still exists and can be found by name, though the root listing leaves
		// it out.
		assertEquals("0", node("/.360SysLib/").errno);
	}

	@Test
	public void listByMtime() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/t/z.txt", "older");
		// Over a second apart, so the two modification times differ even if they are kept in whole
		// seconds.
		Thread.sleep(1100);
		put(qid, "/t/a.txt", "newer");
		FileGetNodeList byTime = new FileGetNodeList();
		byTime.setOrderParam(FileGetNodeList.OrderType.mtime);
		// Ascending mtime puts the older z.txt before a.txt, against name order, so the sort
		// really follows time.
		assertEquals(Arrays.asList("/t/z.txt", "/t/a.txt"), names(list("/t/", byTime)));
		byTime.setIsdesc(true);
		assertEquals(Arrays.asList("/t/a.txt", "/t/z.txt"), names(list("/t/", byTime)));
	}

	@Test
	public void listWithThumbsAndUpdateKey() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/p/x.jpg", "not really a jpeg");
		put(qid, "/p/y.txt", "text");
		FileGetNodeList withThumbs = new FileGetNodeList();
		withThumbs.setThumb(true);
		List<YunFile> files = list("/p/", withThumbs).data.node_list;
		// Only the jpg gets a thumb URL, built from the server address, the qid, the file's nid
		// and size 205_205; the txt's thumb is null.
		assertEquals("http://" + StandIn.server().address() + "/thumb/" + qid + "/" + files.get(0).nid + "?size=205_205", files.get(0).thumb);
		assertNull(files.get(1).thumb);

		FileGetNodeList mobile = new FileGetNodeList();
		// Setting an update key, here empty, makes the listing carry an update_key.
		mobile.setCheckUpdateKey("");
		String key = list("/p/", mobile).data.update_key;
		assertNotNull(key);
		// The key is the same for an unchanged folder, and adding a file must change it.
		assertEquals(key, list("/p/", mobile).data.update_key);
		put(qid, "/p/z.txt", "more");
		assertNotEquals(key, list("/p/", mobile).data.update_key);
	}

	@Test
	public void nodeByNameAndUnknownPath() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/n/doc.txt", "hello");
		YunFileNode found = node("/n/doc.txt");
		assertEquals("0", found.errno);
		assertEquals("/n/doc.txt", found.data.name);
		// Type 0 is a file; createDirWithParents shows a folder has type 1.
		assertEquals(0, found.data.type);
		assertEquals(5, found.data.count_size);
		assertEquals(qid, found.data.qid);
		// A node's pid is the nid of its parent folder.
		assertEquals(node("/n/").data.nid, found.data.pid);

		assertEquals(NOT_FOUND, node("/n/missing.txt").errno);
	}

	@Test
	public void createDirWithParents() throws Exception {
		StandIn.signIn();
		// Neither /a/ nor /a/b/ exists yet; the call makes the missing parents and returns the
		// name with a trailing slash.
		FileCreateDirInfo made = new FileCreateDir().doFileCreateDir("/a/b/c");
		assertEquals("0", made.errno);
		assertEquals("/a/b/c/", made.data.name);
		assertEquals(1, made.data.type);
		assertEquals(1, node("/a/b/").data.type);
		// Making the same folder again fails with NAME_TAKEN.
		assertEquals(NAME_TAKEN, new FileCreateDir().doFileCreateDir("/a/b/c/").errno);
	}

	@Test
	public void renameFileAndFolder() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/r/f.txt", "file");
		put(qid, "/r/sub/in.txt", "inside");
		assertEquals("0", new FileRename().doFileRename("/r/f.txt", "/r/g.txt").errno);
		// A renamed folder keeps its content, as the check on /r/new/in.txt shows.
		assertEquals("0", new FileRename().doFileRename("/r/sub/", "/r/new/").errno);
		assertEquals(Arrays.asList("/r/g.txt", "/r/new/"), names(list("/r/", new FileGetNodeList())));
		assertEquals("inside".length(), node("/r/new/in.txt").data.count_size);
		// The old name is gone after the rename, so renaming it again reports NOT_FOUND.
		assertEquals(NOT_FOUND, new FileRename().doFileRename("/r/f.txt", "/r/h.txt").errno);
	}

	@Test
	public void moveSeveral() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/m/a.txt", "a");
		put(qid, "/m/d/x.txt", "x");
		mkdir("/to/");
		FileMove move = new FileMove();
		// Sources collect on the one FileMove and are moved in a single request.
		move.addSrcMoveFile("/m/a.txt");
		move.addSrcMoveFile("/m/d/");
		assertEquals("0", move.doFileMove("/to/").errno);
		assertTrue(exists("/to/a.txt"));
		assertTrue(exists("/to/d/x.txt"));
		// Nothing remains in /m/, and the folder itself still exists because listing it succeeds.
		assertTrue(list("/m/", new FileGetNodeList()).data.node_list.isEmpty());
	}

	@Test
	public void copyFile() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/c/a.txt", "copy me");
		mkdir("/c/z/");
		// Copy takes a full target path, so the copy can get a new name in the same call.
		FileInfo copy = new FileCopy().doFileCopy("/c/a.txt", "/c/z/b.txt");
		assertEquals("0", copy.errno);
		assertEquals("/c/z/b.txt", copy.data.name);
		YunFile source = node("/c/a.txt").data;
		assertEquals(source.file_hash, copy.data.file_hash);
		// Same content hash but its own nid, so the copy is a new node.
		assertNotEquals(source.nid, copy.data.nid);
	}

	@Test
	public void deleteSeveral() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/del/a.txt", "a");
		put(qid, "/del/d/x.txt", "x");
		put(qid, "/del/keep.txt", "k");
		FileDelete delete = new FileDelete();
		delete.addDel_list("/del/a.txt");
		delete.addDel_list("/del/d/");
		assertEquals("0", delete.doFileDelete().errno);
		assertEquals(Arrays.asList("/del/keep.txt"), names(list("/del/", new FileGetNodeList())));
		// Deleting a folder removes what is inside it too.
		assertFalse(exists("/del/d/x.txt"));

		FileDelete again = new FileDelete();
		again.addDel_list("/del/a.txt");
		// A path that was already deleted reports NOT_FOUND.
		assertEquals(NOT_FOUND, again.doFileDelete().errno);
	}

	/** a share of a folder and a file, made by a fresh user; that user's qid is data.qid */
	private static LinkCreateFileData share() throws Exception {
		String qid = StandIn.signIn();
		put(qid, "/s/photos/one.jpg", "one");
		put(qid, "/s/photos/deep/two.jpg", "two");
		put(qid, "/s/notes.txt", "notes");
		// One link covers both paths; node_count also counts what lies under them: photos/,
		// one.jpg, deep/, two.jpg and notes.txt make 5.
		LinkCreateFileData link = new LinkCreateFile().getFileLink(Arrays.asList("/s/photos/", "/s/notes.txt"));
		assertEquals("0", link.errno);
		return link;
	}

	@Test
	public void createLinkAndReadItAsAnotherUser() throws Exception {
		LinkCreateFileData link = share();
		assertFalse(link.data.shorturl.equals(""));
		assertEquals(5, link.data.node_count);

		// Another user signs in, so the short URL is resolved by someone other than the owner.
		StandIn.signIn();
		LinkShareInfo info = new ShareInfoByShorturl().getLinkShareInfoByShorturl(link.data.shorturl);
		assertEquals("0", info.errno);
		assertEquals(link.data.sid, info.shareInfo.sid);
		assertEquals(link.data.qid, info.shareInfo.qid);
		assertEquals(link.data.first_nid, info.shareInfo.first_nid);
	}

	@Test
	public void shareNodeList() throws Exception {
		LinkCreateFileData link = share();
		StandIn.signIn();
		ShareNodeInfo nodes = new LinkGetShareNodeList().getShareNodeInfo(link.data.sid);
		assertEquals("0", nodes.errno);
		// The share list shows only the two shared roots, named relative to their parent, with
		// type as a string where "1" is a folder.
		assertEquals(2, nodes.nodelist.size());
		assertEquals("photos/", nodes.nodelist.get(0).name);
		assertEquals("1", nodes.nodelist.get(0).type);
		assertEquals("notes.txt", nodes.nodelist.get(1).name);
		assertEquals(5, nodes.nodelist.get(1).count_size);
	}

	@Test
	public void dumpFilesAndDirIntoAnotherUsersTree() throws Exception {
		LinkCreateFileData link = share();
		StandIn.signIn();
		List<ShareNode> nodes = new LinkGetShareNodeList().getShareNodeInfo(link.data.sid).nodelist;

		// nodes.get(1) is notes.txt and nodes.get(0) is photos/, the order shareNodeList asserts.
		ArrayList<String> files = new ArrayList<String>(Arrays.asList(nodes.get(1).nid));
		// dumpFiles takes a list of file nids and a target folder, here without a trailing slash;
		// dumpDir takes one folder nid.
		assertEquals("0", new LinkShareDumpFile().dumpFiles(files, link.data.shorturl, "/saved/files").errno);
		assertEquals("0", new LinkShareDumpFile().dumpDir(nodes.get(0).nid, link.data.shorturl, "/saved/dirs/").errno);

		assertEquals(5, node("/saved/files/notes.txt").data.count_size);
		// The dumped folder keeps its whole subtree, deep/ included.
		assertTrue(exists("/saved/dirs/photos/one.jpg"));
		assertTrue(exists("/saved/dirs/photos/deep/two.jpg"));
		// The saved copy belongs to the second user, not to the link's owner.
		assertFalse(link.data.qid.equals(node("/saved/dirs/photos/").data.qid));
	}

	@Test
	public void cancelledLinkNoLongerResolves() throws Exception {
		LinkCreateFileData link = share();
		// The owner cancels, still signed in after share().
		assertEquals("0", new LinkCancelFile().cancelFileLink(link.data.shorturl).errno);
		assertEquals(SHARE_NOT_FOUND, new ShareInfoByShorturl().getLinkShareInfoByShorturl(link.data.shorturl).errno);
		// A second cancel also reports SHARE_NOT_FOUND, since the link no longer exists.
		assertEquals(SHARE_NOT_FOUND, new LinkCancelFile().cancelFileLink(link.data.shorturl).errno);
	}
}
