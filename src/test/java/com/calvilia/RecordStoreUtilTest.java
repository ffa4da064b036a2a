/*
 * Reads back each record RecordStoreUtil builds through a DataInputStream, and checks the UTF tag
 * first, then each field in the order it was written.
 */
package com.calvilia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The byte layout that loadRecords reads back: a UTF tag, then the fields in order. */
public class RecordStoreUtilTest {

	static DataInputStream read(byte[] record) {
		return new DataInputStream(new ByteArrayInputStream(record));
	}

	@Test
	public void eachRecordStartsWithItsTagAndKeepsItsFields() throws Exception {
		DataInputStream icon = read(RecordStoreUtil.iconToBytes("file:///root1/a.png", 10));
		assertEquals("icon", icon.readUTF());
		assertEquals("file:///root1/a.png", icon.readUTF());
		assertEquals(10, icon.readInt());
		// Nothing is left over: the icon record holds just the tag, the path and the number.
		assertEquals(0, icon.available());

		DataInputStream item = read(RecordStoreUtil.itemToBytes("/root1/music/song.wav", "song", "audio"));
		assertEquals("item", item.readUTF());
		assertEquals("/root1/music/song.wav", item.readUTF());
		assertEquals("song", item.readUTF());
		assertEquals("audio", item.readUTF());

		DataInputStream cursor = read(RecordStoreUtil.cursorToBytes("cursor2"));
		assertEquals("cur", cursor.readUTF());
		assertEquals("cursor2", cursor.readUTF());
		assertEquals(0, cursor.available());

		DataInputStream charge = read(RecordStoreUtil.chargeToBytes(3, 6));
		// The charge record is tagged "charge2", not "charge", and is followed by two ints.
		assertEquals("charge2", charge.readUTF());
		assertEquals(3, charge.readInt());
		assertEquals(6, charge.readInt());
	}
}
