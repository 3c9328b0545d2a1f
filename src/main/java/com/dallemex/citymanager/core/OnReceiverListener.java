package com.dallemex.citymanager.core;

public interface OnReceiverListener {
    public void sendComprehensiveBroadcast(String taskId, String eventId, String originalEventId);
}
