/*
 * Loads the search engine configuration list once and caches it in a static field, and reads
 * per-engine on/off switches from the default shared preferences. The list comes from a bundled
 * asset whose bytes are XORed with one fixed byte value before Gson parses them as JSON. Each read
 * or parse failure yields an empty list, so loadConfigs never returns null.
 */
package com.zalraria.magbear.service;

import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class AppSettings {

    public static List<SearchEngineConfig> configs;
    public static boolean configLoaded = false;
    public static boolean loadFailed = false;
    public static boolean infohashUploadEnabled = false;

    public static boolean isEngineEnabled(android.content.Context context, String engineName, boolean defaultValue) {
        // 确保每个引擎的开关都有一个唯一的key
        final String prefsKey = "engine_state_" + engineName;
        // For an engine named "foo" the key is "engine_state_foo"; defaultValue is returned until
        // that key has been written.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(prefsKey, defaultValue);
    }

    public static List<SearchEngineConfig> loadConfigs(android.content.Context context) {
        // 已加载过则直接返回缓存
        if (configs != null) {
            // Any cached list is returned as is, including an empty one stored after a failure, so
            // a failed load is not retried while this static field holds it.
            return configs;
        }

        // 检查 Context 是否为 null（防护性编程）
        if (context == null) {
            Log.e("@@AppSettings", "Context is null, cannot load configurations.");
            // This empty result is not cached, so a later call that passes a context still tries
            // the asset.
            return java.util.Collections.emptyList();
        }

        // 首先使用 Context 获取 ApplicationContext
        android.content.Context appContext = context.getApplicationContext();
        String decryptedJson  = null;
        // 使用文件名从 Assets 加载加密的二进制内容
        final String CONFIG_FILENAME = "config_site.bin";
        try {
            InputStream is = appContext.getAssets().open(CONFIG_FILENAME);
            int size = is.available();
            byte[] encryptedBuffer = new byte[size];
            is.read(encryptedBuffer);
            is.close();

            byte[] decryptedBuffer = new byte[size];
            for (int i = 0; i < size; i++) {
                // 使用字节 XOR (异或) 运算
                decryptedBuffer[i] = (byte) (encryptedBuffer[i] ^ 0xAA);
            }
            // 将解密后的字节数组转换为 UTF-8 字符串
             decryptedJson = new String(decryptedBuffer, "UTF-8");
        } catch (IOException e) {
            // 资源文件不存在或读取失败
            Log.e("@@Utils", "加载或解密配置文件失败: " + CONFIG_FILENAME + ", 错误: " + e.getMessage());
        }

        if (decryptedJson  == null) {
            // 读取或解密失败
            Log.e("@@AppSettings", "Failed to get decrypted JSON string from Utils.");
            // Reached when the asset cannot be opened or read; caching the empty list stops
            // further attempts.
            configs = java.util.Collections.emptyList();
            return configs;
        }

        try {
            Gson gson = new Gson();
            final List<SearchEngineConfig> loadedConfigs = (List<SearchEngineConfig>) gson.fromJson(decryptedJson , TypeToken.get(new AppSettings$1().getType()));

            // 仅在 JSON 成功解析出有效列表时才更新缓存
            if (loadedConfigs != null) {
                configs = loadedConfigs;
            } else {
                // 如果 JSON 为空或只包含 null，返回空列表
                configs = java.util.Collections.emptyList();
            }

            return configs;

        } catch (Exception e) {
            // 捕获解析过程中的所有异常
            Log.e("@@AppSettings", "解析搜索引擎配置失败: " + e.getMessage());
            configs = java.util.Collections.emptyList();
            return configs;
        }
    }
}
