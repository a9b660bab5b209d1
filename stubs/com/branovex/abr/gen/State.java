// Stand-in for com.branovex.abr.gen.State (the playback state handed to the SDK's common ABR library): only the members that the first-commit files call.
package com.branovex.abr.gen;

import java.util.ArrayList;
import java.util.List;

/** Formats are added lowest bitrate first; indices count from the lowest. */
public class State {
    final List<Format> formats = new ArrayList<>();
    boolean isSeeking;
    float playbackSpeed = 1f;
    long maxBufferSizeMs;
    long seekRangeEndMs;
    long safeBufferSizeMs;
    long chunkLengthMs;
    float downloadTimeFactor = 1f;
    long nowMs;
    long playheadMs;
    long lastBufferSizeMs;
    long currentBufferSizeMs;
    long lastSegmentDownloadMs;
    long evaluationCounter;
    long qualitySwitchCount;
    long currentBitrateIdx;
    long previousBitrateIdx;
    String triggerReason = "";

    public void addFormat(Format format) { formats.add(format); }
    public void setIsSeeking(boolean v) { isSeeking = v; }
    public void setPlaybackSpeed(float v) { playbackSpeed = v; }
    public void setMaxBufferSizeMs(long v) { maxBufferSizeMs = v; }
    public void setSeekRangeEndMs(long v) { seekRangeEndMs = v; }
    public void setSafeBufferSizeMs(long v) { safeBufferSizeMs = v; }
    public void setChunkLengthMs(long v) { chunkLengthMs = v; }
    public void setDownloadTimeFactor(float v) { downloadTimeFactor = v; }
    public void setNowMs(long v) { nowMs = v; }
    public void setPlayheadMs(long v) { playheadMs = v; }
    public void setLastBufferSizeMs(long v) { lastBufferSizeMs = v; }
    public long getCurrentBufferSizeMs() { return currentBufferSizeMs; }
    public void setCurrentBufferSizeMs(long v) { currentBufferSizeMs = v; }
    public void setLastSegmentDownloadMs(long v) { lastSegmentDownloadMs = v; }
    public long getEvaluationCounter() { return evaluationCounter; }
    public void setEvaluationCounter(long v) { evaluationCounter = v; }
    public long getQualitySwitchCount() { return qualitySwitchCount; }
    public void setQualitySwitchCount(long v) { qualitySwitchCount = v; }
    public long getCurrentBitrateIdx() { return currentBitrateIdx; }
    public void setCurrentBitrateIdx(int v) { currentBitrateIdx = v; }
    public void setPreviousBitrateIdx(long v) { previousBitrateIdx = v; }
    public String getTriggerReason() { return triggerReason; }
}
