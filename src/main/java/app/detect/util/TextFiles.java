/*
 * Reads and writes whole text files. readText returns the content with each line break replaced by
 * the platform separator and no trailing separator. It returns null when the file is absent or
 * reading fails. writeText overwrites or appends, and reports success as a boolean.
 */
package app.detect.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFiles {
    /**
     * 换行符
     */
    private static final String lineSeparator = System.getProperty("line.separator");


    /**
     * True for null, empty or all-whitespace strings, such as " \t".
     */
    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取文本文件内容
     *
     * @param filePath 文件路径
     * @param charset  字符集
     * @return if file not exits, return null, else return content of file
     */
    public static String readText(File filePath, String charset) {
        if (!FileUtils.exists(filePath)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            StringBuilder fileContent = new StringBuilder();
            // A blank charset falls back to the platform default decoding.
            if (isBlank(charset)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                        filePath)));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                        filePath), charset));
            }
            String line = null;
            // readLine strips "\n", "\r\n" or "\r", and a separator is appended after every line.
            // For example, "a\r\nb\n" builds "a"+sep+"b"+sep.
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
                fileContent.append(lineSeparator);
            }
            // The builder is empty only when no line was read, that is, for an empty file.
            // Otherwise the final separator is cut, so the example above becomes "a"+sep+"b".
            if (!TextUtils.isEmpty(fileContent.toString())) {
                return fileContent.delete(fileContent.length() - lineSeparator.length(), fileContent.length()).toString();
            } else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an IOException. reader is still null here if
            // opening the file threw.
            IoUtils.close(reader);
        }
        // Reached only after an IOException.
        return null;
    }

    /**
     * 读取文本内容
     *
     * @param filePath 文件路径
     * @return if file not exists, return null, else return content of file
     */
    public static String readText(String filePath) {
        return readText(FileUtils.toFile(filePath), null);
    }


    /**
     * @param filePath 文件路径
     * @param content  文件内容
     * @param append   是否是追加的形式
     * @return true：写入成功；false：写入失败（如果content为null，或者文件不存在，都是false）
     */
    public static boolean writeText(File filePath, String content, boolean append) {
        if (filePath == null || content == null) {
            return false;
        }
        // The file goes through FileUtils.createFile before writing, and a failure there returns
        // false.
        if (!FileUtils.createFile(filePath)) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            // With append false the file is truncated first. An empty content string still counts
            // as a successful write.
            writer = new BufferedWriter(new FileWriter(filePath, append));
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.close(writer);
        }
        return true;
    }

    /**
     * @param filePath 文件路径
     * @param content  文件内容
     * @return true：写入成功；false：写入失败（如果content为null，或者文件不存在，都是false）
     */
    public static boolean writeText(String filePath, String content) {
        // Always overwrites rather than appending.
        return writeText(FileUtils.toFile(filePath), content, false);
    }


}
