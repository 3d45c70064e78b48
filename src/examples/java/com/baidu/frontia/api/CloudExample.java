/*
 * Drives the cloud library end to end, with the frontia.root system property pointing its server
 * root into a temporary folder. run calls files, data, disk and statistics in turn. Each of these
 * builds listeners that print what they are told, so the output reads as a transcript. Several
 * steps read a result straight after the call that produces it: the downloaded file, mCursor and
 * mLastTask. They therefore need the callback to have run by the time the call returns. mCursor
 * and mLastTask carry values out of anonymous listeners into the steps that follow.
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaFile;
import com.baidu.frontia.FrontiaQuery;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CloudDownloadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CloudDownloadTaskListListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.CloudDownloadTaskListResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.DiffListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.DiffResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileInfoResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.FileUploadListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.QuotaListener;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.QuotaResult;
import com.baidu.frontia.api.FrontiaPersonalStorageListener.ThumbnailListener;
import com.baidu.frontia.api.FrontiaStatistics.Event;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataOperationListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileListListener;
import com.baidu.frontia.api.FrontiaStorageListener.FileTransferListener;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud library as an app uses it, against a temporary folder: files, data records, the
 * personal disk and statistics. Prints what each call answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {
	/**
	 * A fresh folder for each test run. The local files and the server folder both live under it
	 * and are deleted with it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Task id handed over by the cloud download listener, then polled in disk.
	 */
	private String mLastTask;
	/**
	 * Cursor of the latest diff. disk copies it after the first diff so it can later ask for the
	 * changes made since then.
	 */
	private String mCursor;

	private static void print(String line) {
		System.out.println("[cloud] " + line);
	}

	/**
	 * Creates name in the temporary folder holding text as UTF-8 bytes. newFile fails if the name
	 * already exists, so each name is used only once.
	 */
	private File local(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * A file with both ends of a transfer, the local path and the remote one. Either may be null
	 * when a call needs only one side, as with deleteFile.
	 */
	private static FrontiaFile file(String nativePath, String remotePath) {
		FrontiaFile f = new FrontiaFile();
		f.setNativePath(nativePath);
		f.setRemotePath(remotePath);
		return f;
	}

	@Test
	public void run() throws Exception {
		// Set before any storage is created and cleared at the end of run, so the library's server
		// root lies inside the temporary folder.
		System.setProperty("frontia.root", tmp.newFolder("server").getPath());
		Application app = RuntimeEnvironment.getApplication();
		files(app);
		data(app);
		disk(app);
		statistics(app);
		System.clearProperty("frontia.root");
	}

	private void files(Application app) throws Exception {
		FrontiaStorage storage = FrontiaStorage.newInstance(app);
		storage.init("example");
		FileTransferListener transfer = new FileTransferListener() {
			public void onSuccess(String source, String target) {
				print("file " + source + " -> " + target);
			}

			public void onFailure(String source, int errCode, String errMsg) {
				print("file " + source + " failed: " + errCode + " " + errMsg);
			}
		};
		// Two uploads, one of them into a subfolder, so the listing that follows shows nested
		// remote paths.
		storage.uploadFile(file(local("notes.txt", "shopping list").getPath(), "/notes.txt"), null, transfer);
		storage.uploadFile(file(local("todo.txt", "call home").getPath(), "/notes/todo.txt"), null, transfer);
		FileListListener list = new FileListListener() {
			public void onSuccess(List<FrontiaFile> files) {
				for (FrontiaFile f : files) {
					print("stored " + f.getRemotePath() + " " + f.getSize() + " bytes md5 " + f.getMD5());
				}
			}

			public void onFailure(int errCode, String errMsg) {
				print("list failed: " + errCode + " " + errMsg);
			}
		};
		storage.listFiles(list);
		File back = new File(tmp.getRoot(), "notes-back.txt");
		// Downloads into notes-back.txt, and the next line reads it at once. The text printed is
		// whatever came back from /notes.txt, which is "shopping list" if the round trip kept it.
		storage.downloadFile(file(back.getPath(), "/notes.txt"), null, transfer);
		print("downloaded text: " + new String(Files.readAllBytes(back.toPath()), "UTF-8"));
		// A delete needs only the remote path, so the native path is null. The second listing then
		// shows what remains.
		storage.deleteFile(file(null, "/notes.txt"), null);
		storage.listFiles(list);
		// A null file goes to uploadFile on purpose, and whatever the listener is told is printed.
		storage.uploadFile(null, null, transfer);
	}

	private void data(Application app) {
		FrontiaStorage storage = FrontiaStorage.newInstance(app);
		DataInsertListener inserted = new DataInsertListener() {
			public void onSuccess() {
				print("record inserted");
			}

			public void onFailure(int errCode, String errMsg) {
				print("insert failed: " + errCode + " " + errMsg);
			}
		};
		DataInfoListener found = new DataInfoListener() {
			public void onSuccess(List<FrontiaData> data) {
				for (FrontiaData d : data) {
					print("found " + d.getData());
				}
			}

			public void onFailure(int errCode, String errMsg) {
				print("find failed: " + errCode + " " + errMsg);
			}
		};
		DataOperationListener counted = new DataOperationListener() {
			public void onSuccess(long count) {
				print(count + " record(s) changed");
			}

			public void onFailure(int errCode, String errMsg) {
				print("failed: " + errCode + " " + errMsg);
			}
		};
		// Two records. price is stored as an int, so the queries below compare numbers.
		for (String[] row : new String[][] { { "tea", "3" }, { "cake", "12" } }) {
			FrontiaData d = new FrontiaData();
			d.put("item", row[0]);
			d.put("price", Integer.parseInt(row[1]));
			storage.insertData(d, inserted);
		}
		// Of the prices 3 and 12, only 12 is above 5, so this finds the cake record alone.
		storage.findData(new FrontiaQuery().greaterThan("price", 5), found);
		FrontiaData cheaper = new FrontiaData();
		cheaper.put("price", 9);
		// Sets the cake's price to 9. The listener prints how many records matched, which is 1
		// here.
		storage.updateData(new FrontiaQuery().equalTo("item", "cake"), cheaper, counted);
		storage.findData(new FrontiaQuery().addSort("price", false), found);
		// Both prices are below 100, so this removes every record inserted above.
		storage.deleteData(new FrontiaQuery().lessThan("price", 100), counted);
	}

	private void disk(Application app) throws Exception {
		FrontiaPersonalStorage pcs = FrontiaPersonalStorage.newInstance(app);
		DiffListener diff = new DiffListener() {
			public void onSuccess(DiffResult result) {
				mCursor = result.cursor;
				print("diff cursor " + result.cursor + ": " + paths(result.list) + " gone " + result.deleted);
			}

			public void onFailure(int errCode, String errMsg) {
				print("diff failed: " + errCode + " " + errMsg);
			}
		};
		// Called without a cursor, so the result is a reset that lists the whole disk, and its
		// cursor marks the starting point.
		pcs.diff(diff);
		// Copied before later diffs overwrite mCursor, so the final diff reports everything done
		// in between.
		String start = mCursor;
		FileUploadListener uploaded = new FileUploadListener() {
			public void onSuccess(String localPath, FileInfoResult result) {
				print("disk " + localPath + " -> " + result.path);
			}

			public void onFailure(String localPath, int errCode, String errMsg) {
				print("upload failed: " + errCode + " " + errMsg);
			}
		};
		// This remote path has no leading slash; the move below names the same file
		// /music/song.mp3.
		pcs.uploadFile(local("song.mp3", "la la la").getPath(), "music/song.mp3", uploaded);
		File png = tmp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(png);
		// A real 64x48 PNG, so thumbnail has an image to scale down to 16x16.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pcs.uploadFile(png.getPath(), "photo.png", uploaded);
		pcs.move("/music/song.mp3", "/song.mp3", null);
		// Deletes the now empty /music. listRecycle and restoreRecycle below then act on it.
		pcs.deleteFile("/music", null);
		pcs.list("/", FrontiaPersonalStorage.BY_NAME, FrontiaPersonalStorage.ORDER_ASC, new Printer("list /"));
		pcs.audioStream(new Printer("audio"));
		pcs.thumbnail("/photo.png", 16, 16, 80, new ThumbnailListener() {
			public void onSuccess(Bitmap thumbnail) {
				print("thumbnail " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
			}

			public void onFailure(int errCode, String errMsg) {
				print("thumbnail failed: " + errCode + " " + errMsg);
			}
		});
		pcs.quota(new QuotaListener() {
			public void onSuccess(QuotaResult result) {
				print("quota used " + result.used + " of " + result.total);
			}

			public void onFailure(int errCode, String errMsg) {
				print("quota failed: " + errCode + " " + errMsg);
			}
		});
		pcs.listRecycle(new Printer("recycle bin"));
		pcs.restoreRecycle(Arrays.asList("/music"), null);
		// Asks for the changes made since start, covering the uploads, move, delete and restore
		// above.
		pcs.diff(start, diff);

		// The source is a file: URI of a local page.
		String source = local("page.html", "<p>saved</p>").toURI().toString();
		pcs.addCloudDownload(source, "/saved/page.html", new CloudDownloadListener() {
			public void onSuccess(String taskId) {
				mLastTask = taskId;
			}

			public void onFailure(int errCode, String errMsg) {
				print("cloud download failed: " + errCode + " " + errMsg);
			}
		});
		// Starts at 1 (running) so the loop below makes at least one query.
		final int[] status = { 1 };
		CloudDownloadTaskListListener tasks = new CloudDownloadTaskListListener() {
			public void onSuccess(List<CloudDownloadTaskListResult> list) {
				for (CloudDownloadTaskListResult t : list) {
					// Keeps the status of the last task in the list.
					status[0] = t.status;
				}
			}

			public void onFailure(int errCode, String errMsg) {
				print("task query failed: " + errCode + " " + errMsg);
			}
		};
		// Polls every 20 ms while the task is running and gives up after 100 tries, about two
		// seconds. If the task never finishes, status stays 1.
		for (int i = 0; i < 100 && status[0] == 1; i++) {
			Thread.sleep(20);
			pcs.cloudDownloadQuery(mLastTask, tasks);
		}
		print("cloud download task " + mLastTask + " status " + status[0] + " (0: done)");
		// Lists /saved to show whether page.html arrived.
		pcs.list("/saved", FrontiaPersonalStorage.BY_NAME, FrontiaPersonalStorage.ORDER_ASC, new Printer("list /saved"));
	}

	private void statistics(Application app) {
		FrontiaStatistics stats = FrontiaStatistics.newInstance(app);
		// Cleared first so the printout holds only what this method records.
		StatService.recorded().clear();
		stats.setReportId("example-report");
		stats.logEvent(new Event("share", "photo"));
		// An event whose id is only spaces. The record printed below shows what became of it.
		stats.logEvent(new Event("  ", "dropped"));
		// The activity is only built, not started.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		stats.pageviewStart(activity, "home");
		stats.pageviewEnd(activity, "home");
		// onPostChoice is left empty because only the check result is printed.
		stats.checkUpdate(false, new FrontiaStatistics.UpdateListener() {
			public void onCheckUpdate(boolean hasUpdate) {
				print("update available: " + hasUpdate);
			}

			public void onPostChoice(int choice) {
			}
		});
		print("statistics recorded " + StatService.recorded());
		print("update agent recorded " + StatUpdateAgent.recorded());
	}

	/**
	 * Directories end in a slash and files carry their size. An 8-byte file at /song.mp3 prints as
	 * "/song.mp3 (8)".
	 */
	private static List<String> paths(List<FileInfoResult> list) {
		List<String> paths = new ArrayList<String>();
		for (FileInfoResult r : list) {
			paths.add(r.path + (r.isDir ? "/" : " (" + r.size + ")"));
		}
		return paths;
	}

	/**
	 * Both listener interfaces declare the same methods, so one printer serves list, audioStream
	 * and listRecycle, labelled by mWhat.
	 */
	private static class Printer implements FrontiaPersonalStorageListener.FileListListener,
			FrontiaPersonalStorageListener.ListRecycleListener {
		private String mWhat;

		Printer(String what) {
			mWhat = what;
		}

		public void onSuccess(List<FileInfoResult> list) {
			print(mWhat + ": " + paths(list));
		}

		public void onFailure(int errCode, String errMsg) {
			print(mWhat + " failed: " + errCode + " " + errMsg);
		}
	}
}
