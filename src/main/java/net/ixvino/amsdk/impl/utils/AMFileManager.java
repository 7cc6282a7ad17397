/*
 * Keeps the device UUID as a plain UTF-8 file at os/uuid under the external storage root and reads
 * it back. It also reports whether external storage is mounted and whether a given permission is
 * granted. saveUuid creates the directory and writes only into a newly created file, while
 * loadUuid joins all lines of that file. Both swallow errors, so callers see a failure only as an
 * unchanged file or an empty result.
 */
package net.ixvino.amsdk.impl.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * AMFileManager works with files in external storage of device
 */
public class AMFileManager {
	private static final String LOG_TAG = "HDK:: " + AMFileManager.class.getSimpleName();

	/**
	 * The leading and trailing slashes matter. getAbsoluteDirPath appends this to the storage
	 * root, and loadStringFromFile appends the file name directly after it.
	 */
	private static final String UUID_DIR_NAME = "/os/";
	private static final String UUID_FILE_NAME = "uuid";


	public static void saveUuid(String uuid) {
		saveStringToFile(UUID_DIR_NAME, UUID_FILE_NAME, uuid);
	}

	public static String loadUuid() {
		return loadStringFromFile(UUID_DIR_NAME, UUID_FILE_NAME);
	}

	private static void saveStringToFile(String dirName, String fileName, String content) {
		FileOutputStream fOut = null;
		OutputStreamWriter myOutWriter = null;
		File dir = createDir(dirName);

		try {
			File myFile = new File(dir.getAbsolutePath() + "/" + fileName);
			// createNewFile returns false when the file already exists, so an existing UUID file
			// is never overwritten; in that case only the failure message is logged.
			boolean isCreated = myFile.createNewFile();
			if(isCreated) {
				fOut = new FileOutputStream(myFile);
				myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				myOutWriter.append(content);
			} else {
				AMLog.e(LOG_TAG, "FAILED to create file: " + myFile.getAbsolutePath());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The writer is closed before the stream so its buffered characters reach the file.
			try {
				if(myOutWriter != null) {
					myOutWriter.close();
				}
			} catch (IOException e) {
				AMLog.e(LOG_TAG, "", e);
			}
			try {
				if(fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				AMLog.e(LOG_TAG, "", e);
			}
		}
	}

	private static String loadStringFromFile(String dirName, String name) {
		BufferedReader myReader = null;
		// For example, the root plus "/os/" plus "uuid" gives <root>/os/uuid.
		String path = getAbsoluteDirPath(dirName) + name;
		String s = "";
		StringBuilder fileContent = new StringBuilder();

		try {
			File myFile = new File(path);
			if(myFile.exists()) {
				FileInputStream fIn = new FileInputStream(myFile);
				myReader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));

				// Lines are joined without separators, so a UUID written on one line comes back
				// exactly. A missing or unreadable file yields "".
				while((s = myReader.readLine()) != null) {
					fileContent.append(s);
				}

			} else {
				AMLog.e(LOG_TAG, "UUID NOT saved.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(myReader != null) {
					myReader.close();
				}
			} catch (IOException e) {
				AMLog.e(LOG_TAG, "", e);
			}
		}

		return fileContent.toString();
	}

	private static String getAbsoluteDirPath(String dirPath) {
		File extStore = Environment.getExternalStorageDirectory();
		return extStore.getAbsolutePath() + dirPath;
	}

	private static File createDir(String dirPath) {
		File absoluteDir = null;
		try {
			absoluteDir = new File(getAbsoluteDirPath(dirPath));
			// mkdirs also returns false when the directory already exists, so the failure log
			// appears on every save after the first. The File is returned either way.
			boolean isCreated = absoluteDir.mkdirs();
			if(isCreated) {
				AMLog.d(LOG_TAG, absoluteDir.getAbsolutePath() + " created SUCCESSFULLY!");
			} else {
				AMLog.e(LOG_TAG, absoluteDir.getAbsolutePath() + " creation FAILED!");
			}
		} catch (Exception e) {
			AMLog.e(LOG_TAG, "", e);
		}

		return absoluteDir;
	}

	public static boolean canWriteOnExternalStorage() {
		// get the state of your external storage
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// if storage is mounted return true
			return true;
		}
		return false;
	}

	public static boolean doHavePermissionsToExternalStorage(Context ctx, String permissionType) {

		// for >=API 23 need check permissions at run-time
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionRes = ctx.checkPermission(permissionType, android.os.Process.myPid(), android.os.Process.myUid());
			if (permissionRes != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

}
