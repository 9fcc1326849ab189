/*
 * Declares an empty public class with no fields or methods.
 */
package cn.renrodex.util;

public class DownLoadFile {
}
