package tw.com.brivetro.ezbuy.cn.utility;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import tw.com.brivetro.ezbuy.cn.main.EzBuyGateway;

/**
 * Posts to the gateway off the main thread. Whatever host a caller names, the path from "/App/" on
 * goes to the gateway base: EzBuyGateway.API_DOMAIN, or the system property "ezbuy.gateway".
 * Each call returns the reply body, or null on failure.
 */
public class WebUtility {

    private static final int TIMEOUT = 30000;
    private static final String BOUNDARY = "----EzBuyBoundary";

    static String toGatewayUrl(String url) {
        String base = System.getProperty("ezbuy.gateway", EzBuyGateway.API_DOMAIN);
        return base + url.substring(url.indexOf("/App/") + 4);
    }

    public static String getDataFromGatewayPost(String url) {
        return getDataFromGatewayPost(url, new ArrayList<NameValuePair>());
    }

    public static String getDataFromGatewayPost(String url, List<NameValuePair> pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : pairs) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // multipart: the form fields and the file as "File"
    public static String getDataFromGatewayPostFile(String url, List<NameValuePair> pairs, String filePath) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (NameValuePair pair : pairs) {
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                        + "\"\r\n\r\n" + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            File file = new File(filePath);
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"File\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            Utility.copy(in, body);
            in.close();
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String post(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(toGatewayUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            Utility.copy(in, reply);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
