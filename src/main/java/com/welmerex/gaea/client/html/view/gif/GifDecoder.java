/*
 * Turns a GIF byte stream into ARGB bitmaps and per-frame delays. setInput buffers the whole
 * stream into data. decode then walks it with one cursor, pos, which every read helper shares:
 * extension blocks set the graphic control fields, and each image block is LZW-decoded, drawn onto
 * a width-by-height int screen and copied out as a new bitmap. frame and getDelay are valid only
 * after decode, for indexes below frameCount.
 */
package com.welmerex.gaea.client.html.view.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a GIF (87a or 89a) into full-size frames with their display times. Each frame is the
 * logical screen after its image is drawn, with transparency and the previous frame's disposal
 * (keep, clear to transparent, restore) applied.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Display time of a frame that gives none.
	 */
	static final int DEFAULT_DELAY = 100;

	public final String path;
	public int width;
	public int height;
	private int status = STATUS_OK;
	private byte[] data;
	private int pos;
	private final ArrayList frames = new ArrayList();
	private final ArrayList delays = new ArrayList();

	// graphic control of the next image
	private int disposal;
	/**
	 * Already in milliseconds, the block's hundredths times 10; 0 means the block gave none.
	 */
	private int delay;
	private boolean transparency;
	private int transIndex;

	public GifDecoder(String path) {
		this.path = path;
	}

	/**
	 * Whether frames have been decoded.
	 */
	public boolean isLoaded() {
		return frames.size() > 0;
	}

	public int getStatus() {
		return status;
	}

	public int frameCount() {
		return frames.size();
	}

	public Bitmap frame(int index) {
		return (Bitmap) frames.get(index);
	}

	/**
	 * How long frame index stays on screen, in milliseconds.
	 */
	public int getDelay(int index) {
		return ((Integer) delays.get(index)).intValue();
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	public void setInput(InputStream is) {
		data = null;
		if (is == null) {
			status = STATUS_OPEN_ERROR;
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until read returns 0 or -1; an IOException leaves data null, so a later decode
			// also reports STATUS_OPEN_ERROR.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException ex) {
			status = STATUS_OPEN_ERROR;
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
	}

	private int read() {
		return pos < data.length ? data[pos++] & 0xFF : -1;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private int[] readColorTable(int size) {
		// Always 256 entries whatever size is, so any pixel byte indexes inside the array, and
		// unused entries stay 0. size is 2 << n, e.g. n = 7 gives 256 colours.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			int r = read(), g = read(), b = read();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/**
	 * Data sub-blocks from pos, joined.
	 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		// A zero length byte ends the chain, and so does -1 at the end of data; len is clamped so
		// a sub-block claiming more bytes than remain copies only what is there.
		while ((n = read()) > 0) {
			int len = Math.min(n, data.length - pos);
			out.write(data, pos, len);
			pos += len;
		}
		return out.toByteArray();
	}

	/**
	 * Decodes the input given to setInput; returns the status. A file cut short keeps the
	 * frames read before the cut.
	 */
	public int decode() {
		frames.clear();
		delays.clear();
		if (data == null) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		pos = 0;
		String sig = data.length >= 6 ? new String(data, 0, 6) : "";
		if (!sig.equals("GIF87a") && !sig.equals("GIF89a")) {
			status = STATUS_FORMAT_ERROR;
			return status;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index: cleared areas are transparent
		read(); // pixel aspect ratio
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
		int[] screen = new int[width * height];
		// saved holds the screen as it was before a disposal-3 frame was drawn; lx, ly, lw and lh
		// keep the previous image's rectangle for disposal 2.
		int[] saved = null;
		int lastDisposal = 0;
		int lx = 0, ly = 0, lw = 0, lh = 0;
		disposal = 0;
		delay = 0;
		transparency = false;
		boolean done = false;
		while (!done && pos < data.length) {
			int code = read();
			if (code == 0x21) {
				int label = read();
				if (label == 0xF9) {
					read(); // block size 4
					int p = read();
					disposal = (p >> 2) & 7;
					transparency = (p & 1) != 0;
					delay = readShort() * 10;
					transIndex = read();
					read(); // terminator
				} else {
					readBlocks();
				}
			} else if (code == 0x2C) {
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int p = read();
				int[] table = (p & 0x80) != 0 ? readColorTable(2 << (p & 7)) : globalTable;
				boolean interlaced = (p & 0x40) != 0;
				int minCodeSize = read();
				byte[] pixels = decodeLzw(readBlocks(), minCodeSize, iw * ih);
				// A bad code size or no colour table at all ends decoding; frames already added
				// are kept and decide the final status.
				if (pixels == null || table == null) {
					break;
				}
				// the previous frame's disposal
				if (lastDisposal == 2) {
					fill(screen, lx, ly, lw, lh, 0);
				} else if (lastDisposal == 3 && saved != null) {
					System.arraycopy(saved, 0, screen, 0, screen.length);
				}
				// The snapshot is taken after the previous disposal and before this image is
				// drawn, so restoring it later removes exactly this frame's drawing.
				if (disposal == 3) {
					saved = screen.clone();
				}
				draw(screen, table, pixels, ix, iy, iw, ih, interlaced);
				frames.add(Bitmap.createBitmap(screen.clone(), width, height,
						Bitmap.Config.ARGB_8888));
				// E.g. a delay field of 5 gives 50 ms, and a field of 0 gives DEFAULT_DELAY.
				delays.add(Integer.valueOf(delay > 0 ? delay : DEFAULT_DELAY));
				lastDisposal = disposal;
				lx = ix;
				ly = iy;
				lw = iw;
				lh = ih;
				disposal = 0;
				delay = 0;
				transparency = false;
			} else {
				// 0x3B trailer, or bytes that are no block
				done = true;
			}
		}
		status = frames.size() > 0 ? STATUS_OK : STATUS_FORMAT_ERROR;
		return status;
	}

	private void fill(int[] screen, int x, int y, int w, int h, int color) {
		for (int row = Math.max(y, 0); row < Math.min(y + h, height); row++) {
			for (int col = Math.max(x, 0); col < Math.min(x + w, width); col++) {
				screen[row * width + col] = color;
			}
		}
	}

	private void draw(int[] screen, int[] table, byte[] pixels, int ix, int iy, int iw,
			int ih, boolean interlaced) {
		int pass = 0, step = 8, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlaced) {
				// rows 0, 8, 16 ...; then 4, 12 ...; then 2, 6 ...; then 1, 3 ...
				while (line >= ih && pass < 3) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += step;
			}
			int y = iy + row;
			if (y < 0 || y >= height) {
				continue;
			}
			for (int col = 0; col < iw; col++) {
				int x = ix + col;
				int index = pixels[i * iw + col] & 0xFF;
				// Pixels off the screen and, when the frame has transparency, pixels of the
				// transparent index leave the screen as it was, so what lies beneath shows
				// through.
				if (x < 0 || x >= width || (transparency && index == transIndex)) {
					continue;
				}
				screen[y * width + x] = table[index];
			}
		}
	}

	/**
	 * Variable-length LZW as GIF uses it: codes read least significant bit first, a clear code
	 * restarting the table, an end code, at most 12 bits. Missing pixels are 0.
	 */
	private static byte[] decodeLzw(byte[] in, int minCodeSize, int count) {
		// Sizes outside 1 to 11 are refused, which keeps the clear code, the end code and the
		// first free code inside the 4096-entry tables.
		if (minCodeSize < 1 || minCodeSize > 11) {
			return null;
		}
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// For minCodeSize 8: clear is 256, end 257, the first free code 258, and codes start 9
		// bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int old = -1, first = 0, n = 0;
		int bits = 0, buffer = 0, inPos = 0;
		while (n < count) {
			while (bits < codeSize && inPos < in.length) {
				buffer |= (in[inPos++] & 0xFF) << bits;
				bits += 8;
			}
			if (bits < codeSize) {
				break;
			}
			int code = buffer & ((1 << codeSize) - 1);
			buffer >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear must be a literal; it is written directly and starts
			// the chain.
			if (old == -1) {
				if (code >= clear) {
					break;
				}
				out[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			// code == next is the one code not yet in the table: its string is old's string plus
			// old's first byte. Anything higher cannot occur in valid data and stops decoding.
			if (code >= next) {
				if (code > next) {
					break;
				}
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			while (top > 0 && n < count) {
				out[n++] = stack[--top];
			}
			// The new entry is old's string followed by the current string's first byte. When next
			// reaches 1 << codeSize the width grows, up to 12; once 4096 entries exist, none are
			// added until a clear.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = inCode;
		}
		return out;
	}
}
