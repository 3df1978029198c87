package org.welletra.DurbinStudent.listener;

/**
 * Receives a type, a class id with its rate type, and name, username, phone and password.
 */
public interface BasicInfoReceiver {

    void passType(int type);

    void passClass(int rateType, int classId);

    void passBasicInfo(String name,String username, String phone, String password);
}
