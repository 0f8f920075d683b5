/*
 * Helpers for paths that may be null: a null path string becomes a null File, and the File forms
 * of exists and createFile treat null as absent. The String forms only convert the path and pass
 * it on.
 */
package app.detect.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static File toFile(String filePath) {
        return filePath == null ? null : new File(filePath);
    }

    public static boolean exists(String filePath) {
        return exists(toFile(filePath));
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean createFile(String filePath) {
        return createFile(toFile(filePath));
    }

    /**
     * Creates the file and its missing folders; true when a file stands there afterwards.
     */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing path counts only if it is a regular file, so an existing directory at that
        // path gives false rather than true.
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        // A bare name has no parent and is created in the working directory; a parent folder that
        // cannot be made ends the call with false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // createNewFile gives false if the file turned up after the exists check.
            return file.createNewFile();
        } catch (IOException e) {
            DetectLog.log("创建文件失败: " + e.getMessage());
            return false;
        }
    }
}
