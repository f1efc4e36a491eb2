/*
 * Stores and reads image files in a folder named by mDirName under the external storage root, with
 * a nested head folder for avatars. Save methods make sure the folder exists, write the bitmap as
 * PNG or JPEG chosen by the file name's extension, and return the path, or null on failure. Load
 * methods decode with a sample size picked from the file's byte length, so larger files decode to
 * smaller bitmaps. The remaining members delete folder contents, split names and extensions, and
 * check or create folders; the folder helpers return false or null when storage isn't mounted.
 */
package cn.lanvenix.qianxun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This is class for file storage manager Used for Control File , such as Save
 * Load Delete
 * 
 */
public class FileManager {


	/**
	 * Default folder name; the only constructor overwrites it, so every path uses the caller's
	 * name.
	 */
	private String mDirName = "jiankr";
	/**
	 * Avatar subfolder nested inside mDirName, used by saveHeadFile and loadHeadFile.
	 */
	private String mHeadPath = "head";
	/**
	 * Read once per instance at construction; every path built here starts from this root.
	 */
	private final String SDCARDPATH = Environment.getExternalStorageDirectory().getPath();

	public FileManager(String DirName) {
		this.mDirName = DirName;
	}

	public String getSDCardPath() {
		return SDCARDPATH;
	}

	/**
	 * For a root "/x" and folder name "pics" this gives "/x/pics", the same prefix the save and
	 * load methods build.
	 */
	public String getDirPath() {
		return new StringBuilder(SDCARDPATH).append(File.separator)
		.append(mDirName).toString();
	}

