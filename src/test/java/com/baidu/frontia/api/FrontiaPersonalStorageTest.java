/*
 * Runs FrontiaPersonalStorage against a temporary folder and records each listener call as a short
 * line in log. Each test then compares the whole log with the expected sequence. Every test starts
 * on empty storage because setUp points the frontia.root property at a fresh folder. The
 * assertions read log right after the calls, so they rely on every listener having run by then, in
 * call order. Listings show directories with a trailing slash and files with their size.
 */
package com.baidu.frontia.api;

import static org.junit.Assert.assertEquals;

import com.baidu.frontia.api.FrontiaPersonalStorageListener.DiffListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.DiffResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileFromToListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileFromToResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileInfoResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileOperationListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileUploadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.ListRecycleListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.QuotaListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.QuotaResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.RestoreRecycleListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.RestoreRecycleListener;
import com.baidu.frontia.module.personalstorage.FrontiaPCSImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrontiaPersonalStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One line per listener call, in the order the calls report.
	 */
	private final List<String> log = new ArrayList<String>();
	private final List<String> fsIds = new ArrayList<String>();
	/**
	 * The cursor from the latest successful diff.
	 */
	private String cursor;
	private FrontiaPersonalStorage pcs;

	private final FileUploadListener uploads = new FileUploadListener() {
		public void onSuccess(String localPath, FileInfoResult result) {
			log.add("uploaded " + result.path + " " + result.size);
		}

		public void onFailure(String localPath, int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final FileListListener lister = new FileListListener() {
		public void onSuccess(List<FileInfoResult> list) {
			log.add("list " + paths(list));
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final FileFromToListener fromTo = new FileFromToListener() {
		public void onSuccess(List<FileFromToResult> list) {
			for (FileFromToResult r : list) {
				log.add("moved " + r.from + " > " + r.to);
			}
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final FileOperationListener ops = new FileOperationListener() {
		public void onSuccess(String path) {
			log.add("deleted " + path);
		}

		public void onFailure(String path, int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final ListRecycleListener bin = new ListRecycleListener() {
		public void onSuccess(List<FileInfoResult> list) {
			for (FileInfoResult r : list) {
				// Collects the fsId of every recycled file across listings, so fsIds.get(0) is the
				// first entry of the first listing.
				fsIds.add(r.fsId);
			}
			log.add("bin " + paths(list));
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final RestoreRecycleListener restorer = new RestoreRecycleListener() {
		public void onSuccess(List<String> pcsPaths) {
			log.add("restored " + pcsPaths);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final QuotaListener quota = new QuotaListener() {
		public void onSuccess(QuotaResult result) {
			log.add("used " + result.used);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final DiffListener differ = new DiffListener() {
		public void onSuccess(DiffResult result) {
			cursor = result.cursor;
			log.add("diff " + paths(result.list) + " gone " + result.deleted);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};

	@Before
	public void setUp() {
		// Points storage at this test's own folder so no files carry over between tests.
		System.setProperty("frontia.root", tmp.getRoot().getPath());
		pcs = FrontiaPersonalStorage.newInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		System.clearProperty("frontia.root");
		// Cleared so the small quota one test sets does not limit the others.
		System.clearProperty("frontia.pcs.quota");
	}

	private static List<String> paths(List<FileInfoResult> list) {
		List<String> l = new ArrayList<String>();
		for (FileInfoResult r : list) {
			// Example: a 5-byte file shows as "/docs/a.txt 5" and a directory as "/docs/".
			l.add(r.path + (r.isDir ? "/" : " " + r.size));
		}
		return l;
	}

	private String local(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void diskUploadListMoveRecycleQuotaDiff() throws Exception {
		// A diff without a cursor on empty storage reports nothing and supplies the starting
		// cursor.
		pcs.diff(differ);
		String start = cursor;
		// "docs/a.txt", given without a leading slash, is logged as /docs/a.txt; "alpha" is 5
		// bytes.
		pcs.uploadFile(local("a.txt", "alpha"), "docs/a.txt", uploads);
		pcs.uploadFile(local("b.txt", "bravo!"), "/b.txt", uploads);
		pcs.move("/b.txt", "/docs/c.txt", fromTo);
		// Sorted by size, descending: c.txt (6 bytes) comes before a.txt (5 bytes).
		pcs.list("/docs", FrontiaPersonalStorage.BY_SIZE, FrontiaPersonalStorage.ORDER_DESC, lister);
		// used is 11, the sum of the 5 and 6 bytes stored.
		pcs.quota(quota);
		pcs.deleteFile("/docs/a.txt", ops);
		// The root then holds only the docs directory, because b.txt was moved into it.
		pcs.list("/", FrontiaPersonalStorage.BY_NAME, FrontiaPersonalStorage.ORDER_ASC, lister);
		pcs.listRecycle(bin);
		pcs.restoreRecycle(fsIds.get(0), restorer);
		pcs.listRecycle(bin);
		// Diffing from the first cursor lists what exists now, with a.txt back from the recycle
		// bin. /b.txt is reported as gone because it was moved.
		pcs.diff(start, differ);

		assertEquals(Arrays.asList("diff [] gone []", "uploaded /docs/a.txt 5",
				"uploaded /b.txt 6", "moved /b.txt > /docs/c.txt",
				"list [/docs/c.txt 6, /docs/a.txt 5]", "used 11", "deleted /docs/a.txt",
				"list [/docs/]", "bin [/docs/a.txt 5]", "restored [/docs/a.txt]", "bin []",
				"diff [/docs/, /docs/a.txt 5, /docs/c.txt 6] gone [/b.txt]"), log);
	}

	@Test
	public void restoreOverATakenPathFailsAndNamesThePath() throws Exception {
		String a = local("a.txt", "alpha");
		pcs.uploadFile(a, "/a.txt", uploads);
		pcs.deleteFile("/a.txt", ops);
		pcs.uploadFile(a, "/a.txt", uploads);
		// Restoring by path fails for both entries: /a.txt because a live file holds that path,
		// and /never.txt because it never existed. The failure lists both paths, and the bin still
		// holds /a.txt afterwards.
		pcs.restoreRecycle(Arrays.asList("/a.txt", "/never.txt"), new RestoreRecycleListListener() {
			public void onSuccess(List<String> pcsPaths) {
				log.add("restored " + pcsPaths);
			}

			public void onFailure(int errCode, String errMsg, List<String> failed) {
				log.add("fail " + errCode + " " + failed);
			}
		});
		// Moving a file to a path beneath itself is rejected as a bad target.
		pcs.move("/a.txt", "/a.txt/inner", fromTo);
		pcs.deleteFile("/never.txt", ops);
		pcs.listRecycle(bin);

		assertEquals(Arrays.asList("uploaded /a.txt 5", "deleted /a.txt", "uploaded /a.txt 5",
				"fail " + FrontiaPCSImpl.ERR_NOT_FOUND + " [/a.txt, /never.txt]",
				"fail " + FrontiaPCSImpl.ERR_BAD_ARGS + " bad target: /a.txt/inner",
				"fail " + FrontiaPCSImpl.ERR_NOT_FOUND + " no such file", "bin [/a.txt 5]"), log);
	}

	@Test
	public void quotaAndCursorAreChecked() throws Exception {
		// With a quota of 8 bytes, a.txt (5) fits, but b.txt would bring the total to 11 and
		// fails. used stays 5, so the failed upload took no space.
		System.setProperty("frontia.pcs.quota", "8");
		pcs.uploadFile(local("a.txt", "alpha"), "/a.txt", uploads);
		pcs.uploadFile(local("b.txt", "bravo!"), "/b.txt", uploads);
		pcs.quota(quota);
		// Neither "99" nor "x" was handed out by a diff, and both are rejected as bad cursors.
		pcs.diff("99", differ);
		pcs.diff("x", differ);

		assertEquals(Arrays.asList("uploaded /a.txt 5",
				"fail " + FrontiaPCSImpl.ERR_QUOTA + " over quota", "used 5",
				"fail " + FrontiaPCSImpl.ERR_BAD_ARGS + " bad cursor: 99",
				"fail " + FrontiaPCSImpl.ERR_BAD_ARGS + " bad cursor: x"), log);
	}
}
