/*
 * Hands out the shared image loader and a set of lazily built display options, one set per kind of
 * picture, each with its own placeholder image. Every option getter follows the same pattern: its
 * static field is null until the first call, then the built options are kept and the same object
 * is returned on later calls. Every option set caches both in memory and on disk, so a picture
 * shown once can be served again without fetching it again. getInstance only forwards to the
 * library's singleton loader.
 */
package wang.lvbu.mobile.manager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import wang.lvbu.mobile.R;

public class ImageManager {


    /**
     * Each of these fields stays null until its own getter first runs, and only that getter writes
     * it.
     */
    private static DisplayImageOptions newsHeadOptions;
    private static DisplayImageOptions bikeOptions;
    private static DisplayImageOptions smallBikeOptions;
    private static DisplayImageOptions mapOptions;
    private static DisplayImageOptions sceneryOptions;

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    /**
     * Uses the user portrait image for an empty URI, for a failed load and while loading, so a
     * head image slot never shows blank.
     */
    public static DisplayImageOptions getNewsHeadOptions() {
        if (newsHeadOptions == null) {
            newsHeadOptions = new DisplayImageOptions.Builder()
                    //空Uri
                    .showImageForEmptyUri(R.mipmap.ic_login_user_portrait)
                    //加载失败
                    .showImageOnFail(R.mipmap.ic_login_user_portrait)
                    //加载过程中
                    .showImageOnLoading(R.mipmap.ic_login_user_portrait)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return newsHeadOptions;
    }

    public static DisplayImageOptions getBikeIconOptions() {
        if (bikeOptions == null) {
            bikeOptions = new DisplayImageOptions.Builder()
                    //空Uri
                    .showImageForEmptyUri(R.mipmap.ic_comm_bike)
                    //加载失败
                    .showImageOnFail(R.mipmap.ic_comm_bike)
                    //加载过程中
                    .showImageOnLoading(R.mipmap.ic_comm_bike)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return bikeOptions;
    }
    /**
     * Same pattern as the bike options but with the small bike image, held in its own cached
     * object.
     */
    public static DisplayImageOptions getSmallBikeIconOptions() {
        if (smallBikeOptions == null) {
            smallBikeOptions = new DisplayImageOptions.Builder()
                    //空Uri
                    .showImageForEmptyUri(R.mipmap.ic_comm_bike_small)
                    //加载失败
                    .showImageOnFail(R.mipmap.ic_comm_bike_small)
                    //加载过程中
                    .showImageOnLoading(R.mipmap.ic_comm_bike_small)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return smallBikeOptions;
    }
    /**
     * Unlike the other sets, the image shown while loading differs from the one shown for an empty
     * URI or a failure, so the loading state looks different from the failed state.
     */
    public static DisplayImageOptions getMapOptions() {
        if (mapOptions == null) {
            mapOptions = new DisplayImageOptions.Builder()
                    //空Uri
                    .showImageForEmptyUri(R.mipmap.ic_map_loading)
                    //加载失败
                    .showImageOnFail(R.mipmap.ic_map_loading)
                    //加载过程中
                    .showImageOnLoading(R.mipmap.ic_map_unload)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }
        return mapOptions;
    }

    public static DisplayImageOptions getSceneryOptions() {
        if (sceneryOptions == null) {
            sceneryOptions = new DisplayImageOptions.Builder()
                    //空Uri
                    .showImageForEmptyUri(R.mipmap.ic_comm_default_unload)
                    //加载失败
                    .showImageOnFail(R.mipmap.ic_comm_default_unload)
                    //加载过程中
                    .showImageOnLoading(R.mipmap.ic_comm_default_unload)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

        }
        return sceneryOptions;
    }

}
