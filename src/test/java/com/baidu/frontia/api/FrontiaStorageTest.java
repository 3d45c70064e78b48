/*
 * Runs FrontiaStorage's file and data operations against a store rooted in a temporary folder,
 * which setUp selects through the frontia.root system property. Each listener adds one line per
 * callback to the shared log, so every test checks the whole sequence of successes and failures in
 * call order. The expected lists interleave the results of calls made one after another, so each
 * callback has to run before the next storage call begins. Argument errors go to onFailure with
 * code -1 and "bad args." rather than being thrown.
 */
package com.baidu.frontia.api;

import static org.junit.Assert.assertEquals;

import com.baidu.frontia.FrontiaACL;
import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaFile;
import com.baidu.frontia.FrontiaQuery;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataOperationListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileOperationListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileProgressListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileTransferListener;
import com.baidu.frontia.module.storage.bcs.FrontiaBCSImpl;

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
public class FrontiaStorageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by every listener. The order of its entries is what each test asserts.
	 */
	private final List<String> log = new ArrayList<String>();
	private FrontiaStorage storage;

	private final FileTransferListener transfers = new FileTransferListener() {
		public void onSuccess(String source, String target) {
			log.add("ok " + source + " > " + target);
		}

		public void onFailure(String source, int errCode, String errMsg) {
			log.add("fail " + source + " " + errCode + " " + errMsg);
		}
	};
	private final FileOperationListener ops = new FileOperationListener() {
		public void onSuccess(String source) {
			log.add("deleted " + source);
		}

		public void onFailure(String source, int errCode, String errMsg) {
			log.add("fail " + source + " " + errCode + " " + errMsg);
		}
	};
	private final FileListListener lister = new FileListListener() {
		public void onSuccess(List<FrontiaFile> files) {
			List<String> l = new ArrayList<String>();
			for (FrontiaFile f : files) {
				// Each file becomes "remotePath size", with " acl" added only when the file
				// carries an ACL; for example "/docs/a.txt 5 acl".
				l.add(f.getRemotePath() + " " + f.getSize() + (f.getACL() != null ? " acl" : ""));
			}
			log.add("list " + l);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final DataInsertListener inserts = new DataInsertListener() {
		public void onSuccess() {
			log.add("inserted");
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final DataInfoListener finder = new DataInfoListener() {
		public void onSuccess(List<FrontiaData> data) {
			List<String> l = new ArrayList<String>();
			for (FrontiaData d : data) {
				// Each record becomes "name:age", with "+r" added only when it has an ACL that is
				// publicly readable; for example "ann:30+r".
				l.add(d.get("name") + ":" + d.get("age") + (d.getACL() != null && d.getACL().isPublicReadable() ? "+r" : ""));
			}
			log.add("found " + l);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};
	private final DataOperationListener counts = new DataOperationListener() {
		public void onSuccess(long count) {
			log.add("count " + count);
		}

		public void onFailure(int errCode, String errMsg) {
			log.add("fail " + errCode + " " + errMsg);
		}
	};

	@Before
	public void setUp() {
		// This is set before newInstance and init so the storage is created under the temporary
		// root. tearDown clears it so later tests do not inherit it.
		System.setProperty("frontia.root", tmp.getRoot().getPath());
		storage = FrontiaStorage.newInstance(RuntimeEnvironment.getApplication());
		storage.init("key");
	}

	@After
	public void tearDown() {
		System.clearProperty("frontia.root");
	}

	private FrontiaFile file(String nativePath, String remotePath) {
		FrontiaFile f = new FrontiaFile();
		f.setNativePath(nativePath);
		f.setRemotePath(remotePath);
		return f;
	}

	/**
	 * The file's byte count becomes the size the listing reports: "alpha" is 5 bytes and "bravo!"
	 * is 6.
	 */
	private String local(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private FrontiaData person(String name, int age) {
		FrontiaData d = new FrontiaData();
		d.put("name", name);
		d.put("age", age);
		return d;
	}

	@Test
	public void filesUploadListDownloadDelete() throws Exception {
		String a = local("a.txt", "alpha");
		String b = local("b.txt", "bravo!");
		FrontiaFile withAcl = file(a, "/docs/a.txt");
		withAcl.setACL(new FrontiaACL());
		// No progress listener is passed here, so only the transfer listener hears the result.
		storage.uploadFile(withAcl, null, transfers);
		storage.uploadFile(file(b, "/b.txt"), null, transfers);
		// The expected listing is ordered by remote path, so "/b.txt" comes before "/docs/a.txt".
		storage.listFiles(lister);
		// The back folder does not exist yet. The final assertion reads this file to confirm that
		// the download wrote the uploaded bytes.
		String back = new File(tmp.getRoot(), "back/b.txt").getPath();
		storage.downloadFile(file(back, "/b.txt"), null, transfers);
		// Deleting needs only the remote path, so the native path is null.
		storage.deleteFile(file(null, "/docs/a.txt"), ops);
		storage.listFiles(lister);
		// A null file gets a failure whose source is null, rather than an exception.
		storage.uploadFile(null, null, transfers);

		assertEquals(Arrays.asList("ok " + a + " > /docs/a.txt", "ok " + b + " > /b.txt",
				"list [/b.txt 6, /docs/a.txt 5 acl]", "ok /b.txt > " + back, "deleted /docs/a.txt",
				"list [/b.txt 6]", "fail null -1 bad args."), log);
		assertEquals("bravo!", new String(Files.readAllBytes(new File(back).toPath()), "UTF-8"));
	}

	@Test
	public void dataInsertFindUpdateDelete() {
		FrontiaData ann = person("ann", 30);
		FrontiaACL readable = new FrontiaACL();
		readable.setPublicReadable(true);
		ann.setACL(readable);
		storage.insertData(ann, inserts);
		storage.insertData(person("bob", 20), inserts);
		// Only ann, aged 30, passes age > 25, so this find reports a single record.
		storage.findData(new FrontiaQuery().greaterThan("age", 25), finder);
		FrontiaData older = new FrontiaData();
		older.put("age", 21);
		// Only the age field is given, and only records matching name "bob" are changed, so the
		// count is 1 and bob becomes 21.
		storage.updateData(new FrontiaQuery().equalTo("name", "bob"), older, counts);
		// Sorting by age descending gives ann:30 then bob:21. Sorting ascending with limit 1 then
		// gives bob:21 alone.
		storage.findData(new FrontiaQuery().addSort("age", false), finder);
		storage.findData(new FrontiaQuery().addSort("age", true).setLimit(1), finder);
		// age < 100 matches both records, so the count is 2, and the empty query after it finds
		// nothing.
		storage.deleteData(new FrontiaQuery().lessThan("age", 100), counts);
		storage.findData(new FrontiaQuery(), finder);

		assertEquals(Arrays.asList("inserted", "inserted", "found [ann:30+r]", "count 1",
				"found [ann:30+r, bob:21]", "found [bob:21]", "count 2", "found []"), log);
	}

	@Test
	public void missingArgumentsAndServerErrorsReachTheListener() {
		storage.deleteFile(null, ops);
		// The remote path was never uploaded, so the failure carries FrontiaBCSImpl.ERR_NOT_FOUND
		// and "no such file" instead of code -1.
		storage.downloadFile(file(tmp.getRoot() + "/x", "/nope.txt"), null, transfers);
		storage.insertData(null, inserts);
		storage.findData(null, finder);
		// Update fails with -1 if either the query or the data is null.
		storage.updateData(new FrontiaQuery(), null, counts);
		storage.updateData(null, new FrontiaData(), counts);
		storage.deleteData(null, counts);

		assertEquals(Arrays.asList("fail null -1 bad args.",
				"fail /nope.txt " + FrontiaBCSImpl.ERR_NOT_FOUND + " no such file",
				"fail -1 bad args.", "fail -1 bad args.", "fail -1 bad args.",
				"fail -1 bad args.", "fail -1 bad args."), log);
	}

	@Test
	public void stopFromTheProgressListenerEndsTheUploadAndKeepsNothing() throws Exception {
		File big = tmp.newFile("big.bin");
		// 200 * 1024 = 204800 bytes. The only expected progress line is 65536/204800, so the first
		// report comes after 65536 bytes.
		Files.write(big.toPath(), new byte[200 * 1024]);
		final FrontiaFile f = file(big.getPath(), "/big.bin");
		storage.uploadFile(f, new FileProgressListener() {
			public void onProgress(String source, long current, long total) {
				log.add("progress " + current + "/" + total);
				// Stopping inside the first progress callback means no further progress is
				// reported. The upload ends in onFailure with ERR_STOPPED, and the listing that
				// follows is empty, so no partial file is kept.
				storage.stopUploading(f);
			}
		}, transfers);
		storage.listFiles(lister);

		assertEquals(Arrays.asList("progress 65536/204800",
				"fail " + big + " " + FrontiaBCSImpl.ERR_STOPPED + " transfer stopped", "list []"),
				log);
	}
}
