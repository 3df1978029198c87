package org.welletra.DurbinStudent.listener;

/**
 * Receives a type, a class with its group, and name, username, phone and password.
 */
public interface BasicInfoReceiver {

    void passType(int type);

    void passClass(int clazz, int group);

    void passBasicInfo(String name,String username, String phone, String password);
}
