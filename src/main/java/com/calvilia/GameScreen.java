/*
 * Decodes a GIF held in memory into a list of full-size frames and a parallel list of delays. load
 * reads the whole stream into data, and decode walks the blocks. Graphic control extensions set
 * disposal, transparency and delay for the next image. Each image descriptor is LZW-decoded by
 * decodeLzw and drawn onto a persistent ARGB screen, which is snapshotted as a frame and then
 * disposed as requested.
 */
package com.calvilia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * GIF动画解码器：把每一帧合成为完整的图片，并记下每帧的延时（毫秒）。
 */
public final class GameScreen {
	private Vector frames = new Vector();
	private Vector delays = new Vector();
	private byte[] data;
	private int pos;

	/**
	 * 读入并解码GIF数据，出错时保留已解码的帧。
	 */
	public final void load(InputStream is) {
		// Previous results are cleared, so each load replaces the frames rather than appending to
		// them.
		frames.removeAllElements();
		delays.removeAllElements();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			is.close();
			data = out.toByteArray();
			decode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The raw bytes are released after decoding, whether it succeeds or fails. The read
		// helpers work only during decode.
		data = null;
	}

	public final int getFrameCount() {
		return frames.size();
	}

	public final Image getFrame(int i) {
		if (i < 0 || i >= frames.size()) {
			return null;
		}
		return (Image) frames.elementAt(i);
	}

	public final int getDelay(int i) {
		if (i < 0 || i >= delays.size()) {
			return 0;
		}
		return ((Integer) delays.elementAt(i)).intValue();
	}

	private int readByte() {
		// Reading past the end throws an array index exception. load catches it and keeps the
		// frames finished so far.
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// The value is little-endian: bytes 0x40, 0x01 give 320.
		return readByte() | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		// The table always has 256 entries, so any byte index stays in range. Unfilled entries are
		// 0, which is fully transparent.
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		}
		return table;
	}

	/** 读出连续的数据子块 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// Each sub-block is a length byte followed by that many bytes, and a zero length ends the
		// sequence.
		while ((size = readByte()) > 0) {
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void decode() throws IOException {
		pos = 0;
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			throw new IOException("not a GIF");
		}
		// Only the three signature bytes are checked. Offset 6 skips the version and lands on the
		// logical screen size.
		pos = 6;
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		// This skips the background colour index and the aspect ratio byte.
		pos += 2;
		int[] globalTable = null;
		if ((packed & 0x80) != 0) {
			// The table has 2 << n entries: n = 7 gives 256 and n = 1 gives 4.
			globalTable = readColorTable(2 << (packed & 7));
		}
		// The screen persists across images, so each frame is composited over what the previous
		// disposal left.
		int[] screen = new int[width * height];
		int delay = 0;
		int disposal = 0;
		int transparent = -1;
		while (pos < data.length) {
			int block = readByte();
			if (block == 0x3B) {
				break;
			} else if (block == 0x21) {
				int label = readByte();
				byte[] ext = readBlocks();
				if (label == 0xF9 && ext.length >= 4) {
					// In the control block, bits 2–4 hold disposal and bit 0 flags transparency.
					// Delay is stored in hundredths of a second, so a value of 10 becomes 100 ms.
					disposal = (ext[0] >> 2) & 7;
					transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
					delay = ((ext[1] & 0xff) | ((ext[2] & 0xff) << 8)) * 10;
				}
			} else if (block == 0x2C) {
				int left = readShort();
				int top = readShort();
				int w = readShort();
				int h = readShort();
				packed = readByte();
				int[] table = globalTable;
				if ((packed & 0x80) != 0) {
					table = readColorTable(2 << (packed & 7));
				}
				int minCodeSize = readByte();
				byte[] indices = decodeLzw(readBlocks(), minCodeSize, w * h);
				int[] saved = null;
				// Disposal 3 restores the pre-draw state, so the screen is copied before this
				// image is drawn.
				if (disposal == 3) {
					saved = new int[screen.length];
					System.arraycopy(screen, 0, saved, 0, screen.length);
				}
				boolean interlaced = (packed & 0x40) != 0;
				int pass = 0;
				int step = interlaced ? 8 : 1;
				int row = 0;
				for (int i = 0; i < h; i++) {
					int y = top + row;
					if (y < height && table != null) {
						for (int x = 0; x < w; x++) {
							int index = indices[i * w + x] & 0xff;
							// Transparent pixels keep the colour underneath. Pixels right of the
							// screen are dropped, as are rows below it or any row when no table
							// exists.
							if (index != transparent && left + x < width) {
								screen[y * width + left + x] = table[index];
							}
						}
					}
					row += step;
					// 隔行扫描的四遍：0起每8行，4起每8行，2起每4行，1起每2行。
					while (interlaced && row >= h && pass < 3) {
						pass++;
						row = pass == 1 ? 4 : (pass == 2 ? 2 : 1);
						step = pass == 1 ? 8 : (pass == 2 ? 4 : 2);
					}
				}
				// The frame is built from the whole screen, with alpha, and its delay goes into
				// the list at the same index.
				frames.addElement(Image.createRGBImage(screen, width, height, true));
				delays.addElement(new Integer(delay));
				if (disposal == 2) {
					// Disposal 2 clears the image's rectangle to transparent only after the frame
					// is captured.
					for (int y = top; y < top + h && y < height; y++) {
						for (int x = left; x < left + w && x < width; x++) {
							screen[y * width + x] = 0;
						}
					}
				} else if (disposal == 3) {
					screen = saved;
				}
				// Control values apply to one image only.
				delay = 0;
				disposal = 0;
				transparent = -1;
			} else {
				// Any other introducer ends decoding, keeping the frames already built.
				throw new IOException("bad GIF block");
			}
		}
	}

	/** LZW解码，得到颜色索引 */
	private static byte[] decodeLzw(byte[] in, int minCodeSize, int count) {
		// Codes are at most 12 bits, so the dictionary has 4096 entries. The stack has one extra
		// slot for the first byte pushed in the code == available case.
		byte[] out = new byte[count];
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// For minCodeSize 2, clear is 4 and end is 5, the first free code is 6, and codes start at
		// 3 bits.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int available = clear + 2;
		int oldCode = -1;
		int first = 0;
		int bits = 0;
		int bitCount = 0;
		int inPos = 0;
		int outPos = 0;
		while (outPos < count) {
			while (bitCount < codeSize && inPos < in.length) {
				// Bits are consumed least significant first, as GIF packs them.
				bits |= (in[inPos++] & 0xff) << bitCount;
				bitCount += 8;
			}
			// When input runs out, decoding stops and the remaining indices stay 0.
			if (bitCount < codeSize) {
				break;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == end || code > available) {
				break;
			}
			// The first code after a clear is a single root byte, written directly with nothing
			// added to the dictionary.
			if (oldCode == -1) {
				out[outPos++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			// The code being defined right now stands for the previous string plus that string's
			// first byte.
			if (code == available) {
				stack[top++] = (byte) first;
				code = oldCode;
			}
			// The loop follows prefixes down to a root code, pushing suffixes, so the string comes
			// out reversed on the stack.
			while (code > clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (available < 4096) {
				// Each new entry is the previous string extended by the first byte of the current
				// one. When the next free code reaches 2^codeSize, widths grow. With 3 bits,
				// reaching 8 switches to 4 bits.
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				if (available >= (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			oldCode = inCode;
			// Popping the stack restores the order, and output is cut off at count.
			while (top > 0 && outPos < count) {
				out[outPos++] = stack[--top];
			}
		}
		return out;
	}
}
