/*
 * Answers each call from files on this device, with no network request and no sign-in, unlike the
 * cloud SDK, which sends each call to the cloud storage servers on behalf of a signed-in user.
 */
package com.baidu.frontia.module.personalstorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.baidu.frontia.module.LocalFolder;
import com.baidu.frontia.module.personalstorage.FrontiaPCSActionInfo.PCSFileFromToInfo;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CancelCloudDownloadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CleanRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CloudDownloadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CloudDownloadTaskListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.CloudDownloadTaskListResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.DiffListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.DiffResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileFromToListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileFromToResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileInfoListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileInfoResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileOperationListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileProgressListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileTransferListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.FileUploadListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.ListRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.MetaListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.MetaResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.QuotaListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.QuotaResult;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.RestoreRecycleListListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.RestoreRecycleListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.StreamingURLListenerImpl;
import com.baidu.frontia.module.personalstorage.FrontiaPCSListenerImpl.ThumbnailListenerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud SDK's personal cloud disk server. The disk is a local folder,
 * root/pcs/disk (root: the system property "frontia.root" or else the app's files dir); deleted
 * entries move to root/pcs/recycle/fsId; root/pcs/state.json keeps the change log that diff
 * cursors count in, and the recycle bin's entries. The quota is the system property
 * "frontia.pcs.quota" (bytes, 2 GB by default), and used counts the disk and the recycle bin.
 * Media streams pick files by extension. A cloud download fetches its URL on a thread of its own
 * into root/pcs/download{taskId}.part, outside the disk, then makes its folders and moves it into
 * the disk; every other answer reaches its listener before the call returns. An upload or a
 * download logs the folders it makes with its file. A transfer stops, keeping nothing, when
 * stopTransferring(localPath, pcsPath) comes while it runs.
 */
public class FrontiaPCSImpl {
	public static final int ERR_BAD_ARGS = LocalFolder.ERR_BAD_PATH;
	public static final int ERR_NOT_FOUND = LocalFolder.ERR_NOT_FOUND;
	public static final int ERR_CONFLICT = 409;
	public static final int ERR_QUOTA = 413;
	public static final int ERR_NOT_IMAGE = 415;
	public static final int ERR_STOPPED = LocalFolder.ERR_STOPPED;
	public static final int ERR_IO = LocalFolder.ERR_IO;
	private static final String[][] MEDIA = {
			{ "image", " jpg jpeg png gif bmp webp " },
			{ "video", " mp4 3gp avi mkv mov flv wmv rmvb " },
			{ "audio", " mp3 wav aac m4a ogg wma flac amr " },
			{ "doc", " txt doc docx pdf xls xlsx ppt pptx " } };

	private LocalFolder mFolder;
	/**
	 * Download tasks live only in this object's memory, so a new instance, or a new process, sees
	 * an empty task list, unlike the cloud SDK, whose tasks are kept by the servers. Task ids
	 * count up from 1 in the order the tasks were added to this list.
	 */
	private List<CloudDownloadTaskListResult> mTasks = new ArrayList<CloudDownloadTaskListResult>();

	public FrontiaPCSImpl(Context context) {
		mFolder = new LocalFolder(context, "pcs");
	}

	public void makeDir(String path, FileInfoListenerImpl listener) {
		File dir = file(path);
		if (isTop(dir)) {
			listener.onFailure(ERR_BAD_ARGS, "bad path: " + path);
			return;
		}
		if (dir.exists()) {
			listener.onFailure(ERR_CONFLICT, "already exists: " + path);
			return;
		}
		try {
			if (!dir.mkdirs()) {
				throw new IOException("cannot make " + path);
			}
			changed(pcsPath(dir));
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(info(dir));
	}

	/** Stores the local file at pcsPath (absolute, or relative to the disk's top). */
	public void uploadFile(String localPath, String pcsPath, FileProgressListenerImpl progress,
			FileUploadListenerImpl listener) {
		File dst = file(pcsPath);
		if (localPath == null || isTop(dst)) {
			listener.onFailure(localPath, ERR_BAD_ARGS, "bad path");
			return;
		}
		File src = new File(localPath);
		if (src.isFile() && used() - (dst.isFile() ? dst.length() : 0) + src.length() > total()) {
			listener.onFailure(localPath, ERR_QUOTA, "over quota");
			return;
		}
		List<String> paths = missing(dst);
		if (!mFolder.transfer(src, dst.getPath(), localPath, localPath + "\n" + pcsPath(dst),
				progress, listener)) {
			return;
		}
		try {
			paths.add(pcsPath(dst));
			changed(paths.toArray(new String[0]));
		} catch (Exception e) {
			listener.onFailure(localPath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(localPath, info(dst));
	}

	public void downloadFile(String pcsPath, String localPath, FileProgressListenerImpl progress,
			FileTransferListenerImpl listener) {
		File src = file(pcsPath);
		if (mFolder.transfer(src, localPath, pcsPath,
				localPath + "\n" + (src != null ? pcsPath(src) : null), progress, listener)) {
			listener.onSuccess(pcsPath, localPath);
		}
	}

	/** The disk keeps each file as the stream it serves, so this downloads the stored file. */
	public void downloadFileFromStream(String pcsPath, String localPath,
			FileProgressListenerImpl progress, FileTransferListenerImpl listener) {
		downloadFile(pcsPath, localPath, progress, listener);
	}

	public void stopTransferring(String localPath, String pcsPath) {
		File f = file(pcsPath);
		mFolder.stop(localPath + "\n" + (f != null ? pcsPath(f) : null));
	}

	/** The folder's entries by "name", "time" or "size" (then name), "asc" or "desc". */
	public void list(String pcsPath, final String orderBy, String order,
			FileListListenerImpl listener) {
		File dir = file(pcsPath);
		if (dir == null || !dir.isDirectory()) {
			listener.onFailure(ERR_NOT_FOUND, "no such folder: " + pcsPath);
			return;
		}
		List<FileInfoResult> list = new ArrayList<FileInfoResult>();
		for (File f : dir.listFiles()) {
			list.add(info(f));
		}
		Comparator<FileInfoResult> by = new Comparator<FileInfoResult>() {
			public int compare(FileInfoResult a, FileInfoResult b) {
				int d = "time".equals(orderBy) ? Long.compare(a.mTime, b.mTime)
						: "size".equals(orderBy) ? Long.compare(a.size, b.size) : 0;
				return d != 0 ? d : a.path.compareTo(b.path);
			}
		};
		Collections.sort(list, "desc".equals(order) ? Collections.reverseOrder(by) : by);
		listener.onSuccess(list);
	}

	public void meta(String pcsPath, MetaListenerImpl listener) {
		File f = file(pcsPath);
		if (f == null || !f.exists()) {
			listener.onFailure(ERR_NOT_FOUND, "no such file: " + pcsPath);
			return;
		}
		FileInfoResult info = info(f);
		MetaResult r = new MetaResult();
		r.path = info.path;
		r.isDir = info.isDir;
		r.size = info.size;
		r.mTime = info.mTime;
		File[] children = f.listFiles();
		for (File c : children != null ? children : new File[0]) {
			r.hasSubFolder |= c.isDirectory();
		}
		listener.onSuccess(r);
	}

	public void move(String from, String to, FileFromToListenerImpl listener) {
		fromTo(pair(from, to), true, listener);
	}

	public void move(List<PCSFileFromToInfo> pairs, FileFromToListenerImpl listener) {
		fromTo(pairs, true, listener);
	}

	public void copy(String from, String to, FileFromToListenerImpl listener) {
		fromTo(pair(from, to), false, listener);
	}

	public void copy(List<PCSFileFromToInfo> pairs, FileFromToListenerImpl listener) {
		fromTo(pairs, false, listener);
	}

	/** Moves the entry into the recycle bin, where its fsId is the change number of the delete. */
	public void deleteFile(String pcsPath, FileOperationListenerImpl listener) {
		File f = file(pcsPath);
		if (isTop(f) || !f.exists()) {
			listener.onFailure(pcsPath, ERR_NOT_FOUND, "no such file");
			return;
		}
		try {
			recycle(f);
		} catch (Exception e) {
			listener.onFailure(pcsPath, ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(pcsPath);
	}

	public void quota(QuotaListenerImpl listener) {
		QuotaResult r = new QuotaResult();
		// The total comes from a system property on this device, not from the user's account as in
		// the cloud SDK.
		r.total = total();
		r.used = used();
		listener.onSuccess(r);
	}

	public void diff(DiffListenerImpl listener) {
		diff(null, listener);
	}

	/** Paths changed after the cursor, each answered as it is now; a null cursor lists the disk. */
	public void diff(String cursor, DiffListenerImpl listener) {
		DiffResult r = new DiffResult();
		r.reset = cursor == null;
		try {
			JSONObject state = load();
			long seq = state.optLong("seq");
			long from = r.reset ? 0 : Long.parseLong(cursor);
			if (from < 0 || from > seq) {
				throw new NumberFormatException(cursor);
			}
			r.cursor = String.valueOf(seq);
			if (r.reset) {
				walk(disk(), r.list);
			} else {
				Set<String> paths = new LinkedHashSet<String>();
				JSONArray changes = array(state, "changes");
				for (int i = 0; i < changes.length(); i++) {
					if (changes.getJSONObject(i).getLong("seq") > from) {
						paths.add(changes.getJSONObject(i).getString("path"));
					}
				}
				for (String path : paths) {
					File f = file(path);
					if (f.exists()) {
						r.list.add(info(f));
					} else {
						r.deleted.add(path);
					}
				}
			}
		} catch (NumberFormatException e) {
			listener.onFailure(ERR_BAD_ARGS, "bad cursor: " + cursor);
			return;
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(r);
	}

	/** The disk's files of one media type ("image", "video", "audio" or "doc"), by path. */
	public void streamWithSpecificMediaType(String type, int start, int limit,
			FileListListenerImpl listener) {
		String extensions = null;
		for (String[] media : MEDIA) {
			if (media[0].equals(type)) {
				extensions = media[1];
			}
		}
		if (extensions == null) {
			listener.onFailure(ERR_BAD_ARGS, "unknown media type: " + type);
			return;
		}
		List<FileInfoResult> all = new ArrayList<FileInfoResult>();
		List<FileInfoResult> found = new ArrayList<FileInfoResult>();
		walk(disk(), all);
		for (FileInfoResult f : all) {
			String ext = f.path.substring(f.path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
			if (!f.isDir && extensions.contains(" " + ext + " ")) {
				found.add(f);
			}
		}
		listener.onSuccess(page(found, start, limit));
	}

	public void videoStream(FileListListenerImpl listener) {
		streamWithSpecificMediaType("video", 0, Integer.MAX_VALUE, listener);
	}

	public void audioStream(FileListListenerImpl listener) {
		streamWithSpecificMediaType("audio", 0, Integer.MAX_VALUE, listener);
	}

	public void imageStream(FileListListenerImpl listener) {
		streamWithSpecificMediaType("image", 0, Integer.MAX_VALUE, listener);
	}

	public void docStream(FileListListenerImpl listener) {
		streamWithSpecificMediaType("doc", 0, Integer.MAX_VALUE, listener);
	}

	/** The stored file's own URL: the disk serves each file as the stream it holds. */
	public void streamingURL(String path, String type, StreamingURLListenerImpl listener) {
		File f = file(path);
		if (f == null || !f.isFile()) {
			listener.onFailure(ERR_NOT_FOUND, "no such file: " + path);
			return;
		}
		// Gives a file: URI of the local copy, not a network address that the cloud SDK's servers
		// would stream from.
		listener.onSuccess(Uri.fromFile(f).toString());
	}

	/** The image scaled down to fit width x height, coded as JPEG at quality (0-100). */
	public void thumbnail(String pcsPath, int width, int height, int quality,
			ThumbnailListenerImpl listener) {
		File f = file(pcsPath);
		if (f == null || !f.isFile()) {
			listener.onFailure(ERR_NOT_FOUND, "no such file: " + pcsPath);
			return;
		}
		if (width <= 0 || height <= 0 || quality < 0 || quality > 100) {
			listener.onFailure(ERR_BAD_ARGS, "bad size or quality");
			return;
		}
		// The thumbnail is made here by decoding and scaling the stored file, unlike the cloud
		// SDK, which asks its servers for it.
		Bitmap image = BitmapFactory.decodeFile(f.getPath());
		if (image == null) {
			listener.onFailure(ERR_NOT_IMAGE, "not an image: " + pcsPath);
			return;
		}
		float scale = Math.min(1f, Math.min((float) width / image.getWidth(),
				(float) height / image.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(image,
				Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		listener.onSuccess(BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()));
	}

	/** Starts fetching sourceUrl into savePath on a thread of its own; answers the task id. */
	public void cloudDownload(String sourceUrl, String savePath,
			CloudDownloadListenerImpl listener) {
		final File dst = file(savePath);
		if (sourceUrl == null || isTop(dst)) {
			listener.onFailure(ERR_BAD_ARGS, "bad url or path");
			return;
		}
		final CloudDownloadTaskListResult task = new CloudDownloadTaskListResult();
		task.sourceUrl = sourceUrl;
		task.savePath = pcsPath(dst);
		task.status = CloudDownloadTaskListResult.STATUS_RUNNING;
		task.createTime = System.currentTimeMillis() / 1000;
		synchronized (mTasks) {
			task.taskId = String.valueOf(mTasks.size() + 1);
			mTasks.add(task);
		}
		// The fetch runs on a daemon thread in this process, so it ends when the process exits,
		// unlike the cloud SDK, whose servers carry out a cloud download without the app.
		Thread worker = new Thread("cloud download " + task.taskId) {
			public void run() {
				fetch(task, dst);
			}
		};
		worker.setDaemon(true);
		worker.start();
		listener.onSuccess(task.taskId);
	}

	public void cloudDownloadQuery(String taskId, CloudDownloadTaskListListenerImpl listener) {
		cloudDownloadQuery(new String[] { taskId }, listener);
	}

	public void cloudDownloadQuery(String[] taskIds, CloudDownloadTaskListListenerImpl listener) {
		List<CloudDownloadTaskListResult> found = new ArrayList<CloudDownloadTaskListResult>();
		for (String id : taskIds) {
			CloudDownloadTaskListResult task = task(id);
			if (task == null) {
				listener.onFailure(ERR_NOT_FOUND, "no such task: " + id);
				return;
			}
			found.add(copyOf(task, true));
		}
		listener.onSuccess(found);
	}

	public void cancelCloudDownload(String taskId, CancelCloudDownloadListenerImpl listener) {
		CloudDownloadTaskListResult task = task(taskId);
		if (task == null) {
			listener.onFailure(ERR_NOT_FOUND, "no such task: " + taskId);
			return;
		}
		boolean running;
		synchronized (task) {
			running = task.status == CloudDownloadTaskListResult.STATUS_RUNNING;
			if (running) {
				task.status = CloudDownloadTaskListResult.STATUS_CANCELLED;
			}
		}
		if (!running) {
			listener.onFailure(ERR_CONFLICT, "task has ended: " + taskId);
			return;
		}
		listener.onSuccess();
	}

	public void cloudDownloadTaskList(CloudDownloadTaskListListenerImpl listener) {
		cloudDownloadTaskList(0, Integer.MAX_VALUE, 1, true, -1, listener);
	}

	/**
	 * Tasks oldest first when asc is 1, else newest first; status -1 takes every status;
	 * createTime false leaves the results' createTime 0.
	 */
	public void cloudDownloadTaskList(int start, int limit, int asc, boolean createTime,
			int status, CloudDownloadTaskListListenerImpl listener) {
		List<CloudDownloadTaskListResult> found = new ArrayList<CloudDownloadTaskListResult>();
		synchronized (mTasks) {
			for (CloudDownloadTaskListResult task : mTasks) {
				CloudDownloadTaskListResult c = copyOf(task, createTime);
				if (status < 0 || c.status == status) {
					found.add(c);
				}
			}
		}
		if (asc != 1) {
			Collections.reverse(found);
		}
		listener.onSuccess(page(found, start, limit));
	}

	public void listRecycle(ListRecycleListenerImpl listener) {
		listRecycle(0, Integer.MAX_VALUE, listener);
	}

	/** The recycle bin's entries, oldest delete first. */
	public void listRecycle(int start, int limit, ListRecycleListenerImpl listener) {
		List<FileInfoResult> list = new ArrayList<FileInfoResult>();
		try {
			JSONArray bin = array(load(), "recycle");
			for (int i = 0; i < bin.length(); i++) {
				JSONObject e = bin.getJSONObject(i);
				FileInfoResult r = new FileInfoResult();
				r.fsId = e.getString("fsId");
				r.path = e.getString("path");
				r.isDir = e.getBoolean("isDir");
				r.size = e.getLong("size");
				r.mTime = e.getLong("mTime");
				list.add(r);
			}
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(page(list, start, limit));
	}

	public void restoreRecycle(String fsId, RestoreRecycleListenerImpl listener) {
		String path;
		try {
			path = restore(fsId, null);
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		if (path == null) {
			listener.onFailure(ERR_NOT_FOUND, "cannot restore " + fsId);
			return;
		}
		listener.onSuccess(Collections.singletonList(path));
	}

	/** Restores the latest bin entry of each path; a failure names the paths left unrestored. */
	public void restoreRecycle(List<String> pcsPaths, RestoreRecycleListListenerImpl listener) {
		List<String> restored = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();
		for (String path : pcsPaths) {
			String r;
			try {
				r = restore(null, path);
			} catch (Exception e) {
				r = null;
			}
			if (r != null) {
				restored.add(r);
			} else {
				failed.add(path);
			}
		}
		if (!failed.isEmpty()) {
			listener.onFailure(ERR_NOT_FOUND, "cannot restore " + failed, failed);
			return;
		}
		listener.onSuccess(restored);
	}

	public void cleanRecycle(CleanRecycleListenerImpl listener) {
		try {
			synchronized (this) {
				JSONObject state = load();
				deleteTree(bin());
				state.remove("recycle");
				save(state);
			}
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess();
	}

	/** Moves or copies each pair in turn; the first one that fails ends the batch. */
	private void fromTo(List<PCSFileFromToInfo> pairs, boolean move,
			FileFromToListenerImpl listener) {
		List<FileFromToResult> done = new ArrayList<FileFromToResult>();
		try {
			for (PCSFileFromToInfo pair : pairs) {
				File from = file(pair.from);
				File to = file(pair.to);
				if (isTop(from) || !from.exists()) {
					listener.onFailure(ERR_NOT_FOUND, "no such file: " + pair.from);
					return;
				}
				if (isTop(to) || (pcsPath(to) + "/").startsWith(pcsPath(from) + "/")) {
					listener.onFailure(ERR_BAD_ARGS, "bad target: " + pair.to);
					return;
				}
				if (to.exists()) {
					listener.onFailure(ERR_CONFLICT, "already exists: " + pair.to);
					return;
				}
				to.getParentFile().mkdirs();
				if (move) {
					List<String> paths = tree(from);
					if (!from.renameTo(to)) {
						throw new IOException("cannot move " + pair.from);
					}
					paths.addAll(tree(to));
					changed(paths.toArray(new String[0]));
				} else {
					copyTree(from, to);
					changed(tree(to).toArray(new String[0]));
				}
				FileFromToResult r = new FileFromToResult();
				r.from = pcsPath(from);
				r.to = pcsPath(to);
				done.add(r);
			}
		} catch (Exception e) {
			listener.onFailure(ERR_IO, e.toString());
			return;
		}
		listener.onSuccess(done);
	}

	private static List<PCSFileFromToInfo> pair(String from, String to) {
		PCSFileFromToInfo pair = new PCSFileFromToInfo();
		pair.from = from;
		pair.to = to;
		return Collections.singletonList(pair);
	}

	private synchronized void recycle(File f) throws IOException, JSONException {
		JSONObject state = load();
		FileInfoResult info = info(f);
		long seq = change(state, info.path);
		File dst = new File(bin(), String.valueOf(seq));
		dst.getParentFile().mkdirs();
		long size = size(f);
		if (!f.renameTo(dst)) {
			throw new IOException("cannot delete " + info.path);
		}
		array(state, "recycle").put(new JSONObject().put("fsId", String.valueOf(seq))
				.put("path", info.path).put("isDir", info.isDir).put("size", size)
				.put("mTime", info.mTime));
		save(state);
	}

	/**
	 * Moves back the bin entry with this fsId, or the latest one of this path; null when there is
	 * none or its path is taken.
	 */
	private synchronized String restore(String fsId, String path) throws IOException, JSONException {
		JSONObject state = load();
		JSONArray bin = array(state, "recycle");
		for (int i = bin.length() - 1; i >= 0; i--) {
			JSONObject e = bin.getJSONObject(i);
			if (fsId != null ? !fsId.equals(e.getString("fsId"))
					: path == null || !pcsPath(file(path)).equals(e.getString("path"))) {
				continue;
			}
			File f = file(e.getString("path"));
			f.getParentFile().mkdirs();
			if (f.exists() || !new File(bin(), e.getString("fsId")).renameTo(f)) {
				return null;
			}
			bin.remove(i);
			change(state, tree(f).toArray(new String[0]));
			save(state);
			return e.getString("path");
		}
		return null;
	}

	private void fetch(CloudDownloadTaskListResult task, File dst) {
		File part = new File(mFolder.top(), "download" + task.taskId + ".part");
		int status = CloudDownloadTaskListResult.STATUS_FAILED;
		try {
			InputStream in = new URL(task.sourceUrl).openStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[LocalFolder.CHUNK];
				int n;
				while (status(task) == CloudDownloadTaskListResult.STATUS_RUNNING
						&& (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					synchronized (task) {
						task.size += n;
					}
				}
			} finally {
				in.close();
				out.close();
			}
			synchronized (task) {
				List<String> paths = missing(dst);
				if (task.status == CloudDownloadTaskListResult.STATUS_RUNNING
						&& (dst.getParentFile().isDirectory() || dst.getParentFile().mkdirs())
						&& part.renameTo(dst)) {
					status = CloudDownloadTaskListResult.STATUS_DONE;
					paths.add(task.savePath);
					changed(paths.toArray(new String[0]));
				}
			}
		} catch (Exception e) {
			// the task ends as failed
		}
		part.delete();
		synchronized (task) {
			if (task.status == CloudDownloadTaskListResult.STATUS_RUNNING) {
				task.status = status;
			}
		}
	}

	private CloudDownloadTaskListResult task(String taskId) {
		synchronized (mTasks) {
			for (CloudDownloadTaskListResult task : mTasks) {
				if (task.taskId.equals(taskId)) {
					return task;
				}
			}
		}
		return null;
	}

	private static int status(CloudDownloadTaskListResult task) {
		synchronized (task) {
			return task.status;
		}
	}

	private static CloudDownloadTaskListResult copyOf(CloudDownloadTaskListResult task,
			boolean createTime) {
		CloudDownloadTaskListResult c = new CloudDownloadTaskListResult();
		synchronized (task) {
			c.taskId = task.taskId;
			c.sourceUrl = task.sourceUrl;
			c.savePath = task.savePath;
			c.status = task.status;
			c.size = task.size;
			c.createTime = createTime ? task.createTime : 0;
		}
		return c;
	}

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File c : from.listFiles()) {
				copyTree(c, new File(to, c.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		for (File c : children != null ? children : new File[0]) {
			deleteTree(c);
		}
		f.delete();
	}

	private static long size(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.length();
		}
		long n = 0;
		for (File c : children) {
			n += size(c);
		}
		return n;
	}

	private long total() {
		return Long.getLong("frontia.pcs.quota", 2L << 30);
	}

	private long used() {
		return size(disk()) + size(bin());
	}

	private FileInfoResult info(File f) {
		FileInfoResult r = new FileInfoResult();
		r.path = pcsPath(f);
		r.isDir = f.isDirectory();
		r.size = r.isDir ? 0 : f.length();
		r.mTime = f.lastModified() / 1000;
		return r;
	}

	private void walk(File dir, List<FileInfoResult> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			list.add(info(f));
			walk(f, list);
		}
	}

	/** The paths of the missing folders above f, top first. */
	private List<String> missing(File f) {
		List<String> paths = new ArrayList<String>();
		for (File p = f.getParentFile(); !p.exists(); p = p.getParentFile()) {
			paths.add(0, pcsPath(p));
		}
		return paths;
	}

	/** The paths of f and of everything inside it. */
	private List<String> tree(File f) {
		List<FileInfoResult> all = new ArrayList<FileInfoResult>();
		all.add(info(f));
		walk(f, all);
		List<String> paths = new ArrayList<String>();
		for (FileInfoResult r : all) {
			paths.add(r.path);
		}
		return paths;
	}

	private static <T> List<T> page(List<T> list, int start, int limit) {
		int from = Math.min(Math.max(start, 0), list.size());
		int to = (int) Math.min(list.size(), Math.max(from, (long) from + limit));
		return new ArrayList<T>(list.subList(from, to));
	}

	private File disk() {
		File disk = new File(mFolder.top(), "disk");
		disk.mkdirs();
		return disk;
	}

	private File bin() {
		return new File(mFolder.top(), "recycle");
	}

	/** The disk file of an absolute path, or one relative to the disk's top; null for null. */
	private File file(String path) {
		return path == null ? null : new File(disk(), path.replaceAll("^/+", ""));
	}

	private String pcsPath(File f) {
		String path = f.getPath().substring(disk().getPath().length());
		return path.length() == 0 ? "/" : path.replace(File.separatorChar, '/');
	}

	/** True for a null path and for the disk's top, which no entry may take. */
	private boolean isTop(File f) {
		return f == null || f.equals(disk());
	}

	private JSONObject load() throws IOException, JSONException {
		return new JSONObject(LocalFolder.read(new File(mFolder.top(), "state.json"), "{}"));
	}

	private void save(JSONObject state) throws IOException {
		LocalFolder.write(new File(mFolder.top(), "state.json"), state);
	}

	private synchronized void changed(String... paths) throws IOException, JSONException {
		JSONObject state = load();
		change(state, paths);
		save(state);
	}

	/** Logs one change of these paths and answers its number. */
	private static long change(JSONObject state, String... paths) throws JSONException {
		long seq = state.optLong("seq") + 1;
		state.put("seq", seq);
		for (String path : paths) {
			array(state, "changes").put(new JSONObject().put("seq", seq).put("path", path));
		}
		return seq;
	}

	private static JSONArray array(JSONObject state, String key) throws JSONException {
		JSONArray a = state.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			state.put(key, a);
		}
		return a;
	}
}
