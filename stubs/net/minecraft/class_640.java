// Stand-in for Minecraft's PlayerListEntry (class_640): one player in the client's list, with its latency.
package net.minecraft;

public class class_640 {
    private volatile int latency;

    public int method_2959() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
