/*
 * Player constants: video cache directory, deinterlace default, a 5000 ms forward/back step, 4000
 * ms controller display, 1000 ms refresh, a 524288 buffer size and stereo volume.
 */
package com.telterel.video;

public class PlayerConfig {

	/**
	 * 视频文件缓存目录
	 */
	public static final String VIDEO_CACHE_DIR = "xunplayer/Cache/VIDEO";


	/**
	 * 是否自动打开去隔行滤波器
	 */
	public static final boolean DEFAULT_DEINTERLACE = false;

	/**
	 * 记忆前进后退
	 */
	public static final long DEFAULT_QIANJIN_HOUTUI_TIME = 5 * 1000;

	/**
	 * 控制器控件显示持续 默认时间
	 */
	public static final int DEFAULT_SHOW_TIME = 4000;
	

	/**
	 * 视频库时间刷新
	 */
	public static final int DEFAULT_TIME_REFFRESH = 1000;

	/**
	 * 默认缓冲大小
	 */
	public static final int DEFAULT_BUF_SIZE = 512 * 1024;

	public static final float DEFAULT_STEREO_VOLUME = 1.0f;

	
}
