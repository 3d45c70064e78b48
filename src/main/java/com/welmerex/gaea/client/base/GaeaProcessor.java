/*
 * Connects an activity to the page engine. It builds the bottom, media or map, and top canvas
 * layers with their screen views and registers each with AppContext. It routes activity results by
 * request code and translates key presses into page events. Results are offered first to
 * PageController module 0; codes it does not claim go to fixed handlers or, by default, to the
 * page element looked up with that request code. Camera and decode holders are set before an
 * external activity is launched and are used and cleared when the matching result arrives. The
 * canvas getters return null until initMediaScreen or one of the map attach methods has run.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.StringResources;
import com.welmerex.gaea.client.bluetooth.BluetoothConnection;
import com.welmerex.gaea.client.bluetooth.BluetoothHelper;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.util.AppUtils;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.KillEvent;
import com.welmerex.gaea.client.core.event.KillLevel;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.page.PageController;
import com.welmerex.gaea.client.core.page.PageWindow;
import com.welmerex.gaea.client.html.ComposedHtmlPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.AudioElement;
import com.welmerex.gaea.client.html.view.CameraElement;
import com.welmerex.gaea.client.html.view.EditElement;
import com.welmerex.gaea.client.html.view.ElementView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.StyledTextElement;
import com.welmerex.gaea.client.view.ActionManager;
import com.welmerex.gaea.client.view.canvas.CanvasSwitchSettings;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class GaeaProcessor {
	private Context context;
	private ScreenView mediaScreen;
	private ScreenView topScreen;
	private ScreenView bottomScreen;
	/**
	 * Set only by the map attach methods when given a map; it is a ScreenView created around
	 * mapCanvas and is cast back when registered.
	 */
	private View mapScreen;
	private GaeaCanvas bottomCanvas;
	private GaeaCanvas mediaCanvas;
	private GaeaCanvas topCanvas;
	/**
	 * Also created lazily by getOrCreateMapCanvas; the map attach methods replace it.
	 */
	private GaeaCanvas mapCanvas;
	/**
	 * One pending camera or recording request. A second setCameraHolder call overwrites the first,
	 * and each result path that reports back also clears it.
	 */
	private JSCameraWindowHolder cameraHolder;
	/**
	 * handleDecodeResult calls this without a null check, so it must be set before a 1909 result
	 * arrives.
	 */
	private JSDecodeHolder decodeHolder;

	public GaeaProcessor(Context ctx) {
		context = ctx;
	}

	/**
	 * Finds the target element with the request code, first in the current page and then in the
	 * first, second and third sub-pages of a composed page; the first match wins. It then applies
	 * the result according to the element's type. An unknown code finds nothing and is ignored.
	 */
	private void dispatchViewResult(int requestCode, Intent data) {
		String path = "";
		CameraElement cameraElement = null;
		ElementView ev = null;
		HtmlPage htmlPage = null;
		boolean bSuccess = true;
		PageWindow pageWin = ((PageController) EventDispatcher.getInstance()
				.getModule(0)).getWindow();
		htmlPage = pageWin.getPage();
		ev = (ElementView) htmlPage.elements.get(requestCode);
		if (ev == null && htmlPage instanceof ComposedHtmlPage) {
			ComposedHtmlPage composedPage = (ComposedHtmlPage) htmlPage;
			if (composedPage.firstSubPage != null
					&& composedPage.firstSubPage.elements.get(requestCode) != null)
				ev = (ElementView) composedPage.firstSubPage.elements
						.get(requestCode);
			else if (composedPage.secondSubPage != null
					&& composedPage.secondSubPage.elements.get(requestCode) != null)
				ev = (ElementView) composedPage.secondSubPage.elements
						.get(requestCode);
			else if (composedPage.thirdSubPage != null
					&& composedPage.thirdSubPage.elements.get(requestCode) != null)
				ev = (ElementView) composedPage.thirdSubPage.elements
						.get(requestCode);
		}
		if (ev != null) {
			if (ev instanceof CameraElement) {
				cameraElement = (CameraElement) ev;
				if (requestCode == cameraElement.getRequestCode()) {
					// mediaType 0 reads the capture that the camera wrote to AppConfig.photoFile.
					// Any other type reads the picked item's path through the result intent's
					// content URI.
					if (cameraElement.mediaType == 0) {
						int scaleWidth = -1;
						scaleWidth = cameraElement.scaleWidth;
						try {
							if (AppConfig.photoFile != null) {
								path = AppConfig.photoFile.getPath();
								if (path != null) {
									// photoFile is cleared before processing, so a later result
									// cannot reuse the same capture path.
									AppConfig.photoFile = null;
									File pic = new File(path);
									if (pic.exists()) {
										// scaleWidth -1 means no scaling; otherwise the image is
										// scaled in place, with the same path as source and
										// destination. On failure a long toast shows the file size
										// in bytes between two string resources.
										if (scaleWidth != -1) {
											if (!ImageUtil.scaleImage(path,
													scaleWidth, path)) {
												Toast t = Toast
														.makeText(
																this.context,
																StringResources
																		.getString(
																				"exmobi_gaeaprocess_imgscalefail",
																				this.context)
																		+ pic.length()
																		+ StringResources
																				.getString(
																						"exmobi_gaeaprocess_settingcamera",
																						this.context),
														Toast.LENGTH_LONG);
												t.show();
											} else {
												bSuccess &= true;
											}
										} else {
											File userPic = new File(path);
											if (!pic.renameTo(userPic))
												bSuccess &= FileUtil.copyFile(
														pic, userPic);
										}
										// The path is recorded even when scaling failed, so the
										// element still points at the unscaled capture.
										cameraElement.setSavedPath(path);
										// save to album
										if (cameraElement.shouldSaveToAlbum())
											AppUtils.saveToAlbum(path,
													AppContext.getContext());
									}
								}
							}
						} catch (Exception e) {
							Log.e("GaeaProcessor", "handleViewRequest():"
									+ "CameraView " + e.getMessage());
						}
						if (!bSuccess)
							Log.e("GaeaProcessor",
									"Some file opreation are failed!");
					} else
					{
						if (data == null)
							return;
						ContentResolver cr = this.context
								.getContentResolver();
						if (cr == null) {
							Log.e("GaeaProcessor",
									"handleViewRequest(): cr and/or Global.photoUri is NULL!");
							return;
						}
						Cursor cursor = cr.query(data.getData(), null, null,
								null, null);
						if (cursor == null) {
							Log.e("GaeaProcessor",
									"handleViewRequest(): cursor is NULL!");
							return;
						}
						cursor.moveToFirst();
						// Index 1 of the first row is taken as the file path, so the result
						// depends on the provider's column order.
						String pickedPath = cursor.getString(1);
						cursor.close();
						File pic = new File(pickedPath);
						if (pic.exists()) {
							String dstFile = "";
							File saveDir = null;
							String newName = CameraElement.generateFileName(
									cameraElement.namePrefix, cameraElement.mediaType);
							// A savePath containing a dot is taken as a full file name; otherwise
							// it is a directory that is created if absent, and a name built from
							// namePrefix and mediaType is appended. Doubled slashes are collapsed:
							// "/sdcard/pics/" plus "/" plus "x.jpg" gives "/sdcard/pics/x.jpg".
							if (cameraElement.savePath.contains(".")) // user specify
																// the file name
								dstFile = cameraElement.savePath;
							else // user only specify the directory
							{
								saveDir = new File(cameraElement.savePath);
								if (!saveDir.exists())
									saveDir.mkdirs();
								dstFile = (cameraElement.savePath + "/" + newName)
										.replace("//", "/");
							}
							File destFile = new File(dstFile);
							// Rename moves the file when it can; if rename fails, for example
							// across file systems, a copy is made and the picked original stays in
							// place.
							if (!pic.renameTo(destFile)) {
								FileUtil.copyFile(pic, destFile);
							}
							cameraElement.setSavedPath(dstFile);
							// save to album
							if (cameraElement.shouldSaveToAlbum())
								AppUtils.saveToAlbum(dstFile,
										AppContext.getContext());
						}
					}
				}
			} else if (ev instanceof StyledTextElement) {
				StyledTextElement styledTextElement = (StyledTextElement) ev;
				CharSequence styled = null;
				if (data != null) {
					// A missing intent or "styled" extra sets empty text.
					styled = data.getCharSequenceExtra("styled");
				}
				String text = "";
				if (styled != null) {
					text = styled.toString();
				}
				if (styledTextElement != null) {
					styledTextElement.setStyledText(text);
				}
			} else if (ev instanceof EditElement) {
				EditElement editElement = (EditElement) ev;
				CharSequence styled = null;
				if (data != null) {
					styled = data.getCharSequenceExtra("styled");
				}
				String text = "";
				if (styled != null) {
					text = styled.toString();
					try {
						// Only the text from the last newline onward is kept, newline included, so
						// "a\nb" becomes "\nb".
						if (text.lastIndexOf("\n") != -1)
							text = text.substring(text.lastIndexOf("\n"));
					} catch (Exception e) {
						text = "";
					}
				}
				editElement.setText(text);
			} else if (ev instanceof AudioElement) {
				AudioElement audioElement = (AudioElement) ev;
				if (data == null)
					return;
				Bundle bundle = data.getExtras();
				// The "dir" extra becomes the element's new source and refresh redraws it.
				String audioDir = bundle.getString("dir");
				audioElement.setSource(false, audioDir);
				audioElement.refresh();
			}
		}
	}

	/**
	 * Reads the device address, a printer flag and the content from the extras, then connects
	 * through the shared BluetoothHelper.connection. If the flag is set the content is printed;
	 * otherwise a toast is shown. A null intent is ignored.
	 */
	private void handleBluetoothResult(int requestCode, Intent data) {
		String address;
		boolean ctrlPrinter;
		String content;
		if (data == null)
			return;
		Bundle b = data.getExtras();
		address = b.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		ctrlPrinter = b.getBoolean("isCtrlP");
		content = b.getString("mycontent");
		BluetoothDevice device = BluetoothHelper.adapter
				.getRemoteDevice(address);
		UUID uuid = UUID
				.fromString("00001101-0000-1000-8000-00805f9b34fb");
		try {
			device.createRfcommSocketToServiceRecord(uuid);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The connection is created only once here and reused for later results, unless request
		// code 1911 replaces it.
		if (BluetoothHelper.connection == null) {
			BluetoothHelper.connection = new BluetoothConnection(this.context,
					BluetoothHelper.handler);
		}
		BluetoothHelper.connection.connect(device);
		if (ctrlPrinter) {
			BluetoothHelper.printContent(this.context, content);

		} else {
			Toast.makeText(this.context,
					AppUtils.getStringRes(this.context, "R.string.exmobi_open_bluetooth"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the decoded text, or "" when the "styled" extra is absent, and the local time in
	 * "yyyy-MM-dd HH:mm:ss" format to the holder. The holder is then cleared, so each holder gets
	 * one result.
	 */
	private void handleDecodeResult(int requestCode, Intent data) {
		String text = "";
		CharSequence styled = null;

		if (data != null) {
			styled = data.getCharSequenceExtra("styled");
		}

		text = styled == null ? "" : styled.toString();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				    "yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(c.getTime());

		decodeHolder.afterReturn(true, text, date);
		decodeHolder = null;
	}

	/**
	 * Uses the capture path in AppConfig.photoFile and clears it. If the file exists it may be
	 * saved to the album and then scaled in place. Only code 1905 reports to the holder and clears
	 * it; for 1906 the file is processed but the holder stays set.
	 */
	private void handleCameraResult(int requestCode, Intent data) {
		String path = "";
		if (AppConfig.photoFile != null) {
			path = AppConfig.photoFile.getPath();
			AppConfig.photoFile = null;
			if (path != null) {
				File pic = new File(path);
				boolean succeeded = false;
				if (pic.exists()) {
					succeeded = true;
					if ((cameraHolder != null && cameraHolder.savealbum)
							|| AppConfig.getInstance().autoSaveToAlbum) {
						AppUtils.saveToAlbum(path, AppContext.getContext());
					}
					// Scaling is skipped for an empty file and when dstWidth is not positive.
					if (pic.length() > 0 && cameraHolder != null
							&& cameraHolder.dstWidth > 0) {
						ImageUtil.scaleImageAndGetPath(path,
								cameraHolder.dstWidth, path);
					}
				}

				if (cameraHolder != null && requestCode == 1905) {
					cameraHolder.afterReturn(succeeded, path);
					cameraHolder = null;
				}
			}
		}
	}

	/**
	 * Creates the canvas on the media layer with the given context instead of the stored one, and
	 * keeps it for later calls.
	 */
	public GaeaCanvas getOrCreateMapCanvas(Context context) {
		if (this.mapCanvas == null)
			this.mapCanvas = new GaeaCanvas(context, GaeaCanvas.LAYER_MEDIA);
		return this.mapCanvas;
	}

	/**
	 * AppContext must get the context first, because the canvas builders register through
	 * AppContext.getViewManager. Layers are built bottom, then media, then top. After that the
	 * activity is attached, onCreate is dispatched, the orientation is recorded and screen 0 is
	 * activated.
	 */
	public void initMediaScreen() {
		AppContext.setContext(this.context);

		// 创建底层画布
		this.createBottomCanvas(this.context);

		// 创建媒体层画布
		this.mediaCanvas = new GaeaCanvas(this.context, GaeaCanvas.LAYER_MEDIA);
		this.mediaCanvas.initialize();
		// The media surface is placed above the bottom surface, while the top canvas is later set
		// on top of all of them.
		this.mediaCanvas.setZOrderMediaOverlay(true);
		this.mediaCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.mediaScreen = ScreenView.create(this.context, this.mediaCanvas);
		AppContext.getViewManager().setMediaScreen(this.mediaScreen);
		AppContext.setMediaCanvas(this.mediaCanvas);

		// 创建顶层画布
		this.createTopCanvas(this.context);
		AppContext.attachActivity((Activity) this.context);
		AppContext.getViewManager().dispatchEvent(LifecycleEvent.onCreate);
		int orientation = context.getResources().getConfiguration().orientation;
		// An orientation that is neither portrait nor landscape leaves isLandscape unchanged.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			AppConfig.getInstance().isLandscape = false;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppConfig.getInstance().isLandscape = true;
		}
		AppContext.getViewManager().activateScreen(0);
	}

	/**
	 * resultCode is never read, so a cancelled activity still goes through the handlers, each of
	 * which decides from the intent and files alone.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		PageController controller = (PageController) EventDispatcher
				.getInstance().getModule(0);
		if (controller != null && controller.dispatchResult(requestCode, data)) {
			return;
		}
		switch (requestCode) {
		case 1905:
		case 1906:
			handleCameraResult(requestCode, data);
			break;
		// tempDir is joined to "tmp<time>.3gp" with no separator, so it must end with one. A blank
		// tempDir or a cancelled recording fails the holder at once.
		case 1908:
			String dir = AppConfig.tempDir;
			if (dir == null || dir.trim().length() == 0 || data == null) {
				if (cameraHolder != null)
					cameraHolder.afterReturn(false, "");
				cameraHolder = null;
				break;
			}
			// The timestamp makes the copied file's name unique for each second.
			String date = AppUtils
					.formatDateTime("%d%02d%02d%02d%02d%02d");
			StringBuilder userPath = new StringBuilder();
			userPath.append(dir);
			userPath.append("tmp").append(date).append(".3gp");

			ContentResolver cr = this.context.getContentResolver();
			if (cr == null) {
				Log.e("GaeaProcessor",
						"handleViewRequest(): cr and/or Global.photoUri is NULL!");
				break;
			}
			Cursor cursor = cr.query(data.getData(), null, null, null, null);
			if (cursor == null) {
				Log.e("GaeaProcessor",
						"handleViewRequest(): cursor is NULL!");
				break;
			}
			cursor.moveToFirst();
			String recordingPath = cursor.getString(1);
			cursor.close();
			File recording = new File(recordingPath);
			// If the recording file does not exist, the holder is neither notified nor cleared.
			if (recording.exists()) {
				File audioFile = new File(userPath.toString());
				// Rename first and copy if rename fails, as for picked camera files.
				if (!recording.renameTo(audioFile)) {
					FileUtil.copyFile(recording, audioFile);
				}
				if (cameraHolder != null)
					cameraHolder.afterReturn(true, userPath.toString());
				cameraHolder = null;
			}

			break;
		case 1909:
			handleDecodeResult(requestCode, data);

			break;
		case 1910:// 蓝牙
			handleBluetoothResult(requestCode, data);
			break;
		// A new connection replaces any existing one. The device list is then started for result
		// 1910, so the chosen device comes back through handleBluetoothResult.
		case 1911:// 蓝牙搜索设备
			// Launch the DeviceListActivity to see devices and do scan
			BluetoothHelper.connection = new BluetoothConnection(this.context,
					BluetoothHelper.handler);
			Intent serverIntent = new Intent(this.context,
					DeviceListActivity.class);
			serverIntent.putExtra("isCtrlPrinter",
					BluetoothHelper.ctrlPrinter);
			serverIntent.putExtra("content", BluetoothHelper.content);
			serverIntent.putExtra("type", BluetoothHelper.printType);
			((Activity) this.context).startActivityForResult(serverIntent,
					1910);
			break;
		case 1912:
			if (data == null)
				break;
			Uri uri = data.getData();
			String photoFile = "";
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor1 = this.context.getContentResolver().query(uri,
					proj, null, null, null);
			if (cursor1 != null) {
				int columnIndex = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
					photoFile = cursor1.getString(columnIndex);
					if (photoFile != null && photoFile.length() > 0) {
						// A positive pwidth writes a scaled copy under data/tmp with the same
						// name, e.g. ".../a.jpg" becomes getRootPath() + "data/tmp/a.jpg".
						if (JSUtil.pwidth > 0) {
							String filePath = AppConfig.getRootPath()
									+ "data/tmp/"
									+ photoFile.substring(photoFile
											.lastIndexOf('/') + 1);
							photoFile = ImageUtil.scaleImageAndGetPath(
									photoFile, JSUtil.pwidth, filePath);
						}
					} else {
						photoFile = "";
					}
					JSUtil.setPhotoPath(photoFile);
				}
				cursor1.close();
			} else {
				if (uri != null && uri.getPath().length() > 0) {
					photoFile = uri.getPath();
					if (photoFile.startsWith("file://")) {
						photoFile = photoFile.substring(7);
					}
					if (photoFile != null && photoFile.length() > 0) {
						if (JSUtil.pwidth > 0) {
							String filePath = AppConfig.getRootPath()
									+ "data/tmp/"
									+ photoFile.substring(photoFile
											.lastIndexOf('/') + 1);
							photoFile = ImageUtil.scaleImageAndGetPath(
									photoFile, JSUtil.pwidth, filePath);
						}
					}
					JSUtil.setPhotoPath(photoFile);
				}
			}
			break;
		// Same copy into tempDir as 1908, but there is no holder to notify; a blank tempDir or a
		// missing intent just stops.
		case 1919:
			String dir2 = AppConfig.tempDir;
			if (dir2 == null || dir2.trim().length() == 0 || data == null) {
				break;
			}
			String date2 = AppUtils
					.formatDateTime("%d%02d%02d%02d%02d%02d");
			StringBuilder userPath2 = new StringBuilder();
			userPath2.append(dir2);
			userPath2.append("tmp").append(date2).append(".3gp");
			ContentResolver cr2 = this.context.getContentResolver();
			if (cr2 == null) {
				break;
			}
			Cursor cursor2 = cr2.query(data.getData(), null, null, null, null);
			if (cursor2 == null) {
				break;
			}
			cursor2.moveToFirst();
			String recordingPath2 = cursor2.getString(1);
			cursor2.close();
			File recording2 = new File(recordingPath2);
			if (recording2.exists()) {
				File audioFile = new File(userPath2.toString());
				if (!recording2.renameTo(audioFile)) {
					FileUtil.copyFile(recording2, audioFile);
				}
			}

			break;
		// A missing intent is ignored; otherwise the extras go unchanged to the callback.
		case 1920:// 微博
			// 接收信息
			if (data == null)
				break;
			Bundle extras = data.getExtras();
			JSWeiboInfo.weiboInfo.WeiboCallBack(extras);
			break;
		case 1921:// 微博绑定
			// 接收信息
			if (data == null)
				break;
			Bundle extras2 = data.getExtras();
			JSWeiboInfo.weiboInfo.WeiboBindCallBack(extras2);
			break;
		// Any other code is treated as the request code of a page element.
		default:
			Log.i("GaeaProcessor", "onActivityResult(): handleViewRequest is invoked,requestCode = "
					+ requestCode);
			dispatchViewResult(requestCode, data);
			break;
		}
	}

	/**
	 * After refreshing the screens, a kill event is sent to ActionManager, the new orientation is
	 * stored, and needsRelayout is raised so that layout is redone later.
	 */
	public void handleConfigChanged(Configuration newConfig) {
		AppContext.getViewManager().refreshScreens();
		KillEvent killEvent = new KillEvent(0, KillLevel.KILLTIMELEVEL_KILLALLNORMALTIME);
		ActionManager.getInstance().handleKill(killEvent);
		
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			AppConfig.getInstance().isLandscape = false;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppConfig.getInstance().isLandscape = true;
		}
		AppConfig.getInstance().needsRelayout = true;
	}

	/**
	 * With a null map this builds the same layers as initMediaScreen, except that the media
	 * overlay order is not set. With a map, a map canvas and a ScreenView wrapping the map replace
	 * the media layer, and that view becomes the activity's content view.
	 */
	public void attachAmapView(final MapView map) {
		AppContext.setContext(this.context);
		if (map == null) {
			// 创建底层画布
			this.createBottomCanvas(this.context);

			// 创建媒体层画布
			this.mediaCanvas = new GaeaCanvas(this.context, GaeaCanvas.LAYER_MEDIA);
			this.mediaCanvas.initialize();
			this.mediaCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
			this.mediaScreen = ScreenView.create(this.context, mediaCanvas);
			AppContext.getViewManager().setMediaScreen(this.mediaScreen);
			AppContext.setMediaCanvas(this.mediaCanvas);

			// 创建顶层画布
			this.createTopCanvas(this.context);
			AppContext.attachActivity((Activity) this.context);

		} else {
			// 创建底层画布
			this.createBottomCanvas(this.context);

			this.mapCanvas = new GaeaCanvas(this.context, GaeaCanvas.LAYER_MEDIA);
			this.mapCanvas.initialize();
			this.mapCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
			this.mapScreen = ScreenView.create(this.context, this.mapCanvas,
					map);
			// 设置Activity的Root视图
			((Activity) this.context).setContentView(mapScreen);

			AppContext.getViewManager().setMediaScreen((ScreenView) this.mapScreen);
			AppContext.setMediaCanvas(this.mapCanvas);

			// 创建顶层画布
			this.createTopCanvas(this.context);
			// When currentActivity is null it is set to this activity. Otherwise the old
			// attachment is cleared, this activity is attached, and currentActivity is reset to
			// null, so successive calls alternate between the two branches.
			if (PageWindow.currentActivity == null) {
				PageWindow.currentActivity = (Activity) this.context;
				AppContext.attachActivity((Activity) this.context);
			} else {
				AppContext.clearActivity();
				AppContext.attachActivity((Activity) this.context);
				PageWindow.currentActivity = null;
			}

			// Switch settings are applied only to the map canvas, not to the canvases built on the
			// null-map path.
			CanvasSwitchSettings settings = new CanvasSwitchSettings();
			settings.transitionSpeed = 1;
			settings.transitionType = 0;
			this.mapCanvas.setSwitchManner(settings);
		}

		AppContext.getViewManager().dispatchEvent(LifecycleEvent.onCreate);
		int orientation = context.getResources().getConfiguration().orientation;
		// Portrait or landscape sets the flag; any other value leaves it as it was.
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE)
			AppConfig.getInstance().isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		AppContext.getViewManager().activateScreen(0);
	}

	/**
	 * Same flow as attachAmapView, except that the map is not set as the content view. Instead the
	 * map is added as a child of its ScreenView with absolute layout params, and the screen is
	 * marked as holding that map.
	 */
	public void attachBaiduMapView(final com.baidu.mapapi.map.MapView map) {
		AppContext.setContext(this.context);
		if (map == null) {
			// 创建底层画布
			this.createBottomCanvas(this.context);

			// 创建媒体层画布
			this.mediaCanvas = new GaeaCanvas(this.context, GaeaCanvas.LAYER_MEDIA);
			this.mediaCanvas.initialize();
			this.mediaCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
			this.mediaScreen = ScreenView.create(this.context, mediaCanvas);
			AppContext.getViewManager().setMediaScreen(this.mediaScreen);
			AppContext.setMediaCanvas(this.mediaCanvas);

			// 创建顶层画布
			this.createTopCanvas(this.context);
			AppContext.attachActivity((Activity) this.context);

		} else {
			// 创建底层画布
			this.createBottomCanvas(this.context);

			this.mapCanvas = new GaeaCanvas(this.context, GaeaCanvas.LAYER_MEDIA);
			this.mapCanvas.initialize();
			this.mapCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
			this.mapScreen = ScreenView.create(this.context, this.mapCanvas,
					map);
			((ScreenView) this.mapScreen).mapView = map;
			((ScreenView) this.mapScreen).mapAttached = true;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					10, 10, -10, -10);
			((ScreenView) this.mapScreen).addView(map, layoutParams);
			AppContext.getViewManager().setMediaScreen((ScreenView) this.mapScreen);
			AppContext.setMediaCanvas(this.mapCanvas);

			// 创建顶层画布
			this.createTopCanvas(this.context);
			if (PageWindow.currentActivity == null) {
				PageWindow.currentActivity = (Activity) this.context;
				AppContext.attachActivity((Activity) this.context);
			} else {
				AppContext.clearActivity();
				AppContext.attachActivity((Activity) this.context);
				PageWindow.currentActivity = null;
			}

			CanvasSwitchSettings settings = new CanvasSwitchSettings();
			settings.transitionSpeed = 1;
			settings.transitionType = 0;
			this.mapCanvas.setSwitchManner(settings);
		}

		AppContext.getViewManager().dispatchEvent(LifecycleEvent.onCreate);
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_LANDSCAPE)
			AppConfig.getInstance().isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		AppContext.getViewManager().activateScreen(0);
	}

	public void setCameraHolder(JSCameraWindowHolder cameraHolder) {
		this.cameraHolder = cameraHolder;
	}

	public void setDecodeHolder(JSDecodeHolder holder) {
		decodeHolder = holder;
	}

	/**
	 * Volume keys are not listed here, although handleKeyDown handles them.
	 */
	public boolean isControlKey(int key, KeyEvent event) {
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return false;
	}

	public GaeaCanvas getMediaCanvas() {
		return mediaCanvas;
	}

	/**
	 * The canvas uses ctx but the screen view uses the stored context. Each call replaces the
	 * previous bottom layer in AppContext.
	 */
	public void createBottomCanvas(Context ctx) {
		this.bottomCanvas = new GaeaCanvas(ctx, GaeaCanvas.LAYER_BOTTOM);
		bottomCanvas.initialize();
		this.bottomCanvas.setZOrderOnTop(false);
		this.bottomCanvas.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.bottomScreen = ScreenView.create(this.context, this.bottomCanvas);
		AppContext.getViewManager().setBottomScreen(this.bottomScreen);
		AppContext.setBottomCanvas(this.bottomCanvas);
	}

	/**
	 * Every listed key is reported handled. Within 1000 ms of lastBackKeyTime, or while
	 * backKeyPending, the key is not forwarded; in landscape it becomes a back-key event instead.
	 * Otherwise the pending flag is reset; the up and down arrows scroll the page, and any other
	 * key goes to controller 0.
	 */
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean bProcessed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU: {
			bProcessed = true;
			// For example, if the last back key was recorded 400 ms ago, a D-pad press is not
			// forwarded. Because the pending flag is cleared in both branches, it blocks at most
			// one key.
			if (System.currentTimeMillis() - AppContext.lastBackKeyTime < 1000
					|| AppContext.backKeyPending) {

				AppContext.backKeyPending = false;
				if (AppConfig.getInstance().isLandscape) {
					BackKeyEvent backKeyEvent = new BackKeyEvent();
					AppContext.getViewManager().dispatchBackKey(
							backKeyEvent);
				}

			} else {

				AppContext.backKeyPending = false;

				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					scrollPageUp();
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					scrollPageDown();
				} else {
					KeyEventMessage message = new KeyEventMessage();
					message.keyCode = keyCode;

					EventDispatcher.getInstance().sendEvent(0, message,
							this.context);
				}

			}
		}

		}

		// Keys not listed return false, so the activity's default handling applies to them.
		return bProcessed;
	}

	public GaeaCanvas getTopCanvas() {
		return topCanvas;
	}

	public void createTopCanvas(Context ctx) {
		this.topCanvas = new GaeaCanvas(ctx, GaeaCanvas.LAYER_TOP);
		this.topCanvas.initialize();
		// The top surface is placed above every other surface, including the media overlay.
		this.topCanvas.setZOrderOnTop(true);
		this.topCanvas.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.topScreen = ScreenView.create(this.context, this.topCanvas);
		AppContext.getViewManager().setTopScreen(this.topScreen);
		AppContext.setTopCanvas(this.topCanvas);
	}

	public GaeaCanvas getBottomCanvas() {
		return bottomCanvas;
	}

	public View getMediaScreen() {
		return mediaScreen;
	}

	public View getTopScreen() {
		return topScreen;
	}

	public View getBottomScreen() {
		return this.bottomScreen;
	}

	public View getMapScreen() {
		return mapScreen;
	}

	/**
	 * Stops quietly if controller 0, its window or its page is null.
	 */
	public void scrollPageUp() {
		PageController pc = (PageController) EventDispatcher.getInstance()
				.getModule(0);
		if (pc != null) {
		PageWindow win = pc.getWindow();
			if (win != null){
				HtmlPage page = win.getPage();
				if (page != null) {
					page.scrollDirectionally( 2,true);
				}
			}
		}
	}

	public void scrollPageDown() {
		PageController pc = (PageController) EventDispatcher.getInstance()
				.getModule(0);
		if (pc != null) {
	      	PageWindow win = pc.getWindow();
			if (win != null){
				HtmlPage page = win.getPage();
				if (page != null){
					page.scrollDown(true);
				}
			}
		}
	}

	/**
	 * Only the media and top canvases are paused; the bottom and map canvases keep running.
	 */
	public void pauseCanvases() {
		if (mediaCanvas != null){
			mediaCanvas.pause();
		}
		if (topCanvas != null){
			topCanvas.pause();
		}
	}
}
