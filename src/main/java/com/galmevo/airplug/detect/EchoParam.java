package com.galmevo.airplug.detect;

/**
 * What the network check sends to one server: the host, the UDP ports (a low and a high range)
 * and how many passes over them. By default one pass sends to the echo port (7) only, ten times.
 */
public class EchoParam {
    public String url;
    public int lowPort = 7;
    public int lowPortCount = 1;
    public int hightPort = 0;
    public int hightPortCount = 0;
    public int echoCount = 10;
}
