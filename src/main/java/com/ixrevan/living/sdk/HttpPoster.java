/*
 * Sends a JSON body by HTTP POST and returns the response as text, turning failures into marker
 * strings instead of throwing. The connection is configured, the body written and closed, the
 * status read, and only a 200 or 206 body is read. The connection is disconnected in the finally
 * block whenever it was opened.
 */
package com.ixrevan.living.sdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

    public static InputStreamReader reader;

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求体，以 JSON 形式发送
     * @return 响应内容；状态码异常时返回 "ResponseStatusError" 加状态码，出错时返回 "networkError"
     */
    public static String post(String url, String param) {
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Each timeout is 15 seconds; hitting either throws, which the catch turns into
            // networkError.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // 设置通用的请求属性
            conn.addRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/535.12 (KHTML, like Gecko) Maxthon/3.0 Chrome/18.0.966.0 Safari/535.12");
            conn.setRequestProperty("Content-Type", "application/json");
            // 获取URLConnection对象对应的输出流
            // 发送请求参数
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
            out.write(param);
            // flush输出流的缓冲
            out.flush();
            out.close();
            // 定义BufferedReader输入流来读取URL的响应
            // The status is read before getInputStream, so a 4xx or 5xx response returns
            // "ResponseStatusError" instead of "networkError".
            int respCode = conn.getResponseCode();

            if (respCode == 200 || respCode == 206) {
                InputStream in = conn.getInputStream();
                StringBuilder buffer = new StringBuilder();
                reader = new InputStreamReader(in, "utf-8");
                BufferedReader streamReader = new BufferedReader(reader);
                String inputStr = "";
                while ((inputStr = streamReader.readLine()) != null) {
                    // Lines are rejoined with CRLF whatever the server sent, so a body "a\nb"
                    // comes back as "a\r\nb\r\n" and an empty body as an empty string.
                    buffer.append(inputStr + "\r\n");
                }
                return buffer.toString();
            } else {
                // Any other status, including other 2xx codes, gives a marker such as
                // ResponseStatusError404, and the body is not read.
                return "ResponseStatusError" + respCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "networkError";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
