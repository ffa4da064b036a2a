/*
 * Persists app state in a MIDP RecordStore. Each record is a byte array written with
 * DataOutputStream: it starts with a UTF tag ("icon", "item", "cur", "soft" or "charge2") followed
 * by that kind's fields. loadRecords reads the tag back to rebuild desktop icons and playlist
 * items and to fill the static cursor, software-flag and charge fields together with their record
 * IDs. Callers can later pass those IDs to updateRecord or deleteRecord. The store helpers print
 * errors instead of throwing, so failures show up as null, 0 or false results.
 */
package com.calvilia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录操作
 * 
 */
public final class RecordStoreUtil {
	// 光标图片名
	public static String cursorName = "";
	// 光标记录ID
	public static int cursorRecordId = 0;

	// 充值ID
	public static int chargeRecordId = 0;

	// 话费数额
	public static int chargeAmount = 0;

	// 充值状态
	public static int chargeStatus = -1;

	// 用户软件标志状态
	public static Hashtable softFlags = new Hashtable();

	// 用户软件标志记录ID
	public static Hashtable softRecordIds = new Hashtable();

	/**
	 * 打开指定存储,若名为空即打开默认存储
	 */
	public static RecordStore openStore(String storeName) {
		// The true flag creates the store if it does not exist. On failure the method returns
		// null, which the caller must check.
		RecordStore rs = null;
		if (storeName == null) {
			storeName = "VComputer";
		}
		try {
			rs = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException rse) {
			System.out.println("打开记录集错误");
			rse.printStackTrace();
		}
		return rs;
	}

