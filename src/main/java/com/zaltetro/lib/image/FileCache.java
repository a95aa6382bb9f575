package com.zaltetro.lib.image;

import java.io.File;

/**
 * 图片的本地缓存文件
 */
abstract class FileCache {

	/**
	 * @param url 图片地址
	 * @return 该图片在本地的缓存文件（可能还不存在）
	 */
	abstract File getFile(String url);
}
