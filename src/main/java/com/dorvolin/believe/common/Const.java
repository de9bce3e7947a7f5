/*
 * Shared constants: a picture subdirectory path and a page size of 20.
 */
package com.dorvolin.believe.common;

public class Const {
    public final static String EXTERNAL_FILE_DIR_PICTURE = "news/pictures";
    public final static int PAGE_SIZE = 20;
}