	/**
	 * 关闭存储
	 */
	public static void closeStore(RecordStore rs) {
		// Any exception, including one from a null store, is caught and only printed.
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("关闭记录异常");
		}
	}

	/**
	 * 修改指定编号的记录
	 */
	public static void updateRecord(RecordStore rs, int recID, byte[] b) {
		try {
			rs.setRecord(recID, b, 0, b.length);
		} catch (RecordStoreException rse) {
			System.out.println("更改记录错误！");
			rse.printStackTrace();
		}
	}

	/**
	 * 获取存储中的记录个数
	 */
	public static int getRecordCount(RecordStore rs) {
		int recordCount = 0;
		try {
			// A closed store yields 0, the same as an empty store.
			recordCount = rs.getNumRecords();
		} catch (RecordStoreNotOpenException e) {
			System.out.println("获取记录数错误");
			e.printStackTrace();
		}
		return recordCount;
	}

	/**
	 * 在存储尾部添加一条新的记录
	 */
	public static int appendRecord(RecordStore rs, byte[] data) {
		int recID = 0;
		try {
			// The ID is read before the add so it can be returned. If addRecord throws, the caller
			// gets 0.
			recID = rs.getNextRecordID();
			rs.addRecord(data, 0, data.length);
		} catch (RecordStoreException rse) {
			recID = 0;
			System.out.println("添加记录错误！");
			rse.printStackTrace();
		}
		return recID;
	}

	/**
	 * 删除指定ID的记录
	 */
	public static boolean deleteRecord(RecordStore rs,int recId){
		boolean isOk = true;
		try {
			// Returns false when the ID is invalid or the store is not open.
			rs.deleteRecord(recId);
		} catch (RecordStoreException e) {
			isOk = false;
			e.printStackTrace();
		}
		return isOk;
	}
	
	/**
	 * 把图标对象转化成Byte字节型数据
	 */
	public static byte[] iconToBytes(String iconTitle, int iconType) {
		byte[] b = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Field order must match the "icon" branch of loadRecords: tag, title, then the int
			// type.
			dos.writeUTF("icon");
			dos.writeUTF(iconTitle);
			dos.writeInt(iconType);
			// DataOutputStream writes straight into baos, so the array is complete without a
			// flush; b stays null if a write fails.
			b = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 把播放列表项转化为Byte字节型数据
	 */
	public static byte[] itemToBytes(String path,
			String title, String type) {
		byte[] b = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// 分别把文件路径、标题、类型写入字节流
			dos.writeUTF("item");
			dos.writeUTF(path);
			dos.writeUTF(title);
			dos.writeUTF(type);
			b = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 把光标图片名转化成Byte字节型数据
	 */
	public static byte[] cursorToBytes(String cursorName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Unlike the other encoders, this one closes the streams before copying and returns
			// whatever bytes were written even after an IOException.
			dos.writeUTF("cur");
			dos.writeUTF(cursorName);
			baos.close();
			dos.close();
		} catch (IOException e) {
			
			System.out.println("cursor2byte error");
		}
		return baos.toByteArray();
	}

	/**
	 * 把软件标志转化成Byte字节型数据
	 */
	public static byte[] softToBytes(String softName, boolean ifOpen) {
		byte[] b = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Read back by the "soft" branch of loadRecords as name then boolean.
			dos.writeUTF("soft");
			dos.writeUTF(softName);
			dos.writeBoolean(ifOpen);
			b = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 把用户充值话费转化为Byte字节型数据
	 */
	public static byte[] chargeToBytes(int chargeNum, int chargeStatus) {
		byte[] b = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The "charge2" tag and the two ints must match the last branch of loadRecords.
			dos.writeUTF("charge2");
			dos.writeInt(chargeNum);
			dos.writeInt(chargeStatus);
			b = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 与字节型数据转化相反.从Byte字节型数据加载到程序
	 */
	public static void loadRecords(RecordStore rs, ImageResources imgResources,
			PlayerScreen playScreen) {
		RecordEnumeration recEnum = null;
		try {
			// No filter or comparator is given and the enumeration is not kept updated, so records
			// come in an unspecified order.
			recEnum = rs.enumerateRecords(null, null, false);
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		Icon iconObj = null;

		while (recEnum.hasNextElement()) {
			try {
				int recId = recEnum.nextRecordId();
				byte b[] = rs.getRecord(recId);

				// Records with ID 1 or lower are read but never decoded.
				if (recId > 1) {
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					DataInputStream dis = new DataInputStream(bais);
					try {
						String nodeType = dis.readUTF();

						if (nodeType.equals("icon")) {
							String iconTitle = dis.readUTF();
							int iconType = dis.readInt();
							// 按图标类型选择对应扩展名的图标
							if (iconType == 10) {
								iconObj = new Icon(ImageResources
										.getIconByExtension("jpg"), iconTitle,
										10, true);
							} else if (iconType == 12) {
								iconObj = new Icon(ImageResources
										.getIconByExtension("txt"), iconTitle,
										12, true);
							} else if (iconType == 11) {
								iconObj = new Icon(ImageResources
										.getIconByExtension("mp3"), iconTitle,
										11, true);
							} else if (iconType == 13) {
								iconObj = new Icon(ImageResources
										.getIconByExtension("mpeg"), iconTitle,
										13, true);
							}
							// The record ID is kept on the icon so that later updates or deletes
							// target this same record.
							iconObj.recordId = recId;
							Desktop.addIcon(iconObj);
						} else if (nodeType.equals("item")) {
							String path = dis.readUTF();
							String title = dis.readUTF();
							String type = dis.readUTF();
							playScreen.addItem(path, title, type,
									recId);
						} else if (nodeType.equals("soft")) {
							String softName = dis.readUTF();
							boolean ifOpen = dis.readBoolean();
							// If two records have the same software name, the one enumerated later
							// overwrites both maps.
							softFlags.put(softName, new Boolean(ifOpen));
							softRecordIds.put(softName, new Integer(recId));
						} else if (nodeType.equals("cur")) {
							cursorRecordId = recId;
							cursorName = dis.readUTF();
						} else if(nodeType.equals("charge2")){
							chargeRecordId=recId;
							chargeAmount=dis.readInt();
							chargeStatus=dis.readInt();
						}

					} catch (IOException ioe) {
						// A truncated or malformed record is reported and skipped, and the loop
						// goes on to the next one.
						ioe.printStackTrace();
					} finally {
						try {
							dis.close();
							bais.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		// Releases the enumeration once all records have been visited.
		recEnum.destroy();
	}

}
