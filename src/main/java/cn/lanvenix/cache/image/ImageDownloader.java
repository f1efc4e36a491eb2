package cn.lanvenix.cache.image;

/**
 * 图片下载器. 现有代码 (SearchUserAdapter) 只创建它, 不用它下载: 头像改由 ImageFetcher 加载,
 * 所以这里只有构造方法.
 */
public class ImageDownloader {

	// 是否把下载的图片缓存在内存里
	private boolean useMemoryCache;

	public ImageDownloader(boolean useMemoryCache) {
		this.useMemoryCache = useMemoryCache;
	}
}
