/*
 * Posts a list of form fields, encoded as UTF-8, to one URL and returns the response body as a
 * string. The URL and the list are fixed at construction, and each getData call makes a fresh
 * request with 8 seconds to connect and 5 seconds socket timeout. Carriage returns are stripped
 * from a 200 body. Any other status or any exception gives an empty string.
 */
package cn.lanvenix.qianxun.util;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PostData { 


    String url; 

    List<NameValuePair> list; 


    public PostData(String url, List<NameValuePair> list){

        this.url=url; 
        this.list=list; 
    } 


    /**
     * An empty string comes back both on failure and for an empty 200 body.
     */
    public String getData(){ 

        HttpClient httpclient = null;
        try { 

            HttpParams httpParameters = new BasicHttpParams();

            HttpConnectionParams.setConnectionTimeout(httpParameters, 8000); 

            HttpConnectionParams.setSoTimeout(httpParameters, 5000); 

            HttpPost httppost= new HttpPost(url); 
            httppost.setParams(httpParameters); 

            // A null list sends the POST with no body.
            if(null!=list) { 

                httppost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8)); 
 
            } 


            Log.d("Req",url);
            
            httpclient=new DefaultHttpClient(); 

            HttpResponse httpResp=httpclient.execute(httppost); 

            
            if(httpResp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 

                // Only \r is removed, so CRLF line ends become \n.
                String result = EntityUtils.toString(httpResp.getEntity()).replaceAll("\r", "");
                Log.d("Req",result);
                return result;

            }
            

        } catch (Exception e) {

            // Catching Exception also covers runtime errors, such as the IllegalArgumentException
            // the HttpPost constructor throws for an invalid URL.
            e.printStackTrace();

        } finally {

            // Closes the connection also when the status is not 200 and the body was not read.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        
        return "";
    } 

	
}
