/*
 * Carries the outcome of a sign-up attempt: one message each for user name, password and phone
 * number, a load flag and an integer error type. The message constructor derives errType from the
 * first non-empty message in that order, so only one type is recorded even when several fields
 * have messages. The other two constructors set the type directly, or to 0.
 */
package org.welletra.DurbinStudent.model;

import java.io.Serializable;

public class SignUpResponseModel implements Serializable{

    /**
     * The empty-string defaults mean the message getters return "" rather than null when the
     * object is built through the int or boolean constructor.
     */
    private String msgUserName = "", msgPassword = "", msgPhoneNumber = "";
    private boolean isToLoad = false;
    private int errType;

    public SignUpResponseModel(int errType) {
        this.errType = errType;
    }

    public SignUpResponseModel(String msgUserName, String msgPassword,
                               String msgPhoneNumber, boolean isToLoad) {
        this.msgUserName = msgUserName;
        this.msgPassword = msgPassword;
        this.msgPhoneNumber = msgPhoneNumber;
        this.isToLoad = isToLoad;

        // Precedence is user name 1, password 2, phone number 4. For example, messages ("", "too
        // short", "taken") give 2. If all three are empty, errType keeps its default of 0. A null
        // message throws at its length() call.
        if (msgUserName.length()>0) {
            errType = 1;
        } else if ( msgPassword.length()>0) {
            errType = 2;
        } else if (msgPhoneNumber.length()>0){
            errType = 4;
        } else return;
    }

    public SignUpResponseModel(boolean isToLoad){
        this.isToLoad = isToLoad;
        errType = 0;
    }

    public int getErrType() {
        return errType;
    }

    public String getMsgPassword() {
        return msgPassword;
    }

    public String getMsgPhoneNumber() {
        return msgPhoneNumber;
    }

    public String getMsgUserName() {
        return msgUserName;
    }

    public boolean isToLoad() {
        return isToLoad;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    @Override
    public String toString() {
        return "SignUpResponseModel{" +
                "msgUserName='" + msgUserName + '\'' +
                ", msgPassword='" + msgPassword + '\'' +
                ", msgPhoneNumber='" + msgPhoneNumber + '\'' +
                ", isToLoad=" + isToLoad +
                ", errType=" + errType +
                '}';
    }
}
