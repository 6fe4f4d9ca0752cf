/*
 * Holds the app's endpoint addresses as static strings, each base passed through server so one
 * system property can send every request built from it to another host. Resource, map and training
 * addresses are then derived by appending paths to those bases, in field-initialisation order. The
 * property is read while the class initialises, so it must be set before ApiUrls is first used for
 * these fields to change.
 */
package app.common;

public class ApiUrls {
    //E站资源库
    public static String resourceBaseUrl = server("http://static-files.example/blzapp/cms/sc2app/");
    //联网登录URL， 登录成功后Client会重定向至该URL
    public static String nebLoginUrl = server("https://backend.example/app/nebnlogin") ;
    //登录页URL
    public static String loginUrl = server("https://login-portal.example/battlenet/login?inner_client_id=sc2app&inner_redirect_uri=https://backend.example/app/nebnlogin") ;
    //应用服务器base url
    public static String appBaseUrl = server("http://backend.example/app/") ;
    //商品配置Json
    public static String goodsUrl = server("http://media-files.example/2/app/goods.json");
    //https的appUrl base
    public static String httpsAppBaseUrl = server("https://backend.example/app/") ;
    //常规请求相关URL地址base url
    public static String sc2Url = server("http://game-portal.example/") ;
    //培训接口base url
    public static String scadgBaseUrl = server("https://training-server.example/app/");
    //hosapp接口base url
    public static String hosAppBaseUrl = server("http://signup-server.example/hosapp-1.0/");
    //地图的源下载地址
    public static String mapsBaseUrl = server("http://backend.example/scmaps/");
    /**
     * Not passed through server, so it stays a fixed relative directory name.
     */
    public static final String sc2DataDirName = ".sc2/";
    //地图接口
    public static String mapUrl = ApiUrls.appBaseUrl + "getmap";
    //地图大略缩略图
    public static String mapLUrl = ApiUrls.mapsBaseUrl + "l/l_";
    //地图小略缩略图
    public static String mapSUrl = ApiUrls.mapsBaseUrl + "s/s_";
    //地图详细缩略图
    public static String mapTUrl = ApiUrls.mapsBaseUrl + "t/";
    //约束依赖关系
    public static final String unitRestraintJsonUrl = ApiUrls.resourceBaseUrl + "unitrestraint.json";
    //	资源版本列表
    public static final String versionAllJsonUrl = ApiUrls.resourceBaseUrl + "version_all.json";
    //	单位列表
    public static String unitListJsonUrl = ApiUrls.resourceBaseUrl + "unit_list.json";
    //	建筑列表
    public static String buildingListJsonUrl = ApiUrls.resourceBaseUrl + "building_list.json";
    // 科技树列表
    public static String treeJsonUrl = ApiUrls.resourceBaseUrl + "tree.json";
    //培训列表
    public static String trainingUrl = ApiUrls.scadgBaseUrl + "training/";
    //地图列表
    public static String mapJsonUrl = ApiUrls.resourceBaseUrl + "map.json";
    //预览列表
    public static String previewJsonUrl = ApiUrls.resourceBaseUrl + "preview.json";
    //提示列表
    public static String alertJsonUrl = ApiUrls.resourceBaseUrl + "alert.json";
    //首页滚动Json
    public static String scrollJsonUrl = ApiUrls.resourceBaseUrl + "scroll.json";

    /**
     * 系统属性 scadj.server 设置时（例如 http://127.0.0.1:18080），把地址的协议和主机换成它
     */
    public static String server(String url) {
        String server = System.getProperty("scadj.server");
        // An unset or empty property leaves the address untouched.
        if (server == null || server.length() == 0) {
            return url;
        }
        int host = url.indexOf("://") + 3;
        int path = url.indexOf('/', host);
        // With no slash after the host, the result is just the property value.
        return server + (path < 0 ? "" : url.substring(path));
    }
}
