/*
 * Groups fifteen lists of Values under separate names, each with a plain getter and setter and no
 * logic between them. Getters return the stored list reference itself and setters store the given
 * reference, so a change made through one holder is seen by every other holder of that list.
 * Nothing here builds or fills the lists, and the class implements neither IMerge nor IResult.
 */
package com.dallemex.datautils.entity;

import java.util.List;

public class Dictionary {

    /**
     * Every list starts null and stays null until its setter runs, so readers must check for null
     * before iterating; here an empty list and a missing one are different states.
     */
    private List<Values> refund;
    private List<Values> delayReason;
    private List<Values> delayTime;
    private List<Values> facts;
    private List<Values> site;
    private List<Values> claim;
    private List<Values> feedbackReason;
    private List<Values> feedback;
    private List<Values> duty;
    private List<Values> process;
    private List<Values> contact;
    private List<Values> reason;
    private List<Values> publicReason;
    private List<Values> reply;
    private List<Values> processReason;

    public List<Values> getRefund() {
        return refund;
    }

    public void setRefund(List<Values> refund) {
        this.refund = refund;
    }

    public List<Values> getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(List<Values> delayReason) {
        this.delayReason = delayReason;
    }

    public List<Values> getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(List<Values> delayTime) {
        this.delayTime = delayTime;
    }

    public List<Values> getFacts() {
        return facts;
    }

    public void setFacts(List<Values> facts) {
        this.facts = facts;
    }

    public List<Values> getSite() {
        return site;
    }

    public void setSite(List<Values> site) {
        this.site = site;
    }

    public List<Values> getClaim() {
        return claim;
    }

    public void setClaim(List<Values> claim) {
        this.claim = claim;
    }

    public List<Values> getFeedbackReason() {
        return feedbackReason;
    }

    public void setFeedbackReason(List<Values> feedbackReason) {
        this.feedbackReason = feedbackReason;
    }

    public List<Values> getFeedback() {
        return feedback;
    }

    public void setFeedback(List<Values> feedback) {
        this.feedback = feedback;
    }

    public List<Values> getDuty() {
        return duty;
    }

    public void setDuty(List<Values> duty) {
        this.duty = duty;
    }

    public List<Values> getProcess() {
        return process;
    }

    public void setProcess(List<Values> process) {
        this.process = process;
    }

    public List<Values> getContact() {
        return contact;
    }

    public void setContact(List<Values> contact) {
        this.contact = contact;
    }

    public List<Values> getReason() {
        return reason;
    }

    public void setReason(List<Values> reason) {
        this.reason = reason;
    }

    public List<Values> getPublicReason() {
        return publicReason;
    }

    public void setPublicReason(List<Values> publicReason) {
        this.publicReason = publicReason;
    }

    public List<Values> getReply() {
        return reply;
    }

    public void setReply(List<Values> reply) {
        this.reply = reply;
    }

    public List<Values> getProcessReason() {
        return processReason;
    }

    public void setProcessReason(List<Values> processReason) {
        this.processReason = processReason;
    }
}
