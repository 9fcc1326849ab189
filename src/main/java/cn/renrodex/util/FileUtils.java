/*
 * Static helpers that create, read, write, copy, size and delete files, all addressed by path
 * strings. The writers call makeDirs first so the parent folder exists. makeDirs finds that folder
 * with getFolderName by cutting the path at the last File.separator. copyFile opens the source and
 * passes the stream to the InputStream overload of writeFile, which does the copying. Failures are
 * caught rather than thrown and come back as a false or null result.
 */
package cn.renrodex.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Line separator that readFile puts between the lines it joins.
	 */
	public static final String LN = "\r\n";
    private final static String TAG = FileUtils.class.getSimpleName();

    /**
     * Returns true only when this call created the file. An empty path or an existing file gives
     * false, and any missing parent folders are made first.
     */
    public static boolean createNewFile(String filePath) {
        if (StringUtils.isEmpty(filePath))
            return false;

        File f = new File(filePath);

        if (f.exists()) {
            return false;
        } else {
            makeDirs(filePath);
            try {
                f.createNewFile();
                return true;
            } catch (IOException e) {
                LogUtils.logE(TAG, "copyFile", e);
                return false;
            }
        }
    }

    public static String getFolderName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return "";
        }
        // Keeps everything up to and including the last separator: with "/" as the separator,
        // "/a/b/c.txt" gives "/a/b/", while a bare "c.txt" gives "".
        int filePosi = filePath.lastIndexOf(File.separator);
        return (filePosi == -1) ? "" : filePath.substring(0, filePosi + 1);
    }

    /**
     * True when the parent folder already exists as a directory or mkdirs creates it. False when
     * the path has no folder part, so a bare file name gives false even though there is nothing to
     * make.
     */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);

        if (StringUtils.isEmpty(folderName)) {
            return false;
        }

        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) ? true : folder
                .mkdirs();
    }

    /**
     * Overwrites target with the source's bytes, since append is false. A missing source fails
     * before writeFile runs, so target is left untouched and the result is false.
     */
    public static boolean copyFile(String source, String target) {

        boolean copyed = false;
        InputStream input = null;

        try {
            input = new FileInputStream(source);
            copyed = writeFile(target, input, false);
        } catch (FileNotFoundException e) {
            LogUtils.logE(TAG, "copyFile", e);
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtils.logE(TAG, "copyFile", e);
                }
        }
        return copyed;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. Returns null if the file cannot be
     * opened or read.
     */
    public static byte[] file2ByteArray(String file){
        byte[] b = null;
        try {
            File f = new File(file);
            FileInputStream fis = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len = -1;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            fis.close();
            bos.close();
            b = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Returns null when the path is not a regular file or reading fails. Each line break in the
     * file becomes LN in the result.
     */
    public static String readFile(String file, String charsetName){
        String content = null;
        File f = new File(file);

        if(f.isFile()) {
            StringBuilder sb = new StringBuilder("");
            InputStreamReader is = null;
            BufferedReader reader = null;

            try {
                is = new InputStreamReader(new FileInputStream(f), charsetName);
                reader = new BufferedReader(is);
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // A separator is added only once some text is held, so none starts the result
                    // and none follows the last line.
                    if (!sb.toString().equals("")) {
                        sb.append(LN);
                    }

                    sb.append(line);
                }

                reader.close();
                content = sb.toString();

            } catch (IOException e) {
                LogUtils.logE(TAG, "readFile", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        LogUtils.logE(TAG, "readFile", e);
                    }
                }
            }
        }
        return content;
    }

    /**
     * Copies input to filePath until end of stream, replacing the file or appending to it
     * according to append. The input stream is read but not closed, so the caller owns it, as
     * copyFile does.
     */
    public static boolean writeFile(String filePath, InputStream input,
                                    boolean append) {
        OutputStream output = null;
        makeDirs(filePath);

        try {
            output = new FileOutputStream(filePath, append);
            byte buffer[] = new byte[1024];
            int size = 0;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
                output.flush();
            }

            return true;

        } catch (FileNotFoundException e) {
            LogUtils.logE(TAG, "writeFile", e);
        } catch (IOException e) {
            LogUtils.logE(TAG, "writeFile", e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogUtils.logE(TAG, "writeFile", e);
                }
            }
        }
        return false;
    }

    /**
     * FileWriter encodes with the platform default charset. Empty content writes nothing, creates
     * no file and returns false.
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        FileWriter writer = null;

        if (!StringUtils.isEmpty(content)) {
            try {
                makeDirs(filePath);
                writer = new FileWriter(filePath, append);

                writer.write(content);
                writer.close();

                return true;

            } catch (IOException e) {
                LogUtils.logE(TAG, "writeFile", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LogUtils.logE(TAG, "writeFile", e);
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty path or a path that does not exist returns true, so absent targets count as
     * deleted. In a directory the children go first, with subfolders handled by recursion, because
     * File.delete removes only empty folders. The result reflects only the final delete of the
     * folder itself.
     */
    public static boolean deleteFile(String path) {
        boolean isSuccess = true;
        if(StringUtils.isEmpty(path)) {
            return isSuccess;
        }

        File file = new File(path);

        if(!file.exists()) {
            return isSuccess;
        }

        if(file.isFile()) {
            isSuccess = file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();

            for(File f : files) {
                if(f.isFile()) {
                    f.delete();
                } else if(f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                }
            }

            isSuccess = file.delete();
        } else {
            isSuccess = false;
        }
        
        return isSuccess;
    }

    /**
     * Length in bytes of a regular file, or -1 for an empty path, a missing path or a directory.
     */
    public static long getFileSize(String filePath){
    	if (StringUtils.isEmpty(filePath)) {
			return -1;
		}
    	
    	File file = new File(filePath);
    	
    	if (!file.exists() || ! file.isFile()) {
			return -1;
		}
    	
    	return file.length();
    }
}
