/*
 * Reads string resources through a Context and returns an empty string when the context is null.
 * getFormattedString fills in the resource text with java.text.MessageFormat.
 */
package ne.sc.scadj.util;

import android.content.Context;

import java.text.MessageFormat;

/**
 * <b>功能描述：</b>获取应用资源<br>
 * <b>使用方法：</b>调用具体方法<br>
 * 
 */
public class ResourceUtils
{
    private ResourceUtils()
    {
        super();
    }

    /**
     * 公用方法，获得string资源
     *
     * @param resourceId
     *            资源Id
     * @return 返回资源字符串
     */
    public static String getString(Context context, int resourceId)
    {
        if (context == null)
        {
            return "";
        }
        else
        {
        return context.getResources().getString(resourceId);
        }
    }

    /**
     * 公用方法，获得string资源，再加上传入的参数，得到最终的string
     *
     * @param resourceId
     *            资源Id
     * @param args
     *            按顺序传参，格式化字符串
     * @return 返回资源字符串
     */
    public static String getFormattedString(Context context, int resourceId, Object... args)
    {
        if (context == null)
        {
            return "";
        }
        else
        {
        // MessageFormat uses {0}-style placeholders, not %s. "{0} items" with 3 gives "3 items",
        // and a single apostrophe in the resource starts quoted text.
        return MessageFormat.format(context.getResources().getString(resourceId), args);
        }
    }
}
