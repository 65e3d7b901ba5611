import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	public int state = 0;
	public static byte[][] entityTypes;
	public static byte[] data;
	public static int[] counters = new int[21];
	private String recordName = "PANG_GD";
	private String[] strings;
	private int[] saveData;

	public final void saveProgress() {
		setSlots(2, counters[11]);
		RecordStore rs = null;
		try {
			try {
				RecordStore.deleteRecordStore(recordName);
				rs = RecordStore.openRecordStore(recordName, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream oos = new DataOutputStream(baos);
				for (int i = 0; i < 13; i++) {
					oos.writeInt(saveData[i]);
				}
				byte[] data = baos.toByteArray();
				rs.addRecord(data, 0, data.length);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void loadProgress() {
		saveData = new int[13];
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(recordName, true);
				if (rs.getNumRecords() == 0) {
					for (int i = 0; i < 13; i++) {
						saveData[i] = 0;
					}
					saveData[11] = 1;
				} else {
					// First is only
					byte[] byteData = rs.getRecord(1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(byteData));
					for (int i = 0; i < 13; i++) {
						saveData[i] = dis.readInt();
					}
					dis.close();
				}
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
			System.out.println(e);
			for (int i = 0; i < 13; i++) {
				saveData[i] = 0;
			}
		}
	}

	// Load texts from file entries to string array
	// max length is 5
	private final String[] loadTexts() {
		DataInputStream inData = null;
		StringBuffer buffer = new StringBuffer();
		strings = new String[5];
		try {
			inData = new DataInputStream(getClass().getResourceAsStream("all.txt"));
			for (int i = 0; i < 5; i++) {
				strings[i] = inData.readUTF();
			}
		} catch (Throwable t) {
			System.out.println(t);
		} finally {
			try {
				inData.close();
			} catch (Exception ex) {
			}
		}
		return strings;
	}

	// Load texts from file entries to string array
	// max length is 72
	private final void loadTextPage(int page) {
		DataInputStream inData = null;
		int loop = 0;
		StringBuffer buffer = new StringBuffer();
		strings = new String[72];
		String playerName = null;
		int pageIndex = page * 72 + 5;
		try {
			inData = new DataInputStream(getClass().getResourceAsStream("all.txt"));
			// skip already loaded strings
			for (int i = 0; i < pageIndex; i++) {
				inData.readUTF();
			}
			// reads until the end of the file or a full page stops it with an exception
			while ((playerName = inData.readUTF()) != null) {
				strings[loop++] = playerName;
			}
		} catch (Throwable t) {
			System.out.println(t);
		} finally {
			try {
				inData.close();
			} catch (Exception ex) {
			}
		}
	}
}
