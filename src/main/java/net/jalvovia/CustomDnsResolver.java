package net.jalvovia;

import android.util.Log;

import httpclient.HostResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xbill.DNS.b2_2;
import org.xbill.DNS.b3_2;
import org.xbill.DNS.f1_2;
import org.xbill.DNS.f_2;
import org.xbill.DNS.j4_2;
import org.xbill.DNS.z3_2;

public final class CustomDnsResolver implements HostResolver {

    public final z3_2 resolver;
    public final ConcurrentHashMap<String, List<InetAddress>> hostMappings;
    public final ConcurrentHashMap<String, String> aliasMappings;

    public CustomDnsResolver() {
        try {
            resolver = new z3_2();
            resolver.c = Duration.ofSeconds(5);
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
        f1_2 query;
        try {
            query = new f1_2(targetHostname);
        } catch (j4_2 formExc) {
            // 捕获域名本身格式错误的异常
            throw new UnknownHostException("域名格式错误: " + targetHostname + " - " + formExc.getMessage());
        }

        query.a = this.resolver;

        // 已完成的查询在再次执行前重置状态
        if (query.k) {
            query.i = 0;
            query.j = false;
            query.k = false;
            query.l = false;
            query.m = null;
            query.n = null;
            query.o = -1;
            query.p = null;
            query.q = false;
            query.r = false;
            query.s = null;
            query.t = false;
            query.u = false;
            query.v = false;
            query.w = false;
        }

        b2_2 name = query.f;
        b3_2[] answers;
        search: {
            if (name.i()) {
                query.f(name, null);
            } else {
                ArrayList searchPath = query.b;
                if (searchPath != null) {
                    if (name.j > query.c) {
                        query.f(name, b2_2.n);
                    }
                    if (query.k) {
                        answers = query.n;
                        break search;
                    }
                    for (b2_2 suffix : (ArrayList<b2_2>) searchPath) {
                        query.f(name, suffix);
                        if (query.k) {
                            answers = query.n;
                            break search;
                        }
                        if (query.j) {
                            break;
                        }
                    }
                    query.f(name, b2_2.n);
                } else {
                    query.f(name, b2_2.n);
                }
            }

            // 未完成时根据失败原因设置结果码
            if (!query.k) {
                if (query.r) {
                    query.o = 2;
                    query.p = query.s;
                    query.k = true;
                } else if (query.u) {
                    query.o = 2;
                    query.p = "timed out";
                    query.k = true;
                } else if (query.t) {
                    query.o = 2;
                    query.p = "network error";
                    query.k = true;
                } else if (query.q) {
                    query.o = 3;
                    query.k = true;
                } else if (query.w) {
                    query.o = 1;
                    query.p = "referral";
                    query.k = true;
                } else if (query.v) {
                    query.o = 1;
                    query.p = "name too long";
                    query.k = true;
                }
            }
            answers = query.n;
        }
        query.a();

        // 检查查询结果
        if (query.o == 0 && answers != null) {
            List<InetAddress> ipAddresses = new ArrayList<>(answers.length);
            for (b3_2 record : answers) {
                // 我们只关心 A 记录 (IPv4)
                if (record.h == 1) { // Type.A
                    f_2 aRecord = (f_2) record;
                    InetAddress ip = null;
                    try {
                        b2_2 recordName = aRecord.g;
                        if (recordName == null) {
                            ip = InetAddress.getByAddress(f_2.s(aRecord.l));
                        } else {
                            ip = InetAddress.getByAddress(recordName.o(false), f_2.s(aRecord.l));
                        }
                    } catch (UnknownHostException e) {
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
                throw new UnknownHostException("通过 8.8.8.8 未找到 " + targetHostname + " 的 IP 地址");
            }
        }

        StringBuilder builder = new StringBuilder("无法通过 8.8.8.8 解析主机名: ")
                .append(targetHostname).append(", 错误码: ");
        query.a();
        String error = query.p;
        if (error == null) {
            switch (query.o) {
                case 0:
                    error = "successful";
                    break;
                case 1:
                    error = "unrecoverable error";
                    break;
                case 2:
                    error = "try again";
                    break;
                case 3:
                    error = "host not found";
                    break;
                case 4:
                    error = "type not found";
                    break;
                default:
                    throw new IllegalStateException("unknown result");
            }
        }
        throw new UnknownHostException(builder.append(error).toString());
    }
}
