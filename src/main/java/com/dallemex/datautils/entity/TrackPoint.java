package com.dallemex.datautils.entity;

import com.dallemex.datautils.IResult;

import java.io.Serializable;

/**
 * 轨迹点
 *
 */
public class TrackPoint implements IResult, Serializable {
    /**
     * Changing this value makes previously serialized TrackPoint objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    private String  taskID = null;		//任务编号
    private String  eventID = null;     //事件编号
    private int     taskType;           //任务类型
    private double coordX, coordY;	//坐标

    /**
     * Gives the same values as Java defaults, so a point built this way sits at (0, 0) and a zero
     * coordinate cannot be told apart from an unset one.
     */
    public TrackPoint() {
        taskID = null;
        eventID = null;

        taskType = 0;

        coordX = 0;
        coordY = 0;
    }

    /**
     * Every argument is stored as given: null IDs are kept, and neither the type nor the
     * coordinates are range-checked.
     */
    public TrackPoint(String taskID, String eventID, int taskType, double coordX,
                      double coordY) {
        super();
        this.taskID = taskID;
        this.eventID = eventID;
        this.taskType = taskType;
        this.coordX = coordX;
        this.coordY = coordY;
    }

    /**
     * get the task's id
     *
     * @return
     */
    public String getTaskID() {
        return taskID;
    }

    /**
     * set the task's id
     *
     * @param taskID
     */
    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    /**
     * get the event id
     *
     * @return
     */
    public String getEventID() {
        return eventID;
    }

    /**
     * set the event id
     *
     * @param eventID
     */
    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * get the task's type
     *
     * @return
     */
    public int getTaskType() {
        return taskType;
    }

    /**
     * set the task's type
     *
     * @param taskType
     */
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * get the x coordinate
     *
     * @return
     */
    public double getCoordX() {
        return coordX;
    }

    /**
     * set the x coordinate
     *
     * @param coordX
     */
    public void setCoordX(double coordX) {
        this.coordX = coordX;
    }

    /**
     * get the y coordinate
     *
     * @return
     */
    public double getCoordY() {
        return coordY;
    }

    /**
     * set the y coordinate
     *
     * @param coordY
     */
    public void setCoordY(double coordY) {
        this.coordY = coordY;
    }
}
