/*
 * Static file-system helpers for an Android app that create directories and files, delete
 * directory trees, collect files recursively (optionally sorted by modification time), read files,
 * streams and assets into bytes or text, and write bytes, text or a stream to disk. The methods
 * share no state beyond the log tag, and several build on each other: listFileSortByModifyTime on
 * getAllFile, readStringFromFile on readBytesFromFile, writeStringToFile on writeBytesToFile, and
 * writeSDFromInput on createSDDir and createSDFile. The createDir overloads and createSDFile throw
 * IOException, while most other helpers log a failure and report it through a null, false or empty
 * result.
 */
package com.garbelix.operations.migrate.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.garbelix.operations.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Interface definition for a callback while the file is writing.
     */
    public interface OnWriteFileListener {
        /**
         * Receives the running byte total. writeSDFromInput calls it once with 0 before reading,
         * then after each chunk; for a 10000-byte stream whose reads fill the 4 KB buffer that
         * gives 0, 4096, 8192, 10000.
         */
        void onProgress(long totalWrittenSize);
    }

    /**
     * Returns only once the path exists as a directory; any other outcome surfaces as the
     * IOException from the overload below.
     */
    public static File createDir(String dir) throws IOException {
        File dirFile = new File(dir);
        createDir(dirFile);
        return dirFile;
    }

    public static void createDir(File dirFile) throws IOException {
        // A regular file already at the path is an error rather than being reused as the
        // directory.
        if (dirFile.exists() && !dirFile.isDirectory()) {
            throw new IOException("the dir:" + dirFile.getAbsolutePath()
                    + " to create is an existing file");
        }
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                // mkdirs also returns false when the directory appeared between the exists check
                // and the call, so the recheck lets that case pass instead of throwing.
                if (!dirFile.isDirectory()) {
                    throw new IOException("cannot create dir:"
                            + dirFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * create directory
     */
    public static File createDirectory(String directoryPath) {
        try {
            return createDir(directoryPath);
        } catch (IOException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
        // Null means creation failed; the cause appears only in the debug log.
        return null;
    }

    /**
     * Create file if not exist.
     * 
     * @param filePath the file path.
     */
    public static boolean createFileIfNotExist(String filePath) {
        boolean result = true;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // With no separator, lastIndexOf gives -1 and substring throws, so a bare name
                // such as "a.txt" makes the method return false; "/x/y/a.txt" gives the parent
                // "/x/y".
                String parentDirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                LogUtils.d(TAG, "parentDirPath:" + parentDirPath);
                File parentDirFile = new File(parentDirPath);
                if (!parentDirFile.exists()) {
                    // The mkdirs result is not checked; if the parent still does not exist,
                    // createNewFile throws and the catch returns false.
                    parentDirFile.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, "createFileIfNotExist", e);
        }
        return result;
    }

    /**
     * 在SD卡上创建目录
     */
    public static File createSDDir(String dir) {
        File dirFile = new File(dir);
        // mkdir creates only the last path level, so if the parent is missing the returned File
        // names a directory that does not exist and a later createSDFile in it throws.
        if (!dirFile.exists() && !dirFile.isDirectory()) {
            dirFile.mkdir();
        }
        return dirFile;
    }

    /**
     * 在SD卡上创建文件
     * 
     * @throws IOException
     */
    public static File createSDFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        // createNewFile returns false for an existing file and that is ignored, so an existing
        // file is reused as it is.
        file.createNewFile();
        return file;
    }

    /**
     * delete a directory.
     */
    public static void deleteDir(String dir) {
        try {
            File dirFile = new File(dir);
            if (dirFile.exists() && dirFile.isDirectory()) {
                // File.delete() removes only an empty directory, so what it holds goes first.
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // For a plain file the recursive call does nothing, since it is not a
                        // directory, and the delete below removes it; for a subdirectory the call
                        // empties and removes it, so the delete below then has nothing left to
                        // remove.
                        deleteDir(file.getPath());
                        file.delete();
                    }
                }
                dirFile.delete();
            }
        } catch (Exception e) {
            // A failure part-way through leaves the entries deleted so far gone and the rest in
            // place.
            LogUtils.e(TAG, "deleteDir", e);
        }
    }

    public static void deleteFilesInDir(String dir) {
        File dirFile = new File(dir);
        // A missing path or a regular file makes this a no-op.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        // listFiles() returns null on an I/O error; then there is nothing to delete.
        File[] files = dirFile.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            LogUtils.i(TAG, "file:" + file);
            // Only direct entries are removed: empty subdirectories go, but a subdirectory with
            // content stays because delete() fails on it.
            file.delete();
        }
    }

    /**
     * 获取所有的文件
     */
    public static List<File> getAllFile(String filePath, List<File> fileList) {
        // Appends to the caller's list and returns that same list; directories themselves are
        // never added, and a path naming a plain file leaves the list unchanged.
        File fileRoot = new File(filePath);
        // listFiles() returns null for a directory that cannot be listed.
        File[] files = fileRoot.listFiles();
        if (fileRoot.isDirectory() && files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The same list is passed down, so files from every nesting level gather in
                    // one flat list.
                    getAllFile(f.getAbsolutePath(), fileList);
                } else {
                    fileList.add(f);
                }
            }
        }
        return fileList;
    }

    public static boolean isFileExistsInAssets(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets(); // 得到资源管理器
        try {
            // Only top-level asset names are listed, so a file inside an asset subfolder is never
            // found; the argument is trimmed before comparing, the listed names are not.
            String[] names = am.list(""); // 参数是代表文件夹名字， 若放在工程目录下就是""
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        }
        return false;

    }

    public static List<File> listFileSortByModifyTime(String path) {
        List<File> list = getAllFile(path, new ArrayList<File>());
        if (list != null && list.size() > 0) {
            // Sorts oldest first; Collections.sort is stable, so files with equal times keep their
            // traversal order.
            Collections.sort(list, new Comparator<File>() {
                public int compare(File file, File newFile) {
                    // lastModified() returns 0 for a file that vanished after listing, so such a
                    // file sorts to the front.
                    if (file.lastModified() < newFile.lastModified()) {
                        return -1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return list;
    }

    public static byte[] readBytesFromFile(String filePath) {
        byte[] bytes = null;
        InputStream is = null;
        try {
            File file = new File(filePath);
            // A missing file gives null without any log entry; a read error also gives null, but
            // logged.
            if (file.exists()) {
                is = new FileInputStream(filePath);
                int length = is.available();
                bytes = new byte[length];
                is.read(bytes);
            }
        } catch (Exception e) {
            bytes = null;
            LogUtils.e(TAG, "readBytesFromFile", e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bytes;
    }

    /**
     * Line breaks are dropped: "a\nb" comes back as "ab". Returns "" when reading fails.
     */
    public static String readStream(InputStream is) {
        String answer = "";
        BufferedReader reader = null;
        try {
            // Closing the reader in the finally block also closes the caller's stream, and
            // readLine strips "\r\n" as well as "\n".
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                answer += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            answer = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return answer;
    }

    public static String readStringFromFile(String filePath) {
        byte[] result = readBytesFromFile(filePath);
        if (result != null) {
            try {
                // Decodes with the platform default charset, unlike readStream, which always uses
                // UTF-8.
                return new String(result);
            } catch (Exception e) {
                LogUtils.e(TAG, "readStringFromFile", e);
            }
        }
        // Null covers both a missing file and a failed read.
        return null;
    }

    public static String readTxtFileFromAssets(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputReader = null;
        try {
            // Line breaks are dropped as in readStream; if reading fails part-way, the text read
            // before the failure is still returned, so an empty string can mean either an empty
            // asset or an open failure.
            inputReader = new InputStreamReader(ctx.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            inputReader.close();
            bufReader.close();
        } catch (Exception e) {
            LogUtils.e(TAG, "read asset file failed:\n" + Log.getStackTraceString(e));
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "close input stream failed:\n" + Log.getStackTraceString(e));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns false when opening or writing the file failed.
     */
    public static boolean writeBytesToFile(String filePath, byte[] data) {
        FileOutputStream os = null;
        try {
            try {
                // FileOutputStream truncates an existing file, and fails when the parent directory
                // is missing, which returns false.
                os = new FileOutputStream(filePath);
                os.write(data);
                // Closing inside the try makes a failed flush on close return false; the finally
                // block covers the path where write itself threw.
                os.close();
            } catch (Exception e) {
                LogUtils.e(TAG, "writeBytesToFile", e);
                return false;
            }
        } finally {
            IOUtils.closeQuietly(os);
        }
        return true;
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public static File writeSDFromInput(String path, String fileName,
                                        InputStream input, OnWriteFileListener callback) {
        File file = null;
        OutputStream output = null;
        try {
            input.available();
            // If the directory could not be made, createSDFile throws, file stays null and null is
            // returned.
            createSDDir(path);
            file = createSDFile(path, fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int length = 0;
            long totalLength = 0L;
            // A null callback throws here after the file was created, so the catch below deletes
            // it and the method returns null.
            callback.onProgress(totalLength);
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
                totalLength += length;
                callback.onProgress(totalLength);
            }
            // Flushed before the finally block closes the stream, so all buffered bytes are
            // written before the file is handed back.
            output.flush();
        } catch (Exception e) {
            LogUtils.e("writeSDFromInput", e.getMessage());
            // A read or write failure must not pass for a download: the partial file goes.
            if (file != null) {
                file.delete();
                // A null return tells the caller that nothing usable was written.
                file = null;
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogUtils.e("writeSDFromInput", e.getMessage());
                }
            }

        }
        return file;
    }

    /**
     * write string to file.
     *
     * @param filePath the file path, which to write into.
     * @param content  the string data, which to be write into a file.
     */
    public static boolean writeStringToFile(String filePath, String content) {
        // Encodes with the platform default charset; a null content throws NullPointerException
        // out of this method, before writeBytesToFile's catch.
        return writeBytesToFile(filePath, content.getBytes());
    }

}
