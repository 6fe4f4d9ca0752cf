package app.tracking;

/**
 * 统计事件名
 */
public class TrackEvents {
	// [0] 地图详情页打开, [1] 地图大图页打开
	public static String[] names = {"地图详情页浏览数", "地图大图页浏览数"};
}
