/*
 * Declares downloadTo, which takes no arguments and has an empty body.
 */
package com.zennovo.youtube;

public class VideoDownloader {

    public void downloadTo() {
    }

}
