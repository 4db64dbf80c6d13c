/*
 * Immutable host and port pair that can be parsed from and printed as host:port.
 */
package com.ixravel.core.socket;

import com.ixravel.commons.Logger2;

/**
 * Socket服务器地址
 */
public class ServerAddress {

    private final String host;
    private final int port;

    /**
     * 创建一个服务器地址对象
     * @param host 服务器地址
     * @param port 监听端口号
     */
    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 得到服务器地址
     */
    public String getHost() {
        return host;
    }

    /**
     * 得到服务器端口号
     */
    public int getPort() {
        return port;
    }

    /**
     * 解析服务器地址
     * @param server 格式为：host:port的字符串
     * @return 解析后的ServerAddress实例
     */
    public static ServerAddress parse(String server) {
        // Every failure yields null instead of an exception. That covers null input, text that
        // does not split into exactly two parts on ':' (so "a:b:c" and "a:" both fail), and a
        // non-numeric port. The port range is not checked, so "h:99999" parses.
        try {
            String[] parts = server.split(":");
            if (parts.length != 2) {
                return null;
            }
            try {
                return new ServerAddress(parts[0], Integer.parseInt(parts[1]));
            } catch (Exception e) {
                Logger2.logStackTrace(e);
                return null;
            }
        } catch (Exception e) {
           Logger2.logStackTrace(e);
            return null;
        }
    }

    /**
     * 得到当前地址的字符串描述
     */
    @Override
    public String toString() {
        return host + ":" + port;
    }

}
