/*
 * Holds one scene step as five strings plus an int operation tag, which marks what is to be done
 * with the step using the static codes del, upd, add and ins. Steps built from a response map
 * start with operation 0, which matches none of those codes. Steps sort numerically by xh and are
 * equal when all five string fields match.
 */
package com.example.smarthome.scene.entity;

import com.example.smarthome.app.utils.ConstantUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Description:
 * 场景Step实体类
 */
public class Step implements Comparable<Step>, Serializable {

    private String pid;
    private String xh;
    private String cmd;
    private String condition;
    private String sleep;
    private int operation;

    /**
     * These are codes 1 to 4 for operation. They are stored only through the six-argument
     * constructor or setOperation.
     */
    public static int del=1;
    public static int upd=2;
    public static int add=3;
    public static int ins=4;

    /**
     * Index 0 to 4 of STEP_LIST_KEYWORD map to pid, xh, cmd, condition and sleep. Each key must be
     * present with a non-null value.
     */
    public Step(Map<String, Object> response) {
        pid = response.get(ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD[0]).toString();
        xh = response.get(ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD[1]).toString();
        cmd = response.get(ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD[2]).toString();
        condition = response.get(ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD[3]).toString();
        sleep = response.get(ConstantUtils.ENTITY_KEYWORD.STEP_LIST_KEYWORD[4]).toString();
        operation = 0;
    }

    public Step(String pid, String xh, String cmd, String condition, String sleep, int operation) {
        this.pid = pid;
        this.xh = xh;
        this.cmd = cmd;
        this.condition = condition;
        this.sleep = sleep;
        this.operation = operation;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "Step [pid=" + pid + ", xh=" + xh + ", cmd=" + cmd + ", condition=" + condition + ", sleep=" + sleep + "]";
    }

    @Override
    public int compareTo(Step another) {
        // Parses xh as an int, so "10" sorts after "9", where plain string order would put it
        // first. A non-numeric xh throws NumberFormatException.
        return Integer.valueOf(xh).compareTo(Integer.valueOf(another.xh));
    }

    @Override
    public boolean equals(Object o) {
        Step s = (Step) o;
        // Operation is left out, so a step tagged upd equals an untagged copy when the five
        // strings match. Every field of this step must be non-null.
        return this.xh.equals(s.getXh()) &&
                this.pid.equals(s.getPid()) &&
                this.cmd.equals(s.getCmd()) &&
                this.condition.equals(s.getCondition()) &&
                this.sleep.equals(s.getSleep());
    }
}
