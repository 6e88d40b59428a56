package com.sina.weibo.photoalbuminterface;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands local media to the device's players.
 */
public class PhotoAlbumRouter {

	/**
	 * Plays a video file with the device's video player.
	 */
	public static void playLocalVideo(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		context.startActivity(intent);
	}
}
