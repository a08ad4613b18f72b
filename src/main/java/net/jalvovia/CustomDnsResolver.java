/*
 * Resolves host names for OkHttp through dnsjava, after first checking two in-memory maps: aliases
 * that redirect a name, and fixed address lists returned without a query. Only A records become
 * addresses. A failed query, or an answer with no usable A record, ends in UnknownHostException.
 */
package net.jalvovia;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public final class CustomDnsResolver implements Dns {

    public final SimpleResolver resolver;
    /**
     * Lower-case host name to addresses returned without querying; both maps start empty.
     */
    public final ConcurrentHashMap<String, List<InetAddress>> hostMappings;
    /**
     * Lower-case host name to the name actually queried.
     */
    public final ConcurrentHashMap<String, String> aliasMappings;

    public CustomDnsResolver() {
        try {
            resolver = new SimpleResolver();
            // Each query waits at most 5 seconds.
            resolver.setTimeout(Duration.ofSeconds(5));
        } catch (UnknownHostException e) {
            throw new RuntimeException("初始化阿里 DNS 解析器失败: " + e.getMessage());
        }

        hostMappings = new ConcurrentHashMap<>();
        aliasMappings = new ConcurrentHashMap<>();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 1. 别名处理 (Alias Mapping)
        String lowerHostname = hostname.toLowerCase();
        String targetHostname = lowerHostname;
        if (aliasMappings.containsKey(lowerHostname)) {
            String mappedHostname = aliasMappings.get(lowerHostname);
            System.out.println("-> 命中自定义 Alias 重定向: " + lowerHostname + " -> " + mappedHostname);
            targetHostname = mappedHostname;
        }

        // 2. 硬编码IP处理 (Host Mapping) - 优先级最高
        if (hostMappings.containsKey(lowerHostname)) {
            List<InetAddress> mapped = hostMappings.get(lowerHostname);
            System.out.println("-> 命中自定义 Host 映射: " + hostname + " -> " + mapped);
            return mapped;
        }

        // 3. 使用 dnsjava 解析
        Log.d("@@CustomDns", "-> 正在通过固定 DNS (8.8.8.8) 解析: ".concat(hostname));
        Lookup query;
        try {
            query = new Lookup(targetHostname);
        } catch (TextParseException formExc) {
            // 捕获域名本身格式错误的异常
            throw new UnknownHostException("域名格式错误: " + targetHostname + " - " + formExc.getMessage());
        }

        query.setResolver(this.resolver);

        // Runs the query synchronously on the calling thread.
        Record[] answers = query.run();

        // 检查查询结果
        if (query.getResult() == Lookup.SUCCESSFUL && answers != null) {
            List<InetAddress> ipAddresses = new ArrayList<>(answers.length);
            for (Record record : answers) {
                // 我们只关心 A 记录 (IPv4)
                if (record.getType() == Type.A) {
                    ARecord aRecord = (ARecord) record;
                    InetAddress ip = null;
                    try {
                        Name recordName = aRecord.getName();
                        // When the record has an owner name, it becomes the address's host name in
                        // absolute form, with a trailing dot.
                        if (recordName == null) {
                            ip = InetAddress.getByAddress(aRecord.getAddress().getAddress());
                        } else {
                            ip = InetAddress.getByAddress(recordName.toString(false), aRecord.getAddress().getAddress());
                        }
                    } catch (UnknownHostException e) {
                        // A record whose bytes cannot form an address is skipped instead of
                        // failing the whole lookup.
                        continue;
                    }
                    if (ip != null) {
                        ipAddresses.add(ip);
                        Log.d("@@CustomDns", targetHostname + "[成功]获得 IP:" + ip.getHostAddress());
                    }
                }
            }

            if (!ipAddresses.isEmpty()) {
                return ipAddresses;
            } else {
                // The query succeeded but gave no A record.
                throw new UnknownHostException("通过 8.8.8.8 未找到 " + targetHostname + " 的 IP 地址");
            }
        }

        StringBuilder builder = new StringBuilder("无法通过 8.8.8.8 解析主机名: ")
                .append(targetHostname).append(", 错误码: ");
        // dnsjava's text for the result code goes into the exception message.
        String error = query.getErrorString();
        throw new UnknownHostException(builder.append(error).toString());
    }
}
