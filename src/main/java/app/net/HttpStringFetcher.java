/*
 * Performs a blocking HTTP GET with Apache HttpClient and returns the response body as a string.
 * Only status 200 returns the body. Any other status, and any exception, returns null. A new
 * client is built for every call and its connections are shut down before returning.
 */
package app.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpStringFetcher {
    private static HttpParams httpParams;
    private static HttpGet httpGet;
    private static String lastResponse;
    /**
     * 返回请求的网页源码比如"http://www.google.com/"
     * @param path
     * @return
     */
    public static String fetch(String path){
        HttpClient httpClient = null;
        try{
            httpParams = new BasicHttpParams();
            
            // Both connecting and waiting for data are limited to 30 seconds, and redirects are
            // followed.
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
            HttpClientParams.setRedirecting(httpParams, true);
            
            httpClient = new DefaultHttpClient(httpParams);
            httpGet = new HttpGet(path);
            HttpResponse response=httpClient.execute(httpGet);
            // Cleared before the status check, so a non-200 response leaves it empty rather than
            // holding an earlier body.
            lastResponse = "";
            // Only 200 counts as success. Any other final status, such as 204 or 404, ends in the
            // null return below.
            if(response.getStatusLine().getStatusCode() == 200){
                lastResponse = EntityUtils.toString(response.getEntity());
                return lastResponse;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Runs on every path, including after the successful return, so each call releases its
            // connections.
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }
}