	/**
	 * Check the "png" or "jpg" suffix in the filename, and save for the
	 * bitmap.
	 * 
	 * @param filename
	 * @param bitmap
	 * @return
	 */
	public String SaveFile(final String filename, final Bitmap bitmap) {
		// The folder must exist before the FileOutputStream below can create a file inside it;
		// createDir makes nothing when storage isn't mounted.
		if (!isExistDir(mDirName)) {
			createDir(mDirName);
		}
		FileOutputStream fOut = null;
		try {
			final File file = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(mDirName)
			.append(File.separator).append(filename)
			.toString());
			// Either branch leaves the stream below to create a fresh file, since FileOutputStream
			// creates or truncates it.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
			}
			try {
				fOut = new FileOutputStream(file);
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			// "photo.PNG" gives "PNG", matched case-insensitively; any other extension, or a name
			// with no dot, writes no bytes yet the empty file's path is still returned.
			final String type = getFileExtenName(filename);
			if ("png".equalsIgnoreCase(type)) {
				// PNG is lossless, so the quality argument of 100 only matters in the JPEG branch.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} else if ("jpg".equalsIgnoreCase(type)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			fOut.flush();
			// A path is returned only when the file opened and no IOException was thrown.
			// Otherwise the method returns null.
			return file.getPath();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the returns inside the try, so an opened stream is
			// always closed.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 保存头像
	 * */
	public String saveHeadFile(final String filename, final Bitmap bitmap) {
		// Creates only the top folder; the head subfolder is made below with mkdir, which needs
		// this parent to exist first.
		if (!isExistDir(mDirName)) {
			createDir(mDirName);
		}
		FileOutputStream fOut = null;
		try {

			final File file = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(mDirName)
			.append(File.separator).
			append(mHeadPath).append(File.separator).append(filename)
			.toString());
			LogUtil.i("filePath", file.getAbsolutePath()); 
			// 创建头像目录
			File fileDir = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(mDirName)
			.append(File.separator).
			append(mHeadPath).toString());
			// mkdir makes one level only, which is why the parent folder is ensured above.
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}

			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
			}
			try {
				fOut = new FileOutputStream(file);
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			// Same extension rule as SaveFile: only png and jpg write any bytes.
			final String type = getFileExtenName(filename);
			if ("png".equalsIgnoreCase(type)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} else if ("jpg".equalsIgnoreCase(type)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			fOut.flush();
			return file.getPath();
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Load the image file and return the Bitmap object.
	 * 
	 * @param filename
	 * @param isUseOption
	 * @return
	 * @throws FileNotFoundException
	 */
	public Bitmap loadHeadFile(final String filename, final boolean isUseOption)
	throws FileNotFoundException {
		// Head files sit one level deeper than the files loadFile reads.
		final File file = new File(new StringBuilder(SDCARDPATH)
		.append(File.separator).append(mDirName)
		.append(File.separator).
		append(mHeadPath).append(File.separator).append(filename)
		.toString());
		// Checked up front so a missing file throws instead of decoding to null.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		Bitmap resizeBmp = null;
		if (isUseOption) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// Thresholds are bytes in KiB steps, 20480 being 20 KiB; e.g. a 100000-byte file falls
			// in the 50-300k band and decodes at a quarter of its width and height.
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 51200) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 307200) { // 50-300k
				opts.inSampleSize = 4;
			} else if (file.length() < 819200) { // 300-800k
				// The decoder rounds sample sizes that aren't powers of two down to one, so 6 acts
				// as 4 and 10 as 8.
				opts.inSampleSize = 6;
			} else if (file.length() < 1048576) { // 800-1024k
				opts.inSampleSize = 8;
			} else { // 1024k-
				opts.inSampleSize = 10;
			}
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
		} else {
			// Full-resolution decode; decodeFile returns null when the file isn't a decodable
			// image.
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		}
		return resizeBmp;
	}
	/**
	 * Load the image file and return the Bitmap object.
	 * 
	 * @param filename
	 * @param isUseOption
	 * @return
	 * @throws FileNotFoundException
	 */
	public Bitmap loadFile(final String filename, final boolean isUseOption)
	throws FileNotFoundException {
		// Same path SaveFile writes, so a file saved there loads here under the same name.
		final File file = new File(new StringBuilder(SDCARDPATH)
		.append(File.separator).append(mDirName)
		.append(File.separator).append(filename)
		.toString());
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		Bitmap resizeBmp = null;
		if (isUseOption) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 51200) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 307200) { // 50-300k
				opts.inSampleSize = 4;
			} else if (file.length() < 819200) { // 300-800k
				opts.inSampleSize = 6;
			} else if (file.length() < 1048576) { // 800-1024k
				opts.inSampleSize = 8;
			} else { // 1024k-
				opts.inSampleSize = 10;
			}
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
		} else {
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		}
		return resizeBmp;
	}
	/**
	 * Load the image file and return the Bitmap object.
	 * 
	 * @param file
	 * @param isUseOption
	 * @return
	 */
	public Bitmap loadFileBack(final File file, final boolean isUseOption) {
		// No existence check here: a missing file has length 0, gets sample size 1, and decodes to
		// null.
		Bitmap resizeBmp = null;
		if (isUseOption) {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			if (file.length() < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (file.length() < 51200) { // 20-50k
				opts.inSampleSize = 2;
			} else if (file.length() < 307200) { // 50-300k
				// Larger factors than loadFile for the same bands; after power-of-two rounding 12
				// acts as 8 and 20 as 16.
				opts.inSampleSize = 8;
			} else if (file.length() < 819200) { // 300-800k
				opts.inSampleSize = 12;
			} else if (file.length() < 1048576) { // 800-1024k
				opts.inSampleSize = 16;
			} else { // 1024k-
				opts.inSampleSize = 20;
			}
			resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
		} else {
			resizeBmp = BitmapFactory.decodeFile(file.getPath());
		}
		return resizeBmp;
	}

	/*< 方法说明 删除本地用户缓存信息 >*/
	public void deleteAllFile(){
		final File file = new File(new StringBuilder(SDCARDPATH)
		.append(File.separator).append(mDirName).toString());

		if (file.exists()) {
			final File[] files = file.listFiles();
			for (final File ifile : files) {
				if (ifile.exists()) {
					ifile.delete();
				}
			}

		}
	}

	/**
	 * Clears files in the folder and in its subfolders, and deletes what it can two folders down;
	 * folders at the first two levels themselves are not deleted.
	 */
	public void deleteAllFile2(){
		final File file = new File(new StringBuilder(SDCARDPATH)
		.append(File.separator).append(mDirName).toString());

		if (file.exists()) {
			final File[] files = file.listFiles();
			for (final File ifile : files) {
				if (ifile.exists()) {
					if(ifile.isDirectory()){
						File[] files1 = ifile.listFiles();
						for (final File ifile1 : files1) {
							if(ifile1.exists()){
								if(ifile1.isDirectory()){
									File[] files2 = ifile1.listFiles();
									for(final File ifile2 : files2){
										if(ifile2.exists()){
											ifile2.delete();
										}
									}
								}else{
									ifile1.delete();
								}
							}
						}


					}else{
						ifile.delete();
						Log.v("file", ifile.getName() + "");
					}

				}
			}

		}
	}


	/**
	 * Get the file name from the path
	 * 
	 * @param filepath
	 * @return
	 */
	public String getFileName(final String filepath) {
		// Splits on '/' only: "a/b/c.png" gives "c.png"; split drops trailing empty parts, so
		// "a/b/" gives "b".
		final String[] file = filepath.split("/");
		return file[file.length - 1];
	}

	/**
	 * Get the file name extension
	 * 
	 * @param name
	 * @return
	 */
	public String getFileExtenName(final String name) {
		// The part after the last dot: "x.tar.gz" gives "gz"; a name with no dot comes back whole.
		final String filename[] = name.split("\\.");
		return filename[filename.length - 1];
	}

	/**
	 * Check the file is exist?
	 * 
	 * @param filename
	 * @return
	 */
	public boolean isFileExist(final String filename) {
		File file = null;
		file = new File(new StringBuilder(SDCARDPATH)
		.append(File.separator).append(mDirName)
		.append(File.separator).append(filename)
		.toString());
		return file.exists();
	}

	/**
	 * get the file class
	 * 
	 * @param filename
	 * @return
	 */
	public File getFileClass(final String filename) {
		// Yields null rather than a File for a missing path, so callers must check before use.
		File file = null;
		file = new File(new StringBuilder(SDCARDPATH).append(File.separator)
				.append(mDirName).append(File.separator).append(filename)
				.toString());
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/**
	 * dirname is relative to the storage root, not to mDirName.
	 */
	public boolean isExistDir(final String dirname) {
		boolean isExist = false;
		if (isSdcardMounted()) {
			final File file = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(dirname)
			.toString());
			if ((file != null) && file.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}

	public boolean createDir(final String dirname) {
		boolean status = false;
		if (isSdcardMounted()) {
			final File file = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(dirname)
			.toString());
			if (file != null) {
				if (!file.exists()) {
					file.mkdirs();
				}
				// True whether the folder existed or was just made; false only when storage isn't
				// mounted.
				status = true;
			}
		}
		return status;
	}

	/**
	 * Like createDir but hands back the File, or null when storage isn't mounted.
	 */
	public File createDirName(final String dirname) {
		File file = null;
		if (isSdcardMounted()) {
			file = new File(new StringBuilder(SDCARDPATH)
			.append(File.separator).append(dirname)
			.toString());
			if (file != null) {
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				file = null;
			}
		}
		return file;
	}

	/**
	 * A read-only mount has its own state value, so it counts as not mounted here.
	 */
	public boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

}
