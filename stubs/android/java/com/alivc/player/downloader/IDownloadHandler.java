package com.alivc.player.downloader;

/**
 * Stand-in for the player engine's download callback: the engine reports each download status
 * here, from its own thread (see Downloader for the shape).
 */
public interface IDownloadHandler {
    int onStatus(int what, int arg0, int arg1, String obj_id);
}
