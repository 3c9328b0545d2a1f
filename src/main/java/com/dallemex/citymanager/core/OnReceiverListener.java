package com.dallemex.citymanager.core;

public interface OnReceiverListener {
    public void sendComprehensiveBroadcast(String originalEventId, String eventId, String mediaName);
}
