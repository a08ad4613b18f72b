/*
 * Describes one search site as loaded from JSON: its request settings, extraction expressions and
 * named transforms. buildSearchUrl fills in the URL template, optionally hex- or Base64-encoding
 * the keyword first. buildTitle and buildBody apply the title and body transforms chosen by name.
 * A transform name that matches no known string leaves the input unchanged.
 */
package com.zalraria.magbear.service;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchEngineConfig {

    public String TAG = "@@engineConfig";
    public RequestConfig request;
    public ExpressionModel expressionModel;

    public int id;
    public boolean state;

    public String name;

    public String info;

    public String time;

    public String keywordTrans;
    public String titleTrans;
    public String bodyTrans;
    public String detailBodyTrans;

    /**
     * Where and how to send the request: HTTP method, site URLs, a search URL template with
     * [keyword] and [page] placeholders, an ip value and extra headers.
     */
    public static class RequestConfig{
        public String method;
        public String alias;
        public String mainUrl;
        public String searchUrl;

        public String ip;

        public Map<String, String> header;

    }

    public static class ExpressionModel {
        public String group;
        public String title;
        public String title_reg;
        public String url;
        public String size;
        public String size_reg;
        public String date;
        public String date_reg;
        public String magnet;

    }

    @SuppressLint("NewApi")
    private static String str2base64(String input) {
        try {
            // 1. Convert the input string to a byte array, specifying UTF-8 encoding
            byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);

            // 2. Get the standard Base64 encoder
            Base64.Encoder encoder = Base64.getEncoder();

            // 3. Perform the encoding and return the result as a string
            return encoder.encodeToString(inputBytes);

        } catch (Exception e) {
            System.err.println("Base64 encoding failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes each UTF-8 byte as two lowercase hex digits, so "ab" becomes "6162" and "é" becomes
     * "c3a9".
     */
    private String str2utr8hex(String input) {
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        StringBuilder hexBuilder = new StringBuilder();
        // 使用 "x" 来生成小写十六进制
        for (byte b : bytes) {
            hexBuilder.append(String.format("%02x", b)); // '%02x' 强制两位，小写
        }
        return hexBuilder.toString();
    }

    /**
     * Decodes standard Base64 to UTF-8 text, so "aGk=" yields "hi". Null, empty or malformed
     * input, such as URL-safe characters, yields an empty string.
     */
    @SuppressLint("NewApi")
    public String base64ToStr(String encodedString) {
        if (encodedString == null || encodedString.isEmpty()) {
            return "";
        }
        try {
            // 核心步骤 1: 使用 Java 8 Base64 解码器
            // Base64.getDecoder() 用于解码普通的 Base64 字符串。
            byte[] decodedBytes = Base64.getDecoder().decode(encodedString);
            // 核心步骤 2: 将字节数组转换为字符串
            // 必须明确指定字符编码为 UTF-8，以避免中文等非 ASCII 字符出现乱码。
            return new String(decodedBytes, StandardCharsets.UTF_8);

        } catch (IllegalArgumentException e) {
            // 捕获 Base64 字符串格式错误（例如，长度不正确、包含非法字符）
            Log.e(TAG, "Base64 解码失败: " + e.getMessage());
            return ""; // 解码失败返回空，不中断流程
        } catch (Exception e) {
            // 捕获其他未知错误
            Log.e(TAG, "Base64 解码出现未知错误: " + e.getMessage());
            return "";
        }
    }

    /**
     * With template "/s/[keyword]/[page]", keyword "cat" and page 2, the result is "/s/cat/2".
     * Every occurrence of each placeholder is replaced, and the page number is used unchanged.
     * Returns null when no request or template is configured.
     */
    public String buildSearchUrl(String keyword, int page) {
        if (request == null || request.searchUrl == null) {
            return null;
        }

        // An unrecognized keywordTrans leaves the keyword as typed, and no URL escaping is applied
        // on any path.
        if (keywordTrans != null) {
            if (keywordTrans.equals("str2utr8hex")) {
                keyword = str2utr8hex(keyword);
            } else if (keywordTrans.equals("str2base64")) {
                keyword = str2base64(keyword);
            }
            Log.d(TAG, "buildSearchUrl:: aftetKeywordTrans::" + keyword);
        }
        return request.searchUrl
                .replace("[keyword]", keyword)
                .replace("[page]", String.valueOf(page));
    }

    /**
     * Only the name "base64ToStr" has an effect, and a title that fails to decode becomes an empty
     * string.
     */
    public String buildTitle(String title) {
         if (titleTrans !=null){
             if (titleTrans.equals("base64ToStr")) {
                 title = base64ToStr(title);
             }
             Log.d(TAG, "buildTitle:: aftetTitleTrans::" + title);
        }
        return title;
    }

    /**
     * Only "cilimao" changes the body, replacing the whole page with the payload that cilimao
     * decodes.
     */
    public String buildBody(String body, String transType) {
        if (transType != null && transType.equals("cilimao")) {
            body =  cilimao(body);
            Log.d(TAG, "buildBody:: cilimao::" + body);
        }
        return body;
    }

    /**
     * Takes the first quoted argument of a window.atob("...") call, Base64-decodes it to UTF-8,
     * then URL-decodes that. For example, "JUUyJTgyJUFD" becomes "%E2%82%AC", which becomes "€".
     * URL decoding also turns "+" into a space.
     */
    public String cilimao(String input) {
        final String regex = "window\\.atob\\(\"([^\"]+)\"\\)";
        Pattern compiledPattern = Pattern.compile(regex);
        Matcher matcher = compiledPattern.matcher(input);
        String base64Encoded = "";
        if (matcher.find()) {
            base64Encoded = matcher.group(1);
        }
        try {
            // 1. Base64 解码 (得到原始的 URI 编码字符串)
            byte[] decodedBytes = Base64.getDecoder().decode(base64Encoded);
            String uriString = new String(decodedBytes, StandardCharsets.UTF_8);
            // 2. URI 解码 (将 %E7%A3%81... 转换回中文字符串)
            // 使用 URLDecoder 进行解码
            String decodedString = URLDecoder.decode(uriString, StandardCharsets.UTF_8.name());
            return decodedString;


        } catch (IllegalArgumentException e) {
            // 捕获 Base64 相关的错误
            Log.d(TAG, "Base64 decoding failed: " + e.getMessage());
            // Also reached when URLDecoder rejects a malformed percent escape, because that also
            // throws IllegalArgumentException; both failures yield an empty body.
            return "";
        } catch (UnsupportedEncodingException e) {
            // 捕获 URLDecoder 相关的错误 (UTF-8 不存在的概率极低，但必须处理)
            Log.d(TAG, "URI decoding failed (UTF-8 not supported?): " + e.getMessage());
            return "";
        }
    }

}
